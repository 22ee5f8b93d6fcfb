/*
 * Drives the app's coin features against the test backend: each test signs up a fresh user through
 * the API, seeds or reads that user's state on the server (coins, game counts, unlock times,
 * cooldowns), then opens screens and checks both what they show and what the server recorded.
 * Navigation helpers share one path: home opens a tab, next builds the activity the tap started,
 * and earnMore, game and myCoins build on that. Time-driven behaviour such as countdowns is pushed
 * forward by tick, which advances the main looper's clock a second at a time and settles pending
 * HTTP calls between steps.
 */
package com.bravevia.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.activity.HomeActivity;
import com.bravevia.solution.activity.MyCoinsActivity;
import com.bravevia.solution.activity.MyRewardActivity;
import com.bravevia.solution.activity.game.EarnMoreActivity;
import com.bravevia.solution.activity.game.ScratchActivity;
import com.bravevia.solution.activity.game.SpinActivity;
import com.bravevia.solution.dialog.ScratchCardDialog;
import com.bravevia.solution.http.Body;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.Game;
import com.bravevia.solution.utils.UserData;
import com.bravevia.solution.view.ScratchCard;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Rewards, the coin games and converting coins. */
public class CoinsTest extends AppTest {

    /** Lets the clock run a second at a time (countdowns, the coin dialog) until the condition holds. */
    void tick(String what, BooleanSupplier condition) {
        // The condition is checked before each step, so the loop stops as soon as it holds; at
        // most 60 one-second steps run, so anything needing more looper time fails the assertion
        // below.
        for (int i = 0; i < 60 && !condition.getAsBoolean(); i++) {
            // idleFor moves the looper clock forward and fires delayed messages such as countdown
            // ticks, which a plain idle would leave waiting.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Settling after each second lets any request fired by a tick come back from OkHttp's
            // threads and run its callback before the next check.
            settle();
        }
        assertTrue(what, condition.getAsBoolean());
    }

    /**
     * Rows are read by child index of the laid-out list, so index 0 is the first row currently
     * shown.
     */
    private String row(Activity a, int index, int id) {
        return text(((RecyclerView) a.findViewById(R.id.recycler_view)).getChildAt(index), id);
    }

    private EarnMoreActivity earnMore() {
        HomeActivity home = home(R.id.profileFragment);
        home.findViewById(R.id.earn_more).performClick();
        EarnMoreActivity earn = next(home, EarnMoreActivity.class);
        // EarnMoreActivity fills its game field from a server call, so the screen's buttons are
        // only meaningful once it is set.
        waitFor("the game state", () -> earn.game != null);
        return earn;
    }

    /** Taps a game on EarnMoreActivity: BaseActivity.startGameActivity fetches the game, then opens it. */
    private <T extends Activity> T game(int button, Class<T> cls, Runnable before) {
        EarnMoreActivity earn = earnMore();
        // This runs after EarnMoreActivity has already loaded its game, so server state set here
        // reaches only the fetch made when the game button is tapped.
        before.run();
        earn.findViewById(button).performClick();
        // The game screen starts only after that fetch returns, so the wait is for a started
        // intent before next consumes it.
        waitFor("the game screen", () -> started(earn) != null);
        return next(earn, cls);
    }

    /**
     * Replaces any game state the server holds for this user with a fresh Game and returns it, so
     * callers can also set unlock times on it.
     */
    private BackendServer.Game gameState(String userId, int spins) {
        BackendServer.Game g = new BackendServer.Game();
        g.spinCount = spins;
        server.games.put(userId, g);
        return g;
    }

    @Test
    public void rewardsShowCoinsAndIncomeHistory() throws Exception {
        String id = signUp("9876500001", "Coin Keeper", "coinkeeper").get_id();
        // Two income entries are recorded straight through the API, 30 from spin and 5 from ads,
        // so today and total both show 30 + 5 = 35 while the ads figure shows only 5.
        RetrofitClient.getInstance(context).getRetrofitApi().onSpinOrScratch(new Body.GameBody(30, "spin")).execute();
        RetrofitClient.getInstance(context).getRetrofitApi().onSpinOrScratch(new Body.GameBody(5, "ads-reword-5-min")).execute();

        HomeActivity home = home(R.id.notificationFragment);
        // The rows arrive after the history request; the newest comes first, so row 0 is the ads
        // entry (+5) and row 1 the spin entry (+30).
        waitFor("income rows", () -> ((RecyclerView) home.findViewById(R.id.recycler_view)).getChildCount() == 2);
        assertEquals("35", text(home, R.id.today_coins));
        assertEquals("35", text(home, R.id.total_coins));
        assertEquals("5", text(home, R.id.watching_ads_coins));
        assertEquals("+5", row(home, 0, R.id.amount_view));
        assertEquals("Watch ads", row(home, 0, R.id.from));
        assertEquals("Spin", row(home, 1, R.id.from));

        home.findViewById(R.id.profileFragment).performClick();
        settle();
        home.findViewById(R.id.rl_reward).performClick();
        MyRewardActivity reward = next(home, MyRewardActivity.class);
        waitFor("income rows", () -> ((RecyclerView) reward.findViewById(R.id.recycler_view)).getChildCount() == 2);
        assertEquals("35", text(reward, R.id.total_coins));
        assertEquals("5", text(reward, R.id.watching_ads_coins));
        assertEquals("+30", row(reward, 1, R.id.amount_view));
        assertEquals(35, server.user(id).coins);
    }

    @Test
    public void watchingAnAdEarnsCoinsThenCoolsDown() throws Exception {
        String id = signUp("9876500002", "Ad Watcher", "adwatcher").get_id();
        // A short cooldown keeps the countdown within tick's limit and under ten seconds, which
        // the 00:0 pattern below relies on.
        server.rewardCooldownMs = 2000;
        EarnMoreActivity earn = earnMore();
        assertEquals("Show ads", earn.showAdsBtn.getText().toString());

        earn.showAdsBtn.performClick();          // the AdMob stand-in shows and closes the ad
        // The button is disabled once the reward has landed and the cooldown countdown has
        // started.
        tick("the reward", () -> !earn.showAdsBtn.isEnabled());
        assertEquals(5, server.user(id).coins);
        assertEquals("Watch ads", server.coinHistory.get(0).from);
        assertEquals(5, new UserData(context).getCoins());
        assertTrue(earn.showAdsBtn.getText().toString().matches("00:0\\d"));

        // A tap while cooling down must neither show a toast nor change the server's coins, which
        // stay at 5.
        earn.showAdsBtn.performClick();          // cooling down: no ad, no coin dialog, no request
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        settle();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(5, server.user(id).coins);

        // Once the countdown runs out the button is enabled again and its label goes back to the
        // ready text.
        tick("the end of the cooldown", () -> earn.showAdsBtn.isEnabled());
        assertEquals("Show ads", earn.showAdsBtn.getText().toString());
    }

    @Test
    public void spinningTheWheelEarnsItsReward() throws Exception {
        String id = signUp("9876500003", "Wheel Spinner", "spinner").get_id();
        // gameState runs before the tap, so the fetched game has one spin left, shown as 1/5.
        SpinActivity spin = game(R.id.spin, SpinActivity.class, () -> gameState(id, 1));
        assertEquals("1/5", text(spin, R.id.spin_count));

        spin.findViewById(R.id.spin_button).performClick();
        // Using the only spin locks the wheel; tick lets the spin run and its reward request
        // return.
        tick("the last spin", () -> spin.game.isSpinLocked());
        long coins = server.user(id).coins;
        // The server picks the reward, so the test only bounds it to 10 through 100 and checks
        // that the same value reaches local storage and the reward dialog.
        assertTrue(coins >= 10 && coins <= 100);
        assertEquals(coins, new UserData(context).getCoins());
        assertEquals(coins + " Coins", shownText(R.id.rupee_view));
        assertEquals("0/5", text(spin, R.id.spin_count));
        assertEquals(View.VISIBLE, spin.findViewById(R.id.lock_layout).getVisibility());
    }

    @Test
    public void aLockedSpinDoesNothingUntilItUnlocks() throws Exception {
        String id = signUp("9876500004", "Locked Out", "lockedout").get_id();
        SpinActivity spin = game(R.id.spin, SpinActivity.class,
                () -> gameState(id, 0).spinUnlockAt = System.currentTimeMillis() + 3000);
        assertEquals("0/5", text(spin, R.id.spin_count));

        spin.findViewById(R.id.spin_button).performClick();
        settle();
        // A tap on a locked wheel sends no request, so no loading dialog appears and no coins are
        // added.
        assertFalse(spin.isLoadingDialogShowing());
        assertEquals(0, server.user(id).coins);

        // When the lock countdown ends the lock layout hides and the count refills to 5/5 without
        // earning anything.
        tick("the unlock", () -> spin.findViewById(R.id.lock_layout).getVisibility() == View.GONE);
        assertEquals("5/5", text(spin, R.id.spin_count));
        assertEquals(0, server.user(id).coins);
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingALockedGameEndsItsCountdown() throws Exception {
        String id = signUp("9876500008", "Quick Leaver", "quickleaver").get_id();
        BackendServer.Game g = gameState(id, 0);
        g.scratchCardCount = 0;
        // All three timers end 50 seconds ahead, so every screen shows a running countdown
        // beginning with 00:.
        g.spinUnlockAt = g.scratchUnlockAt = g.rewardAt = System.currentTimeMillis() + 50_000;
        // The game is fetched once and passed as the "game" extra to both game screens;
        // EarnMoreActivity gets no extra and loads its own.
        Game game = RetrofitClient.getInstance(context).getRetrofitApi().getGame().execute().body();
        for (ActivityController<? extends Activity> c : Arrays.asList(
                Robolectric.buildActivity(SpinActivity.class, new Intent(context, SpinActivity.class).putExtra("game", game)),
                Robolectric.buildActivity(ScratchActivity.class, new Intent(context, ScratchActivity.class).putExtra("game", game)),
                Robolectric.buildActivity(EarnMoreActivity.class))) {
            Activity a = c.setup().get();
            // EarnMoreActivity counts down on its show-ads button, the game screens on count_down.
            int shown = a instanceof EarnMoreActivity ? R.id.show_ads : R.id.count_down;
            waitFor("the countdown", () -> text(a, shown).startsWith("00:"));
            // After the screen is destroyed, three more seconds of clock must leave the text
            // unchanged, which shows the countdown was cancelled rather than left ticking.
            c.pause().stop().destroy();
            String left = text(a, shown);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            assertEquals(left, text(a, shown));
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void scratchingACardEarnsItsCoins() throws Exception {
        String id = signUp("9876500005", "Card Scratcher", "scratcher").get_id();
        ScratchActivity scratch = game(R.id.scratch_card, ScratchActivity.class, () -> { });
        assertEquals("5/5", text(scratch, R.id.scratch_count));
        scratch.findViewById(R.id.scratch_card).performClick();
        waitFor("the card", () -> ShadowDialog.getLatestDialog() instanceof ScratchCardDialog);
        settle();
        // The card lives in the dialog's own window, so it is looked up there rather than in the
        // activity.
        ScratchCard card = ShadowDialog.getLatestDialog().findViewById(R.id.scratch_card);
        assertEquals(View.VISIBLE, card.getVisibility());
        int w = card.getWidth(), h = card.getHeight();

        touch(card, MotionEvent.ACTION_DOWN, 0, 0);
        // A stroke a quarter of the width long along the top edge leaves the card visible and
        // earns nothing.
        touch(card, MotionEvent.ACTION_UP, w / 4, 0);       // a small scratch reveals nothing yet
        settle();
        assertEquals(View.VISIBLE, card.getVisibility());
        assertEquals(0, server.user(id).coins);

        touch(card, MotionEvent.ACTION_DOWN, 0, 0);
        // Sweeps across the full width from top to bottom in steps of an eighth of the height,
        // scratching off most of the card.
        for (int y = 0; y <= h; y += h / 8) {
            touch(card, MotionEvent.ACTION_MOVE, 0, y);
            touch(card, MotionEvent.ACTION_MOVE, w, y);
        }
        touch(card, MotionEvent.ACTION_UP, w, h);
        // A reward lowers the remaining scratch count from 5 to 4, so waiting on it confirms the
        // request returned.
        waitFor("the reward", () -> scratch.game.getScratchCardCount() == 4);
        long coins = server.user(id).coins;
        assertEquals(coins + " Coins", shownText(R.id.coins_view));
        assertEquals(View.INVISIBLE, card.getVisibility());
        assertEquals(coins, new UserData(context).getCoins());
        assertEquals("4/5", text(scratch, R.id.scratch_count));
    }

    /** The text of a view in one of the dialogs shown so far. */
    private static String shownText(int id) {
        // Every dialog shown so far is searched, not only the latest, since the reward dialog need
        // not be the last one shown.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.findViewById(id) != null) return text(d.getWindow().getDecorView(), id);
        }
        throw new AssertionError("no dialog shows " + id);
    }

    private static void touch(View v, int action, float x, float y) {
        // Down time and event time are equal, so each event stands alone with no meta state.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    @Test
    public void convertingCoinsMovesThemToTheWallet() throws Exception {
        String id = signUp("9876500006", "Coin Changer", "coinchanger").get_id();
        // From 2500 coins the conversion takes 2000, leaving 500 and adding 2.0 to the wallet
        // balance, as the checks below expect.
        server.user(id).coins = 2500;
        MyCoinsActivity coins = myCoins();
        // The coin count is shown as a decimal number, hence 2500.0.
        assertEquals("2500.0", text(coins, R.id.coins_view));

        coins.findViewById(R.id.coin_convert_button).performClick();
        waitFor("the conversion", () -> text(coins, R.id.coins_view).equals("500.0"));
        assertEquals(2.0, server.user(id).totalBalance, 0);
        // The convert button switches the list to conversion history, whose single row shows the
        // 2000 coins taken.
        coins.findViewById(R.id.convert_button).performClick();
        waitFor("convert rows", () -> ((RecyclerView) coins.findViewById(R.id.recycler_view)).getChildCount() == 1);
        assertEquals("-2000", row(coins, 0, R.id.amount_view));
    }

    @Test
    public void fewerThan1000CoinsAreNotConverted() throws Exception {
        String id = signUp("9876500007", "Coin Saver", "coinsaver").get_id();
        // 999 is one below the minimum, so the conversion is refused with a toast and neither the
        // coins nor the balance change.
        server.user(id).coins = 999;
        MyCoinsActivity coins = myCoins();
        coins.findViewById(R.id.coin_convert_button).performClick();
        settle();
        assertEquals("Minimum 1000 coins.", ShadowToast.getTextOfLatestToast());
        assertEquals(999, server.user(id).coins);
        assertEquals(0.0, server.user(id).totalBalance, 0);
    }

    private MyCoinsActivity myCoins() {
        // The coins screen opens from the profile tab, the same as the rewards and earn-more
        // screens.
        HomeActivity home = home(R.id.profileFragment);
        home.findViewById(R.id.rl_my_coins).performClick();
        return next(home, MyCoinsActivity.class);
    }
}
