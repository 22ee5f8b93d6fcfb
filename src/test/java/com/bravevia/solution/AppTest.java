package com.bravevia.solution;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.bravevia.solution.activity.HomeActivity;
import com.bravevia.solution.http.RequestBody;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.UserResponse;
import com.bravevia.solution.utils.UserData;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
