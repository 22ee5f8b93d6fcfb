/*
 * Runs the spin-wheel game screen for a Game passed in the intent under "game". When the game is
 * unlocked and the device is online, a tap on the spin button shows an ad; once the ad is
 * dismissed, the wheel animates to a random one of ten slots. When the animation ends, the slot's
 * coins appear in a dialog for two seconds and are then posted to the server as a "spin" play.
 * Each server reply replaces game and passes through updateUI, which either re-arms the button or
 * shows the lock panel and starts a per-second countdown that refetches the game at zero.
 * isSpinning, set by the animation, keeps a second spin from starting mid-turn.
 */
package com.bravevia.solution.activity.game;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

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
import com.bravevia.solution.utils.Network;

import java.util.Random;

public class SpinActivity extends BaseActivity {
    private ImageView spinWheel;
    public TextView countDownView;
    public Game game;
    private TextView spinCount;
    private TextView spinButton;
    private Dialog coinDialog;
    AdmobAds ads;
    int INT_AD = 0;
    int REW_AD = 1;
    int lastLoad = INT_AD;

    /**
     * Coins per slot: slot i pays 10 * (i + 1), so 10 to 100.
     */
    int[] rewords = new int[]{10 , 20,30,40,50,60 , 70 , 80 ,90 , 100};
    /**
     * Only the length of this array (10) is read, to split the wheel into 36-degree slots.
     */
    double [] selectors = new double[]{0.01 , 0.02 , 0.03, 0.04, 0.05 , 0.06 , 0.07 , 0.08 , 0.09 , 0.1};
    /**
     * Filled by setSelectorDegrees in onCreate; it must be ready before the first spin.
     */
    int[] selectorsDegrees = new int[selectors.length];

    /**
     * True from animation start to animation end; the button's click check reads it.
     */
    public boolean isSpinning;
    private final Handler handler = new Handler();
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_spin);
        game = (Game) getIntent().getExtras().getSerializable("game");
        ads = new AdmobAds(this, this);
        spinWheel = findViewById(R.id.spinWheel);
        spinButton = findViewById(R.id.spin_button);
        countDownView = findViewById(R.id.count_down);
        spinCount = findViewById(R.id.spin_count);

        // One coin dialog is built here and reused for every spin; back presses and outside taps
        // cannot close it, only dismissCoinDialog.
        coinDialog = new Dialog(this);
        coinDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        coinDialog.setCancelable(false);
        coinDialog.setCanceledOnTouchOutside(false);
        coinDialog.setContentView(R.layout.dialog_coin);
        coinDialog.getWindow().setBackgroundDrawable(getDrawable(R.drawable.round_dark_a2_background));
        coinDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        if (coinDialog.getWindow() != null) coinDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        findViewById(R.id.back_button).setOnClickListener(v -> onBackPressed());
        spinWheel.setImageDrawable(resizeImageFromBitmap(R.drawable.wheel_b2));
        updateUI();
        setSelectorDegrees();
    }

    /**
     * Shows a blocking loading dialog, loads the next ad kind from loadAd and shows whichever ad
     * arrives, with the caller's listener attached; the spin starts from that listener's
     * onDismiss.
     */
    private void adsRequest(final AdmobAds.AdListener listener) {
        showLoadingDialog(false, false);
        loadAd(new AdmobAds.AdLoadedListener() {
            @Override
            public void onLoaded(InterstitialAd interstitial) {
                dismissLoadingDialog();
                interstitial.setFullScreenContentCallback(AdmobAds.getCallback(listener));
                interstitial.show(SpinActivity.this);
            }

            @Override
            public void onLoaded(RewardedAd rewardedAd) {
                dismissLoadingDialog();
                rewardedAd.setFullScreenContentCallback(AdmobAds.getCallback(listener));
                rewardedAd.show(SpinActivity.this , AdmobAds.getRewordedCallback());
            }

            @Override
            public void onLoaded(UnityAds2 unityRewardedAds) {
                dismissLoadingDialog();
                unityRewardedAds.showRewordedAd(listener);
            }
        });
        // Fallback: if no ad has loaded within 15 seconds, the loading dialog is closed and no
        // spin starts.
        new Handler().postDelayed(() -> {
            if (isLoadingDialogShowing()) {
                dismissLoadingDialog();
            }
        }, 15000);
    }

    /**
     * Alternates per call: the first load is rewarded, the next interstitial, and so on. The flag
     * flips before loading, so a failed load still moves to the other kind next time.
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
     * Each tick shows the stored unlock time, then either unlocks or subtracts 1000 ms from the
     * game's value and reposts itself a second later. For example, 1800 shows and becomes 800,
     * then -200, and that tick calls onUnlock.
     */
    private void startCountDown() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                long timeLeft = game.getSpinUnlockTime();
                SpinActivity.this.runOnUiThread(() -> updateCountDown(DateUtils.getTimeString(timeLeft), timeLeft, handler));
            }

            public void updateCountDown(String value, long timeLeft, Handler handler) {
                // A negative time formats with a minus sign, so 00:00 is shown instead.
                countDownView.setText(value.contains("-") ? "00:00" : value);
                if (timeLeft < 0) {
                    onUnlock();
                } else {
                    game.setSpinUnlockTime(game.getSpinUnlockTime() - 1000);
                    handler.postDelayed(this, 1000);
                }
            }
        });
    }

    /**
     * Refetches the game; on success updateUI restarts the countdown if it is still locked. On
     * failure no tick is reposted, so the panel stays at 00:00.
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
                Toast.makeText(SpinActivity.this, "failed! try again", Toast.LENGTH_SHORT).show();
            }
        });
        request.enqueue(api.getGame());
    }

    public void onSpinEnd(final int coin) {
        showCoinDialog(coin);
    }

    /**
     * Does nothing if the dialog has no rupee_view. Otherwise the dialog stays up for two seconds:
     * with one 2000 ms interval, onTick has no work and onFinish fires once.
     */
    public void showCoinDialog(int coin) {
        if (coinDialog == null) return;
        TextView txt = coinDialog.findViewById(R.id.rupee_view);
        if (txt == null) return;
        txt.setText(coin + " Coins");
        coinDialog.show();
        new CountDownTimer(2000, 2000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                dismissCoinDialog();
                // the coin dialog is gone, now report the reward
                showLoadingDialog(false, false);
                Request request = new Request<Game>(new ResponseListener<Game>() {
                    @Override
                    public void onSuccess(Response<Game> response) {
                        dismissLoadingDialog();
                        game = response.getBody();
                        // The local coin total grows only after the server accepts the spin.
                        userData.setCoins(userData.getCoins() + coin);
                        updateUI();
                    }

                    @Override
                    public void onFailed(ResponseError error) {
                        dismissLoadingDialog();
                        Toast.makeText(SpinActivity.this, "failed! try again", Toast.LENGTH_SHORT).show();
                    }
                });
                request.enqueue(api.onSpinOrScratch(new Body.GameBody(coin , "spin")));
            }
        }.start();

    }

    public void dismissCoinDialog() {
        if (coinDialog == null) return;
        coinDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        // The countdown ends with the screen.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * Called on create and after every server reply; it closes any leftover loading dialog and
     * sets the lock panel, button look and count from the current game.
     */
    public void updateUI() {
        if (isLoadingDialogShowing()) {
            dismissLoadingDialog();
        }
        if (game.isSpinLocked()) {
            findViewById(R.id.lock_layout).setVisibility(View.VISIBLE);
            spinButton.setBackgroundResource(R.drawable.spin_btn_d);
            spinCount.setText("0/5");
            startCountDown();
        } else {
            findViewById(R.id.lock_layout).setVisibility(View.GONE);
            spinButton.setBackgroundResource(R.drawable.bg_spin_button);
            spinCount.setText(game.getSpinCount() + "/5");
            spinButton.setOnClickListener(v -> {
                // Checked at click time: a listener from an earlier unlocked state stays after
                // relocking, and taps during the animation must not queue another ad and spin.
                if (!game.isSpinLocked() && !isSpinning) {
                    if (Network.isConnected(SpinActivity.this)) {
                       adsRequest(new AdmobAds.AdListener() {
                           @Override
                           public void onDismiss() {
                                startSpin();
                           }
                       });
                    } else Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    
    /**
     * Scales the drawable to the screen width and keeps its aspect ratio. For example, on a 1080
     * px screen a 540x600 bitmap gives factor 2.0 and becomes 1080x1200.
     */
    public Drawable resizeImageFromBitmap(int idDrawable) {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), idDrawable);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        double width = size.x;
        double factor = width / bitmap.getWidth();
        double heightT = bitmap.getHeight() * factor;
        
        Bitmap bitmapResized = Bitmap.createScaledBitmap(bitmap, (int) width / 1, (int) heightT / 1, true);
        return new BitmapDrawable(getResources(), bitmapResized);
    }

    /**
     * Gives slot i the angle -(360 / 10) * i, so the angles are 0, -36, -72 and so on down to
     * -324.
     */
    private void setSelectorDegrees() {
        int oneSelectorDegree = 360 / selectors.length;
        for (int i=0 ; i < selectors.length; i++) {
            // Prefixing "-" and parsing gives the negative angle; for i = 0 the string "-0" parses
            // to 0.
            selectorsDegrees[i] =  Integer.parseInt("-" + (i*oneSelectorDegree));
        }
    }


    /**
     * Rotates about the wheel's center from 0 to ten full turns plus the slot's angle. For
     * example, slot 3 gives -108 + 3600 = 3492 degrees and pays rewords[3] = 40.
     */
    private void startSpin(int reword, long duration) {
        RotateAnimation ra = new RotateAnimation(0.0f, selectorsDegrees[reword] + 3600, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        // duration is in seconds, so 5 becomes 5000 ms.
        ra.setDuration(1000 * duration);
        // Keeps the wheel at its final angle after the animation, so the chosen slot stays in
        // view.
        ra.setFillAfter(true);
        ra.setInterpolator(new DecelerateInterpolator());
        ra.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                isSpinning = true;
            }
            @Override
            public void onAnimationEnd(Animation animation) {
                isSpinning = false;
                onSpinEnd(rewords[reword]);
            }
            @Override
            public void onAnimationRepeat(Animation animation) { }
        });
        spinWheel.clearAnimation();
        spinWheel.setAnimation(ra);
    }
    /**
     * nextInt(10) returns 0 to 9, one index per slot, each equally likely.
     */
    private int  getRandomNumber() {
        Random rnd = new Random();
        return rnd.nextInt(10);
    }

    public void startSpin() {
        // The min with 9 keeps the index inside the ten-slot arrays.
        int reword = Math.min(getRandomNumber() , 9);
        long duration = 5;
        startSpin(reword , duration);
    }
}
