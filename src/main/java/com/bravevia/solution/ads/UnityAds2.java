/*
 * Wraps Unity Ads for a single rewarded placement whose id, like the app id, comes from string
 * resources. One loader shows the ad as soon as it loads. The other reports this object through
 * AdmobAds.AdLoadedListener, so the caller can later call showRewordedAd with an
 * AdmobAds.AdListener. Load failures are only logged and reach no listener.
 */
package com.bravevia.solution.ads;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.unity3d.ads.IUnityAdsLoadListener;
import com.unity3d.ads.IUnityAdsShowListener;
import com.unity3d.ads.UnityAds;
import com.bravevia.solution.R;

public class UnityAds2 {
    public static final String TAG = "UnityAds";
    private static final boolean TEST_MODE = false;
    public Context context;
    public Activity activity ;

    public UnityAds2(Context context){
        this.context = context;
        // The context must be an Activity, because UnityAds.show needs one; any other context
        // makes this cast throw.
        activity = (Activity) context;
        initialize();
    }

    private void initialize(){
        UnityAds.initialize(context, context.getString(R.string.unity_app_id), TEST_MODE);
    }

    /**
     * Follows the same contract as AdmobAds.getCallback: completion calls onFinish then onDismiss,
     * a show failure calls only onFinish, and a null listener disables both.
     */
    public IUnityAdsShowListener getUnityAdsShowListener(AdmobAds.AdListener listener){
        return new IUnityAdsShowListener() {

            @Override
            public void onUnityAdsShowFailure(String placementId, UnityAds.UnityAdsShowError error, String message) {
                if (listener != null) listener.onFinish();
            }

            @Override
            public void onUnityAdsShowStart(String placementId) {}

            @Override
            public void onUnityAdsShowClick(String placementId) {}

            @Override
            public void onUnityAdsShowComplete(String placementId, UnityAds.UnityAdsShowCompletionState state) {
                if (listener != null) listener.onFinish();
                if (listener != null) listener.onDismiss();
            }
        };
    }
    public void loadAndShowRewordedAd(){
        UnityAds.load(context.getString(R.string.unity_reworded_ad_id), new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // Shown with no listener, so no caller learns when the ad ends.
                UnityAds.show(activity, context.getString(R.string.unity_reworded_ad_id),
                        getUnityAdsShowListener(null));
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                Log.d(TAG, placementId);
            }
        });
    }

    public void loadAndShowRewordedAd(AdmobAds.AdLoadedListener listener){
        UnityAds.load(context.getString(R.string.unity_reworded_ad_id), new IUnityAdsLoadListener() {
            @Override
            public void onUnityAdsAdLoaded(String placementId) {
                // Passes this object rather than an ad, since showing goes through showRewordedAd
                // on the same placement.
                if (listener != null)
                    listener.onLoaded(UnityAds2.this);
            }

            @Override
            public void onUnityAdsFailedToLoad(String placementId, UnityAds.UnityAdsLoadError error, String message) {
                Log.d(TAG, placementId);
            }
        });
    }

    public void showRewordedAd(AdmobAds.AdListener listener){
        UnityAds.show(activity, context.getString(R.string.unity_reworded_ad_id),
                getUnityAdsShowListener(listener));
    }
}
