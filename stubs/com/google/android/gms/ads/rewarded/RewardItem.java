// Stand-in for AdMob's reward item; the app only receives it.
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
