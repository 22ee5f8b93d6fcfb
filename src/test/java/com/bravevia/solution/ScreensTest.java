/*
 * Opens every activity the app's manifest declares, each from an Intent carrying the extras its
 * callers pass, and requires each to show content. Failures are gathered across all screens rather
 * than stopping at the first, then reported together in one assertion.
 */
package com.bravevia.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import androidx.lifecycle.Lifecycle;
import androidx.appcompat.app.AppCompatActivity;

import com.bravevia.solution.activity.NewAdOrderActivity;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.AdvertisingModel;
import com.bravevia.solution.model.Game;
import com.bravevia.solution.model.User;
import com.bravevia.solution.other.Extra;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Every activity of the manifest opens from its Intent, with the extras its callers pass. */
public class ScreensTest extends AppTest {

    @Test
    public void everyActivityOpensFromItsIntent() throws Exception {
        signUp("9876543210", "Test User", "tester");
        // A user fetched by a fixed id through the app's Retrofit client serves as the owner whose
        // videos and profile the screens load.
        User house = RetrofitClient.getInstance(context).getRetrofitApi().getUserAllData("6294830eab6ec7d986ec335e").execute().body();
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        // Fails early if the manifest lists fewer than 46 activities, so a lost declaration is
        // caught.
        assertTrue(activities.length >= 46);
        List<String> failures = new ArrayList<>();
        for (ActivityInfo info : activities) {
            // Only activities whose class lies inside the app's package are opened.
            if (!info.name.startsWith(context.getPackageName())) continue;   // the stand-ins' own screens
            Intent intent = new Intent().setClassName(context, info.name);
            // Takes the simple class name, so "com.bravevia.solution.activity.VideoActivity"
            // becomes "VideoActivity", which selects the extras below.
            String name = info.name.substring(info.name.lastIndexOf('.') + 1);
            switch (name) {
                case "VideoActivity":
                    intent.putExtra(Extra.POSITION, 0).putExtra(Extra.USER_ID, house.get_id());
                    break;
                case "ViewUserProfileActivity":
                    intent.putExtra(Extra.USER, house);
                    break;
                case "VideoPreviewActivity":
                case "VideoTitleSetActivity":
                    intent.putExtra(Extra.FILE_PATH, context.getCacheDir() + "/v.mp4");
                    break;
                case "SetProfileActivity":
                    intent.putExtra(Extra.USER_ID, "9000000001");
                    break;
                case "SpinActivity":
                case "ScratchActivity":
                    intent.putExtra("game", new Game());
                    break;
                case "NewAdOrderActivity":
                    intent.putExtra("ads_type", "video_ad");
                    break;
                case "AdReportActivity":
                    // Parsing JSON gives a model with only adType and status set.
                    intent.putExtra("model", new Gson().fromJson("{\"adType\":\"video_ad\",\"status\":\"running\"}", AdvertisingModel.class));
                    break;
                case "AdsPaymentActivity":
                    Map<String, Object> map = new HashMap<>();
                    map.put("adName", "AD_1");
                    map.put("adType", "video_ad");
                    // The budget and duration values are Longs.
                    map.put("totalBudget", 100L);
                    map.put("dallyBudget", 10L);
                    map.put("duration", 10L);
                    map.put("targetedAge", Arrays.asList("all"));
                    map.put("gender", "all");
                    intent.putExtra("map", new NewAdOrderActivity.MapX(map));
                    break;
                default:
            }
            // Catching Throwable records errors and failed assertions too, so one broken screen
            // does not hide the rest.
            try {
                Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), intent)
                        .setup().get();
                settle();
                ViewGroup content = activity.findViewById(android.R.id.content);
                if (content.getChildCount() == 0) failures.add(name + ": no content");
                // Activities that finish themselves on start are not required to reach RESUMED.
                if (activity instanceof AppCompatActivity && !activity.isFinishing()) {
                    assertEquals(name, Lifecycle.State.RESUMED,
                            ((AppCompatActivity) activity).getLifecycle().getCurrentState());
                }
            } catch (Throwable t) {
                failures.add(name + ": " + t);
            }
        }
        // The message lists every failure, one per line.
        assertEquals(String.join("\n", failures), 0, failures.size());
    }
}
