/*
 * Alternates ads on each showAds call by flipping LAST_SHOW, loading and showing a rewarded ad one
 * time and an interstitial the next.
 */
package com.bravevia.solution.ads;

import android.app.Activity;
import android.content.Context;

public class RandomAds extends AdmobAds {
    private int LAST_SHOW, INT_AD=0, REW_AD=1;

    public RandomAds(Context context) {
        // The context must be an Activity, or the cast throws.
        super(context, (Activity) context);
        LAST_SHOW = INT_AD;
    }

    public RandomAds(Context context, Activity activity) {
        super(context, activity);
    }

    // Alternates between rewarded and interstitial ads
    public void showAds() {
        // LAST_SHOW starts at 0, which equals INT_AD under both constructors, so the first call
        // shows a rewarded ad.
        if (LAST_SHOW == INT_AD) {
            LAST_SHOW = REW_AD;
            loadAndShowRewordedAd();
        } else {
            LAST_SHOW = INT_AD;
            loadAndShowInterstitialAd();
        }
    }
}
