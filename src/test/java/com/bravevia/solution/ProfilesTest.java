/*
 * Drives other users' profiles, full-screen playback, user search and feed ads through the real
 * screens under Robolectric, against the in-process BackendServer whose videos, ads and users maps
 * the helpers fill directly before a screen loads. The video and ad helpers seed data; open
 * follows the Intent a click starts; page and grid wait for the pager or the profile grid to hold
 * enough items. Each test seeds the server first, then opens a screen, acts on it, and checks both
 * the views and the server's counters.
 */
package com.bravevia.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bravevia.solution.activity.HomeActivity;
import com.bravevia.solution.activity.VideoActivity;
import com.bravevia.solution.activity.ViewUserProfileActivity;
import com.bravevia.solution.fragments.HomeFragment;
import com.bravevia.solution.model.User;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import backend.BackendServer;

/** Other users' profiles, their videos full screen, search, and the ads of the feed. */
public class ProfilesTest extends AppTest {

    /**
     * Waits until the activity under test has started an Intent with a component, then builds the
     * target from that same Intent so its extras reach the new screen; setup() takes it through
     * create, start and resume before settle() lets pending work finish.
     */
    private <T extends Activity> T open(Activity from, Class<T> cls) {
        waitFor(cls.getSimpleName(), () -> {
            Intent next = shadowOf(from).peekNextStartedActivity();
            // Intents without a component are permission requests; consuming them lets the peek
            // reach the real navigation Intent instead of seeing the same request on every poll.
            if (next != null && next.getComponent() == null) shadowOf(from).getNextStartedActivity(); // permissions
            return next != null && next.getComponent() != null;
        });
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        T a = Robolectric.buildActivity(cls, intent).setup().get();
        settle();
        return a;
    }

    /**
     * Media fields are copied from whichever video the server already holds, so at least one video
     * must exist before this is called.
     */
    private BackendServer.Video video(String owner, String title, boolean ads) {
        BackendServer.Video seed = server.videos.values().iterator().next();
        BackendServer.Video v = new BackendServer.Video();
        // The id is the next map size as 24 hex digits; with 5 videos stored the new id is
        // twenty-three zeros then 6.
        v._id = String.format("%024x", server.videos.size() + 1);
        v.userId = owner;
        v.title = title;
        v.banner = seed.banner;
        v.video = seed.video;
        v.adsEnable = ads;
        server.videos.put(v._id, v);
        // Keeps the owner's video counter in step with the map, which the profile's count text
        // depends on.
        server.user(owner).videos++;
        return v;
    }

    /**
     * ViewPager2 keeps its pages in an internal RecyclerView, its first child, and only a laid-out
     * page has a view holder to return.
     */
    private RecyclerView.ViewHolder page(Activity a, int position) {
        ViewPager2 pager = a.findViewById(R.id.view_pager_2);
        RecyclerView list = (RecyclerView) pager.getChildAt(0);
        waitFor("page " + position, () -> pager.getAdapter() != null && pager.getAdapter().getItemCount() > position);
        // Jumps without animation so the holder appears without waiting for a smooth scroll.
        if (pager.getCurrentItem() != position) pager.setCurrentItem(position, false);
        waitFor("page " + position + " shown", () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position);
    }

    private RecyclerView grid(Activity a, int count) {
        RecyclerView grid = a.findViewById(R.id.video_recycler_view);
        // Waits for the exact count, so a grid that loads too many items also times out.
        waitFor(count + " videos in the grid", () -> grid.getAdapter().getItemCount() == count);
        settle();
        return grid;
    }

    @Test
    public void viewAUsersProfileFromTheFeedAndOpenOneOfTheirVideos() throws Exception {
        String owner = signUp("9100000001", "Olga Owner", "olga").get_id();
        video(owner, "Olga first", false);
        video(owner, "Olga second", false);
        signUp("9100000002", "Victor Viewer", "victor");
        HomeActivity home = home();
        View item = page(home, 0).itemView;
        assertEquals("Olga second", text(item, R.id.title));
        item.findViewById(R.id.user_name).performClick();

        ViewUserProfileActivity profile = open(home, ViewUserProfileActivity.class);
        User shown = (User) profile.getIntent().getSerializableExtra(Extra.USER);
        assertEquals(owner, shown.get_id());
        // The User handed to the profile screen must carry no phone number, only the public id.
        assertNull("the owner's phone number is not handed out", shown.getUserId());
        assertEquals("Olga Owner", text(profile.getWindow().getDecorView(), R.id.user_name));
        assertEquals("Follow", text(profile.getWindow().getDecorView(), R.id.follow_button));
        // Position 1 of the grid is clicked; the player must receive that position and the owner's
        // id to load the same list.
        RecyclerView grid = grid(profile, 2);
        grid.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent watch = shadowOf(profile).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals(1, watch.getIntExtra(Extra.POSITION, -1));
        assertEquals(owner, watch.getStringExtra(Extra.USER_ID));
    }

    @Test
    public void watchOwnVideosFullScreenFromTheProfileGrid() throws Exception {
        String me = signUp("9100000003", "Mia Maker", "mia").get_id();
        for (int i = 1; i <= 3; i++) video(me, "Mia " + i, false);
        HomeActivity home = home(R.id.profileFragment);
        // Grid position 1 holds "Mia 2"; the player shows only the clicked video and those after
        // it, hence two pages out of three videos.
        grid(home, 3).findViewHolderForAdapterPosition(1).itemView.performClick();

        VideoActivity watch = open(home, VideoActivity.class);
        assertEquals("Mia 2", text(page(watch, 0).itemView, R.id.title));
        assertEquals("Mia 1", text(page(watch, 1).itemView, R.id.title));
        assertEquals(2, ((ViewPager2) watch.findViewById(R.id.view_pager_2)).getAdapter().getItemCount());
    }

    @Test
    public void profileGridLoadsTheNextPageOnceWhileItIsPending() throws Exception {
        String me = signUp("9100000004", "Max Many", "max").get_id();
        // 15 videos fill a first page of 12 and leave 3 for the next request.
        for (int i = 1; i <= 15; i++) video(me, "Max " + i, false);
        HomeActivity home = home(R.id.profileFragment);
        grid(home, 12);
        NestedScrollView scroll = home.findViewById(R.id.nestedScrollView);
        // Scrolling back to the top first makes the second scroll a new arrival at the end; a
        // second request while the first is pending would add duplicates and push the count past
        // 15.
        for (int i = 0; i < 2; i++) { // the user reaches the end twice before the next page arrives
            scroll.scrollTo(0, 0);
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        }
        settle();
        assertEquals(15, ((RecyclerView) home.findViewById(R.id.video_recycler_view)).getAdapter().getItemCount());
    }

    @Test
    public void searchUsersFromTheSearchTabAndOpenOne() throws Exception {
        String quiet = signUp("9100000004", "Quinn Quiet", "quinn").get_id();
        signUp("9100000005", "Sam Searcher", "sam");
        HomeActivity home = home(R.id.searchFragment);
        EditText input = home.findViewById(R.id.search_view);
        TextView message = home.findViewById(R.id.result_message_view);
        input.setText("zzz");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A search with no match shows the "No result" text instead of rows.
        waitFor("no result", () -> "No result".contentEquals(message.getText()));

        input.setText("quinn");
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView list = home.findViewById(R.id.recycler_view);
        waitFor("one result", () -> list.getAdapter().getItemCount() == 1 && message.getVisibility() == View.GONE);
        settle();
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Quinn Quiet", text(row, R.id.user_name));
        row.performClick();

        ViewUserProfileActivity profile = open(home, ViewUserProfileActivity.class);
        assertEquals(quiet, ((User) profile.getIntent().getSerializableExtra(Extra.USER)).get_id());
        // A user without videos gets "0 videos" in the profile's message view.
        waitFor("0 videos", () -> "0 videos".equals(text(profile.getWindow().getDecorView(), R.id.result_message_view)));
    }

    /**
     * Builds a running order owned by HOUSE_1 whose id is the type followed by 16 characters, and
     * stores it in the server's ads map so the feed can fetch it.
     */
    private BackendServer.AdOrder ad(String type, String mainUrl) {
        BackendServer.AdOrder a = new BackendServer.AdOrder();
        a._id = type + "0000000000000001";
        a.user = BackendServer.HOUSE_1;
        a.status = "running";
        a.adType = type;
        a.headline = "Buy " + type;
        a.buttonLabel = "Open";
        a.link = "https://shop.example/" + type;
        a.mainUrl = mainUrl;
        a.bannerImage = server.videos.values().iterator().next().banner;
        a.gender = "all";
        a.cpv = BackendServer.CPV;
        // Balance starts equal to the total budget.
        a.balance = a.totalBudget = 100;
        a.dallyBudget = 10;
        a.duration = 10;
        a.started = System.currentTimeMillis();
        server.ads.put(a._id, a);
        return a;
    }

    /**
     * Advances the main looper's clock so delayed tasks, such as the three-second view timer, run
     * as if the user stayed on the page.
     */
    private void watch(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void feedAdsCountViewsAndClicksAndCreditTheViewer() throws Exception {
        String publisher = signUp("9100000006", "Pat Publisher", "pat").get_id();
        // Ads are enabled on every publisher video, which allows the in-stream ad on one of them.
        for (int i = 0; i < 16; i++) video(publisher, "Pat " + i, true);
        BackendServer.Video seed = server.videos.values().iterator().next();
        BackendServer.AdOrder videoAd = ad("video_ad", seed.video);
        BackendServer.AdOrder inStream = ad("in_stream_ad", seed.banner);
        String viewer = signUp("9100000007", "Vera Viewer", "vera").get_id();
        HomeActivity home = home();

        // The video ad is expected at page 10, among the feed's videos.
        View adPage = page(home, 10).itemView;
        assertEquals("Buy video_ad", text(adPage, R.id.headline));
        // Three seconds on the ad count one view and credit the signed-in viewer AD_VIEW_COINS on
        // the server and in local UserData.
        watch(3000);
        waitFor("ad view counted", () -> videoAd.views == 1);
        assertEquals(BackendServer.AD_VIEW_COINS, server.user(viewer).coins);
        waitFor("coins shown", () -> new UserData(context).getCoins() == BackendServer.AD_VIEW_COINS);
        adPage.findViewById(R.id.action_button).performClick();
        waitFor("ad click counted", () -> videoAd.clicks == 1);
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(videoAd.link, browser.getDataString());

        // Page 16 is a publisher video after the ad page; its in-stream overlay becomes visible
        // once the ad loads.
        View streamPage = page(home, 16).itemView;
        waitFor("in-stream ad", () -> streamPage.findViewById(R.id.ad_view).getVisibility() == View.VISIBLE);
        assertEquals("Buy in_stream_ad", text(streamPage, R.id.ad_headline));
        watch(3000);
        waitFor("in-stream view counted", () -> inStream.views == 1);
        // An in-stream view also counts toward the publisher's totalAdsShowing and pays the viewer
        // a second time.
        assertEquals(1, server.user(publisher).totalAdsShowing);
        assertEquals(2 * BackendServer.AD_VIEW_COINS, server.user(viewer).coins);
    }

    @Test
    public void anAdArrivingAfterTheVideosAreShownTakesItsPlaceAmongThem() {
        for (int i = 0; i < 8; i++) video(BackendServer.HOUSE_2, "House " + i, false);
        HomeActivity home = home();
        ViewPager2 pager = home.findViewById(R.id.view_pager_2);
        // Page 11 is the last one, so with 12 pages the ad request goes out before any ad exists
        // and returns nothing.
        String last = text(page(home, 11).itemView, R.id.title); // the last page asks for more, then for ads: none yet
        settle();
        ad("video_ad", server.videos.values().iterator().next().video);
        String tenth = text(page(home, 10).itemView, R.id.title);
        // Returning to the last page asks again, and the new ad goes in at position 10: the count
        // grows from 12 to 13 and the former pages 10 and 11 move to 11 and 12.
        pager.setCurrentItem(11, false); // now the ad comes while the videos are shown
        waitFor("ad inserted", () -> pager.getAdapter().getItemCount() == 13);
        settle();
        assertEquals("Buy video_ad", text(page(home, 10).itemView, R.id.headline));
        assertEquals(tenth, text(page(home, 11).itemView, R.id.title));
        assertEquals(last, text(page(home, 12).itemView, R.id.title));
    }

    @Test
    public void anAdLeftWithinThreeSecondsIsNotCountedAndGuestsEarnNothing() {
        BackendServer.Video seed = server.videos.values().iterator().next();
        for (int i = 0; i < 8; i++) video(BackendServer.HOUSE_2, "House " + i, false);
        BackendServer.AdOrder videoAd = ad("video_ad", seed.video);
        HomeActivity left = home();
        page(left, 10);
        // Leaving after one second must not count a view, even after three more seconds pass.
        watch(1000);
        page(left, 9);
        watch(3000);
        settle();
        assertEquals(0, videoAd.views);

        // A second home screen with no signed-up user: the guest's view is counted, yet no user on
        // the server gains coins.
        page(home(), 10);
        watch(3000);
        waitFor("guest view counted", () -> videoAd.views == 1);
        settle();
        assertTrue(server.users.values().stream().allMatch(u -> u.coins == 0));
    }
}
