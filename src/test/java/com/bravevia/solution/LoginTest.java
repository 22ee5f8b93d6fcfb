/*
 * Runs the login and sign-up screens end to end against the shared BackendServer. A test builds an
 * activity directly, or follows the intent another screen started, checked by open(). It fills
 * fields with type(), presses with click(), then polls with waitFor for results in UserData,
 * SessionManager, toasts, and the server's users, sessions and follows. The phone code is read
 * back from the log by sms(), and the Google account picker is answered by choose(). existing()
 * leaves a registered account with no session, and the last tests check what HomeActivity does at
 * start.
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
import android.content.SharedPreferences;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravevia.solution.activity.CreateAccountActivity;
import com.bravevia.solution.activity.HomeActivity;
import com.bravevia.solution.activity.LoginEmailActivity;
import com.bravevia.solution.activity.LoginPhoneActivity;
import com.bravevia.solution.activity.SetProfileActivity;
import com.bravevia.solution.fragments.HomeFragment;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.SessionManager;
import com.bravevia.solution.utils.UserData;

import com.google.firebase.FirebaseApp;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import backend.BackendServer;

/** Logging in (phone OTP, Google e-mail), signing up, creating an account, and what HomeActivity does at start. */
public class LoginTest extends AppTest {

    /**
     * Fails unless an activity was started and the intent names cls; only then is the activity
     * built from that exact intent.
     */
    private <T extends Activity> T open(Intent intent, Class<T> cls) {
        assertNotNull("no activity started", intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    /** The code the phone-auth stand-in "sent" last (the SMS the user reads). */
    private String sms() {
        // The last message under the PhoneAuthSms tag is the most recent code.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("PhoneAuthSms");
        assertFalse("no SMS sent", logs.isEmpty());
        // Takes the six digits between ": " and " is"; a message containing ": 123456 is" gives
        // "123456".
        Matcher m = Pattern.compile(": (\\d{6}) is").matcher(logs.get(logs.size() - 1).msg);
        assertTrue(m.find());
        return m.group(1);
    }

    /** Types the number, asks for the code, then types the code from the SMS. */
    private void phoneLogin(LoginPhoneActivity a, String number) {
        // The same button is pressed twice: first to ask for the code, then, once the code is
        // typed, to verify it.
        type(a, R.id.mobile_number, number);
        click(a, R.id.cv_login);
        // Sending the code completes asynchronously; isOTPSend marks when the screen switches to
        // code entry.
        waitFor("code sent", () -> a.isOTPSend);
        type(a, R.id.otp_edit_text, sms());
        click(a, R.id.cv_login);
    }

    private BackendServer.User existing(String login, String pubId) throws Exception {
        // signUp leaves the user logged in, so the local session is cleared next.
        String id = signUp(login, "Known User", pubId).get_id();
        new UserData(context).logout();
        // Removes one server session entry that maps to the user, so the account exists without
        // any session.
        server.sessions.values().remove(id);
        return server.user(id);
    }

    @Test
    public void phoneLoginFromHomePanelLogsAKnownNumberIn() throws Exception {
        BackendServer.User user = existing("9123456780", "known");
        // A follow record for the user, keyed by the followed id that the follow flag check uses
        // later.
        server.follows.add(user._id + " 0a1b2c3d4e5f");
        // the push token Firebase Messaging got earlier, in its own store; HomeActivity keeps it
        context.getSharedPreferences("com.google.android.gms.appid", 0).edit().putString("|T|1234567890|*",
                new org.json.JSONObject().put("token", "push-token-1").put("appVersion", "0")
                        .put("timestamp", System.currentTimeMillis()).toString()).commit();
        HomeActivity home = home();
        // HomeActivity copies the stored push token into SessionManager under FCM_TOKEN.
        waitFor("push token kept", () -> "push-token-1".equals(new SessionManager(context).getString(Extra.FCM_TOKEN)));
        // The search tab is closed to guests and shows the login panel instead.
        click(home, R.id.searchFragment);
        assertEquals(View.VISIBLE, HomeFragment.llBottom.getVisibility());
        click(home, R.id.tv_login_phone);
        LoginPhoneActivity login = open(shadowOf(home).getNextStartedActivity(), LoginPhoneActivity.class);

        phoneLogin(login, "9123456780");
        // The login screen finishes once the login succeeds.
        waitFor("logged in", login::isFinishing);

        UserData userData = new UserData(context);
        assertTrue(userData.isLogin());
        assertEquals(user._id, userData.get_id());
        assertEquals("login.", ShadowToast.getTextOfLatestToast());
        // The server opened a session for the user.
        assertTrue(server.sessions.containsValue(user._id));
        // the following list reached the server and set the local follow flag
        waitFor("following list", () -> new SessionManager(context).getBooleanValue("0a1b2c3d4e5f"));
        // The push token reached the user's record on the server.
        waitFor("push token", () -> "push-token-1".equals(user.fcmToken));
    }

    @Test
    public void phoneLoginChecksNumberAndCodeAndSendsNewOrBlockedNumbersElsewhere() throws Exception {
        LoginPhoneActivity login = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        // Nine digits fail the number check, so no code is requested.
        type(login, R.id.mobile_number, "912345678");
        click(login, R.id.cv_login);
        assertEquals("Please enter valid mobile number.", ShadowToast.getTextOfLatestToast());
        assertFalse(login.isOTPSend);

        type(login, R.id.mobile_number, "9000000001");
        click(login, R.id.cv_login);
        waitFor("code sent", () -> login.isOTPSend);
        String code = sms();
        // Picks a code that is sure to differ from the one sent: "111111" if the real code is
        // "000000", otherwise "000000".
        type(login, R.id.otp_edit_text, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.cv_login);
        waitFor("refused", () -> "The SMS verification code is invalid.".equals(ShadowToast.getTextOfLatestToast()));

        // a new number goes on to profile setup with the number as login id
        type(login, R.id.otp_edit_text, code);
        click(login, R.id.cv_login);
        // peek leaves the intent in the queue, so the get below still returns it.
        waitFor("profile setup", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent setProfile = shadowOf(login).getNextStartedActivity();
        assertEquals(SetProfileActivity.class.getName(), setProfile.getComponent().getClassName());
        // The new number is passed on as the user id for profile setup, with no login yet.
        assertEquals("9000000001", setProfile.getStringExtra(Extra.USER_ID));
        assertFalse(new UserData(context).isLogin());

        // a blocked account is refused
        existing("9000000002", "blocked").block = true;
        LoginPhoneActivity again = Robolectric.buildActivity(LoginPhoneActivity.class).setup().get();
        phoneLogin(again, "9000000002");
        waitFor("refused", () -> "Currently your account is blocked".equals(ShadowToast.getTextOfLatestToast()));
        // The refused login leaves the screen open and logs nobody in.
        assertFalse(again.isFinishing());
        assertFalse(new UserData(context).isLogin());
    }

    /** Answers the Google account chooser the activity started. */
    private void choose(Activity a, int result, String email) {
        // The chooser is taken from the for-result list, and the same launch is also dropped from
        // the plain started list, so later getNextStartedActivity calls see only what follows. The
        // reply carries the e-mail under "authAccount", the account picker's name key.
        Intent chooser = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(chooser, result, email == null ? null : new Intent().putExtra("authAccount", email));
    }

    @Test
    public void googleLoginFromHomePanelLogsAKnownEmailIn() throws Exception {
        BackendServer.User user = existing("ann@mail.test", "ann");
        HomeActivity home = home();
        click(home, R.id.tv_login_email);
        choose(home, Activity.RESULT_OK, "ann@mail.test");
        waitFor("logged in", () -> new UserData(context).isLogin());

        assertEquals(user._id, new UserData(context).get_id());
        assertEquals("login.", ShadowToast.getTextOfLatestToast());
        assertTrue(server.sessions.containsValue(user._id));
    }

    @Test
    public void googleLoginSendsANewEmailToProfileSetupAndIgnoresACancelledChooser() {
        LoginEmailActivity login = Robolectric.buildActivity(LoginEmailActivity.class).setup().get();
        click(login, R.id.tv_login_email);
        // A cancelled chooser starts nothing.
        choose(login, Activity.RESULT_CANCELED, null);
        settle();
        assertNull(shadowOf(login).getNextStartedActivity());

        click(login, R.id.tv_login_email);
        choose(login, Activity.RESULT_OK, "new@mail.test");
        // An unknown e-mail goes to profile setup, carried as the user id.
        waitFor("profile setup", () -> shadowOf(login).peekNextStartedActivity() != null);
        Intent setProfile = shadowOf(login).getNextStartedActivity();
        assertEquals(SetProfileActivity.class.getName(), setProfile.getComponent().getClassName());
        assertEquals("new@mail.test", setProfile.getStringExtra(Extra.USER_ID));
        assertFalse(new UserData(context).isLogin());
    }

    private SetProfileActivity setProfile(String userId) {
        return Robolectric.buildActivity(SetProfileActivity.class,
                new Intent(context, SetProfileActivity.class).putExtra(Extra.USER_ID, userId)).setup().get();
    }

    private void pubId(SetProfileActivity a, String id) {
        type(a, R.id.user_id_input, id);
        // The status view appears once the availability lookup for the typed id has returned.
        waitFor("lookup", () -> a.userIdStatus.getVisibility() == View.VISIBLE);
    }

    @Test
    public void signUpCreatesTheUserAndFollowsTheHouseAccounts() {
        SetProfileActivity a = setProfile("9000000003");
        pubId(a, "newbie");
        type(a, R.id.name_input, "Jon Smith");
        ((CheckBox) a.findViewById(R.id.pp_cb)).setChecked(true);
        click(a, R.id.rl_continue);
        // Sign-up finishes the screen and starts HomeActivity.
        waitFor("signed up", a::isFinishing);

        assertEquals(HomeActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        BackendServer.User user = server.userByLogin("9000000003");
        assertEquals("newbie", user.pubId);
        assertEquals("Jon Smith", user.name);
        assertEquals(user._id, new UserData(context).get_id());
        assertTrue(new UserData(context).isLogin());
        // A new account follows both house accounts on the server.
        waitFor("house follows", () -> server.follows.contains(user._id + " " + BackendServer.HOUSE_1)
                && server.follows.contains(user._id + " " + BackendServer.HOUSE_2));
    }

    @Test
    public void signUpNeedsAFreePublicIdTheTermsAndAFullName() {
        SetProfileActivity a = setProfile("9000000004");
        // The public id "Trendify" is taken, so continuing is refused.
        pubId(a, "Trendify");
        assertFalse(a.isValidPubId);
        type(a, R.id.name_input, "Jon Smith");
        ((CheckBox) a.findViewById(R.id.pp_cb)).setChecked(true);
        click(a, R.id.rl_continue);
        assertEquals("Invalid user id", ShadowToast.getTextOfLatestToast());
        // "trendifyx" is free.
        pubId(a, "trendifyx");
        assertTrue(a.isValidPubId);
        ((TextView) a.findViewById(R.id.user_id_input)).getEditableText().delete(8, 9);   // back to a taken id
        // The flag drops to false at once on the edit, before the lookup answers, and stays false
        // after it.
        assertFalse(a.isValidPubId);
        waitFor("lookup", () -> a.userIdStatus.getVisibility() == View.VISIBLE);
        assertFalse(a.isValidPubId);

        pubId(a, "jonsmith");
        assertTrue(a.isValidPubId);
        ((CheckBox) a.findViewById(R.id.pp_cb)).setChecked(false);
        click(a, R.id.rl_continue);
        // Continuing without accepting the terms is refused.
        assertEquals("Please accept the terms & condition", ShadowToast.getTextOfLatestToast());

        ((CheckBox) a.findViewById(R.id.pp_cb)).setChecked(true);
        // A single-word name fails the full-name check.
        type(a, R.id.name_input, "Jonathan");
        click(a, R.id.rl_continue);
        assertEquals("Please enter your full name", ShadowToast.getTextOfLatestToast());
        settle();
        assertFalse(a.isFinishing());
        // None of the refused attempts created an account on the server.
        assertNull(server.userByLogin("9000000004"));
    }

    @Test
    public void createAccountVerifiesThePhoneThenOpensProfileSetup() {
        CreateAccountActivity create = Robolectric.buildActivity(CreateAccountActivity.class).setup().get();
        // Continuing opens a verification dialog; its button closes it and starts the phone login.
        click(create, R.id.cv_continue);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.cv_verification).performClick();
        assertFalse(dialog.isShowing());
        LoginPhoneActivity login = open(shadowOf(create).getNextStartedActivity(), LoginPhoneActivity.class);

        phoneLogin(login, "9000000005");
        waitFor("profile setup", () -> shadowOf(login).peekNextStartedActivity() != null);
        SetProfileActivity setProfile = open(shadowOf(login).getNextStartedActivity(), SetProfileActivity.class);
        pubId(setProfile, "fresh");
        type(setProfile, R.id.name_input, "Fresh User");
        ((CheckBox) setProfile.findViewById(R.id.pp_cb)).setChecked(true);
        click(setProfile, R.id.rl_continue);
        waitFor("signed up", setProfile::isFinishing);
        // The phone flow created the account with the chosen public id.
        assertEquals("fresh", server.userByLogin("9000000005").pubId);

        // the e-mail way goes to the e-mail login
        click(create, R.id.tv_use_email);
        click(create, R.id.cv_continue);
        // In e-mail mode the same dialog leads to the e-mail login instead.
        ShadowDialog.getLatestDialog().findViewById(R.id.cv_verification).performClick();
        open(shadowOf(create).getNextStartedActivity(), LoginEmailActivity.class);
    }

    @Test
    public void homeSubscribesToTheTopicAllOnce() throws Exception {
        // Firebase Messaging keeps the topic operations it has not yet sent in this store; its
        // static cache of the store would outlive this test's fresh process, as on no device
        Method clear = Class.forName("com.google.firebase.messaging.TopicsStore").getDeclaredMethod("clearCaches");
        clear.setAccessible(true);
        clear.invoke(null);
        // Re-creating the Firebase app makes Messaging start from the now empty topic store.
        FirebaseApp.clearInstancesForTest();
        FirebaseApp.initializeApp(context);
        SharedPreferences fcm = context.getSharedPreferences("com.google.android.gms.appid", 0);
        SessionManager session = new SessionManager(context);
        // With the flag already set, HomeActivity must not queue a subscription.
        session.setBooleanValue("isSubscribed", true);
        home();
        assertFalse(fcm.getString("topic_operation_queue", "").contains("S!all"));

        // Clearing the flag makes the next start queue the subscription.
        session.setBooleanValue("isSubscribed", false);
        home();
        waitFor("subscription queued", () -> fcm.getString("topic_operation_queue", "").contains("S!all"));
        // Google's servers are out of reach here: the subscription stays queued and the flag unset
        assertFalse(session.getBooleanValue("isSubscribed"));
    }

    @Test
    public void aBlockedAccountIsLoggedOutAtStart() throws Exception {
        String id = signUp("9000000006", "Bad Actor", "bad").get_id();
        // The account is blocked on the server while still logged in locally.
        server.user(id).block = true;
        HomeActivity home = home();
        waitFor("logged out", () -> !new UserData(context).isLogin());
        assertEquals("Currently your account is blocked", ShadowToast.getTextOfLatestToast());
        // The app restarts HomeActivity after logging the blocked user out.
        assertEquals(HomeActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        // The server's session for the blocked account is gone as well.
        assertFalse(server.sessions.containsValue(id));
    }
}
