/*
 * Runs the scratch-card game screen for a Game passed in the launching intent under "game": it
 * shows either a locked panel with a live countdown or a tappable card. A tap on the unlocked
 * card, when online, loads and shows an ad, and ScratchCardDialog opens only after that ad is
 * dismissed. The dialog calls back onScratch with the coin amount, which is posted to the server
 * as a "scratch-card" play. Each server reply replaces the game field and goes through updateUI,
 * so the lock state, the count and the countdown are redrawn from the latest Game. When the
 * countdown runs out, onUnlock refetches the game the same way.
 */
package com.bravevia.solution.activity.game;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.bravevia.solution.R;
import com.bravevia.solution.ads.AdmobAds;
import com.bravevia.solution.ads.UnityAds2;
import com.bravevia.solution.dialog.ScratchCardDialog;
import com.bravevia.solution.http.Body;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.model.Game;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.DateUtils;
import com.bravevia.solution.utils.Network;

public class ScratchActivity extends BaseActivity implements ScratchCardDialog.OnScratchListener {
    View lockLayout;
    TextView scratchCount;
    TextView countDownView;
    View scratchCard;
    public Game game;
    /**
     * Ad kinds stored in lastLoad; starting at INT_AD makes the first load a rewarded ad, since
     * loadAd switches to the other kind on each call.
     */
    int INT_AD = 0;
    int REW_AD = 1;
    int lastLoad = INT_AD;

    private AdmobAds ads;
    /**
     * Shared by every countdown tick; its queue is what onDestroy empties.
     */
    private final Handler handler = new Handler();

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scratch);
        // getExtras() must be non-null and hold a Game under "game", or this line throws.
        game = (Game) getIntent().getExtras().getSerializable("game");
        ads = new AdmobAds(this, this);
        scratchCard = findViewById(R.id.scratch_card);
        scratchCount = findViewById(R.id.scratch_count);
        countDownView = findViewById(R.id.count_down);
        lockLayout = findViewById(R.id.lock_layout);
        findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());
        updateUI();
    }

    /**
     * Shows a blocking loading dialog, loads the next ad kind from loadAd and shows whichever ad
     * arrives, with the caller's listener attached to it; openScratchCard opens the card from that
     * listener's onDismiss, so nothing happens until the ad closes.
     */
    private void adsRequest(final AdmobAds.AdListener listener) {
        showLoadingDialog(false, false);
        loadAd(new AdmobAds.AdLoadedListener() {
            @Override
            public void onLoaded(InterstitialAd interstitial) {
                dismissLoadingDialog();
                interstitial.setFullScreenContentCallback(AdmobAds.getCallback(listener));
                interstitial.show(ScratchActivity.this);
            }

            @Override
            public void onLoaded(RewardedAd rewardedAd) {
                dismissLoadingDialog();
                rewardedAd.setFullScreenContentCallback(AdmobAds.getCallback(listener));
                rewardedAd.show(ScratchActivity.this , AdmobAds.getRewordedCallback());
            }

            @Override
            public void onLoaded(UnityAds2 unityRewardedAds) {
                dismissLoadingDialog();
                unityRewardedAds.showRewordedAd(listener);
            }
        });
        // Fallback: if no ad has loaded within 15 seconds, the loading dialog is closed so the
        // screen is not stuck, and the card is then not opened.
        new Handler().postDelayed(() -> {
            if (isLoadingDialogShowing()) {
                dismissLoadingDialog();
            }
        }, 15000);
    }

    /**
     * Alternates per call: rewarded, interstitial, rewarded and so on. The flag flips before
     * loading, so the next call picks the other kind even if this load fails.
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
     * Called on create and after every server reply; it closes any leftover loading dialog and
     * rebuilds the screen from the current game.
     */
    public void updateUI() {
        if (isLoadingDialogShowing()) {
            dismissLoadingDialog();
        }
        if (game.isScratchLocked()) {
            lockLayout.setVisibility(View.VISIBLE);
            // While locked the count reads 0/5 and no new click listener is set.
            scratchCount.setText("0/5");
            startCountDown();
        } else {
            lockLayout.setVisibility(View.GONE);
            scratchCount.setText(game.getScratchCardCount() + "/5");
            scratchCard.setOnClickListener(v -> {
                // Rechecked at click time because a listener set while unlocked stays attached
                // after the game locks again.
                if (!game.isScratchLocked()) {
                    if (Network.isConnected(ScratchActivity.this))
                        openScratchCard();
                    else Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Each tick reads the stored unlock time, shows it, then either unlocks or subtracts 1000 ms
     * from the game's stored value and reposts itself a second later. For example, 2500 shows and
     * becomes 1500, then 500, then -500, and that last tick calls onUnlock.
     */
    private void startCountDown() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                long timeLeft = game.getScratchCardUnlockTime();
                ScratchActivity.this.runOnUiThread(() -> updateCountDown(DateUtils.getTimeString(timeLeft), timeLeft, handler));
            }

            public void updateCountDown(String value, long timeLeft, android.os.Handler handler) {
                // A negative time formats with a minus sign, so 00:00 is shown instead.
                countDownView.setText(value.contains("-") ? "00:00" : value);
                if (timeLeft < 0) {
                    onUnlock();
                } else {
                    game.setScratchCardUnlockTime(game.getScratchCardUnlockTime() - 1000);
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * Asks the server for the current game; on success updateUI restarts the countdown if the
     * fetched game is still locked. On failure no tick is reposted, so the panel stays at 00:00.
     */
    public void onUnlock() {
        showLoadingDialog(false, false);
        Request request = new Request<Game>(new ResponseListener<Game>() {
            @Override
            public void onSuccess(Response<Game> response) {
                game = response.getBody();
                updateUI();
                dismissLoadingDialog();
            }

            @Override
            public void onFailed(ResponseError error) {
                dismissLoadingDialog();
                Toast.makeText(ScratchActivity.this, "failed! try again", Toast.LENGTH_SHORT).show();
            }
        });
        request.enqueue(api.getGame());
    }

    private void openScratchCard() {
        adsRequest(new AdmobAds.AdListener() {
            @Override
            public void onDismiss() {
                ScratchCardDialog scratchCardDialog = new ScratchCardDialog(ScratchActivity.this);
                scratchCardDialog.setScratchListener(ScratchActivity.this);
                scratchCardDialog.show();
            }
        });
    }

    @Override
    public void onDestroy() {
        // The countdown ends with the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onScratch(final int coin) {
        showLoadingDialog(false, false);
        Request request = new Request<Game>(new ResponseListener<Game>() {
            @Override
            public void onSuccess(Response<Game> response) {
                dismissLoadingDialog();
                game = response.getBody();
                userData.setCoins(userData.getCoins() + coin);
                updateUI();
            }

            @Override
            public void onFailed(ResponseError error) {
                dismissLoadingDialog();
                Toast.makeText(ScratchActivity.this, "failed! try again", Toast.LENGTH_SHORT).show();
            }
        });
        request.enqueue(api.onSpinOrScratch(new Body.GameBody(coin , "scratch-card")));
    }
}
