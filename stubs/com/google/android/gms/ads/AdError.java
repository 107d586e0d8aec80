// Stand-in for Google Mobile Ads (no ad service here): loads no ad; every load answers "failed to load".
package com.google.android.gms.ads;

public class AdError {
}
