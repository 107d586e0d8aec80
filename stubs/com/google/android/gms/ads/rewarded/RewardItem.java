// Stand-in for Google Mobile Ads (no ad service here): loads no ad; every load answers "failed to load".
package com.google.android.gms.ads.rewarded;

/** A reward; only a test's own call can deliver one here (no rewarded ad is ever loaded). */
public interface RewardItem {
}
