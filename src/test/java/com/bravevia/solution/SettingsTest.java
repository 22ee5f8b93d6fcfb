/*
 * Robolectric tests for the settings, identity verification, about, rules and live center screens,
 * and for several screens that nothing else starts. Each test runs against the in-memory
 * BackendServer held in server. Most tests call signUp first so the screens run as a signed-in
 * user. The helpers chain together: open builds an activity, click taps a view and takes the
 * Intent it started, and go checks that Intent's target and then opens it, so one screen's result
 * leads into the next. The tests check the Intents, the toasts, the server's maps and UserData.
 * Anything that arrives from the server is polled with waitFor before it is asserted.
 */
package com.bravevia.solution;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.activity.AboutActivity;
import com.bravevia.solution.activity.AdElementActivity;
import com.bravevia.solution.activity.BlockedAccountsActivity;
import com.bravevia.solution.activity.CreateAccountActivity;
import com.bravevia.solution.activity.ForgotPasswordActivity;
import com.bravevia.solution.activity.HomeActivity;
import com.bravevia.solution.activity.IdentityVerificationActivity;
import com.bravevia.solution.activity.LikedActivity;
import com.bravevia.solution.activity.LiveActivity;
import com.bravevia.solution.activity.LiveCenterActivity;
import com.bravevia.solution.activity.LoginEmailActivity;
import com.bravevia.solution.activity.LoginPhoneActivity;
import com.bravevia.solution.activity.MainActivity;
import com.bravevia.solution.activity.MyRewardActivity;
import com.bravevia.solution.activity.NewAdOrderActivity;
import com.bravevia.solution.activity.NewElementActivity;
import com.bravevia.solution.activity.PersonalInfoActivity;
import com.bravevia.solution.activity.PrivacyActivity;
import com.bravevia.solution.activity.PrivacyPolicyActivity;
import com.bravevia.solution.activity.ProfileActivity;
import com.bravevia.solution.activity.ReferralsActivity;
import com.bravevia.solution.activity.RulesActivity;
import com.bravevia.solution.activity.SettingActivity;
import com.bravevia.solution.activity.TestVideoActivity;
import com.bravevia.solution.activity.VideoActivity;
import com.bravevia.solution.activity.WithdrawActivity;
import com.bravevia.solution.http.ApiManager;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.UserResponse;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.SessionManager;
import com.bravevia.solution.utils.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import backend.BackendServer;

/** Identity verification, settings and logout, about, rules, live center and the other screens. */
public class SettingsTest extends AppTest {

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, and the given
        // Intent keeps its extras. settle runs before the activity is handed back.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    private <T extends Activity> T open(Class<T> type) {
        // A plain explicit Intent with no extras, as if the screen had been started with nothing
        // to pass.
        return open(type, new Intent(context, type));
    }

    /** Clicks the view and returns the Intent the activity started. */
    private Intent click(Activity a, int id) {
        a.findViewById(id).performClick();
        // getNextStartedActivity also takes the Intent off the shadow's queue, so each of two
        // clicks in a row sees its own Intent. It gives null when the tap started nothing, and the
        // tests use that to show a row did not navigate.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Clicks the view, checks it started the given screen and opens that screen. */
    private <T extends Activity> T go(Activity a, int id, Class<T> type) {
        Intent intent = click(a, id);
        // Comparing class names makes a wrong target fail here with both names shown. The same
        // Intent, with all its extras, is then used to open the screen.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return open(type, intent);
    }

    /**
     * Sets the text on the TextView directly. No key events are sent, but text watchers still fire
     * as they would on any setText.
     */
    private static void type(Activity a, int id, String s) {
        ((TextView) a.findViewById(id)).setText(s);
    }

    /** All the texts the screen shows. */
    private static String shown(View v) {
        // Views that are gone or invisible add nothing, and neither does their whole subtree. A
        // visible child under an invisible parent is therefore skipped too, so the result is what
        // a user could actually see.
        if (v.getVisibility() != View.VISIBLE) return "";
        // A TextView, which includes Buttons and EditTexts, adds its text and a newline, and then
        // children follow depth-first in child order. For example, a visible layout holding
        // TextViews "A" and "B" gives "A\nB\n".
        StringBuilder sb = new StringBuilder(v instanceof TextView ? ((TextView) v).getText() + "\n" : "");
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) sb.append(shown(((ViewGroup) v).getChildAt(i)));
        return sb.toString();
    }

    /** Taps an image input; the system picker answers with a gallery image holding `content`. */
    private void pick(Activity a, int id, String content) {
        a.findViewById(id).performClick();
        // The content string serves both as the last path segment of the gallery URI and as the
        // bytes behind it, so each picked side can be told apart later.
        Uri picked = Uri.parse("content://media/external/images/media/" + content);
        // Registering the stream on the shadow ContentResolver lets the app read these bytes back
        // when it opens the URI. The uploaded file then holds them, which is what fileContent
        // checks.
        shadowOf(context.getContentResolver()).registerInputStream(picked, new java.io.ByteArrayInputStream(content.getBytes()));
        pickImage(a, picked);
    }

    private String fileContent(String url) {
        // The server's files map is keyed by the stored file name, which is the last URL segment:
        // a URL ending in "/files/abc.jpg" looks up "abc.jpg". The bytes are decoded with the
        // default charset, the same one pick used to encode them.
        return new String(server.files.get(url.substring(url.lastIndexOf('/') + 1)));
    }

    // ---- identity verification

    @Test
    public void identityVerificationUploadsBothSidesAndGoesPending() throws Exception {
        UserResponse me = signUp("9876500001", "Asha Verma", "asha");
        SettingActivity settings = open(SettingActivity.class);
        // A fresh account starts unverified, so the row still opens the form, prefilled from the
        // profile.
        assertEquals("Identity Verification (unverified)", text(settings, R.id.vf_p));
        IdentityVerificationActivity form = go(settings, R.id.rl_identity_verification, IdentityVerificationActivity.class);
        assertEquals("Asha Verma", text(form, R.id.full_name_input));
        assertEquals("1975-01-01", text(form, R.id.dob_text));

        pick(form, R.id.gov_docu_input, "front");
        pick(form, R.id.gov_docu_back_input, "back");
        form.findViewById(R.id.dob_button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so (2000, 4, 15) means 15 May 2000. The form shows it
        // as 15/may/2000, and the server stores 2000-05-15.
        picker.updateDate(2000, 4, 15);
        // The positive button is what hands the date to the form. updateDate by itself only
        // changes the dialog.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("15/may/2000", text(form, R.id.dob_text));
        type(form, R.id.address, "12 MG Road");
        type(form, R.id.city_input, "Pune");
        type(form, R.id.postal_code, "411001");
        form.findViewById(R.id.upload_button).performClick();

        // The upload is a network call, so the test polls. It peeks rather than takes, so the
        // Intent stays queued for the assertion on the next line.
        waitFor("home after submitting", () -> shadowOf(form).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());
        assertEquals("Uploaded", ShadowToast.getTextOfLatestToast());
        BackendServer.Verification v = server.verifications.get(0);
        assertEquals(me.get_id(), v.user);
        // Joining the fields into one string makes a mismatch show every value at once. The test
        // never types a country, so India is sent by the form itself.
        assertEquals("Asha Verma|2000-05-15|12 MG Road|Pune|411001|India",
                String.join("|", v.name, v.birthday, v.address, v.city, v.postalCode, v.country));
        // The order of govDocument follows the order the sides were picked, front then back, and
        // each side is identified by its stored bytes.
        assertEquals(2, v.govDocument.size());
        assertEquals("front", fileContent(v.govDocument.get(0)));
        assertEquals("back", fileContent(v.govDocument.get(1)));
        assertEquals("pending", server.user(me.get_id()).verified);
        assertEquals("pending", new UserData(context).getVerifiedStatus());

        // pending: settings shows it and no longer opens the form
        SettingActivity again = open(SettingActivity.class);
        assertEquals("Identity Verification (pending)", text(again, R.id.vf_p));
        // A null Intent shows that tapping the row starts nothing while the review is pending.
        assertNull(click(again, R.id.rl_identity_verification));
        // once reviewed, the next start learns it
        server.verifyReviewMs = 0;
        home();
        waitFor("verified", () -> "verified".equals(new UserData(context).getVerifiedStatus()));
    }

    @Test
    public void identityVerificationStopsAtTheFirstBadField() throws Exception {
        UserResponse me = signUp("9876500002", "Ravi Kumar", "ravi");
        // This reaches the form from the withdraw screen's continue button, a second way into it.
        IdentityVerificationActivity form = go(open(WithdrawActivity.class), R.id.tv_continue, IdentityVerificationActivity.class);
        pick(form, R.id.gov_docu_input, "front");
        type(form, R.id.address, "12 MG Road");
        type(form, R.id.postal_code, "411001");
        // Each row holds the city, the postal code and the toast expected. Each row fixes one
        // fault, so the toasts show the order of the checks: an empty city first, then a
        // five-digit postal code, and then the missing back image, since only the front was
        // picked.
        String[][] tries = {{"", "411001", "Please enter city"},
                {"Pune", "41100", "Please enter valid postal code"},
                {"Pune", "411001", "Please select any gov document (back)"}};
        // Counting stored files first proves that no failed submit uploaded anything, not even the
        // front image that was already picked.
        int files = server.files.size();
        for (String[] t : tries) {
            type(form, R.id.city_input, t[0]);
            type(form, R.id.postal_code, t[1]);
            form.findViewById(R.id.upload_button).performClick();
            settle();
            assertEquals(t[2], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(files, server.files.size());
        assertTrue(server.verifications.isEmpty());
        assertEquals(BackendServer.NOT_VERIFIED, server.user(me.get_id()).verified);
        assertEquals(BackendServer.NOT_VERIFIED, new UserData(context).getVerifiedStatus());
    }

    // ---- settings and logout

    @Test
    public void logoutEndsTheSessionAndReturnsHomeAsGuest() throws Exception {
        UserResponse me = signUp("9876500003", "Meena Shah", "meena");
        // A true value stored under the first house account's id lets the test show that logout
        // also clears SessionManager values.
        new SessionManager(context).setBooleanValue(BackendServer.HOUSE_1, true);
        SettingActivity settings = open(SettingActivity.class);
        settings.findViewById(R.id.cv_logout).performClick();
        // Logout goes over the network, so the test waits until the screen has started its next
        // activity.
        waitFor("home after logout", () -> shadowOf(settings).peekNextStartedActivity() != null);

        assertEquals("logout", ShadowToast.getTextOfLatestToast());
        assertTrue(settings.isFinishing());
        // No server session maps to this user any more.
        assertFalse(server.sessions.containsValue(me.get_id()));
        assertFalse(new UserData(context).isLogin());
        assertEquals("", new UserData(context).get_id());
        assertFalse(new SessionManager(context).getBooleanValue(BackendServer.HOUSE_1));
        // the cookie jar dropped the ended session
        assertEquals(401, RetrofitClient.getInstance(context).getRetrofitApi().findUsers("followers", 20, 0).execute().code());

        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        HomeActivity home = open(HomeActivity.class, next);
        // Opening home without a login makes the app get a guest id. The tap waits until the
        // server has handed one out.
        waitFor("guest id", () -> !server.guests.isEmpty());
        home.findViewById(R.id.following_button).performClick();
        // As a guest, the following tab brings up the bottom sheet instead of a list.
        assertEquals(View.VISIBLE, home.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void logoutThatFailsKeepsTheUserSignedIn() throws Exception {
        UserResponse me = signUp("9876500004", "Kiran Rao", "kiran");
        SettingActivity settings = open(SettingActivity.class);
        // Stopping the server makes the logout request fail, so only the failure path can run.
        server.stop();
        settings.findViewById(R.id.cv_logout).performClick();
        waitFor("failure toast", () -> "failed to logout.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new UserData(context).isLogin());
        assertEquals(me.get_id(), new UserData(context).get_id());
        assertFalse(settings.isFinishing());
        // The stopped server keeps its maps, so the session is still recorded there.
        assertTrue(server.sessions.containsValue(me.get_id()));
    }

    @Test
    public void settingsRowsOpenTheBrowserAndThePolicy() throws Exception {
        signUp("9876500005", "Neha Gupta", "neha");
        SettingActivity settings = open(SettingActivity.class);
        // Rows that leave the app give ACTION_VIEW Intents with a web address. The terms of
        // service row and the privacy policy row both open PrivacyPolicyActivity.
        Intent portal = click(settings, R.id.link);
        assertEquals(Intent.ACTION_VIEW, portal.getAction());
        assertEquals("https://portal.example/", portal.getDataString());
        assertEquals("https://youtube.com/@examplechannel", click(settings, R.id.rl_how_to_earn_money).getDataString());
        assertEquals(PrivacyPolicyActivity.class.getName(), click(settings, R.id.rl_terms_service).getComponent().getClassName());
        PrivacyPolicyActivity policy = go(settings, R.id.rl_privacy_policy, PrivacyPolicyActivity.class);
        // The policy screen loads the privacy_policy_url string resource into its WebView.
        assertEquals(context.getString(R.string.privacy_policy_url),
                shadowOf((WebView) policy.findViewById(R.id.privacy_policy)).getLastLoadedUrl());
    }

    // ---- about / contact

    @Test
    public void aboutOpensMailAndLinks() throws Exception {
        signUp("9876500006", "Arun Nair", "arun");
        AboutActivity about = go(open(SettingActivity.class), R.id.rl_about, AboutActivity.class);
        assertEquals("Version 1.0", text(about, R.id.vcord));
        Intent mail = click(about, R.id.support);
        // message/rfc822 together with EXTRA_EMAIL hands an address to a mail app. The support and
        // advertising rows differ only in the recipient.
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"support@app.example"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertArrayEquals(new String[]{"ads@app.example"}, click(about, R.id.advertising).getStringArrayExtra(Intent.EXTRA_EMAIL));
        Intent link = click(about, R.id.youtube);
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://youtube.com/@examplecommunity", link.getDataString());

        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);   // no app takes mail
        // With activity checking on, startActivity throws ActivityNotFoundException for any Intent
        // that nothing resolves. Both taps below must therefore end in the same toast instead of a
        // crash.
        MyRewardActivity reward = open(MyRewardActivity.class);
        // Counting toasts first proves that each tap showed its own toast, not merely that the
        // latest text matches.
        int toasts = ShadowToast.shownToastCount();
        about.findViewById(R.id.report).performClick();
        reward.findViewById(R.id.help_i).performClick();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertEquals("Can't open", ShadowToast.getTextOfLatestToast());
        // The back arrow finishes the screen instead of starting another one.
        about.findViewById(R.id.iv_back).performClick();
        assertTrue(about.isFinishing());
    }

    // ---- rules

    @Test
    public void rulesOpenFromRewardsAndReferrals() throws Exception {
        signUp("9876500007", "Sunil Das", "sunil");
        RulesActivity rules = go(open(MyRewardActivity.class), R.id.rules_2, RulesActivity.class);
        // The rules are checked through their visible text. The limits the rules state, at least
        // 1000 coins and $20 to $500, are the same ones the server uses for converting coins and
        // for withdrawals.
        String text = shown(rules.findViewById(android.R.id.content));
        // Passing the text as the message prints the whole screen if either phrase is missing.
        assertTrue(text, text.contains("at least 1000 coins") && text.contains("$20 to $500"));
        rules.findViewById(R.id.iv_back).performClick();
        assertTrue(rules.isFinishing());
        // The referrals screen's rules button leads to the same screen.
        assertEquals(RulesActivity.class.getName(), click(open(ReferralsActivity.class), R.id.rules_btn).getComponent().getClassName());
    }

    // ---- live center

    @Test
    public void liveCenterLeadsToVerification() throws Exception {
        signUp("9876500008", "Pooja Iyer", "pooja");
        LiveCenterActivity live = go(open(ProfileActivity.class), R.id.rl_live_center, LiveCenterActivity.class);
        IdentityVerificationActivity form = go(live, R.id.tv_verify, IdentityVerificationActivity.class);
        assertEquals("Pooja Iyer", text(form, R.id.full_name_input));
        // Starting the form leaves live center open underneath it. Only live center's own back
        // arrow finishes it.
        assertFalse(live.isFinishing());
        live.findViewById(R.id.iv_back).performClick();
        assertTrue(live.isFinishing());
    }

    // ---- the screens nothing starts

    @Test
    public void mainShowsTheLoginSheetToGuestsAndTheProfileToUsers() throws Exception {
        // MainActivity runs as a guest first, before any sign-up, so the profile and rewards taps
        // bring up the login sheet instead of a screen.
        MainActivity main = open(MainActivity.class);
        View sheet = main.findViewById(R.id.ll_bottom);
        assertNull(click(main, R.id.iv_user));
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(LoginPhoneActivity.class.getName(), click(main, R.id.tv_login_phone).getComponent().getClassName());
        // Choosing a login method hides the sheet, so the rewards tap below has to show it again.
        assertEquals(View.GONE, sheet.getVisibility());
        assertNull(click(main, R.id.ll_rewards));
        assertEquals(View.VISIBLE, sheet.getVisibility());
        assertEquals(CreateAccountActivity.class.getName(), click(main, R.id.tv_create_account).getComponent().getClassName());
        // the e-mail login screen starts Google sign-in (the account chooser)
        LoginEmailActivity email = go(main, R.id.tv_login_email, LoginEmailActivity.class);
        email.findViewById(R.id.tv_login_email).performClick();
        // Google sign-in is started for a result, and its account chooser Intent allows only
        // Google accounts.
        Intent chooser = shadowOf(email).getNextStartedActivityForResult().intent;
        assertArrayEquals(new String[]{"com.google"}, chooser.getStringArrayExtra("allowableAccountTypes"));
        // live: nobody streams, "go live" leads to the live center
        LiveActivity live = go(main, R.id.tv_live, LiveActivity.class);
        assertTrue(shown(live.findViewById(android.R.id.content)).contains("No one is live right now"));
        assertEquals(LiveCenterActivity.class.getName(), click(live, R.id.tv_live).getComponent().getClassName());

        // After signing up, a new MainActivity behaves as signed in: the same taps open the
        // profile and rewards screens, and the sheet stays hidden.
        signUp("9876500009", "Vikram Sen", "vikram");
        MainActivity user = open(MainActivity.class);
        assertEquals(ProfileActivity.class.getName(), click(user, R.id.iv_user).getComponent().getClassName());
        assertEquals(MyRewardActivity.class.getName(), click(user, R.id.ll_rewards).getComponent().getClassName());
        assertEquals(View.GONE, user.findViewById(R.id.ll_bottom).getVisibility());
    }

    @Test
    public void blockedAccountsListsTheUsersBlocked() throws Exception {
        UserResponse me = signUp("9876500010", "Divya Menon", "divya");
        PrivacyActivity privacy = open(PrivacyActivity.class);
        BlockedAccountsActivity none = go(privacy, R.id.rl_blocked_accounts, BlockedAccountsActivity.class);
        // Robolectric's main looper does not run delayed tasks by itself, so the 500 ms delay is
        // played out before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the list loads after 500 ms
        // With nothing blocked, the server answers 404 "No result", and this screen shows that as
        // its empty message.
        waitFor("no result", () -> none.findViewById(R.id.result_message_view).getVisibility() == View.VISIBLE);
        assertEquals("You haven't blocked anyone", text(none, R.id.result_message_view));

        // The block is made through the app's ApiManager using the signed-in session. The server
        // records it as the pair "user target", which is what the test waits for.
        new ApiManager(context).block(BackendServer.HOUSE_1, true);
        waitFor("block", () -> server.blocks.contains(me.get_id() + " " + BackendServer.HOUSE_1));
        BlockedAccountsActivity list = go(privacy, R.id.rl_blocked_accounts, BlockedAccountsActivity.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        RecyclerView rv = list.findViewById(R.id.recycler_view);
        // Both counts are needed: the adapter must hold one user, and the RecyclerView must have
        // laid out one row before that row's text can be read.
        waitFor("blocked user", () -> rv.getAdapter().getItemCount() == 1 && rv.getChildCount() == 1);
        assertEquals("Trendify Official", ((TextView) rv.getChildAt(0).findViewById(R.id.user_name)).getText().toString());
        assertEquals(View.GONE, list.findViewById(R.id.result_message_view).getVisibility());
    }

    @Test
    public void likedShowsTheLikesOnOwnVideos() throws Exception {
        UserResponse me = signUp("9876500011", "Rahul Jain", "rahul");
        // The video goes straight into the server's map, owned by the new user with 7 likes. The
        // user's totalLikes is set to match, as like() would keep the two in step.
        BackendServer.Video v = new BackendServer.Video();
        v._id = "v1";
        v.userId = me.get_id();
        v.title = "Mine";
        v.likes = 7;
        v.banner = v.video = server.url() + "files/none";
        server.videos.put(v._id, v);
        server.user(me.get_id()).totalLikes = 7;
        new ApiManager(context).getAndSetUser();
        // Waiting until getLiked reads 7 shows the local copy was updated before the screen opens.
        waitFor("likes stored", () -> new UserData(context).getLiked() == 7);

        LikedActivity liked = open(LikedActivity.class);
        // The header shows the stored total, and the row shows the likes of the one own video.
        assertEquals("7", text(liked, R.id.liked_view));
        RecyclerView rv = liked.findViewById(R.id.recycler_view);
        waitFor("own video", () -> rv.getChildCount() == 1);
        assertEquals("7", ((TextView) rv.getChildAt(0).findViewById(R.id.like_count)).getText().toString());
        rv.getChildAt(0).performClick();
        Intent play = shadowOf(liked).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals(me.get_id(), play.getStringExtra(Extra.USER_ID));
        // The tap opens the player on this user's videos at position 0, the first and only row.
        assertEquals(0, play.getIntExtra(Extra.POSITION, -1));
    }

    @Test
    public void otherScreensShowWhatTheyAreFor() throws Exception {
        UserResponse me = signUp("9876500012", "Tara Bose", "tara");
        PersonalInfoActivity info = open(PersonalInfoActivity.class);
        // Personal info shows the referral code as the id and shows the birthday with slashes.
        assertEquals(me.getReferralCode(), text(info, R.id.id_view));
        assertEquals("Male", text(info, R.id.gender_view));
        assertEquals("1975/01/01", text(info, R.id.dob_view));

        ForgotPasswordActivity forgot = open(ForgotPasswordActivity.class,
                new Intent(context, ForgotPasswordActivity.class).putExtra("phone", "Phone"));
        // With the "phone" extra, the phone form is visible and the e-mail form is gone. The
        // use-email button swaps them.
        assertEquals(View.VISIBLE, forgot.rlPhone.getVisibility());
        assertEquals(View.GONE, forgot.llEmail.getVisibility());
        forgot.findViewById(R.id.tv_use_email).performClick();
        assertEquals(View.GONE, forgot.llPhone.getVisibility());
        assertEquals(View.VISIBLE, forgot.rlEmail.getVisibility());

        NewElementActivity element = go(open(AdElementActivity.class), R.id.tv_new_element, NewElementActivity.class);
        // Each ad kind row starts NewAdOrderActivity with its kind in the ads_type extra, using
        // the same two adType values the server accepts.
        Intent order = click(element, R.id.rl_in_stream_ad);
        assertEquals(NewAdOrderActivity.class.getName(), order.getComponent().getClassName());
        assertEquals("in_stream_ad", order.getStringExtra("ads_type"));
        assertEquals("video_ad", click(element, R.id.rl_video_ad).getStringExtra("ads_type"));
    }
}
