package com.callavex.women.salawar.photo.suit.salactivities;

import com.google.android.gms.ads.c_2;

public final class SalMActivityAdListener extends c_2 {
    SalMActivityAdListener() {
    }
}
