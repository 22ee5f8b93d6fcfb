/*
 * Drives the feed screens under Robolectric against the BackendServer held in the inherited server
 * field, and checks both what the views show and what the server recorded: guests, likes, follows,
 * comments, blocks and videos. A test seeds the server with creator() and video(), usually logs a
 * viewer in with signUp, then opens HomeActivity through openHome(), which returns only once the
 * pager's first item is bound. Clicks go to views found through item(). Replies arrive
 * asynchronously, so checks on server state poll with waitFor. refresh() swaps the pager's
 * adapter, and waitForFeed therefore waits for a new adapter rather than any adapter. host and
 * pager are set by each opening step and read by every helper, so helpers only work after a screen
 * has been opened.
 */
package com.bravevia.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.bravevia.solution.activity.FollowingActivity;
import com.bravevia.solution.activity.HomeActivity;
import com.bravevia.solution.activity.VideoActivity;
import com.bravevia.solution.activity.ViewUserProfileActivity;
import com.bravevia.solution.fragments.CommentFragment;
import com.bravevia.solution.fragments.HomeFragment;
import com.bravevia.solution.fragments.SearchFragment;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.SessionManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;

import backend.BackendServer;

/** The home feed and what a viewer does on a video. */
public class FeedTest extends AppTest {
    /**
     * Id of the extra user that creator() adds. Server records pair ids as one string, viewer
     * first: a follow of this user by the viewer is me + " " + CREATOR.
     */
    private static final String CREATOR = "c0ffee000000000000000001";
    /**
     * The activity under test. item(), started(), commentSheet() and openComments() all read it,
     * so it must be reassigned whenever a new activity instance replaces it, as after recreate().
     */
    private Activity host;
    /**
     * The feed's ViewPager2 inside host; item() reads bound pages from its inner RecyclerView.
     */
    private ViewPager2 pager;

    // ---- browse

    @Test
    public void guestBrowsesFeedAfterRetryingOffline() {
        // Saves the real active network so it can be restored once the offline case has been
        // checked.
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app sees no connection at start and shows its offline layout.
        shadowOf(cm).setActiveNetworkInfo(null);
        host = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pager = host.findViewById(R.id.view_pager_2);
        View offline = host.findViewById(R.id.no_internet_layout);
        // A retry while still offline must leave the offline layout up and send nothing.
        host.findViewById(R.id.internet_retry).performClick(); // still offline
        settle();
        assertEquals(View.VISIBLE, offline.getVisibility());
        // No guest was registered, so the app did not reach the backend while offline.
        assertTrue(server.guests.isEmpty());

        // The saved network makes the next retry succeed.
        shadowOf(cm).setActiveNetworkInfo(online);
        host.findViewById(R.id.internet_retry).performClick();
        waitForFeed(null);
        assertEquals(View.GONE, offline.getVisibility());
        assertEquals(1, server.guests.size());
        // The single guest id the server issued is the one the app stored in its session.
        assertEquals(server.guests.iterator().next(), new SessionManager(context).getString(Extra.GUEST_ID));
        assertEquals(server.videos.size(), pager.getAdapter().getItemCount());
        // reduce keeps the last value in the map's iteration order. The check below expects that
        // entry at position 0, so the feed lists the most recently added video first.
        BackendServer.Video newest = server.videos.values().stream().reduce((a, b) -> b).get();
        assertEquals(newest.title, text(item(0), R.id.title));
    }

    @Test
    public void guestSwipesThroughPagesOfTheFeed() {
        // Forty-five extra clips make at least 45 videos. With the 20-item pages asserted below
        // this needs three loads: 20, then 40, then the rest.
        for (int i = 0; i < 45; i++) video(BackendServer.HOUSE_2, "Clip " + i);
        openHome();
        RecyclerView.Adapter<?> feed = pager.getAdapter();
        // Only the first page of 20 has loaded.
        assertEquals(20, feed.getItemCount());
        // Jumps without animation so that the drag below starts from index 14.
        pager.setCurrentItem(14, false);
        settle();
        pager.beginFakeDrag(); // a swipe on past page 15, five from the end, asks for the next page once
        // Ten moves of minus one eighth of the page height add up to one and a quarter pages
        // towards later items, which carries the drag past index 15.
        for (int i = 0; i < 10; i++) pager.fakeDragBy(-pager.getHeight() / 8f);
        pager.endFakeDrag();
        // Waiting for at least 40 and then asserting exactly 40 after settling shows the next page
        // was requested only once.
        waitFor("second page", () -> feed.getItemCount() >= 40);
        settle();
        assertEquals(40, feed.getItemCount());
        pager.setCurrentItem(35, false); // the third page follows the 40 videos shown
        waitFor("last page", () -> feed.getItemCount() > 40);
        settle();
        assertEquals(server.videos.size(), feed.getItemCount());
        // Index of the last video once every page has loaded.
        int last = server.videos.size() - 1;
        pager.setCurrentItem(last, false);
        // The last page is bound only after the pager lays it out, so the test polls instead of
        // reading it at once.
        waitFor("oldest video", () -> item(last) != null);
        // The last position holds the oldest seeded video.
        assertEquals("Welcome to Trendify", text(item(last), R.id.title));
    }

    @Test
    public void guestGetsLoginPanelForActionsAndLoginTabs() {
        // A creator video puts follow, like and comment targets on item 0 for the guest to tap.
        creator();
        openHome();
        for (int id : new int[]{R.id.like_button, R.id.follow_button, R.id.comment_button, R.id.user_name}) {
            // The static panel is hidden before each click, so each click is proved to show it
            // again on its own.
            HomeFragment.llBottom.setVisibility(View.GONE);
            item(0).findViewById(id).performClick();
            assertEquals(View.VISIBLE, HomeFragment.llBottom.getVisibility());
        }
        // Closes the panel before trying the Following tab.
        host.findViewById(R.id.iv_cross).performClick();
        host.findViewById(R.id.following_button).performClick();
        assertEquals(View.VISIBLE, HomeFragment.llBottom.getVisibility());
        HomeFragment.llBottom.setVisibility(View.GONE);
        BottomNavigationView nav = host.findViewById(R.id.bottom_navigation_view_main);
        // Asks for the profile tab as a guest.
        nav.setSelectedItemId(R.id.profileFragment);
        settle();
        assertEquals(View.VISIBLE, HomeFragment.llBottom.getVisibility());
        // The selection is refused: the bottom navigation stays on the home tab and the login
        // panel shows instead.
        assertEquals(R.id.homeFragment, nav.getSelectedItemId());
        assertNull(commentSheet());
        // None of the guest's taps reached the server.
        assertTrue(server.likes.isEmpty() && server.follows.isEmpty() && server.comments.isEmpty());
    }

    @Test
    public void userSwitchesToFollowingAndPullsToRefresh() throws Exception {
        creator();
        // Signs up a viewer and keeps its server id for building record keys.
        String me = signUp("9876543210", "Test Viewer", "viewer").get_id();
        openHome();
        // A logged-in viewer's For You feed lists every video on the server.
        assertEquals(server.videos.size(), pager.getAdapter().getItemCount());
        assertEquals("Creator clip", text(item(0), R.id.title));
        assertEquals("Creator One", text(item(0), R.id.user_name));

        host.findViewById(R.id.following_button).performClick();
        TextView message = host.findViewById(R.id.resultMessageView);
        // With no follows, the Following tab shows its empty message instead of items.
        waitFor("empty following feed", () -> "Videos not found".contentEquals(message.getText()));
        synchronized (server) {
            // The follow is written straight into the server's records, bypassing the app, under
            // the server's lock.
            server.follows.add(me + " " + CREATOR);
        }
        video(CREATOR, "Second clip");
        refresh(); // repeats the tab last shown
        // The Following feed now holds both of the creator's clips, the newer first.
        assertEquals(2, pager.getAdapter().getItemCount());
        assertEquals("Second clip", text(item(0), R.id.title));
    }

    // ---- like

    @Test
    public void userLikesAndUnlikesVideo() throws Exception {
        BackendServer.Video clip = creator();
        String me = signUp("9876543210", "Test Viewer", "viewer").get_id();
        openHome();
        // The count starts at zero for a fresh clip.
        assertEquals("0", text(item(0), R.id.like_view));
        item(0).findViewById(R.id.like_button).performClick();
        // The count rises at once, before the server answers.
        assertEquals("1", text(item(0), R.id.like_view));
        // The creator's total likes on the server show that the request landed.
        waitFor("like stored", () -> server.user(CREATOR).totalLikes == 1);
        // Likes are stored as viewer id, a space, then video id.
        assertTrue(server.likes.contains(me + " " + clip._id));
        assertEquals(1, clip.likes);

        refresh(); // the server's count already holds this like
        // The count the server returned after refreshing matches the local one, so the like is not
        // counted twice.
        assertEquals("1", text(item(0), R.id.like_view));
        item(0).findViewById(R.id.like_button).performClick();
        // Tapping again unlikes, and the count drops at once.
        assertEquals("0", text(item(0), R.id.like_view));
        waitFor("unlike stored", () -> server.user(CREATOR).totalLikes == 0);
        // The unlike removed the only like record.
        assertTrue(server.likes.isEmpty());
    }

    // ---- comment

    @Test
    public void userCommentsOnVideoButNotEmptyText() throws Exception {
        BackendServer.Video clip = creator();
        String me = signUp("9876543210", "Test Viewer", "viewer").get_id();
        openHome();
        CommentFragment sheet = openComments();
        EditText input = sheet.getView().findViewById(R.id.comment_input);
        // Whitespace-only text is rejected with the "empty!" toast, so the text is trimmed before
        // the check and nothing is sent.
        input.setText("   ");
        sheet.getView().findViewById(R.id.send_button).performClick();
        assertEquals("empty!", ShadowToast.getTextOfLatestToast());

        input.setText("Nice clip");
        sheet.getView().findViewById(R.id.send_button).performClick();
        waitFor("comment stored", () -> server.comments.size() == 1);
        BackendServer.Comment c = server.comments.get(0);
        // The message is stored in the server's massage field, with video, user id and display
        // name.
        assertEquals("Nice clip", c.massage);
        assertEquals(clip._id, c.videoId);
        assertEquals(me, c.userId);
        assertEquals("Test Viewer", c.userName);
        // A successful post closes the sheet.
        waitFor("sheet closed", () -> commentSheet() == null);

        // Reopening loads the stored comment back from the server.
        CommentFragment again = openComments();
        RecyclerView list = again.getView().findViewById(R.id.recycler_view);
        // Rows are bound only after the list loads and lays out, so the test polls for the first
        // row.
        waitFor("comment listed", () -> list.findViewHolderForAdapterPosition(0) != null);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Nice clip", text(row, R.id.message_view));
        assertEquals("Test Viewer", text(row, R.id.user_name));

        synchronized (server) {
            server.videos.remove(clip._id); // its owner deletes the clip meanwhile
        }
        EditText input2 = again.getView().findViewById(R.id.comment_input);
        input2.setText("Too late");
        again.getView().findViewById(R.id.send_button).performClick();
        // Posting to a deleted clip shows the server's error in a toast.
        waitFor("the error shown", () -> "Error: Video not found".equals(ShadowToast.getTextOfLatestToast()));
        // After the error the typed text stays in the input and the sheet stays open, so the user
        // can try again; nothing new is stored.
        assertEquals("Too late", input2.getText().toString());
        assertNotNull(commentSheet());
        assertEquals(1, server.comments.size());
    }

    @Test
    public void userCommentsFromVideoActivity() throws Exception {
        // Sets up the creator and its clip for the single-user video screen opened below.
        BackendServer.Video clip = creator();
        signUp("9876543210", "Test Viewer", "viewer");
        // as ViewUserProfileActivity.onSelect starts it for the first video of the grid
        host = Robolectric.buildActivity(VideoActivity.class, new Intent(context, VideoActivity.class)
                .putExtra(Extra.POSITION, 0).putExtra(Extra.USER_ID, CREATOR)).setup().get();
        // VideoActivity uses the same pager id as the home feed, so item() and openComments() work
        // on it unchanged.
        pager = host.findViewById(R.id.view_pager_2);
        waitForFeed(null);
        CommentFragment sheet = openComments();
        ((EditText) sheet.getView().findViewById(R.id.comment_input)).setText("From the grid");
        sheet.getView().findViewById(R.id.send_button).performClick();
        waitFor("comment stored", () -> server.comments.size() == 1);
        // The comment is attached to the clip at the position passed in the intent.
        assertEquals(clip._id, server.comments.get(0).videoId);
        waitFor("sheet closed", () -> commentSheet() == null);
    }

    @Test
    public void recreatedCommentSheetPostsToItsVideo() throws Exception {
        BackendServer.Video clip = creator();
        signUp("9876543210", "Test Viewer", "viewer");
        // The controller is kept so the activity can be recreated later.
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        host = screen.get();
        pager = host.findViewById(R.id.view_pager_2);
        waitForFeed(null);
        openComments();
        screen.recreate(); // e.g. the phone turns: the system rebuilds the sheet
        // recreate() makes a new activity instance, so host must be read again before any helper
        // uses it.
        host = screen.get();
        // The fragment manager restores the sheet by itself, and its view comes back
        // asynchronously.
        waitFor("comment sheet back", () -> commentSheet() != null && commentSheet().getView() != null);
        ((EditText) commentSheet().getView().findViewById(R.id.comment_input)).setText("After turning");
        commentSheet().getView().findViewById(R.id.send_button).performClick();
        waitFor("comment stored", () -> server.comments.size() == 1);
        // The restored sheet still posts to its clip, so the video id must survive being rebuilt.
        assertEquals(clip._id, server.comments.get(0).videoId);
    }

    @Test
    public void commentsLoadTheNextPageOnceWhileItIsPending() throws Exception {
        // Twenty-five comments make one full page of 20 and a second page of 5.
        BackendServer.Video clip = creator();
        signUp("9876543210", "Test Viewer", "viewer");
        for (int i = 0; i < 25; i++) {
            BackendServer.Comment c = new BackendServer.Comment();
            c._id = "c" + i;
            c.videoId = clip._id;
            c.userId = CREATOR;
            c.userName = "Creator One";
            c.massage = "Comment " + i;
            // Comments are added directly to the server's list; the app has not started, so no
            // request is running yet.
            server.comments.add(c);
        }
        openHome();
        CommentFragment sheet = openComments();
        RecyclerView list = sheet.getView().findViewById(R.id.recycler_view);
        // Only the first page of 20 has loaded.
        waitFor("first page", () -> list.getAdapter().getItemCount() == 20);
        // Advances the main looper's clock by 100 ms, so delayed work posted by the sheet runs
        // before the scrolls.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        NestedScrollView scroll = sheet.getView().findViewById(R.id.nestedScrollView);
        for (int i = 0; i < 2; i++) { // the user reaches the end twice before the next page arrives
            // Scrolling to the top and then to the bottom makes each pass a new arrival at the end
            // of the list.
            scroll.scrollTo(0, 0);
            // The bottom offset is the content height minus the viewport height, the furthest the
            // view can scroll.
            scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
        }
        settle();
        // Exactly 25: a second request for the same page would add its 5 comments again and give
        // 30.
        assertEquals(25, list.getAdapter().getItemCount());
    }

    // ---- follow

    @Test
    public void userFollowsFromFeedAndUnfollowsOnProfile() throws Exception {
        creator();
        String me = signUp("9876543210", "Test Viewer", "viewer").get_id();
        openHome();
        // The follow button on the creator's feed item.
        TextView follow = item(0).findViewById(R.id.follow_button);
        follow.performClick();
        // The label changes at once, before the server answers.
        assertEquals("Following", follow.getText().toString());
        // The creator's follower count on the server confirms the request.
        waitFor("follow stored", () -> server.user(CREATOR).followers == 1);
        assertTrue(server.follows.contains(me + " " + CREATOR));

        // Tapping the name opens the creator's profile; started() returns the intent that was
        // fired.
        item(0).findViewById(R.id.user_name).performClick();
        Intent intent = started(ViewUserProfileActivity.class);
        // The profile is built from the exact intent the feed started, extras included.
        Activity profile = Robolectric.buildActivity(ViewUserProfileActivity.class, intent).setup().get();
        TextView button = profile.findViewById(R.id.follow_button);
        TextView followers = profile.findViewById(R.id.followers_view);
        assertEquals("Following", button.getText().toString());
        // The profile reads the follow state and follower count set by the feed action.
        assertEquals("1", followers.getText().toString());
        button.performClick();
        assertEquals("Follow", button.getText().toString());
        // Unfollowing updates the label and the count locally, before the server answers.
        assertEquals("0", followers.getText().toString());
        waitFor("unfollow stored", () -> server.user(CREATOR).followers == 0);
        assertTrue(server.follows.isEmpty());
    }

    @Test
    public void userFollowsFromSearchAndUnfollowsInFollowingList() throws Exception {
        creator();
        String me = signUp("9876543210", "Test Viewer", "viewer").get_id();
        openHome();
        ((BottomNavigationView) host.findViewById(R.id.bottom_navigation_view_main)).setSelectedItemId(R.id.searchFragment);
        settle();
        // The search fragment is whatever fragment currently fills the main frame.
        SearchFragment search = (SearchFragment) ((FragmentActivity) host).getSupportFragmentManager()
                .findFragmentById(R.id.frame_layout_main);
        // "one" matches the creator by the display name "Creator One".
        search.searchInput.setText("one");
        // The keyboard's search action runs the query, as pressing search on the keyboard would.
        search.searchInput.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        View row = waitForRow(search.recyclerView);
        assertEquals("Creator One", text(row, R.id.user_name));
        row.findViewById(R.id.follow_button).performClick();
        // The row's button changes at once to "Following".
        assertEquals("Following", text(row, R.id.follow_button));
        waitFor("follow stored", () -> server.follows.contains(me + " " + CREATOR));

        Activity following = Robolectric.buildActivity(FollowingActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); // the list loads after 500 ms
        // The Following list shows the creator followed from search.
        View user = waitForRow(following.findViewById(R.id.recycler_view));
        assertEquals("Creator One", text(user, R.id.user_name));
        user.findViewById(R.id.follow_button).performClick();
        assertEquals("Follow", text(user, R.id.follow_button));
        waitFor("unfollow stored", () -> server.follows.isEmpty());
        // Unfollowing from the list also lowers the creator's follower count on the server.
        assertEquals(0, server.user(CREATOR).followers);
    }

    // ---- block, report

    @Test
    public void userBlocksAndReportsInFeedAndUnblocksOnProfile() throws Exception {
        creator();
        String me = signUp("9876543210", "Test Viewer", "viewer").get_id();
        openHome();
        PopupMenu menu = openMenu(item(0));
        // The Unblock entry is absent for a user who is not blocked.
        assertNull(menu.getMenu().findItem(R.id.unblock));
        // Reporting opens a dialog; submitting it closes the dialog and shows a toast.
        menu.getMenu().performIdentifierAction(R.id.report, 0);
        Dialog report = ShadowDialog.getLatestDialog();
        assertTrue(report.isShowing());
        report.findViewById(R.id.submit_button).performClick();
        assertFalse(report.isShowing());
        assertEquals("Submit.", ShadowToast.getTextOfLatestToast());

        openMenu(item(0)).getMenu().performIdentifierAction(R.id.block, 0);
        // Blocks are stored as viewer id, a space, then blocked user id.
        waitFor("block stored", () -> server.blocks.contains(me + " " + CREATOR));
        refresh();
        // After a refresh the feed drops the blocked creator's only clip.
        assertEquals(server.videos.size() - 1, pager.getAdapter().getItemCount());
        // The top item is no longer the creator's clip.
        assertFalse("Creator clip".equals(text(item(0), R.id.title)));

        // The profile needs the user's full data as an extra; it is fetched synchronously through
        // the app's own Retrofit API.
        Intent intent = new Intent(context, ViewUserProfileActivity.class).putExtra(Extra.USER,
                com.bravevia.solution.http.RetrofitClient.getInstance(context).getRetrofitApi().getUserAllData(CREATOR).execute().body());
        Activity profile = Robolectric.buildActivity(ViewUserProfileActivity.class, intent).setup().get();
        // The profile screen has one more button, found from the window's root view.
        menu = openMenu(profile.getWindow().getDecorView());
        // For a blocked user the menu offers Unblock and hides Block.
        assertNull(menu.getMenu().findItem(R.id.block));
        menu.getMenu().performIdentifierAction(R.id.unblock, 0);
        waitFor("unblock stored", () -> server.blocks.isEmpty());
        refresh();
        // After unblocking and refreshing, the creator's clip is back at the top of the feed.
        assertEquals("Creator clip", text(item(0), R.id.title));
    }

    // ---- share

    @Test
    public void shareAsksPermissionThenDownloadsAndOpensChooser() throws Exception {
        BackendServer.Video clip = creator();
        // Keeps the viewer's referral code, which the share text must contain.
        String code = signUp("9876543210", "Test Viewer", "viewer").getReferralCode();
        openHome();
        DownloadManager downloads = context.getSystemService(DownloadManager.class);
        item(0).findViewById(R.id.share_button).performClick();
        // Without storage permission nothing is downloaded; the app asks for permission first.
        assertEquals(0, shadowOf(downloads).getRequestCount());
        assertNotNull(shadowOf(host).getLastRequestedPermission());

        // Grants the required permissions so the next tap gets past the check.
        shadowOf((Application) context).grantPermissions(Extra.REQUIRED_PERMISSIONS);
        File downloadDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        assertTrue(downloadDir.delete() && downloadDir.createNewFile()); // storage where no download can be set up
        item(0).findViewById(R.id.share_button).performClick();
        // The download failure shows a "try again." toast.
        assertEquals("try again.", ShadowToast.getTextOfLatestToast());
        // The latest dialog is not left showing after the failure.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Turns the download location back into a directory for the next attempt.
        assertTrue(downloadDir.delete());
        // as on a device: the public Download folder lies in the external storage the FileProvider serves
        ShadowEnvironment.setExternalStorageDirectory(
                Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        item(0).findViewById(R.id.share_button).performClick();
        // Queries every download request the app has made so far.
        Cursor enqueued = downloads.query(new DownloadManager.Query());
        // Exactly one download request was made.
        assertEquals(1, enqueued.getCount());
        enqueued.moveToFirst();
        long id = enqueued.getLong(enqueued.getColumnIndexOrThrow(DownloadManager.COLUMN_ID));
        String uri = enqueued.getString(enqueued.getColumnIndexOrThrow(DownloadManager.COLUMN_URI));
        // The download URI ends with the last path segment of the clip's video URL: a URL ending
        // "/a.mp4" must give a URI ending "/a.mp4".
        assertTrue(uri, uri.endsWith(clip.video.substring(clip.video.lastIndexOf('/'))));

        // Sends the system's download-complete broadcast for this id, the step that leads on to
        // the share chooser.
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        settle();
        // Passing null to started() looks for a chooser intent instead of a named activity.
        Intent chooser = started((Class<?>) null);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The video is shared through a content URI, not a file path.
        assertEquals("content", ((android.net.Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getScheme());
        // The share text carries the viewer's referral code.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(code));
    }

    // ---- delete

    @Test
    public void userDeletesOwnVideoAfterDecliningOnce() throws Exception {
        creator();
        String me = signUp("9876543210", "Test Viewer", "viewer").get_id();
        // The viewer's own clip, added last, is first in the feed.
        BackendServer.Video mine = video(me, "My clip");
        openHome();
        assertEquals("My clip", text(item(0), R.id.title));
        // On one's own clip the follow button is hidden and the delete button is shown.
        assertEquals(View.INVISIBLE, item(0).findViewById(R.id.follow_button).getVisibility());
        View delete = item(0).findViewById(R.id.delete_video_button);
        assertEquals(View.VISIBLE, delete.getVisibility());

        delete.performClick();
        // Declining the confirmation leaves the clip on the server.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        settle();
        assertTrue(server.videos.containsKey(mine._id));

        delete.performClick();
        // Confirming deletes the clip; the activity then finishes.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor("video deleted", () -> host.isFinishing());
        assertFalse(server.videos.containsKey(mine._id));
        // The server lowered the owner's video count back to zero.
        assertEquals(0, server.user(me).videos);
        assertEquals("delete.", ShadowToast.getTextOfLatestToast());
        // The app returns to a fresh HomeActivity after the delete.
        assertNotNull(started(HomeActivity.class));
    }

    // ---- helpers

    /** A user other than the house accounts, with one video, newest in the feed. */
    private BackendServer.Video creator() {
        // Fixed ids and profile fields, so tests can compare names and titles against known
        // values.
        BackendServer.User u = new BackendServer.User();
        u._id = CREATOR;
        u.userId = "9000000009";
        u.pubId = "creator1";
        u.name = "Creator One";
        u.gender = "male";
        u.birthday = "1990-01-01";
        u.referralCode = "CRE001";
        // Changes the server's maps under its lock, as video() does.
        synchronized (server) {
            server.users.put(u._id, u);
        }
        return video(CREATOR, "Creator clip");
    }

    /**
     * Adds a video for an owner, reusing the first existing video's banner and media URL so the
     * new clip has playable media on the server. Ids count on from the map's size: with 3 videos
     * the new id is "f00d1003". The owner's video count is raised to match.
     */
    private BackendServer.Video video(String owner, String title) {
        synchronized (server) {
            BackendServer.Video house = server.videos.values().iterator().next(), v = new BackendServer.Video();
            v._id = "f00d" + (1000 + server.videos.size());
            v.userId = owner;
            v.title = title;
            v.banner = house.banner;
            v.video = house.video;
            server.videos.put(v._id, v);
            server.user(owner).videos++;
            return v;
        }
    }

    /**
     * Opens a fresh HomeActivity and waits until the first feed item is bound.
     */
    private void openHome() {
        host = Robolectric.buildActivity(HomeActivity.class).setup().get();
        pager = host.findViewById(R.id.view_pager_2);
        waitForFeed(null);
    }

    /**
     * With old set to null any adapter counts. refresh() passes the adapter it replaced, so the
     * wait lasts until the reload installs a new one with a bound first item.
     */
    private void waitForFeed(RecyclerView.Adapter<?> old) {
        waitFor("feed", () -> pager.getAdapter() != null && pager.getAdapter() != old
                && pager.getAdapter().getItemCount() > 0 && item(0) != null);
    }

    /** Pull to refresh: runs the listener the swipe gesture runs. */
    private void refresh() throws Exception {
        // Keeps the current adapter so waitForFeed can tell when it has been replaced.
        RecyclerView.Adapter<?> old = pager.getAdapter();
        // The listener is only reachable through SwipeRefreshLayout's private mListener field;
        // calling onRefresh directly skips the gesture and the spinner.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(host.findViewById(R.id.refresh_layout))).onRefresh();
        waitForFeed(old);
    }

    /** The next activity the host started, skipping the permission requests; null: a chooser. */
    private Intent started(Class<?> screen) {
        Intent[] found = new Intent[1];
        waitFor("started " + screen, () -> {
            for (Intent i; (i = shadowOf(host).getNextStartedActivity()) != null; ) {
                found[0] = i;
                if (screen == null ? Intent.ACTION_CHOOSER.equals(i.getAction())
                        : i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) return true;
            }
            return false;
        });
        return found[0];
    }

    private View item(int position) {
        // ViewPager2's first child is its inner RecyclerView. The result is null while that
        // position is not bound, which is why waits poll item(...) != null.
        RecyclerView.ViewHolder h = ((RecyclerView) pager.getChildAt(0)).findViewHolderForAdapterPosition(position);
        return h == null ? null : h.itemView;
    }

    private View waitForRow(RecyclerView list) {
        // Rows are bound only after the list loads and lays out.
        waitFor("first row", () -> list.findViewHolderForAdapterPosition(0) != null);
        return list.findViewHolderForAdapterPosition(0).itemView;
    }

    private CommentFragment commentSheet() {
        // Only a CommentFragment that is currently added counts, so a closed or dismissed sheet
        // gives null.
        return (CommentFragment) ((FragmentActivity) host).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof CommentFragment && f.isAdded()).findFirst().orElse(null);
    }

    private CommentFragment openComments() {
        // The comment button on the first feed item opens the sheet; its view is created
        // asynchronously.
        item(0).findViewById(R.id.comment_button).performClick();
        waitFor("comment sheet", () -> commentSheet() != null && commentSheet().getView() != null);
        return commentSheet();
    }

    private PopupMenu openMenu(View root) {
        // root can be a feed item or a whole profile window. The popup that the button opened is
        // taken from Robolectric's record of the last popup shown.
        root.findViewById(R.id.more_button).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }
}
