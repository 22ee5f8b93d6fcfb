/*
 * Drives the wallet screens end to end under Robolectric against the local BackendServer that
 * AppTest provides. Each test signs up a user, then edits that user's server record in place
 * wherever the app alone cannot reach a state, such as a paid order, a VIP status or a large
 * balance. It then clicks through HomeActivity to the wallet, recharge, withdraw or upgrade
 * screens and checks the views, the toasts, the server's records and the local UserData copy. The
 * open helper goes through wallet, which goes through the profile tab of HomeActivity, so every
 * screen here starts from a freshly opened home screen.
 */
package com.bravevia.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.activity.HomeActivity;
import com.bravevia.solution.activity.MyWalletActivity;
import com.bravevia.solution.activity.RechargeActivity;
import com.bravevia.solution.activity.UpgradeActivity;
import com.bravevia.solution.activity.WithdrawActivity;
import com.bravevia.solution.ads.AdmobAds;
import com.bravevia.solution.fragments.UpgradeDialogFragment;
import com.bravevia.solution.http.RequestBody;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.utils.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import backend.BackendServer;

/** The wallet: histories, recharge, withdraw, and the VIP upgrade. */
public class MoneyTest extends AppTest {

    /** A verified VIP user holding the given balance (set on the server; HomeActivity refreshes it). */
    private BackendServer.User vip(String phone, String pubId, double balance) throws Exception {
        // The User returned by server.user is the record the server itself serves, so setting its
        // fields here changes what the app sees on its next load, and later asserts on it observe
        // what the API did.
        BackendServer.User u = server.user(signUp(phone, "Money Maker", pubId).get_id());
        u.verified = "verified";
        u.vipStatus = "v1";
        u.totalBalance = balance;
        return u;
    }

    /**
     * Opens the wallet from the profile tab. Each call goes through home() again, so the balance
     * shown reflects the server record as it stands at that moment, which the last step of
     * walletShowsBalanceAndBothHistories relies on.
     */
    private MyWalletActivity wallet() {
        HomeActivity home = home(R.id.profileFragment);
        home.findViewById(R.id.rl_my_wallet).performClick();
        return next(home, MyWalletActivity.class);
    }

    /** Taps Recharge or Withdraw on the wallet. */
    private <T extends android.app.Activity> T open(int button, Class<T> cls) {
        MyWalletActivity w = wallet();
        w.findViewById(button).performClick();
        return next(w, cls);
    }

    /**
     * Reads a text view from the first child of the wallet list; callers first wait until exactly
     * one child exists, so child 0 is the only row.
     */
    private String row(MyWalletActivity w, int id) {
        return text(((RecyclerView) w.findViewById(R.id.recycler_view)).getChildAt(0), id);
    }

    /**
     * One PAID order of 150 lets addMoney credit 150, and the withdrawal of 20 then leaves 150 -
     * 20 = 130, the figure both the wallet label and the server record must show.
     */
    @Test
    public void walletShowsBalanceAndBothHistories() throws Exception {
        BackendServer.User u = vip("9876510001", "walletowner", 0);
        BackendServer.Order paid = new BackendServer.Order();
        paid.user = u._id;
        paid.amount = 150;
        paid.status = "PAID";                    // only test code can pay an order
        server.orders.put("order_paid", paid);
        RetrofitApi api = RetrofitClient.getInstance(context).getRetrofitApi();
        api.addMoney(new RequestBody.AddMoneyBody(150)).execute();
        api.withdrawRequest(new RequestBody.WithdrawBody(20, "owner@upi", null)).execute();

        MyWalletActivity w = wallet();
        assertEquals("$ 130.00", text(w, R.id.balance_view));
        // The history loads asynchronously, so the test polls until its single recharge row
        // exists.
        waitFor("recharge rows", () -> ((RecyclerView) w.findViewById(R.id.recycler_view)).getChildCount() == 1);
        assertEquals("+150", row(w, R.id.amount_view));
        assertEquals("SUCCESS", row(w, R.id.status_view));

        // The withdraw tab reuses the same RecyclerView, so a count of one could still be the old
        // recharge row; the wait also requires a minus-signed amount.
        w.findViewById(R.id.w_button).performClick();
        waitFor("withdraw rows", () -> ((RecyclerView) w.findViewById(R.id.recycler_view)).getChildCount() == 1
                && row(w, R.id.amount_view).startsWith("-"));
        assertEquals("-20", row(w, R.id.amount_view));
        assertEquals("PENDING", row(w, R.id.status_view));
        assertEquals(130.0, u.totalBalance, 0);
        u.totalBalance = 12_000_000;              // a balance too big for plain Double.toString
        // Twelve million must print with two decimals and no exponent, so the expected text is
        // "12000000.00" rather than the "1.2E7" form.
        assertEquals("$ 12000000.00", text(wallet(), R.id.balance_view));
    }

    /**
     * A plain user with a zero balance. The order is created on Continue, yet money arrives only
     * after the test marks the order PAID and it is verified, and it arrives exactly once.
     */
    @Test
    public void rechargeStaysUnpaidUntilTheOrderIsPaid() throws Exception {
        BackendServer.User u = server.user(signUp("9876510002", "Top Up", "topup").get_id());
        RechargeActivity recharge = open(R.id.tv_recharge, RechargeActivity.class);
        recharge.findViewById(R.id.r_100).performClick();
        assertEquals("100", text(recharge, R.id.will_receive));

        recharge.findViewById(R.id.continue_button).performClick();
        // The payment answer arrives as a toast, so the test waits for any toast and then checks
        // that it reports failure, since nothing has paid the order yet.
        waitFor("the Cashfree answer", () -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Payment Failed: Payment was not completed", ShadowToast.getTextOfLatestToast());
        // Even a failed payment leaves exactly one order of 100 on the server, and no credit.
        assertEquals(1, server.orders.size());
        BackendServer.Order order = server.orders.values().iterator().next();
        assertEquals(100.0, order.amount, 0);
        assertEquals(0.0, u.totalBalance, 0);
        recharge.onPaymentSuccess();             // the server credits no unpaid order
        settle();
        assertEquals(0.0, u.totalBalance, 0);

        order.status = "PAID";                   // only test code can pay an order
        // Verifying the now-paid order credits 100, returns to HomeActivity with a "+100" toast
        // and stores the new balance in UserData.
        recharge.onPaymentVerify(order.order_id);
        waitFor("the money", () -> started(recharge) != null);
        assertEquals(HomeActivity.class.getName(), started(recharge).getComponent().getClassName());
        assertEquals("+100", ShadowToast.getTextOfLatestToast());
        assertEquals(100.0, u.totalBalance, 0);
        assertEquals(100.0, new UserData(context).getTotalBalance(), 0);
        recharge.onPaymentSuccess();             // and a paid order only once
        settle();
        assertEquals(100.0, u.totalBalance, 0);
    }

    @Test
    public void aRechargeUnder100IsRefused() throws Exception {
        signUp("9876510003", "Small Spender", "smallspender");
        // An amount of 50 is below the 100 minimum, so the screen refuses it with a toast and no
        // order reaches the server.
        RechargeActivity recharge = open(R.id.tv_recharge, RechargeActivity.class);
        ((EditText) recharge.findViewById(R.id.inr_input)).setText("50");
        recharge.findViewById(R.id.continue_button).performClick();
        settle();
        assertEquals("Single recharge limit is $100 min.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.orders.isEmpty());
    }


    /** Types the amount on the keyboard that its field asks for, and the UPI id, then taps Next. */
    private void ask(WithdrawActivity a, String amount, String upi) {
        // Clears the field, then types the amount as virtual-keyboard key events, one character at
        // a time. Anything reacting to key input on the field therefore sees real typing, unlike
        // setText.
        EditText field = a.findViewById(R.id.amount_input);
        field.setText("");
        for (KeyEvent key : KeyCharacterMap.load(KeyCharacterMap.VIRTUAL_KEYBOARD).getEvents(amount.toCharArray()))
            field.dispatchKeyEvent(key);
        ((EditText) a.findViewById(R.id.number_input)).setText(upi);
        a.findViewById(R.id.next).performClick();
    }

    @Test
    public void withdrawingSendsMoneyToTheUpiId() throws Exception {
        // With a balance of 100, withdrawing 30 must leave 70 on the server and "70.00" in
        // UserData, and record one withdrawal carrying the UPI id and the amount.
        BackendServer.User u = vip("9876510004", "cashout", 100);
        WithdrawActivity a = open(R.id.tv_withdraw, WithdrawActivity.class);
        assertEquals("100.00", text(a, R.id.inr_view));
        ask(a, "30", "cash@upi");
        assertTrue(a.isLoadingDialogShowing());   // until the answer, no second request
        waitFor("the withdrawal", () -> started(a) != null);
        assertEquals(HomeActivity.class.getName(), started(a).getComponent().getClassName());
        assertEquals("Withdraw success.", ShadowToast.getTextOfLatestToast());
        assertEquals(70.0, u.totalBalance, 0);
        assertEquals("70.00", new UserData(context).getTotalBalanceString());
        // Exactly one withdrawal was made, so the first value in the map is that withdrawal.
        BackendServer.Withdrawal wd = server.withdrawals.values().iterator().next();
        assertEquals("cash@upi", wd.upi);
        assertEquals(30.0, wd.amount, 0);
    }

    @Test
    public void anAdShownAsItLoadsIsSpent() {
        // The activity is passed as both constructor arguments, and no user is signed in, because
        // only a host screen is needed.
        WithdrawActivity a = Robolectric.buildActivity(WithdrawActivity.class).setup().get();
        AdmobAds ads = new AdmobAds(a, a);
        ads.loadAndShowInterstitialAd();
        ads.loadAndShowRewordedAd();
        settle();
        // An ad shown as soon as it loads counts as used, so neither loaded flag stays true.
        assertFalse(ads.isInterstitialAdLoaded());
        assertFalse(ads.isRewardedAdLoaded());
    }

    @Test
    public void withdrawalRulesStopBadRequests() throws Exception {
        // With a balance of 100: 600 breaks the 20-500 limit, 150 is within the limit but above
        // the balance, and 25.5 passes both checks but fails on the empty UPI id. The server
        // records no withdrawal for any of them.
        vip("9876510005", "rulebreaker", 100);
        WithdrawActivity a = open(R.id.tv_withdraw, WithdrawActivity.class);
        ask(a, "600", "cash@upi");
        assertEquals("Withdrawal limit minimum $20-$500", ShadowToast.getTextOfLatestToast());
        ask(a, "150", "cash@upi");
        assertEquals("Low balance", ShadowToast.getTextOfLatestToast());
        ask(a, "25.5", "");                       // cents pass the limits
        // Shows that the decimal typed key by key is kept as "25.5" in the field.
        assertEquals("25.5", text(a, R.id.amount_input));
        assertEquals("Please enter valid UPI id", ShadowToast.getTextOfLatestToast());
        assertTrue(server.withdrawals.isEmpty());
    }

    @Test
    public void upgradingToVipGrantsTheChosenPlan() throws Exception {
        BackendServer.User u = server.user(signUp("9876510006", "Vip Hopeful", "viphopeful").get_id());
        HomeActivity home = home(R.id.profileFragment);
        home.findViewById(R.id.ll_upgrade).performClick();
        UpgradeActivity up = next(home, UpgradeActivity.class);
        up.findViewById(R.id.b_v2).performClick();
        up.findViewById(R.id.upgrade_button).performClick();
        settle();
        // After the tap, the plan sheet is the only fragment in the activity, so index 0 is the
        // sheet.
        UpgradeDialogFragment sheet = (UpgradeDialogFragment) up.getSupportFragmentManager().getFragments().get(0);
        assertEquals("$45", text(sheet.requireView(), R.id.m6_r));
        // For plan v2 the six-month option costs $45, and choosing it relabels the pay button.
        sheet.requireView().findViewById(R.id.month_6).performClick();
        assertEquals("Pay $45", text(sheet.requireView(), R.id.pay_button));

        sheet.requireView().findViewById(R.id.pay_button).performClick();
        waitFor("the upgrade", () -> started(up) != null);
        assertEquals(HomeActivity.class.getName(), started(up).getComponent().getClassName());
        assertEquals("success", ShadowToast.getTextOfLatestToast());
        assertEquals("v2", u.vipStatus);
        // vipUntil is in epoch milliseconds. Dividing the remaining time by 86,400,000 ms per day
        // floors it to whole days, so 180 days minus a few seconds of test time gives 179. Both
        // 179 and 180 are therefore accepted.
        long days = (u.vipUntil - System.currentTimeMillis()) / 86_400_000L;
        assertTrue(days >= 179 && days <= 180);
        assertEquals("v2", new UserData(context).getVipStatus());
    }
}
