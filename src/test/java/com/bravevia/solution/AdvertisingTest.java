/*
 * Drives the advertising screens end to end under Robolectric against BackendServer. Helpers
 * create a funded user, place orders through the real API client and walk from HomeActivity to the
 * dashboard, following each started Intent with start. The tests check the dashboard totals, the
 * campaign lists and report, the order form's validation and uploads, and payment against the
 * balance. They also check the creator list's ad switch, its paging and the VIP upgrade offer.
 * Tests edit server objects in place after creation to set the views, balances and statuses the
 * app then reads.
 */
package com.bravevia.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.activity.AdReportActivity;
import com.bravevia.solution.activity.AdsPaymentActivity;
import com.bravevia.solution.activity.AdvertisingActivity;
import com.bravevia.solution.activity.ForCreatorsActivity;
import com.bravevia.solution.activity.HomeActivity;
import com.bravevia.solution.activity.InStreamAdActivity;
import com.bravevia.solution.activity.NewAdOrderActivity;
import com.bravevia.solution.activity.RechargeActivity;
import com.bravevia.solution.activity.UpgradeActivity;
import com.bravevia.solution.activity.VideoAdActivity;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.utils.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import backend.BackendServer;

/** The advertising dashboard, ad campaigns and report, new ad order and payment, creator monetisation. */
public class AdvertisingTest extends AppTest {
    /**
     * The server-side record of the user, changed directly by tests to set balances and counts.
     */
    private BackendServer.User me;

    /** A signed-up user with this balance (and VIP status) on the server. */
    private void buyer(double balance, String vip) throws Exception {
        // signUp returns the app-side user; its _id looks up the server record, so fields can be
        // set without API calls.
        me = server.user(signUp("9876543210", "Ad Buyer", "adbuyer").get_id());
        me.totalBalance = balance;
        me.vipStatus = vip;
    }

    /** Places an order through the app's API, as AdsPaymentActivity does. */
    private BackendServer.AdOrder order(String type, String headline, long daily, long days) throws Exception {
        Map<String, Object> m = new HashMap<>();
        m.put("adType", type);
        m.put("headline", headline);
        m.put("link", "https://shop.example");
        m.put("buttonLabel", "Learn more");
        m.put("mainUrl", "https://shop.example/m.png");
        m.put("bannerImage", "https://shop.example/b.png");
        m.put("dallyBudget", daily);
        m.put("duration", days);
        // The total is daily times days; for example 10 a day for 3 days is 30.
        m.put("totalBudget", daily * days);
        // execute() runs the call synchronously on the test thread, and a null body fails the
        // test.
        assertNotNull(RetrofitClient.getInstance(context).getRetrofitApi().pushAds(m).execute().body());
        // Each test gives its orders distinct headlines, so the order placed here is found by its
        // headline.
        return server.ads.values().stream().filter(a -> a.headline.equals(headline)).findFirst().get();
    }

    /** Opens the app (which refreshes the user from the server), then profile tab → Advertising. */
    private AdvertisingActivity openDashboard() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Waiting on the balance shows that the refresh from the server has reached UserData
        // before the UI is driven.
        waitFor("user refreshed", () -> new UserData(context).getTotalBalance() == me.totalBalance);
        shadowOf(home).clearNextStartedActivities(); // the permission request at start
        home.findViewById(R.id.profileFragment).performClick();
        settle();
        home.findViewById(R.id.rl_advertising).performClick();
        // The Advertising row only records a started Intent; start builds the activity from it.
        return start(AdvertisingActivity.class, home);
    }

    /**
     * Takes the next Intent started from the given activity, checks its target class and builds
     * that class from the Intent through setup().
     */
    private <T extends Activity> T start(Class<T> type, Activity from) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), i);
        // Matching by class name catches a tap that opened the wrong screen before anything is
        // built.
        assertEquals(type.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(type, i).setup().get();
    }

    /** The list's row at pos, once it is laid out. */
    private View row(Activity a, int pos) {
        RecyclerView rv = a.findViewById(R.id.recycler_view);
        waitFor("row " + pos, () -> {
            // Each poll advances the main looper by 100 ms so adapter callbacks and layout can
            // run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return rv.findViewHolderForAdapterPosition(pos) != null;
        });
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /** A new file for a picker to answer with. */
    private Uri newFile(String name) throws Exception {
        return Uri.fromFile(file(name, new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'}));
    }

    /** Taps the upload button and answers the picker it opens with a new file; returns the picker's Intent. */
    private Intent pick(NewAdOrderActivity form, String name) throws Exception {
        // The file is created before the tap, so the result refers to a file that exists.
        Uri f = newFile(name);
        form.findViewById(R.id.upload_button).performClick();
        // The picker is answered by hand. Its Intent is taken and the pending start cleared, so
        // later start() calls see the next screen; then the result is delivered with the file as
        // data.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        shadowOf(form).clearNextStartedActivities();
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(f));
        return pick;
    }

    @Test
    public void dashboardShowsTheAdvertisersTotals() throws Exception {
        buyer(1000, BackendServer.NONE_VIP);
        // Cola costs 30 (10x3), Shoes 40 and Hats 10, so the final balance check expects 1000 -
        // 80.
        BackendServer.AdOrder inStream = order("in_stream_ad", "Cola", 10, 3);
        inStream.views = 120;
        inStream.balance = 24;
        order("video_ad", "Shoes", 20, 2);
        order("video_ad", "Hats", 10, 1);
        me.videos = 7;
        me.totalAdsShowing = 1500;
        me.earnedAsCreator = 12;
        AdvertisingActivity dash = openDashboard();
        waitFor("meta", () -> text(dash, R.id.orders_count).equals("1"));
        // 6 is Cola's budget of 30 less its remaining balance of 24; the untouched video ads show
        // 0 spent.
        assertEquals("6", text(dash, R.id.total_spent));
        assertEquals("120", text(dash, R.id.in_stream_ad_views));
        assertEquals("2", text(dash, R.id.video_ad_orders));
        assertEquals("0", text(dash, R.id.video_ad_spend));
        assertEquals("7", text(dash, R.id.cr_total_views));
        // 1500 appears in short form as 1K.
        assertEquals("1K", text(dash, R.id.cr_total_ads_showing));
        assertEquals("12", text(dash, R.id.cr_earned));
        assertEquals(1000 - 30 - 40 - 10, me.totalBalance, 1e-9);

        // the session is gone on the server: the dashboard says so and keeps its zeros
        server.sessions.clear();
        // Built directly without an Intent, since only the failed load and the untouched zeros are
        // checked.
        AdvertisingActivity again = Robolectric.buildActivity(AdvertisingActivity.class).setup().get();
        waitFor("failure", () -> "Failed".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", text(again, R.id.orders_count));
    }

    @Test
    public void runningCampaignOpensItsReport() throws Exception {
        buyer(500, BackendServer.NONE_VIP);
        // With no server delay the order counts as running at once, so its row gets a report
        // button.
        server.adReviewMs = 0;
        BackendServer.AdOrder ad = order("video_ad", "Summer sale", 25, 4);
        ad.views = 300;
        ad.clicks = 9;
        // Of the budget of 100 (25x4), 85 remains, and both the list and the report show $85.
        ad.balance = 85;
        AdvertisingActivity dash = openDashboard();
        dash.findViewById(R.id.rl_video_ad).performClick();
        VideoAdActivity list = start(VideoAdActivity.class, dash);
        View item = row(list, 0);
        assertEquals("Summer sale", text(item, R.id.title_view));
        assertEquals("running", text(item, R.id.status_view));
        assertEquals("$85", text(item, R.id.balance_view));
        // With a row present, the empty-state message is hidden.
        assertEquals(View.GONE, list.findViewById(R.id.result_message_view).getVisibility());
        item.findViewById(R.id.view_report_button).performClick();
        AdReportActivity report = start(AdReportActivity.class, list);
        assertEquals("$100", text(report, R.id.total_budget));
        assertEquals("$25", text(report, R.id.daily_budget));
        assertEquals("4", text(report, R.id.duration_view));
        assertEquals("300", text(report, R.id.a_views_view));
        assertEquals("9", text(report, R.id.a_clicks_view));
        assertEquals("$85", text(report, R.id.total_balance_view));
        assertEquals("Video ad", text(report, R.id.ads_type));
    }

    @Test
    public void pendingAndRejectedCampaignsHaveNoReport() throws Exception {
        buyer(500, BackendServer.NONE_VIP);
        order("in_stream_ad", "Under review", 10, 1);
        order("in_stream_ad", "Refused", 10, 1).status = "rejected";
        AdvertisingActivity dash = openDashboard();
        dash.findViewById(R.id.rl_in_stream_ad).performClick();
        InStreamAdActivity list = start(InStreamAdActivity.class, dash);
        View pending = row(list, 1);
        assertEquals("Under review", text(pending, R.id.title_view));
        // A pending order shows "-- --" in place of a cost and hides its report button.
        assertEquals("-- --", text(pending, R.id.cost_par_view));
        assertEquals(View.GONE, pending.findViewById(R.id.view_report_button).getVisibility());

        list.findViewById(R.id.rejected_tab).performClick();
        View rejected = row(list, 0);
        assertEquals("Refused", text(rejected, R.id.title_view));
        assertEquals(View.GONE, rejected.findViewById(R.id.view_report_button).getVisibility());
        assertEquals(1, ((RecyclerView) list.findViewById(R.id.recycler_view)).getAdapter().getItemCount());

        list.findViewById(R.id.finished_tab).performClick();
        // The finished tab has no orders, so the empty message appears in place of rows.
        waitFor("no record", () -> text(list, R.id.result_message_view).equals("No record"));
    }

    @Test
    public void runningCampaignsBelowPendingOnesKeepTheirReport() throws Exception {
        buyer(500, BackendServer.NONE_VIP);
        server.adReviewMs = 0;
        // Six running orders are placed first, then six pending ones under a one-minute server
        // delay.
        for (int i = 1; i <= 6; i++) order("video_ad", "Running " + i, 10, 1);
        server.adReviewMs = 60_000;
        for (int i = 1; i <= 6; i++) order("video_ad", "Pending " + i, 10, 1);
        AdvertisingActivity dash = openDashboard();
        dash.findViewById(R.id.rl_video_ad).performClick();
        VideoAdActivity list = start(VideoAdActivity.class, dash);
        // Row 0 holds a pending order, so pending orders are listed first.
        assertEquals(View.GONE, row(list, 0).findViewById(R.id.view_report_button).getVisibility());
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        for (int i = 0; i < 30; i++) rv.scrollBy(0, 60); // rows of pending ads are reused below
        // Running 1, the first order placed, sits at position 11, the last of twelve, so running
        // orders follow the pending ones newest first.
        assertEquals("Running 1", text(row(list, 11), R.id.title_view));
        // Every row on screen, reused or not, must show the report button exactly when its
        // campaign is running; the assertion message is the row's title.
        for (int i = 0; i < rv.getChildCount(); i++) {
            View item = rv.getChildAt(i);
            assertEquals(text(item, R.id.title_view), text(item, R.id.title_view).startsWith("Running") ? View.VISIBLE : View.GONE,
                    item.findViewById(R.id.view_report_button).getVisibility());
        }
    }

    @Test
    public void newVideoAdOrderIsPaidFromTheBalance() throws Exception {
        buyer(500, BackendServer.NONE_VIP);
        AdvertisingActivity dash = openDashboard();
        dash.findViewById(R.id.rl_video_ad).performClick();
        VideoAdActivity list = start(VideoAdActivity.class, dash);
        waitFor("no record", () -> text(list, R.id.result_message_view).equals("No record"));
        list.findViewById(R.id.new_order).performClick();
        NewAdOrderActivity form = start(NewAdOrderActivity.class, list);
        ((EditText) form.findViewById(R.id.headline_input)).setText("Fresh shoes");
        ((EditText) form.findViewById(R.id.link_input)).setText("https://shoes.example");
        form.findViewById(R.id.more_web_v_layout).performClick();
        ((SeekBar) form.findViewById(R.id.budget_seek_bar)).setProgress(20);
        ((SeekBar) form.findViewById(R.id.duration_seek_bar)).setProgress(3);
        assertEquals("video/*", pick(form, "ad.mp4").getType());
        settle();
        File camera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        camera.getParentFile().mkdirs();
        assertTrue(camera.createNewFile());      // a file where the folder goes: the banner can't be written
        form.findViewById(R.id.continue_button).performClick();
        // A failed banner save shows an error toast and must also close the loading dialog, which
        // is checked next.
        waitFor("the error", () -> "Error :can't save image".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(form.isLoadingDialogShowing());
        assertTrue(camera.delete());
        // With the blocking file gone, the same form is submitted again and reaches payment.
        form.findViewById(R.id.continue_button).performClick();
        waitFor("payment screen", () -> shadowOf(form).peekNextStartedActivity() != null);
        AdsPaymentActivity pay = start(AdsPaymentActivity.class, form);
        // A budget of 20 over 3 days gives 60, within the balance of 500, so the recharge button
        // stays hidden.
        assertEquals("$60", text(pay, R.id.total_budget));
        assertEquals("Video ad", text(pay, R.id.ads_type));
        assertEquals(View.GONE, pay.findViewById(R.id.recharge_button).getVisibility());
        pay.findViewById(R.id.pay_button).performClick();
        waitFor("submitted", () -> "Submit.".equals(ShadowToast.getTextOfLatestToast()));
        // After paying, the app sends the user back to HomeActivity.
        assertEquals(HomeActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        BackendServer.AdOrder ad = server.ads.values().iterator().next();
        assertEquals("Fresh shoes", ad.headline);
        assertEquals("Learn more", ad.buttonLabel);
        assertEquals(60, ad.totalBudget);
        assertEquals("pending", ad.status);
        assertTrue(ad.mainUrl.endsWith(".mp4"));
        // The last path segment of the banner URL names a file the server received.
        assertNotNull(server.files.get(ad.bannerImage.substring(ad.bannerImage.lastIndexOf('/') + 1)));
        // 500 - 60 = 440, both on the server and in the stored user.
        assertEquals(440, me.totalBalance, 1e-9);
        assertEquals(440, new UserData(context).getTotalBalance(), 1e-9);
    }

    @Test
    public void orderFormNeedsHeadlineHttpsLinkAndFileAndPayNeedsTheBalance() throws Exception {
        buyer(50, BackendServer.NONE_VIP);
        AdvertisingActivity dash = openDashboard();
        dash.findViewById(R.id.rl_in_stream_ad).performClick();
        InStreamAdActivity list = start(InStreamAdActivity.class, dash);
        list.findViewById(R.id.new_order).performClick();
        NewAdOrderActivity form = start(NewAdOrderActivity.class, list);
        EditText headline = form.findViewById(R.id.headline_input), link = form.findViewById(R.id.link_input);
        View next = form.findViewById(R.id.continue_button);
        // The count of files already on the server; no rejected attempt may upload anything.
        int seeded = server.files.size();
        link.setText("https://cola.example");
        next.performClick();
        // The checks run in order: headline, then a link that must use https, then a picked
        // picture.
        assertEquals("Headline is empty", ShadowToast.getTextOfLatestToast());
        headline.setText("Cold cola");
        link.setText("http://cola.example");
        next.performClick();
        assertEquals("Invalid link", ShadowToast.getTextOfLatestToast());
        link.setText("https://cola.example");
        next.performClick();
        assertEquals("Please upload a picture", ShadowToast.getTextOfLatestToast());
        settle();
        // A failed check starts no screen and, as the file count shows, uploads nothing.
        assertNull(shadowOf(form).peekNextStartedActivity());
        assertEquals(seeded, server.files.size());

        // ImagePicker answers request 120 with the picked image; a budget of 60 is over the balance of 50
        form.findViewById(R.id.upload_button).performClick();
        pickImage(form, newFile("ad.png"));
        ((SeekBar) form.findViewById(R.id.budget_seek_bar)).setProgress(60);
        settle();
        next.performClick();
        waitFor("payment screen", () -> shadowOf(form).peekNextStartedActivity() != null);
        // A valid form uploads two files before payment opens, even though the balance is short.
        assertEquals(seeded + 2, server.files.size());
        AdsPaymentActivity pay = start(AdsPaymentActivity.class, form);
        assertEquals("In-stream ad", text(pay, R.id.ads_type));
        // The budget of 60 exceeds the balance of 50, so the recharge button shows and paying
        // creates no order.
        assertEquals(View.VISIBLE, pay.findViewById(R.id.recharge_button).getVisibility());
        pay.findViewById(R.id.pay_button).performClick();
        settle();
        assertTrue(server.ads.isEmpty());
        assertEquals(50, me.totalBalance, 1e-9);
        pay.findViewById(R.id.recharge_button).performClick();
        assertEquals(RechargeActivity.class.getName(), shadowOf(pay).getNextStartedActivity().getComponent().getClassName());
    }

    /** A user with one video of their own; VIP or not. */
    private ForCreatorsActivity openCreators(String vip) throws Exception {
        buyer(0, vip);
        BackendServer.Video v = new BackendServer.Video();
        v._id = "vid1";
        v.userId = me._id;
        v.title = "My dance";
        // The media URLs point at server file paths; only the list row is checked, not playback.
        v.banner = server.url() + "files/none.png";
        v.video = server.url() + "files/none.mp4";
        // Earnings of 1.5 show as "$1.5" in the creator row.
        v.earned = 1.5;
        server.videos.put(v._id, v);
        me.videos = 1;
        AdvertisingActivity dash = openDashboard();
        // The creator list is opened only once the refreshed user counts this one video.
        waitFor("videos count", () -> new UserData(context).getVideosSize() == 1);
        dash.findViewById(R.id.rl_for_creators).performClick();
        return start(ForCreatorsActivity.class, dash);
    }

    @Test
    public void vipCreatorTurnsAdsOnForOwnVideo() throws Exception {
        ForCreatorsActivity creators = openCreators("v1");
        View item = row(creators, 0);
        assertEquals("My dance", text(item, R.id.title_view));
        assertEquals("$1.5", text(item, R.id.inr_view));
        // The latest dialog is recorded to prove that a VIP tap opens no upgrade dialog.
        Dialog before = ShadowDialog.getLatestDialog();
        item.findViewById(R.id.ads_enable_switch).performClick();
        waitFor("ads enabled on the server", () -> server.videos.get("vid1").adsEnable);
        assertEquals(before, ShadowDialog.getLatestDialog());
    }

    @Test
    public void creatorsListLoadsTheNextPageOnceWhileItIsPending() throws Exception {
        ForCreatorsActivity creators = openCreators("v1");
        // Seven more videos give eight in all; the first page already reaches row 5.
        for (int i = 2; i <= 8; i++) {
            BackendServer.Video v = new BackendServer.Video();
            v._id = "vid" + i;
            v.userId = me._id;
            v.title = "Clip " + i;
            server.videos.put(v._id, v);
        }
        RecyclerView list = creators.findViewById(R.id.recycler_view);
        row(creators, 5);
        androidx.core.widget.NestedScrollView scroll = creators.findViewById(R.id.nestedScrollView);
        for (int i = 0; i < 2; i++) { // the user reaches the end twice before the next page arrives
            scroll.scrollTo(0, 0);
            // Scrolling to the bottom edge is what asks for the next page.
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        }
        settle();
        // Eight and no more: the second trigger, made while the page is still pending, must not
        // load it again.
        assertEquals(8, list.getAdapter().getItemCount());
    }

    @Test
    public void nonVipCreatorIsOfferedTheUpgrade() throws Exception {
        ForCreatorsActivity creators = openCreators(BackendServer.NONE_VIP);
        row(creators, 0).findViewById(R.id.ads_enable_switch).performClick();
        // For a non-VIP account the tap opens a dialog instead of calling the server.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        settle();
        // The server's adsEnable stays false after the non-VIP tap.
        assertFalse(server.videos.get("vid1").adsEnable);
        dialog.findViewById(R.id.upgrade_button).performClick();
        // The upgrade button closes the dialog before opening UpgradeActivity.
        assertFalse(dialog.isShowing());
        assertEquals(UpgradeActivity.class.getName(), shadowOf(creators).getNextStartedActivity().getComponent().getClassName());
    }
}
