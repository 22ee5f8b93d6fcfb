/*
 * Loads and shows AdMob interstitial and rewarded ads, falling back to the Unity rewarded
 * placement in UnityAds2 whenever an AdMob load fails. The boolean-show loaders keep the loaded ad
 * in mInterstitialAd or mRewardedAd and may show it at once. The listener loaders hand the ad
 * straight to an AdLoadedListener and store nothing. showInterstitialAd and showRewardedAd show a
 * stored ad and then clear the field, so each ad is shown at most once and must be loaded again.
 * AdListener and AdLoadedListener supply empty defaults, so callers override only the events they
 * need.
 */
package com.bravevia.solution.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.bravevia.solution.R;

public class AdmobAds {


    public Activity activity;
    public InterstitialAd mInterstitialAd;
    public RewardedAd mRewardedAd;
    private Context context;
    public String TAG = "AdmobAds";
    /**
     * Created in the constructor, which also initializes Unity Ads through it.
     */
    public UnityAds2 unityAds;

    public AdmobAds(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        unityAds = new UnityAds2(context);
        initialize();
    }

    private void initialize() {
        // Nothing waits for initialization to complete, since the completion callback is empty.
        MobileAds.initialize(context, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {

            }
        });
    }

    /**
     * Dismissal calls onFinish then onDismiss, while a failure to show calls only onFinish. A null
     * listener turns both into no-ops.
     */
    public static FullScreenContentCallback getCallback(AdListener listener) {
        return new FullScreenContentCallback() {
            @Override
            public void onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent();
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent();
                if (listener != null) listener.onFinish();
                if (listener != null) listener.onDismiss();
            }

            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                super.onAdFailedToShowFullScreenContent(adError);
                if (listener != null) listener.onFinish();
            }

        };
    }

    /**
     * The earned reward is ignored, so this callback gives the user nothing.
     */
    public static OnUserEarnedRewardListener getRewordedCallback() {
        return new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(RewardItem rewardItem) {

            }
        };
    }

    public boolean isInterstitialAdLoaded() {
        return mInterstitialAd != null;
    }

    public boolean isRewardedAdLoaded() {
        return mRewardedAd != null;
    }

    // Falls back to a Unity rewarded ad when the AdMob ad fails to load
    private void loadInterstitialAd(boolean show) {
        // The ad unit id comes from string resources read through the activity.
        InterstitialAd.load(context, activity.getString(R.string.admob_interstitial_ad_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                mInterstitialAd = interstitialAd;
                // The ad is stored so showInterstitialAd can show it later when show is false; shown
                // now, it is spent and cleared.
                mInterstitialAd.setFullScreenContentCallback(getCallback(null));
                if (show) showInterstitialAd();
                Log.i(TAG, "onAdLoaded");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                mInterstitialAd = null;
                // The Unity fallback loads and shows straight away, with no listener.
                unityAds.loadAndShowRewordedAd();
            }
        });
    }

    public void loadInterstitialAd(AdLoadedListener listener) {
        InterstitialAd.load(context, activity.getString(R.string.admob_interstitial_ad_id), new AdRequest.Builder().build(), new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The ad is passed on without being stored, so isInterstitialAdLoaded and
                // showInterstitialAd do not see it.
                listener.onLoaded(interstitialAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                mInterstitialAd = null;
                // On fallback the same listener receives onLoaded(UnityAds2) instead, so callers
                // must handle that overload too. If Unity also fails, the listener gets no
                // callback.
                unityAds.loadAndShowRewordedAd(listener);
            }
        });
    }

    public void loadRewardedAd(AdLoadedListener listener) {
        RewardedAd.load(context, activity.getString(R.string.admob_reworded_ad_id), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                // As in the interstitial variant, the ad goes only to the listener and mRewardedAd
                // keeps its old value.
                listener.onLoaded(rewardedAd);
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.i(TAG, loadAdError.getMessage());
                mRewardedAd = null;
                unityAds.loadAndShowRewordedAd(listener);
            }
        });
    }

    public void loadRewardedAd(boolean show) {
        RewardedAd.load(context, activity.getString(R.string.admob_reworded_ad_id), new AdRequest.Builder().build(), new RewardedAdLoadCallback() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                Log.d(TAG, loadAdError.getMessage());
                mRewardedAd = null;
                unityAds.loadAndShowRewordedAd();
            }

            @Override
            public void onAdLoaded(RewardedAd rewardedAd) {
                // Stored so showRewardedAd can show it when show is false; shown now, it is spent and
                // cleared.
                mRewardedAd = rewardedAd;
                rewardedAd.setFullScreenContentCallback(getCallback(null));
                if (show) showRewardedAd();
            }
        });
    }

    /**
     * Returns false when nothing is stored, leaving the caller to load first. True means show was
     * called, not that the ad was seen.
     */
    public boolean showInterstitialAd() {
        if (!isInterstitialAdLoaded()) return false;
        mInterstitialAd.show(activity);
        // Clearing right after show keeps the same ad object from being shown twice.
        mInterstitialAd = null;
        return true;
    }

    public boolean showRewardedAd() {
        if (!isRewardedAdLoaded()) return false;
        mRewardedAd.show(activity, getRewordedCallback());
        mRewardedAd = null;
        return true;
    }

    /**
     * These four public wrappers choose the private boolean variants: the loadAndShow ones display
     * on load, the plain ones only store the ad.
     */
    public void loadAndShowInterstitialAd() {
        loadInterstitialAd(true);
    }

    public void loadInterstitialAd() {
        loadInterstitialAd(false);
    }

    public void loadAndShowRewordedAd() {
        loadRewardedAd(true);
    }

    public void loadRewardedAd() {
        loadRewardedAd(false);
    }

    /**
     * Both hooks default to no-ops. onFinish fires when an ad ends either way, and onDismiss only
     * after it was shown and closed.
     */
    public abstract static class AdListener {
        public void onFinish() {
        }

        public void onDismiss() {
        }
    }

    public abstract static class AdLoadedListener {
        public void onLoaded(InterstitialAd ad) {
        }

        public void onLoaded(RewardedAd ad) {

        }

        public void onLoaded(UnityAds2 unityRewardedAds) {

        }
    }
}
