/*
 * An AdListener subclass that overrides nothing, keeping the inherited behaviour for every ad
 * event.
 */
package com.callavex.women.salawar.photo.suit.salactivities;

import com.google.android.gms.ads.AdListener;

public final class SalMActivityAdListener extends AdListener {
    SalMActivityAdListener() {
    }
}
