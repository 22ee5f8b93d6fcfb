package com.bravevia.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.bravevia.solution.activity.HomeActivity;
import com.bravevia.solution.http.RequestBody;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.UserResponse;
import com.bravevia.solution.utils.UserData;
import com.github.dhaval2404.imagepicker.ImagePickerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/** Base of the tests: a fresh device and backend for each test, and waiting for their answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected BackendServer server;
    protected Context context;

    @Before
    public void startDevice() throws Exception {
        server = Device.start();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds; HTTP answers arrive from OkHttp's threads. */
    protected void waitFor(String what, BooleanSupplier condition) {
        for (int i = 0; i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        fail("timed out waiting for " + what);
    }

    /** Opens the start screen and lets its first calls finish. */
    protected HomeActivity home() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        return home;
    }

    /** Opens the start screen, then taps a bottom tab. */
    protected HomeActivity home(int tab) {
        HomeActivity home = home();
        home.findViewById(tab).performClick();
        settle();
        return home;
    }

    /** The next activity started, past HomeActivity's permission request; it stays queued. */
    protected static Intent started(Activity from) {
        Intent i;
        while ((i = shadowOf(from).peekNextStartedActivity()) != null && i.getComponent() == null) {
            shadowOf(from).getNextStartedActivity();
        }
        return i;
    }

    /** Builds the next activity started, checking its class. */
    protected <T extends Activity> T next(Activity from, Class<T> cls) {
        Intent intent = started(from);
        shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    /**
     * Plays the user in ImagePicker's screen, which `from` opened for a result: the system image
     * picker answers with `picked`, and ImagePicker's own answer goes back to `from`.
     */
    protected static void pickImage(Activity from, Uri picked) {
        ShadowActivity.IntentForResult open = shadowOf(from).getNextStartedActivityForResult();
        ImagePickerActivity picker = Robolectric.buildActivity(ImagePickerActivity.class, open.intent).setup().get();
        ShadowActivity.IntentForResult system = shadowOf(picker).getNextStartedActivityForResult();
        shadowOf(from).clearNextStartedActivities();   // both starts, in the list of all starts
        assertEquals("image/*", system.intent.getType());
        shadowOf(picker).receiveResult(system.intent, Activity.RESULT_OK, new Intent().setData(picked));
        shadowOf(from).receiveResult(open.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    /** A file in the app's cache with the given bytes. */
    protected File file(String name, byte[] bytes) throws Exception {
        File f = new File(context.getCacheDir(), name);
        Files.write(f.toPath(), bytes);
        return f;
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static String text(Activity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /** Lets calls in flight finish and their callbacks run. */
    protected void settle() {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Signs a new user up through the app's API (the session cookie lands in the app's cookie jar)
     * and stores it as SetProfileActivity does.
     */
    protected UserResponse signUp(String userId, String name, String pubId) throws Exception {
        UserResponse user = RetrofitClient.getInstance(context).getRetrofitApi()
                .login(new RequestBody.LoginBody(userId, null, name, "male", null, "1/1/1975", pubId))
                .execute().body();
        new UserData(context).loginAsUser(user);
        return user;
    }
}
