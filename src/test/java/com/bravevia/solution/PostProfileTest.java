/*
 * Drives posting a video, editing the profile and nickname, the own-profile dashboard, the
 * follower lists and referrals under Robolectric against the local BackendServer from AppTest.
 * Most tests sign in with login(), grant the required permissions, open a HomeActivity tab and
 * click through views. They then check toasts, started activities, the server's stored records and
 * the local UserData copy. Other users and follows are written straight into the server's maps
 * while synchronized on the server object, and user and follows keep the referral, follower and
 * following counters in step with those entries. App timers are driven by idling the main looper
 * for set durations, and network answers by settle and waitFor.
 */
package com.bravevia.solution;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.activity.EditProfileActivity;
import com.bravevia.solution.activity.FollowersActivity;
import com.bravevia.solution.activity.FollowingActivity;
import com.bravevia.solution.activity.HomeActivity;
import com.bravevia.solution.activity.MainActivity;
import com.bravevia.solution.activity.NickNameActivity;
import com.bravevia.solution.activity.ProfileActivity;
import com.bravevia.solution.activity.ReferralsActivity;
import com.bravevia.solution.activity.SettingActivity;
import com.bravevia.solution.activity.VideoActivity;
import com.bravevia.solution.activity.VideoPreviewActivity;
import com.bravevia.solution.activity.VideoTitleSetActivity;
import com.bravevia.solution.fragments.HomeFragment;
import com.bravevia.solution.fragments.PostVideoFragment;
import com.bravevia.solution.fragments.ProfileFragment;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.UserResponse;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import backend.BackendServer;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import retrofit2.Retrofit;

/** Posting a video, edit profile and nickname, own profile, follower lists, referrals. */
public class PostProfileTest extends AppTest {

    /**
     * The signed-in user from login(); tests use its id to find the same user's record on the
     * server.
     */
    private UserResponse me;

    private void login() throws Exception {
        me = signUp("9876543210", "Test User", "tester");
    }

    private void grantAll() {
        // Grants every permission in Extra.REQUIRED_PERMISSIONS to the application in one call, so
        // permission checks in the screens find them held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Extra.REQUIRED_PERMISSIONS);
    }

    private static Fragment shown(HomeActivity home) {
        // The fragment in the home screen's main frame, which is the content of the selected tab.
        return home.getSupportFragmentManager().findFragmentById(R.id.frame_layout_main);
    }

    /** Runs the clock past the adapters' 500 ms first-page timer and lets the page arrive. */
    private void firstPage() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        settle();
    }

    /**
     * Starts recording, runs the clock the given number of seconds and checks that the countdown
     * reads "00:0" plus that number, then taps again to stop. The expected text only fits 0-9
     * seconds, so callers pass a single digit.
     */
    private void record(PostVideoFragment fragment, int seconds) {
        fragment.getView().findViewById(R.id.recorder_r).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
        assertEquals("00:0" + seconds, ((TextView) fragment.getView().findViewById(R.id.camera_count_down)).getText().toString());
        fragment.getView().findViewById(R.id.recorder_r).performClick();
        settle();
    }

    /** A user made in the server's state; `parent` makes it a referral of that user. */
    private BackendServer.User user(String id, String name, String parent) {
        // Fills every field the screens read. The referral code is the id's first six characters
        // upper-cased, so "ref000000001" gives "REF000"; an id shorter than six characters makes
        // substring throw.
        BackendServer.User u = new BackendServer.User();
        u._id = id;
        u.userId = id + "@mail.test";
        u.pubId = id;
        u.name = name;
        u.gender = "male";
        u.birthday = "1990-01-01";
        u.referralCode = id.substring(0, 6).toUpperCase();
        u.parentUserId = parent;
        u.hasParent = parent != null;
        // Adding the user and raising the parent's referral count happen in one synchronized
        // block, so other code synchronized on the server sees both changes or neither.
        synchronized (server) {
            server.users.put(id, u);
            if (parent != null) server.user(parent).referrals++;
        }
        return u;
    }

    private void follows(String follower, String target) {
        synchronized (server) {
            // A follow is stored as the two ids joined by one space, and both users' counters move
            // with it.
            server.follows.add(follower + " " + target);
            server.user(follower).following++;
            server.user(target).followers++;
        }
    }

    private byte[] served(String url) {
        // Maps a served URL back to its stored bytes by skipping past "/files/", whose 7
        // characters are dropped, so ".../files/abc.mp4" looks up "abc.mp4".
        return server.files.get(url.substring(url.indexOf("/files/") + 7));
    }

    // ---- record or pick a video, choose music, preview, title and post

    @Test
    public void recordWithMusicPreviewTitleAndPost() throws Exception {
        // Records a 2-second clip with the second track. The preview waits for that track's
        // download, then the title is set and the clip posted; the server must then hold the very
        // same bytes.
        login();
        grantAll();
        // the device prepares any music Uri, as a phone online does
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        HomeActivity home = home(R.id.videoFragment);
        PostVideoFragment post = (PostVideoFragment) shown(home);

        // Picks position 1, so the title and source come from server.music.get(1).
        chooseMusic(post);
        assertEquals("Night Drive", ((TextView) post.getView().findViewById(R.id.music_text)).getText().toString());

        record(post, 2);
        // with music the clip waits for the audio download
        assertNull(shadowOf(home).peekNextStartedActivity());
        // Exactly one download is queued, for the track's source with the placeholder host
        // replaced by the real server URL.
        DownloadManager downloads = (DownloadManager) home.getSystemService(DownloadManager.class);
        assertEquals(1, shadowOf(downloads).getRequestCount());
        assertEquals(server.music.get(1).src.replace("http://backend.self/", server.url()),
                shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
        // Delivers the system's completion broadcast for download id 0 to this package. Afterwards
        // no receiver for that action may be left registered.
        home.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .setPackage(home.getPackageName()).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0L));
        settle();
        assertTrue(shadowOf(home.getApplication()).getReceiversForIntent(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)).isEmpty());

        // Only now does the preview open, carrying the recorded .mp4 path in Extra.FILE_PATH.
        VideoPreviewActivity preview = next(home, VideoPreviewActivity.class);
        String path = preview.getIntent().getStringExtra(Extra.FILE_PATH);
        assertTrue(path.endsWith(".mp4") && new File(path).length() > 0);
        preview.findViewById(R.id.next_button).performClick();
        VideoTitleSetActivity titleSet = next(preview, VideoTitleSetActivity.class);
        ((EditText) titleSet.findViewById(R.id.title)).setText("My first clip");
        titleSet.findViewById(R.id.post_button).performClick();
        UserData userData = new UserData(context);
        // A stored video count of 1 in UserData marks that the upload and the user refresh that
        // follows it have both finished.
        waitFor("the user refreshed after the post", () -> userData.getVideosSize() == 1);

        assertEquals("Post", ShadowToast.getTextOfLatestToast());
        assertEquals(HomeActivity.class.getName(), started(titleSet).getComponent().getClassName());
        BackendServer.Video video = server.videos.values().stream()
                .filter(v -> v.userId.equals(me.get_id())).findFirst().get();
        assertEquals("My first clip", video.title);
        // The file the server stores under the video URL must equal the recorded file byte for
        // byte.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(path).toPath()), served(video.video)));
        assertEquals(1, server.user(me.get_id()).videos);
    }

    /** Picks the second track of the music sheet. */
    private void chooseMusic(PostVideoFragment post) {
        // After the tap, the music sheet is the only child fragment, and firstPage lets its list
        // load. The list must hold every server track, since there are fewer than a full page.
        post.getView().findViewById(R.id.add_music).performClick();
        settle();
        DialogFragment sheet = (DialogFragment) post.getChildFragmentManager().getFragments().get(0);
        firstPage();
        RecyclerView musicList = sheet.getDialog().findViewById(R.id.recycler_view);
        assertEquals(server.music.size(), musicList.getAdapter().getItemCount());
        // Position 1 is the second track, the title that recordWithMusicPreviewTitleAndPost
        // checks.
        musicList.findViewHolderForAdapterPosition(1).itemView.performClick();
        settle();
    }

    /**
     * Closing the chosen music before recording must leave the one player created for that track
     * unstarted.
     */
    @Test
    public void closedMusicDoesNotPlayWhileRecording() throws Exception {
        login();
        grantAll();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        List<MediaPlayer> players = new ArrayList<>();
        // Keeps every MediaPlayer created, so the test can inspect the one made for the track.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        PostVideoFragment post = (PostVideoFragment) shown(home(R.id.videoFragment));
        chooseMusic(post);
        post.getView().findViewById(R.id.music_close).performClick();
        post.getView().findViewById(R.id.recorder_r).performClick();
        assertEquals(1, players.size());
        assertNotEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(0)).getState());
    }

    private static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Judges a row by the resource its button drawable was created from; the pause icon means that
     * row is playing.
     */
    private static boolean showsPause(View row) {
        ImageView button = row.findViewById(R.id.play_pause_button);
        return shadowOf(button.getDrawable()).getCreatedFromResId() == R.drawable.ic_round_pause;
    }

    /** A finger drags the list by dy pixels towards its end. */
    private static void drag(RecyclerView list, int dy) {
        // Sends down at y 300, a first move of 50 px in the drag direction, a move to 300 - dy and
        // up, over one second. For dy 2000 the finger ends at y -1700.
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, dy > 0 ? 250 : 350, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_MOVE, 100, 300 - dy, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 1000, MotionEvent.ACTION_UP, 100, 300 - dy, 0));
    }

    @Test
    public void musicPreviewsPlayOneSongAtATimeAndTheListPagesOnce() throws Exception {
        login();
        grantAll();
        // The loop adds tracks 4 to 25 to the three already there, making 25 in all.
        for (int i = 4; i <= 25; i++) { // 25 songs; the fourth cannot be reached
            BackendServer.Music m = new BackendServer.Music();
            m.title = "Track " + i;
            // Track 4 points at a file the media layer is told to fail on, and every other added
            // track reuses the first track's source.
            m.src = i == 4 ? "http://backend.self/files/missing.mp3" : server.music.get(0).src;
            m.duration = 15;
            server.music.add(m);
        }
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(15000, 0));
        // Setting this URL as a data source throws IOException, as an unreachable file would.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.parse(server.url() + "files/missing.mp3")),
                new java.io.IOException("unreachable"));
        List<MediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        HomeActivity home = home(R.id.videoFragment);
        PostVideoFragment post = (PostVideoFragment) shown(home);
        post.getView().findViewById(R.id.add_music).performClick();
        settle();
        DialogFragment sheet = (DialogFragment) post.getChildFragmentManager().getFragments().get(0);
        firstPage();
        RecyclerView list = sheet.getDialog().findViewById(R.id.recycler_view);

        row(list, 3).findViewById(R.id.play_pause_button).performClick(); // no player for it
        assertFalse(showsPause(row(list, 3)));
        row(list, 0).findViewById(R.id.play_pause_button).performClick();
        // The player created last belongs to the row just tapped.
        MediaPlayer first = players.get(players.size() - 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(16)); // it plays to its end
        // Starting row 1 after row 0 ran to its end must reset row 0's icon and leave the finished
        // player released, in END state.
        row(list, 1).findViewById(R.id.play_pause_button).performClick();
        assertFalse(showsPause(row(list, 0)));
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
        // Replaying row 0 makes a new player that plays, and only row 0 shows pause.
        row(list, 0).findViewById(R.id.play_pause_button).performClick();
        assertTrue(showsPause(row(list, 0)));
        assertFalse(showsPause(row(list, 1)));
        assertTrue(players.get(players.size() - 1).isPlaying());

        // the playing row scrolls away and its holder shows another song
        RecyclerView.ViewHolder playing = list.findViewHolderForAdapterPosition(0);
        // Scrolls 30 px at a time, at most 40 times, while the holder that played row 0 still
        // shows position 0 or no position, and stops once it is rebound to a later row.
        for (int i = 0; i < 40 && playing.getBindingAdapterPosition() <= 0; i++) list.scrollBy(0, 30);
        // A rebound holder must not keep the pause icon of the song it left, yet its button must
        // then play its new song.
        assertFalse(showsPause(playing.itemView));
        playing.itemView.findViewById(R.id.play_pause_button).performClick();
        assertTrue(showsPause(playing.itemView));
        assertTrue(players.get(players.size() - 1).isPlaying());

        // The first page holds 20 of the 25 songs.
        assertEquals(20, list.getAdapter().getItemCount());
        drag(list, 2000);
        drag(list, -200); // and back to the end before the next page arrives
        // Two reaches of the end while a page is loading must fetch it once, giving 20 + 5 = 25
        // rather than a repeated page.
        drag(list, 2000);
        settle();
        assertEquals(25, list.getAdapter().getItemCount());

        // Dismissing the sheet must release the player still playing.
        sheet.dismiss();
        settle();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
    }

    @Test
    public void pickFromGalleryOpensPreview() throws Exception {
        login();
        grantAll();
        HomeActivity home = home(R.id.videoFragment);
        View gallery = shown(home).getView().findViewById(R.id.camera_pick_gallery);
        gallery.performClick();
        // The gallery tap asks for a result with a GET_CONTENT intent for any video type.
        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("video/*", pick.intent.getType());
        // A tiny file whose header carries the MP4 "ftyp" marker.
        File clip = file("holiday.mp4", new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        // Returning the file's Uri as the result opens the preview with the file's own path.
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(clip)));
        settle();
        VideoPreviewActivity preview = next(home, VideoPreviewActivity.class);
        assertEquals(clip.getPath(), preview.getIntent().getStringExtra(Extra.FILE_PATH));
    }

    /** Answers the permission dialog the home screen shows, as the system does. */
    private void answerPermissions(HomeActivity home, boolean grant) {
        // Expects the next activity-for-result to be the system permission request, and answers it
        // with every permission granted or every one denied, in the extras the platform's
        // permission result uses.
        ShadowActivity.IntentForResult request = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.intent.getAction());
        // Granted before the result is delivered, so a check made while handling the result finds
        // them held.
        if (grant) grantAll();
        int[] results = new int[Extra.REQUIRED_PERMISSIONS.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        shadowOf(home).receiveResult(request.intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", Extra.REQUIRED_PERMISSIONS)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results));
        settle();
    }

    @Test
    public void cameraWaitsForPermissionsForwardedByHome() throws Exception {
        login();
        // HomeActivity asks for permissions on start, and the first answer denies them.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        settle();
        answerPermissions(home, false);
        home.findViewById(R.id.videoFragment).performClick();
        settle();
        // Opening the video tab asks again; denied a second time, the screen keeps the home tab.
        answerPermissions(home, false);
        assertTrue(shown(home) instanceof HomeFragment);

        // Going home and back to the video tab asks a third time. Granted now, a 1-second
        // recording opens the preview.
        home.findViewById(R.id.homeFragment).performClick();
        home.findViewById(R.id.videoFragment).performClick();
        settle();
        PostVideoFragment post = (PostVideoFragment) shown(home);
        answerPermissions(home, true);
        record(post, 1);
        assertEquals(VideoPreviewActivity.class.getName(), started(home).getComponent().getClassName());
    }

    @Test
    public void videoTabSurvivesRecreation() throws Exception {
        login();
        grantAll();
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        screen.get().findViewById(R.id.videoFragment).performClick();
        settle();
        screen.recreate(); // e.g. the phone turns: the fragment comes back without its host set
        settle();
        // Passes if the restored fragments still include the video tab.
        assertTrue(screen.get().getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof PostVideoFragment));
    }

    /**
     * Opens the title screen for the given clip, types the title, taps post and settles; the
     * caller checks the outcome.
     */
    private VideoTitleSetActivity titleScreen(File clip, String title) {
        VideoTitleSetActivity titleSet = Robolectric.buildActivity(VideoTitleSetActivity.class,
                new Intent(context, VideoTitleSetActivity.class).putExtra(Extra.FILE_PATH, clip.getPath())).setup().get();
        ((EditText) titleSet.findViewById(R.id.title)).setText(title);
        titleSet.findViewById(R.id.post_button).performClick();
        settle();
        return titleSet;
    }

    @Test
    public void guestMeetsLoginPanelAndEmptyTitleIsNotPosted() throws Exception {
        // With nobody signed in, the video tab falls back to HomeFragment and shows its bottom
        // login panel, read through the static HomeFragment.llBottom.
        HomeActivity guest = home(R.id.videoFragment);
        assertTrue(shown(guest) instanceof HomeFragment);
        assertEquals(View.VISIBLE, HomeFragment.llBottom.getVisibility());

        login();
        // A title of spaces only counts as empty, so the toast says "empty!" and no video is
        // stored or counted.
        titleScreen(file("clip.mp4", new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'}), "   ");
        assertEquals("empty!", ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.user(me.get_id()).videos);
        assertTrue(server.videos.values().stream().noneMatch(v -> v.userId.equals(me.get_id())));
    }

    @Test
    public void aPostThatTimesOutStaysForARetry() throws Exception {
        login();
        File clip = file("clip.mp4", new byte[]{0, 0, 0, 8, 'f', 't', 'y', 'p'});
        // Port 0 picks a free loopback port. Nothing ever calls accept, so a connection can open
        // but no reply ever comes.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // a server that never answers, and a client that waits one second for it
            Field f = RetrofitClient.class.getDeclaredField("retrofit");
            f.setAccessible(true);
            f.set(null, ((Retrofit) f.get(null)).newBuilder().baseUrl("http://127.0.0.1:" + silent.getLocalPort() + "/")
                    .client(new OkHttpClient.Builder().readTimeout(1, TimeUnit.SECONDS).build()).build());
            VideoTitleSetActivity titleSet = titleScreen(clip, "Lost on the way");
            // Once the failed call closes the loading dialog, the screen must stay open with an
            // "Error :" toast and start nothing, so the post can be retried.
            waitFor("the timeout", () -> !titleSet.isLoadingDialogShowing());
            assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Error :"));
            assertFalse(titleSet.isFinishing());
            assertNull(started(titleSet));
        }
    }

    // ---- edit profile

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void editProfileFromSettingsWithPickedPhoto() throws Exception {
        // Native graphics mode lets Bitmap.compress produce real PNG bytes. The server must store
        // those bytes unchanged and record the new name and gender, and UserData must hold the
        // photo URL with the real server host.
        login();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.rl_profile_photo).performClick();
        EditProfileActivity edit = next(settings, EditProfileActivity.class);
        EditText name = edit.findViewById(R.id.name_input);
        assertEquals("Test User", name.getText().toString());

        // Tapping the photo starts an image pick, which AppTest's pickImage answers with the PNG
        // file's Uri.
        edit.findViewById(R.id.user_image).performClick();
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        android.graphics.Bitmap.createBitmap(4, 4, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.PNG, 100, png);
        byte[] photo = png.toByteArray();
        pickImage(edit, Uri.fromFile(file("me.png", photo)));
        edit.findViewById(R.id.r_gender).performClick();
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // Item 1 of the gender dialog is Female. The label shows "Female" while the server stores
        // "female".
        dialog.clickOnItem(1);
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        assertEquals("Female", ((TextView) edit.findViewById(R.id.gender)).getText().toString());
        name.setText("Ann Lee");
        edit.findViewById(R.id.rl_continue).performClick();
        waitFor("the profile update", edit::isFinishing);

        assertEquals("Update.", ShadowToast.getTextOfLatestToast());
        BackendServer.User u = server.user(me.get_id());
        assertEquals("Ann Lee", u.name);
        assertEquals("female", u.gender);
        assertTrue(Arrays.equals(photo, served(u.profilePhoto)));
        UserData userData = new UserData(context);
        assertEquals("Ann Lee", userData.getName());
        assertEquals(u.profilePhoto.replace("http://backend.self/", server.url()), userData.getProfilePhoto());
    }

    @Test
    public void editProfileRefusesOneWordName() throws Exception {
        login();
        // A name without a space is refused on the screen: a toast appears, the screen stays open
        // and the server name is unchanged.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class).setup().get();
        ((EditText) edit.findViewById(R.id.name_input)).setText("Annabel");
        edit.findViewById(R.id.rl_continue).performClick();
        settle();
        assertEquals("Please enter your full name", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("Test User", server.user(me.get_id()).name);
    }

    // ---- nickname

    @Test
    public void changeNickname() throws Exception {
        login();
        // The nickname screen opens prefilled with the signed-in name, and saving updates both the
        // server record and UserData.
        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class).setup().get();
        EditText name = nick.findViewById(R.id.name_input);
        assertEquals("Test User", name.getText().toString());
        name.setText("Neo");
        nick.findViewById(R.id.save_button).performClick();
        waitFor("the name update", nick::isFinishing);
        assertEquals("Update.", ShadowToast.getTextOfLatestToast());
        assertEquals("Neo", server.user(me.get_id()).name);
        assertEquals("Neo", new UserData(context).getName());
    }

    @Test
    public void nicknameMayNotBeEmpty() throws Exception {
        login();
        // An empty name is refused locally, and the server keeps the old name.
        NickNameActivity nick = Robolectric.buildActivity(NickNameActivity.class).setup().get();
        ((EditText) nick.findViewById(R.id.name_input)).setText("");
        nick.findViewById(R.id.save_button).performClick();
        settle();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        assertFalse(nick.isFinishing());
        assertEquals("Test User", server.user(me.get_id()).name);
    }

    // ---- own profile dashboard

    @Test
    public void ownProfileDashboard() throws Exception {
        login();
        File clip = file("a.mp4", new byte[]{1, 2, 3}), banner = file("a.jpeg", new byte[]{4, 5, 6});
        // Uploads a video directly through the API as multipart parts "video" and "image" with the
        // title "Mine", so the profile has content without the recording flow.
        RetrofitClient.getInstance(context).getRetrofitApi().uploadVideo(
                MultipartBody.Part.createFormData("video", clip.getName(), RequestBody.create(clip, MediaType.parse("video/*"))),
                MultipartBody.Part.createFormData("image", banner.getName(), RequestBody.create(banner, MediaType.parse("image/*"))),
                "Mine").execute();
        // One new user follows the signed-in user, so the followers count reads "1".
        follows(user("fan000000001", "Fan One", null)._id, me.get_id());

        HomeActivity home = home(R.id.profileFragment);
        ProfileFragment profile = (ProfileFragment) shown(home);
        View root = profile.getView();
        assertEquals("Test User", ((TextView) root.findViewById(R.id.user_name_view)).getText().toString());
        assertEquals("User id : tester", ((TextView) root.findViewById(R.id.pub_id)).getText().toString());
        assertEquals("1", ((TextView) root.findViewById(R.id.followers_view)).getText().toString());

        // MainActivity's user icon opens ProfileActivity, whose followers row starts
        // FollowersActivity.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.iv_user).performClick();
        ProfileActivity hub = next(main, ProfileActivity.class);
        hub.findViewById(R.id.ll_followers).performClick();
        assertEquals(FollowersActivity.class.getName(), started(hub).getComponent().getClassName());
    }

    @Test
    public void profileRefreshAnsweredAfterTheScreenIsGone() throws Exception {
        login();
        ActivityController<HomeActivity> screen = Robolectric.buildActivity(HomeActivity.class).setup();
        screen.get().findViewById(R.id.profileFragment).performClick();
        settle();
        // Changes the name and photo on the server, starts a reload and destroys the screen before
        // the answer arrives. The new name must still reach UserData.
        synchronized (server) {
            server.user(me.get_id()).name = "Renamed User";
            server.user(me.get_id()).profilePhoto = "http://backend.self/files/me.png";
        }
        ((ProfileFragment) shown(screen.get())).loadUserData(RetrofitClient.getInstance(context).getRetrofitApi());
        screen.pause().stop().destroy(); // before the server answers
        waitFor("the refreshed user kept", () -> "Renamed User".equals(new UserData(context).getName()));
    }

    // ---- followers / following

    @Test
    public void followerListPagesUntilNoResultAndEmptyFollowing() throws Exception {
        login();
        // Adds 25 followers, fan000000010 to fan000000034, named Fan 10 to Fan 34.
        for (int i = 10; i < 35; i++) follows(user("fan0000000" + i, "Fan " + i, null)._id, me.get_id());
        ProfileFragment profile = (ProfileFragment) shown(home(R.id.profileFragment));
        assertEquals("25", ((TextView) profile.getView().findViewById(R.id.followers_view)).getText().toString());

        profile.getView().findViewById(R.id.ll_followers).performClick();
        FollowersActivity followers = next(profile.getActivity(), FollowersActivity.class);
        firstPage();
        RecyclerView list = followers.findViewById(R.id.recycler_view);
        NestedScrollView scroll = followers.findViewById(R.id.nestedScrollView);
        // The first page holds 20 of the 25 followers.
        assertEquals(20, list.getAdapter().getItemCount());
        Runnable toBottom = () -> { // the screen lays out, then the user scrolls to the end twice
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < 2; i++) { // the second time before the page arrives
                // Scrolling to the top first makes each pass reach the end anew.
                scroll.scrollTo(0, 0);
                scroll.scrollTo(0, scroll.getChildAt(0).getHeight() - scroll.getHeight());
            }
            settle();
        };
        toBottom.run();
        // Two reaches of the end loaded one page: 20 + 5 = 25.
        assertEquals(25, list.getAdapter().getItemCount());
        toBottom.run(); // answered "No result": paging ends
        // A follower added after paging ended is not fetched, so the count stays at 25.
        follows(user("fan000000099", "Late Fan", null)._id, me.get_id());
        toBottom.run();
        assertEquals(25, list.getAdapter().getItemCount());
        // The "no result" answer that ends paging must not show the empty message over a filled
        // list.
        assertEquals(View.GONE, followers.findViewById(R.id.result_message_view).getVisibility());
        // Rows keep server order, so the first row is Fan 10.
        assertEquals("Fan 10", ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.user_name)).getText().toString());

        profile.getView().findViewById(R.id.ll_following).performClick();
        FollowingActivity following = next(profile.getActivity(), FollowingActivity.class);
        firstPage();
        // With no one followed, the following screen shows its empty message.
        assertEquals("You aren't following anyone yet", ((TextView) following.findViewById(R.id.result_message_view)).getText().toString());
    }

    // ---- referrals and invite

    @Test
    public void referralsListAndInvite() throws Exception {
        login();
        // Two users made with the signed-in user as parent raise its referral count to 2.
        user("ref000000001", "Ref One", me.get_id());
        user("ref000000002", "Ref Two", me.get_id());
        ProfileFragment profile = (ProfileFragment) shown(home(R.id.profileFragment));
        assertEquals("2", ((TextView) profile.getView().findViewById(R.id.referral_view)).getText().toString());
        profile.getView().findViewById(R.id.ll_referrals).performClick();
        ReferralsActivity referrals = next(profile.getActivity(), ReferralsActivity.class);
        firstPage();
        // user_count shows the referral count with two decimals.
        assertEquals("2.00", ((TextView) referrals.findViewById(R.id.user_count)).getText().toString());
        RecyclerView list = referrals.findViewById(R.id.recycler_view);
        // The rows list the referrals in the order they were made.
        assertEquals("Ref One,Ref Two", java.util.stream.IntStream.range(0, list.getAdapter().getItemCount())
                .mapToObj(i -> ((TextView) list.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.user_name)).getText().toString())
                .collect(Collectors.joining(",")));

        // Invite starts a chooser wrapping a share intent whose text carries the user's referral
        // code after "Referral code:".
        referrals.findViewById(R.id.invite_btn).performClick();
        Intent chooser = shadowOf(referrals).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("Referral code:" + server.user(me.get_id()).referralCode));
    }
}
