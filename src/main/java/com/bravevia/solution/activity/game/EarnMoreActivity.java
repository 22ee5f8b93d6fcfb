/*
 * Runs a rewarded-ads screen that also opens scratch-card and spin games. fetch loads the game
 * state, and updateUI either enables the show-ads button or disables it and counts down to the
 * next unlock. Tapping the button loads an ad, alternating between rewarded and interstitial. When
 * the ad is dismissed, a coin dialog shows for two seconds, and onDismissAds then reports the
 * reward to the server and adds the coins locally. The shared game object is replaced by every
 * server reply and decremented by the countdown loop on handler; when the countdown passes zero it
 * calls fetch again.
 */
package com.bravevia.solution.activity.game;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.bravevia.solution.R;
import com.bravevia.solution.ads.AdmobAds;
import com.bravevia.solution.ads.UnityAds2;
import com.bravevia.solution.http.Body;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.model.Game;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.DateUtils;

public class EarnMoreActivity extends BaseActivity {

    public Game game;
    private AdmobAds ads;
    private Dialog coinDialog;

    public TextView showAdsBtn;


    /**
     * INT_AD and REW_AD are the two values lastLoad switches between in loadAd.
     */
    int INT_AD = 0;
    int REW_AD = 1;

    /**
     * Starting at INT_AD makes the first ad request load a rewarded ad.
     */
    int lastLoad = INT_AD;

    /**
     * Used both in the dialog text and in the amount sent to the server and added to local coins,
     * so all three stay equal.
     */
    int REWARDED_COINS = 5;
    /**
     * Drives the once-per-second countdown; onDestroy clears it.
     */
    private final Handler handler = new Handler();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_more);

        showAdsBtn = findViewById(R.id.show_ads);

        ads = new AdmobAds(this, this);

        coinDialog = new Dialog(this);
        coinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        coinDialog.setCancelable(false);
        coinDialog.setCanceledOnTouchOutside(false);
        coinDialog.setContentView(R.layout.dialog_coin);
        coinDialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.round_dark_a2_background));
        coinDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        // The transparent background set here replaces the drawable set a few lines above.
        if (coinDialog.getWindow() != null)
            coinDialog.getWindow()
                    .setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));


        findViewById(R.id.back_button).setOnClickListener(view -> finish());

        findViewById(R.id.scratch_card).setOnClickListener(view -> startGameActivity(SCRATCH_CARD_ACTIVITY));

        findViewById(R.id.spin).setOnClickListener(view -> startGameActivity(SPIN_ACTIVITY));

        showAdsBtn.setOnClickListener(view -> {
            // A disabled button can still reach this listener, so the enabled state set by
            // updateUI is checked again here.
            if (showAdsBtn.isEnabled()) {
                adsRequest(new AdmobAds.AdListener() {
                    @Override
                    public void onDismiss() {
                        // The reward dialog is tied to the ad being dismissed, not to when it
                        // loads or shows.
                        showCoinDialog(REWARDED_COINS);
                    }
                });
            }
        });
        // Loads the game state so updateUI can set the button as soon as the reply arrives.
        fetch();
    }


    /**
     * Called two seconds after the coin dialog appears. On success the server's game state
     * replaces the local one and REWARDED_COINS are added to the stored coins before updateUI
     * runs. On failure only a toast is shown.
     */
    public void onDismissAds() {
        showLoadingDialog(false, false);
        Request<Game> request = new Request<>(new ResponseListener<Game>() {
            @Override
            public void onSuccess(Response<Game> response) {
                dismissLoadingDialog();
                game = response.getBody();
                userData.setCoins(userData.getCoins() + REWARDED_COINS);
                updateUI();
            }

            @Override
            public void onFailed(ResponseError error) {
                dismissLoadingDialog();
                Toast.makeText(EarnMoreActivity.this, "failed! try again", Toast.LENGTH_SHORT).show();
            }
        });
        request.enqueue(api.onSpinOrScratch(new Body.GameBody(REWARDED_COINS, "ads-reword-5-min")));
    }


    public void updateUI() {
        if (isLoadingDialogShowing()) dismissLoadingDialog();
        // A non-zero unlock time means the reward is still locked, so the button is disabled and
        // the countdown starts. Zero enables it.
        if (game.getRewardUnlockTime() != 0) {
            showAdsBtn.setEnabled(false);
            showAdsBtn.setTextColor(ContextCompat.getColor(this, R.color.color_1));
            showAdsBtn.setBackgroundResource(R.drawable.bg_rew_des);
            startCountDown();
        } else {
            showAdsBtn.setTextColor(ContextCompat.getColor(this, R.color.text_dark));
            showAdsBtn.setText("Show ads");
            showAdsBtn.setBackgroundResource(R.drawable.upgrade_background1);
            showAdsBtn.setEnabled(true);
        }

    }
    /**
     * Every second the remaining time is shown and reduced by 1000. Example from 2500: it shows
     * 2500, 1500, 500, then -500. At -500 the text becomes "00:00" and fetch runs instead of
     * scheduling another tick.
     */
    private void startCountDown() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                long timeLeft = game.getRewardUnlockTime();
                runOnUiThread(()->{
                    // Any formatted time containing a minus sign is shown as "00:00".
                    showAdsBtn.setText(DateUtils.getTimeString(timeLeft).contains("-") ? "00:00" : DateUtils.getTimeString(timeLeft));
                    if (timeLeft < 0) {
                        fetch();
                        return;
                    }
                    // The decrement is written back into game, so a fetch reply that replaces game
                    // also resets the countdown source.
                    game.setRewardUnlockTime(game.getRewardUnlockTime() - 1000);
                    handler.postDelayed(this, 1000);
                });

            }
        });

    }

    /**
     * Shows the loading dialog, replaces game with the server's copy and refreshes the button.
     * Errors only show the server's message.
     */
    public void fetch() {
        showLoadingDialog(true, true);
        Request<Game> request = new Request<>(new ResponseListener<Game>() {
            @Override
            public void onSuccess(Response<Game> response) {
                dismissLoadingDialog();
                game = response.getBody();
                updateUI();
            }

            @Override
            public void onFailed(ResponseError error) {
                dismissLoadingDialog();
                Toast.makeText(EarnMoreActivity.this, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        });

        request.enqueue(api.getGame());
    }

    private void adsRequest(AdmobAds.AdListener listener) {
        showLoadingDialog(false, false);
        loadAd(new AdmobAds.AdLoadedListener() {
            @Override
            public void onLoaded(InterstitialAd mInterstitialAd) {
                dismissLoadingDialog();
                // The dismiss listener is attached before show so onDismiss fires when the user
                // closes the ad.
                mInterstitialAd.setFullScreenContentCallback(AdmobAds.getCallback(listener));
                mInterstitialAd.show(EarnMoreActivity.this);
            }

            @Override
            public void onLoaded(RewardedAd rewardedAd) {
                dismissLoadingDialog();
                rewardedAd.setFullScreenContentCallback(AdmobAds.getCallback(listener));
                rewardedAd.show(EarnMoreActivity.this, AdmobAds.getRewordedCallback());
            }

            @Override
            public void onLoaded(UnityAds2 unityRewardedAds) {
                dismissLoadingDialog();
                unityRewardedAds.showRewordedAd(listener);
            }
        });

        // If no load callback arrives within 15 seconds, the loading dialog is removed so the
        // screen does not stay blocked.
        new Handler().postDelayed(()->{
            if(isLoadingDialogShowing()){
                dismissLoadingDialog();
            }
        },15000);

    }

    /**
     * Flips lastLoad before loading, so calls alternate: the first loads a rewarded ad, the second
     * an interstitial, the third a rewarded ad again.
     */
    private void loadAd(AdmobAds.AdLoadedListener listener) {
        if (lastLoad == REW_AD) {
            lastLoad = INT_AD;
            ads.loadInterstitialAd(listener);
        } else {
            lastLoad = REW_AD;
            ads.loadRewardedAd(listener);
        }
    }

    /**
     * The dialog is shown only if its text view is found. After two seconds it is dismissed and
     * onDismissAds reports the reward.
     */
    public void showCoinDialog(int count) {
        if (coinDialog != null) {
            TextView coinView = coinDialog.findViewById(R.id.rupee_view);
            if (coinView != null) {
                coinView.setText(count + " Coins");
                coinDialog.show();
                new CountDownTimer(2000, 2000) {
                    @Override
                    public void onTick(long l) {
                    }

                    @Override
                    public void onFinish() {
                        dismissCoinDialog();
                        onDismissAds();
                    }
                }.start();
            }
        }
    }

    /**
     * Null-checked so it can be called even if the dialog was never created.
     */
    public void dismissCoinDialog() {
        if (coinDialog != null)
            coinDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // The countdown ends with the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

}
