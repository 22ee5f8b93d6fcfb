/*
 * Feeds a ViewPager2 of full-screen video pages from a paged server query, inserts video ads every
 * ten items, and wires like, follow, comment, share, block, report and delete actions to each
 * page. The constructor loads the first page of 20, and a page-change callback loads more near the
 * end; each video page is followed by a request for one feed ad. Each bound holder builds its own
 * ExoPlayer through setVideoView, attaching a holder makes its player the adapter's current one
 * and plays it, and detaching releases it so the next attach rebuilds it. Like, follow and block
 * states live as booleans in SessionManager keyed by ids. Sharing downloads the video through
 * DownloadManager before handing the file to a send chooser.
 */
package com.bravevia.solution.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultAllocator;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.bravevia.solution.R;
import com.bravevia.solution.activity.HomeActivity;
import com.bravevia.solution.activity.MyRewardActivity;
import com.bravevia.solution.activity.ViewUserProfileActivity;
import com.bravevia.solution.ads.RandomAds;
import com.bravevia.solution.dialog.ReportDialog;
import com.bravevia.solution.fragments.CommentFragment;
import com.bravevia.solution.fragments.HomeFragment;
import com.bravevia.solution.http.ApiManager;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.listeners.OnDownloadStartListener;
import com.bravevia.solution.model.Ad;
import com.bravevia.solution.model.User;
import com.bravevia.solution.model.Video;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.LoadingDialog;
import com.bravevia.solution.utils.SessionManager;
import com.bravevia.solution.utils.UserData;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

/**
 * Holds a mixed list of Video and Ad items; the offsets from, adsFrom and inStreamFrom track how
 * far each server list has been paged.
 */
public class VideoViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type for anything in itemList that is not exactly a Video, which here means each
     * inserted Ad.
     */
    final int AD_VIEW = 0;
    /**
     * Spacing between inserted feed ads: after an ad goes in at adAddPosition, the next one is
     * placed ten indices later, counted in the list that already holds the earlier ads.
     */
    final int VIDEO_PAR_AD = 10;
    final int VIDEO_VIEW = 1;
    /**
     * Passed unchanged to every getHomeVideos call to choose which list the server returns.
     */
    final String requestType;
    /**
     * Static, so every adapter instance shares it: on attach it receives the player that was
     * current before, and the page-change callback releases it on each scroll event.
     */
    public static ExoPlayer prvExoPlayer;
    RelativeLayout defaultVideoTemplate;
    ViewPager2 viewPager;
    ProgressBar progressBar;
    Context context;
    FragmentActivity fragmentActivity;
    TextView resultMessageView;
    SessionManager sessionManager;
    ApiManager apiManager;
    UserData userData;
    RetrofitApi api;
    /**
     * Offset of the next video page; starts at the constructor's value and grows by the number of
     * videos each successful page returns.
     */
    long from;
    /**
     * Set while a video page request is in flight so repeated scroll callbacks don't queue
     * duplicate pages; cleared on both success and failure.
     */
    boolean isLoading;
    /**
     * Index in itemList where the next feed ad will be inserted; starts at 10 and only moves
     * forward when an ad is actually placed.
     */
    int adAddPosition = 10;
    List<Object> itemList;
    /**
     * Page last reported by the scroll callback; onAdShow compares against it after three seconds
     * to decide whether an ad was still on screen.
     */
    int currentPosition;
    /**
     * True when the feed is one user's videos: the request then carries userId instead of the
     * guest id, and tapping a name or photo does not open a profile.
     */
    boolean isUser;
    //our ads variable
    RandomAds ads;
    String userId;
    /**
     * Offset into the feed ad list, advanced by each returned batch and reset to 0 when the server
     * returns none, so the ads cycle from the start.
     */
    long adsFrom = 0;
    String currentAdId = "";
    private static String currentVideoUrl;
    /**
     * Player of the page most recently attached; the pause, resume and release methods act only on
     * this one.
     */
    ExoPlayer exoPlayer;
    /**
     * Scratch values shared by all bindings; each bind and each tap reloads them from
     * SessionManager before use.
     */
    private boolean isFollowing;
    private boolean isLiked;
    boolean isVideoLoaded;
    boolean isVideoPlaying;
    Activity activity;
    LoadingDialog loadingDialog;

    private static boolean isActivityRunning = true;

    /**
     * Starts the first page request right away, so the adapter fills itself without a separate
     * load call; the views passed in are the ones toggled when results arrive.
     */
    public VideoViewAdapter(Context context, FragmentActivity fragmentActivity, TextView resultMessageView, RelativeLayout defaultVideoTemplate, ProgressBar progressBar, ViewPager2 viewPager2, String requestType, boolean isUser, int from, String userId) {

        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }

        itemList = new ArrayList<>();

        this.context = context;
        this.fragmentActivity = fragmentActivity;
        this.userId = userId;
        this.resultMessageView = resultMessageView;

        sessionManager = new SessionManager(context);
        apiManager = new ApiManager(context);
        userData = new UserData(context);

        // One Retrofit API instance serves every video, ad, user and delete request this adapter
        // makes.
        api = RetrofitClient.getInstance(context).getRetrofitApi();

        this.defaultVideoTemplate = defaultVideoTemplate;
        this.viewPager = viewPager2;
        this.progressBar = progressBar;
        this.from = from;
        this.isUser = isUser;
        this.requestType = requestType;
        currentPosition = 0;

        getVideos();

        // Drives paging from scrolling: with 20 items in the list, reaching position 15 or 19
        // calls getVideos, and the isLoading flag turns repeat calls during a running request into
        // no-ops. Ads count toward the size, so the trigger points shift as ads are inserted.
        viewPager2.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels);

                if (itemList.size() != 0) {
                    if (itemList.size() - 5 == position || itemList.size() - 1 == position) {
                        getVideos();
                    }
                }

                currentPosition = position;

                // Frees the player that onViewAttachedToWindow moved into prvExoPlayer; this runs
                // on every scroll callback, not just once per page change.
                if (prvExoPlayer != null) {
                    prvExoPlayer.release();
                }

            }
        });

    }

    @Override
    public int getItemViewType(int position) {
        // Compares exact classes, so only a plain Video gets the video layout.
        if (itemList.get(position).getClass() == Video.class) {
            return VIDEO_VIEW;
        }

        return AD_VIEW;
    }


    /**
     * When set, RandomAds is asked to show an ad from onBindViewHolder every 12th position.
     */
    public void setAds(RandomAds ads) {
        this.ads = ads;
    }

    /**
     * Must be called before sharing, opening profiles, reporting or deleting, since those use
     * activity and loadingDialog, which stay null until this runs.
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
        loadingDialog = new LoadingDialog(context, activity);
    }


    /**
     * Releases only the currently adopted player; holders keep their own references and release
     * them on detach.
     */
    public void destroyPlayer() {
        if (exoPlayer != null) {
            exoPlayer.release();
        }
    }

    /**
     * Pauses without releasing, so startPlayer can resume the same player where it stopped.
     */
    public void stopPlayer() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(false);
        }
        isActivityRunning = false;
    }

    public void startPlayer() {
        if (exoPlayer != null) {
            exoPlayer.setPlayWhenReady(true);
        }
        isActivityRunning = true;
    }


    //permission check function
    private boolean allPermissionsGranted() {
        // Returns false at the first permission not yet granted; an empty REQUIRED_PERMISSIONS
        // list counts as all granted.
        for (String permission : Extra.REQUIRED_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }


    /**
     * Same release as destroyPlayer, and also clears the static running flag.
     */
    public void onDestroyActivity() {
        if (exoPlayer != null) {
            exoPlayer.release();
        }
        isActivityRunning = false;
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // Any other view type inflates the ad layout.
        if (viewType == VIDEO_VIEW) {
            return new VideoViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false), context);
        }

        return new AdViewHolder(LayoutInflater.from(context).inflate(R.layout.item_video_ad, parent, false), context);

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        if (getItemViewType(position) == VIDEO_VIEW) {
            Video video = (Video) itemList.get(position);

            VideoViewHolder videoViewHolder = ((VideoViewHolder) holder);
            // Resets the shared loading flags for each bound video page.
            isVideoLoaded = false;
            isVideoPlaying = false;

            videoViewHolder.moreBtn.setOnClickListener(view -> {
                PopupMenu popupMenu = new PopupMenu(context, view);

                // Chooses the unblock menu when the uploader's block_ key is set in
                // SessionManager, and the block menu otherwise; both offer report.
                popupMenu.getMenuInflater().inflate(sessionManager.getBooleanValue("block_" + video.getUserId()) ? R.menu.unblock_report_option_menu : R.menu.block_report_option_menu, popupMenu.getMenu());

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.block) {
                            blockUser(video.getUserId());
                        } else if (menuItem.getItemId() == R.id.unblock) {
                            unblockUser(video.getUserId());
                        } else if (menuItem.getItemId() == R.id.report) {
                            report(video.getUserId(), video.get_id());
                        }
                        return true;
                    }
                });

                popupMenu.show();

            });


            if (video.isVerified()) {
                videoViewHolder.verifiedBadge.setVisibility(View.VISIBLE);
            } else {
                videoViewHolder.verifiedBadge.setVisibility(View.GONE);
            }

            // Hidden by default and shown again below only for the logged-in owner's own videos,
            // because a recycled holder may still show it from an earlier binding.
            videoViewHolder.deleteVideoBtn.setVisibility(View.INVISIBLE);

            // Spinner and banner stay up until the player reaches STATE_READY, when setVideoView's
            // listener hides both.
            videoViewHolder.progressBar.setVisibility(View.VISIBLE);
            videoViewHolder.bannerImage.setVisibility(View.VISIBLE);

            Glide.with(context).load(video.getBanner()).into(videoViewHolder.bannerImage);

            //title
            videoViewHolder.titleView.setText(video.getTitle().length() > 100 ? video.getTitle().substring(0, 100) + "..." : video.getTitle());

            //user name
            videoViewHolder.userNameView.setText(video.getUserName());

            // Resets to the default avatar first, so a recycled holder never keeps the previous
            // uploader's photo when this one has none.
            videoViewHolder.profilePhoto.setImageResource(R.drawable.avatar);
            if (video.getProfilePhoto() != null) {
                Glide.with(context).load(video.getProfilePhoto()).into(videoViewHolder.profilePhoto);
            }


            // Sets the raw count; setLikeButton further down overwrites it with the liked-adjusted
            // value.
            videoViewHolder.likeView.setText(getLikesAsString(video.getLikes()));

            //rotate wheel animation
            Animation anim = AnimationUtils.loadAnimation(context, R.anim.rotate);
            // Keeps the rotate animation's end transform after it finishes.
            anim.setFillAfter(true);
            videoViewHolder.wheelView.startAnimation(anim);

            // The owner's own video gets no follow button, and a delete dialog is built now and
            // shown from the delete button.
            if (userData.isLogin() && userData.get_id().equals(video.getUserId())) {

                videoViewHolder.followButton.setVisibility(View.INVISIBLE);
                Dialog deleteVideoDialog = createDeleteVideoDialog(video);

                videoViewHolder.deleteVideoBtn.setVisibility(View.VISIBLE);

                videoViewHolder.deleteVideoBtn.setOnClickListener(view -> {
                    deleteVideoDialog.show();
                });

            } else {
                // Follow state is the boolean stored under the uploader's id as key; a tap flips
                // it, redraws the button and sends the new value to the server.
                isFollowing = sessionManager.getBooleanValue(video.getUserId());
                videoViewHolder.setFollowingButton(isFollowing);

                videoViewHolder.followButton.setOnClickListener(view -> {
                    if (userData.isLogin()) {
                        sessionManager.setBooleanValue(video.getUserId(), !sessionManager.getBooleanValue(video.getUserId()));
                        isFollowing = sessionManager.getBooleanValue(video.getUserId());
                        videoViewHolder.setFollowingButton(isFollowing);
                        apiManager.onFollow(isFollowing, video.getUserId());
                    } else {
                        // Logged-out taps only reveal the bottom panel in HomeFragment; like,
                        // comment and reward taps do the same.
                        HomeFragment.llBottom.setVisibility(View.VISIBLE);
                    }
                });
            }


            // these accounts can't be followed
            if (video.getUserId().equals("6294830eab6ec7d986ec335e") || video.getUserId().equals("6294686dab6ec7d986ec2f54")) {
                // Replaces the listener set above with one that does nothing, for these two user
                // ids.
                videoViewHolder.followButton.setOnClickListener(view -> {
                });
            }

            // Like state is stored under the video id, a separate key space from follow state,
            // which is stored under user ids.
            isLiked = sessionManager.getBooleanValue(video.get_id());
            videoViewHolder.setLikeButton(isLiked, video.getLikes());
            videoViewHolder.banner = Uri.parse(video.getBanner());
            videoViewHolder.videoUrl = video.getVideo();

            // Builds a player for this page now; it stays paused, as ExoPlayer's playWhenReady
            // starts false, until onViewAttachedToWindow adopts it. If setup fails, the field is
            // null and attach rebuilds it through onCreate.
            videoViewHolder.exoPlayer = setVideoView(context,videoViewHolder.playerView, videoViewHolder.progressBar, videoViewHolder.bannerImage, video.getVideo());

            // The displayed count is the server's likes plus one while the local flag is set, so
            // toggling moves the number by one without refetching.
            videoViewHolder.likeButton.setOnClickListener(view -> {

                if (userData.isLogin()) {
                    sessionManager.setBooleanValue(video.get_id(), !sessionManager.getBooleanValue(video.get_id()));
                    isLiked = sessionManager.getBooleanValue(video.get_id());
                    videoViewHolder.setLikeButton(isLiked, video.getLikes());
                    apiManager.onLike(isLiked, video.get_id());
                } else {
                    HomeFragment.llBottom.setVisibility(View.VISIBLE);
                }

            });


            videoViewHolder.commentButton.setOnClickListener(view -> {
                if (userData.isLogin()) {
                    // Opens the comments sheet for this video id over the host activity's fragment
                    // manager.
                    CommentFragment commentFragment = CommentFragment.getInstance(video.get_id());
                    commentFragment.show(fragmentActivity.getSupportFragmentManager(), commentFragment.getTag());
                } else {
                    HomeFragment.llBottom.setVisibility(View.VISIBLE);
                }
            });

            // Profile links are set only on the general feed; within one user's list, taps on the
            // name or photo do nothing.
            if (!isUser) {
                videoViewHolder.profilePhoto.setOnClickListener(view -> {
                    openProfile(video.getUserId());
                });
                videoViewHolder.userNameView.setOnClickListener(view -> {
                    openProfile(video.getUserId());
                });
            }

            videoViewHolder.rewordButton.setOnClickListener(view -> {
                if (userData.isLogin()) {
                    context.startActivity(new Intent(context, MyRewardActivity.class));
                } else {
                    HomeFragment.llBottom.setVisibility(View.VISIBLE);
                }
            });

              // Without the permissions, this asks for them with request code 101 and stops; the
              // share itself runs on a later tap, once they are granted.
              videoViewHolder.shareButton.setOnClickListener(view -> {

                if (!allPermissionsGranted()) {
                    ActivityCompat.requestPermissions(activity, Extra.REQUIRED_PERMISSIONS, 101);
                } else {
                    // Writes the bundled watermark drawable to the watermark file only the first
                    // time; later shares reuse the file.
                    if (!Extra.getWatermarkFile().exists()) {
                        saveAsFile(BitmapFactory.decodeResource(context.getResources(), R.drawable.watermark));
                    }

                    shareVideo(video);

                }

            });

            //hide in stream ad
            videoViewHolder.adView.setVisibility(View.GONE);

            // Requests an in-stream ad every 16th page when the video allows ads: positions 16,
            // 32, 48 and so on, never 0. The card was hidden just above, so pages without one stay
            // clear.
            if (position % 16 == 0 && position != 0 && video.isAdsEnable()) {
                showInStreamAd(videoViewHolder, video.getUserId());
            }

        } else {
            // Ad pages play the ad's main URL with the same player setup as videos, showing the
            // banner image until the player is ready.
            AdViewHolder adViewHolder = ((AdViewHolder) holder);
            Ad ad = (Ad) itemList.get(position);

            adViewHolder.headlineView.setText(ad.getHeadline());

            adViewHolder.bannerView.setVisibility(View.VISIBLE);

            Glide.with(context).load(ad.getBannerImage()).into(adViewHolder.bannerView);

            adViewHolder.banner = Uri.parse(ad.getMainUrl());
            adViewHolder.videoUrl = ad.getMainUrl();

            adViewHolder.exoPlayer = setVideoView(context,adViewHolder.playerView, adViewHolder.progressBar, adViewHolder.bannerView, adViewHolder.videoUrl);

            adViewHolder.actionButton.setText(ad.getButtonLabel());
            // Records the click before opening the ad link through an ACTION_VIEW intent.
            adViewHolder.actionButton.setOnClickListener(view -> {
                onAdClicked(ad);
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(ad.getLink())));
            });

            // Counts a display only if this position is still current three seconds later; feed
            // ads send a null publisher id.
            onAdShow(ad, null, position);

        }

        // Every 12th position, whether video or ad, asks RandomAds to show its ad if one was set:
        // 12, 24, 36 and so on.
        if (position % 12 == 0 && position != 0) {
            if (ads != null) {
                ads.showAds();
            }
        }
    }

    /**
     * Marks the uploader blocked locally under block_<id>, which the more menu reads to offer
     * unblock, and tells the server.
     */
    public void blockUser(String userId) {
        sessionManager.setBooleanValue("block_" + userId, true);
        ApiManager apiManager = new ApiManager(context);
        apiManager.block(userId, true);
    }

    /**
     * Inverse of blockUser: stores false under the same key and sends false.
     */
    public void unblockUser(String userId) {
        sessionManager.setBooleanValue("block_" + userId, false);
        ApiManager apiManager = new ApiManager(context);
        apiManager.block(userId, false);
    }

    public void report(String userId, String videoId) {
        ReportDialog reportDialog = new ReportDialog(context, activity);
        reportDialog.show();
    }

    /**
     * Encodes the bitmap as PNG, for which the quality argument is ignored, and writes the bytes
     * to the watermark file; write errors are only printed, so the file may be left missing or
     * partial.
     */
    public void saveAsFile(Bitmap bitmap) {

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 0, bos);
        byte[] bitmapdata = bos.toByteArray();

        //write the bytes in file
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(Extra.getWatermarkFile());
            fos.write(bitmapdata);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }


    /**
     * Needs a logged-in user and an activity that is a BaseActivity. It fetches the full user
     * record first, pauses the current player on success and passes the record to the profile
     * screen. With no activity set, the tap does nothing.
     */
    private void openProfile(String userId) {
        if (!userData.isLogin()) {
            HomeFragment.llBottom.setVisibility(View.VISIBLE);
        } else {
            if (activity != null) {

                BaseActivity baseActivity = (BaseActivity) activity;

                baseActivity.showLoadingDialog(false, false);

                new Request<>(new ResponseListener<User>() {
                    @Override
                    public void onSuccess(Response<User> response) {
                        baseActivity.dismissLoadingDialog();

                        if (exoPlayer != null) {
                            exoPlayer.setPlayWhenReady(false);
                        }

                        Intent intent=new Intent(context, ViewUserProfileActivity.class);
                        intent.putExtra(Extra.USER,response.getBody());
                        context.startActivity(intent);

                    }

                    @Override
                    public void onFailed(ResponseError error) {
                        baseActivity.dismissLoadingDialog();
                        Toast.makeText(context, "Can't open", Toast.LENGTH_SHORT).show();
                    }
                }).enqueue(api.getUserAllData(userId));

            }
        }
    }

    /**
     * Yes deletes at once; No or cancelling leaves the video untouched.
     */
    private Dialog createDeleteVideoDialog(Video video) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setCancelable(true);

        builder.setTitle("Delete");
        builder.setMessage("Are you sure you want to delete the video permanently?");

        builder.setNegativeButton(
                "No",
                (dialog, which) -> {
                });

        builder.setPositiveButton(
                "Yes",
                (dialog, which) -> deleteVideoPermanently(video));

        return builder.create();
    }

    /**
     * After the server deletes the video, it calls ApiManager.onLoginSuccess, then starts
     * HomeActivity and finishes this activity and its affinity tasks, so the feed is rebuilt from
     * scratch.
     */
    public void deleteVideoPermanently(Video video) {
        new Request<>(new ResponseListener<Map<String, String>>() {
            @Override
            public void onSuccess(Response<Map<String, String>> response) {
                new ApiManager(context).onLoginSuccess();
                Toast.makeText(context, "delete.", Toast.LENGTH_SHORT).show();

                activity.startActivity(new Intent(context, HomeActivity.class));
                activity.finish();
                activity.finishAffinity();
            }

            @Override
            public void onFailed(ResponseError error) {
                Toast.makeText(context, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.deleteVideoPermanently(video.get_id()));
    }

    private void shareVideo(Video video) {
        download(video);
    }

    /**
     * Shows a loading dialog, enqueues the download and registers a completion receiver tied to
     * that download id; the shared file is the one in the public Downloads folder.
     */
    private void download(Video video) {
        loadingDialog.showLoadingDialog(false, false);

        startDownloading(video.getVideo(), (id, file) -> {
            ContextCompat.registerReceiver(context, new BroadcastReceiver() {
                @Override
                public void onReceive(Context ctx, Intent intent) {
                    // Completion broadcasts for other downloads don't trigger sharing, but each
                    // one still dismisses the loading dialog.
                    if (id == intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) {
                        // Unregisters before sharing, so this receiver handles its download at
                        // most once.
                        context.unregisterReceiver(this);

                        shareVideo(printWatermark(file), getShareMessage(video));

                    }
                    loadingDialog.dismissLoadingDialog();
                }
            }, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), ContextCompat.RECEIVER_EXPORTED);

        });

    }

    /**
     * Returns the given file unchanged; shareVideo sends whatever this returns.
     */
    public File printWatermark(File file) {
        return file;
    }


    /**
     * Sends the file as a content URI, with read permission granted to the receiving app, together
     * with the invite text.
     */
    public void shareVideo(File videoFile, String shareMessage) {

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("video/*");
        sendIntent.putExtra(Intent.EXTRA_STREAM, getShareableFileUri(videoFile));
        sendIntent.putExtra(Intent.EXTRA_TEXT, shareMessage);
        sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(sendIntent, "Share :"));
    }

    /**
     * The authority is the package name plus .provider; FileProvider throws
     * IllegalArgumentException if no provider with that authority is declared or the file lies
     * outside its configured paths.
     */
    private Uri getShareableFileUri(File file) {
        return FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", file);
    }

    /**
     * Uses DCIM/Camera on shared storage, creating one level if it is absent; a failed mkdir still
     * returns the path.
     */
    private File getDirectory() {
        File direct = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM) + "/Camera");
        if (!direct.exists()) {
            direct.mkdir();
        }
        return direct;
    }

    /**
     * Names the file by the current time in milliseconds, so two calls in the same millisecond
     * give the same path.
     */
    private File getNewFile(String ext) {
        File dir = getDirectory();
        return new File(dir.getAbsolutePath() + "/" + new Date().getTime() + "." + ext);
    }

    private File getNewFile() {
        return getNewFile("mp4");
    }

    /**
     * Builds the invite text from the uploader's name, the app name, a store link built from the
     * package name, and the logged-in user's referral code.
     */
    public String getShareMessage(Video video) {
        return video.getUserName() + " invites you to watch videos on " + context.getString(R.string.app_name) + " App and Earn Money\uD83D\uDCB0 by watching videos.\n"
                + "\n" + video.getUserName() + " has gifted you $5 to start watching videos and earn money \uD83D\uDCB0.\n"
                + "\n"
                + "1. Download the " + "Trendify" + " App from here:\n"
                + " https://play.google.com/store/apps/details?id=" + context.getPackageName() + "\n"
                + "\n"
                + "2. Use my referral code :- " + userData.getReferralCode() + "\n"
                + "\n"
                + "Let’s watch videos and earn money!" + "\n\n"
                + "Regards\n"
                + context.getString(R.string.app_name) + " " + "\uD83C\uDDEE\uD83C\uDDF3";
    }

 

    /**
     * Names the download VIDEO_<millis>.mp4 in the public Downloads folder, allows Wi-Fi and
     * mobile data, and shows a notification on completion. The callback gets the DownloadManager
     * id and the expected file path right after enqueueing, before any bytes arrive. Any
     * exception, such as a malformed URL, dismisses the loading dialog and shows a retry toast
     * instead.
     */
    private void startDownloading(String url, OnDownloadStartListener callback) {
        try {
            final String fileName = "VIDEO_" + System.currentTimeMillis() + ".mp4";
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url.trim()));
            request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
            request.setTitle(fileName);
            request.setDescription("Downloading...");
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, "/" + fileName);
            DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

            callback.onStart(manager.enqueue(request), new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "/" + fileName));
        } catch (Exception e) {
            loadingDialog.dismissLoadingDialog();
            Toast.makeText(context, "try again.", Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Plays a URI in a plain VideoView, restarting on completion, with toasts for prepared, error
     * and info events; returning true from onError suppresses the platform's default error dialog.
     */
    private static void setPlayerView(Context context, VideoView videoView, ProgressBar progressBar, ImageView bannerImage, Uri videoStreamingUri) {

        progressBar.setVisibility(View.GONE);
        bannerImage.setVisibility(View.GONE);

        videoView.setVideoURI(videoStreamingUri);
        videoView.start();
        videoView.requestFocus();
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                Toast.makeText(context, "started", Toast.LENGTH_SHORT).show();
            }
        });
        videoView.setOnCompletionListener(mediaPlayer -> videoView.start());
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(
                    MediaPlayer mediaPlayer,
                    int what,
                    int extra) {
                Toast.makeText(context, "err", Toast.LENGTH_SHORT).show();
                return true;
            }
        });
        videoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {
            @Override
            public boolean onInfo(
                    MediaPlayer mediaPlayer,
                    int what,
                    int extra) {
                Toast.makeText(context, "info", Toast.LENGTH_SHORT).show();
                return false;
            }
        });
    }

    /**
     * Creates one looping player per page with a short buffer. It only prepares the media and
     * leaves playback to the caller through setPlayWhenReady. Returns null if any step throws,
     * which callers treat as a player to build later.
     */
    public static SimpleExoPlayer setVideoView(Context context, PlayerView playerView, ProgressBar progressBar, ImageView bannerImage, String videoUrl) {

        SimpleExoPlayer simpleExoPlayer = null;

        try {

            Uri uri = Uri.parse(videoUrl);

            // Prefers extension renderers over platform decoders when both can play a track.
            simpleExoPlayer = new SimpleExoPlayer.Builder(
                    context,
                    new DefaultRenderersFactory(context).setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_PREFER))
                    .setTrackSelector(new DefaultTrackSelector(context))
                    .setLoadControl(new DefaultLoadControl.Builder()
                            .setAllocator(new DefaultAllocator(true, 16))
                            .setBufferDurationsMs(1024, 1024,
                                    500, 1024)
                            .setTargetBufferBytes(-1)
                            .setPrioritizeTimeOverSizeThresholds(true).build())
                    .build();

            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(context, context.getString(R.string.app_name));
            MediaSource mediaSource = new ProgressiveMediaSource.Factory(dataSourceFactory)
                    .createMediaSource(MediaItem.fromUri(uri));

            simpleExoPlayer.addMediaSource(mediaSource);
            simpleExoPlayer.prepare();
            // Loops the single item; the STATE_ENDED branch below also seeks back to 0 and keeps
            // playing.
            simpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);

            playerView.setPlayer(simpleExoPlayer);
            playerView.requestFocus();
            // Controls stay off until the first STATE_READY, so taps during loading don't bring up
            // a controller.
            playerView.setUseController(false);

            SimpleExoPlayer finalSimpleExoPlayer = simpleExoPlayer;
            simpleExoPlayer.addListener(new Player.Listener() {
                @Override
                public void onPlaybackStateChanged(int playbackState) {

                    switch (playbackState) {
                        case Player.STATE_BUFFERING:
                            progressBar.setVisibility(View.VISIBLE);
                            break;
                        case Player.STATE_READY:

                            // Enables the controller once the media is playable but keeps it
                            // hidden; the spinner and banner disappear here.
                            playerView.setUseController(true);
                            playerView.hideController();

                            progressBar.setVisibility(View.GONE);
                            bannerImage.setVisibility(View.GONE);

                            break;
                        case Player.STATE_ENDED:
                            finalSimpleExoPlayer.seekTo(0);
                            finalSimpleExoPlayer.setPlayWhenReady(true);
                            break;
                        case Player.STATE_IDLE:
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onPlayerError(ExoPlaybackException error) {
                    // On error, the banner returns in place of the frame and the spinner hides;
                    // the player itself is left as it is.
                    bannerImage.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.INVISIBLE);
                    Log.d("hhhhaaaa",error.getMessage());
                }
            });


        } catch (Exception error) {
            Log.e("Exo player Error : ", error.toString());
            return null;
        }
        return simpleExoPlayer;
    }


    /**
     * Makes the newly attached page's player the current one and plays it, keeping the previous
     * one in prvExoPlayer for the scroll callback to release. A holder whose player was released
     * on detach rebuilds it through onCreate. Exceptions, such as a cast to the wrong holder type,
     * are caught and ignored.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        try {
            if (holder.getItemViewType() == VIDEO_VIEW) {
                VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

                 prvExoPlayer = this.exoPlayer;
                this.exoPlayer = videoViewHolder.exoPlayer;
                if (exoPlayer != null) {
                    exoPlayer.setPlayWhenReady(true);
                    currentVideoUrl = videoViewHolder.videoUrl;
                }else {
                    // Rebuilds and starts the holder's own player from its stored videoUrl.
                    videoViewHolder.onCreate();
                }

                if (videoViewHolder.playerView != null) {
                    videoViewHolder.playerView.hideController();
                }

            } else {
                AdViewHolder adViewHolder = (AdViewHolder) holder;

                // Ad pages replace the current player without handing the old one to prvExoPlayer.
                this.exoPlayer = adViewHolder.exoPlayer;
                if (exoPlayer != null) {
                    exoPlayer.setPlayWhenReady(true);
                }else {
                    adViewHolder.onCreate();
                }

                if (adViewHolder.playerView != null) {
                    adViewHolder.playerView.hideController();
                }
            }
        } catch (Exception e) {

        }

    }


    /**
     * Releases the leaving page's player and clears the holder's reference, so the next attach
     * builds a fresh one from videoUrl. A null player throws inside the try and is caught.
     */
    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {

        super.onViewDetachedFromWindow(holder);
        try {

            if (holder.getItemViewType() == VIDEO_VIEW) {
                VideoViewHolder videoViewHolder = (VideoViewHolder) holder;

                videoViewHolder.exoPlayer.release();
                videoViewHolder.onDestroy();
            }

            else {
                AdViewHolder adViewHolder = (AdViewHolder) holder;
                adViewHolder.exoPlayer.release();
                adViewHolder.onDestroy();
            }

        } catch (Exception e) {
        }
    }


    /**
     * Clamps negatives to 0, then shortens with integer division: 999 stays 999, 1500 becomes 1K
     * and 2,345,678 becomes 2M. The fraction is dropped, never rounded.
     */
    public static String getLikesAsString(long likes) {

        if (likes < 1) {
            likes = 0;
        }

        if (likes > 999999) {
            String likeStr = likes / 1000000 + "";
            if (likeStr.contains(".")) {
                return likeStr.substring(0, likeStr.indexOf(".") + 1) + "M";
            } else {
                return likeStr + "M";
            }
        } else if (likes > 999) {
            String likeStr = likes / 1000 + "";
            if (likeStr.contains(".")) {
                return likeStr.substring(0, likeStr.indexOf(".") + 1) + "K";
            } else {
                return likeStr + "K";
            }
        } else {
            return likes + "";
        }
    }


    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Requests the next 20 videos starting at from, and skips the call when one is already
     * running. The user feed sends requestType, limit, offset and userId; the general feed sends
     * the stored guest id first. Each new video is appended and announced on its own, and then one
     * feed ad is requested.
     */
    public void getVideos() {

        if (isLoading) {
            return;
        }
        isLoading = true;

        Call<List<Video>> call;

        if (isUser) {
            call = api.getHomeVideos(requestType, 20, from, userId);
        } else {
            call = api.getHomeVideos(sessionManager.getString(Extra.GUEST_ID), requestType, 20, from);
        }

        new Request<>(new ResponseListener<List<Video>>() {
            @Override
            public void onSuccess(Response<List<Video>> response) {
                isLoading = false;
                List<Video> videoList = response.getBody();

                // Only an empty first page shows the not-found message; an empty later page leaves
                // the list as it is and still fetches an ad.
                if (from == 0 && videoList.size() == 0) {
                    resultMessageView.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    resultMessageView.setText("Videos not found");
                    return;
                }

                progressBar.setVisibility(View.GONE);
                defaultVideoTemplate.setVisibility(View.GONE);

                for (Video video : videoList) {
                    itemList.add(video);
                    notifyItemInserted(itemList.size() - 1);
                }

                from += videoList.size();

                getVideoAds();
            }

            @Override
            public void onFailed(ResponseError error) {
                isLoading = false;
                Toast.makeText(context, "Error: " + error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(call);
    }

    /**
     * Fetches one video_ad at offset adsFrom and inserts it at adAddPosition only if that index
     * lies inside the list. For example, after 20 videos the ad goes in at 10, the list grows to
     * 21 and the next slot becomes 20. An ad whose slot lies beyond the list is skipped but still
     * counted in adsFrom. Failures are ignored.
     */
    public void getVideoAds() {
        new Request<>(new ResponseListener<List<Ad>>() {
            @Override
            public void onSuccess(Response<List<Ad>> response) {
                List<Ad> adList = response.getBody();

                if (!adList.isEmpty()) {
                    for (Ad ad : adList) {
                        if (adAddPosition < itemList.size()) {
                            itemList.add(adAddPosition, ad);
                            notifyItemInserted(adAddPosition);
                            adAddPosition += VIDEO_PAR_AD;
                        }
                    }
                    adsFrom += adList.size();
                } else {
                    adsFrom = 0;
                }
            }

            @Override
            public void onFailed(ResponseError error) {

            }
        }).enqueue(api.getAds("video_ad", 1, adsFrom));
    }

    //show in stream ad
    private void showInStreamAd(VideoViewHolder holder, String publisher_id) {
        // Fetches one in_stream_ad at inStreamFrom and shows the first result on this holder; an
        // empty reply resets the offset so the next request starts over.
        new Request<>(new ResponseListener<List<Ad>>() {
            @Override
            public void onSuccess(Response<List<Ad>> response) {
                List<Ad> adList = response.getBody();

                if (!adList.isEmpty()) {
                    inStreamFrom += adList.size();
                    setInStreamAdView(holder, adList.get(0), publisher_id);
                } else {
                    inStreamFrom = 0;
                }
            }

            @Override
            public void onFailed(ResponseError error) {

            }
        }).enqueue(api.getAds("in_stream_ad", 1, inStreamFrom));
    }

    /**
     * Offset into the in-stream ad list, shared by all pages.
     */
    int inStreamFrom = 0;

    /**
     * Fills the holder's in-stream card: the image from the ad's main URL, the headline cut to 48
     * characters plus an ellipsis when longer, and a close button that only hides the card. The
     * display is counted against the holder's adapter position at this moment.
     */
    public void setInStreamAdView(VideoViewHolder holder, Ad inStreamAd, String publisher_id) {
        //show in stream ad view
        holder.adView.setVisibility(View.VISIBLE);

        onAdShow(inStreamAd, publisher_id, holder.getAdapterPosition());

        Glide.with(context).load(inStreamAd.getMainUrl()).into(holder.adImageView);

        holder.adHeadline.setText(
                inStreamAd.getHeadline().length() > 48 ? inStreamAd.getHeadline().substring(0, 48) + "..." :
                        inStreamAd.getHeadline()
        );
        holder.adActionButton.setText(inStreamAd.getButtonLabel());
        holder.adCloseButton.setOnClickListener(view -> {
            holder.adView.setVisibility(View.GONE);
        });

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(inStreamAd.getLink()));

        holder.adActionButton.setOnClickListener(view -> {
            onAdClicked(inStreamAd);
            context.startActivity(intent);
        });

    }

    /**
     * Waits three seconds once, then reports the display only if the pager is still on the same
     * position, so pages swiped past quickly aren't counted. For example, an ad at 10 counts only
     * if currentPosition is still 10 when the timer ends.
     */
    private void onAdShow(Ad inStreamAd, String publisher_id, int displayPosition) {
        new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                if (currentPosition == displayPosition) {
                    apiManager.onAdDisplay(inStreamAd.get_id(), publisher_id);
                }
            }
        }.start();
    }

    private void onAdClicked(Ad ad) {
        apiManager.onAdClick(ad.get_id());
    }

    /**
     * Holds every view of a video page, including the in-stream ad card, plus the page's player
     * and URL; being static, it reaches the context through its own field.
     */
    public static class VideoViewHolder extends RecyclerView.ViewHolder {

        public Uri banner;
        public String videoUrl;
        private final Context context;
        public ExoPlayer exoPlayer;
        public PlayerView playerView;
        public ImageView bannerImage;
        public ImageView rewordButton;
        public ImageView likeButton;
        public TextView likeView;
        public ImageView commentButton;
        public TextView commentView;
        public ImageView shareButton;
        public ImageView wheelView;
        public ImageView profilePhoto;
        public TextView userNameView;
        public TextView titleView;
        public TextView followButton;
        public ProgressBar progressBar;
        View deleteVideoBtn;
        View verifiedBadge;
        View moreBtn;

        //in stream ad
        CardView adView;
        ImageView adImageView;
        ImageView adCloseButton;
        TextView adHeadline;
        TextView adActionButton;

        public VideoViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            this.context = context;
            this.playerView = itemView.findViewById(R.id.playerView);
            this.bannerImage = itemView.findViewById(R.id.banner_image);
            this.rewordButton = itemView.findViewById(R.id.reword_button);
            this.likeButton = itemView.findViewById(R.id.like_button);
            this.likeView = itemView.findViewById(R.id.like_view);
            this.commentButton = itemView.findViewById(R.id.comment_button);
            this.commentView = itemView.findViewById(R.id.comment_view);
            this.shareButton = itemView.findViewById(R.id.share_button);
            this.wheelView = itemView.findViewById(R.id.wheel);
            this.profilePhoto = itemView.findViewById(R.id.profile_photo);
            this.userNameView = itemView.findViewById(R.id.user_name);
            this.titleView = itemView.findViewById(R.id.title);
            this.followButton = itemView.findViewById(R.id.follow_button);
            this.progressBar = itemView.findViewById(R.id.progress_bar);
            this.deleteVideoBtn = itemView.findViewById(R.id.delete_video_button);
            this.verifiedBadge = itemView.findViewById(R.id.verified_badge);
            this.moreBtn = itemView.findViewById(R.id.more_button);


            this.adView = itemView.findViewById(R.id.ad_view);
            this.adImageView = itemView.findViewById(R.id.ad_image_view);
            this.adCloseButton = itemView.findViewById(R.id.ad_close_btn);
            this.adHeadline = itemView.findViewById(R.id.ad_headline);
            this.adActionButton = itemView.findViewById(R.id.ad_action_button);
        }

        /**
         * Switches between two fixed looks: following shows a check icon with light text, and not
         * following shows a plus icon with black text.
         */
        public void setFollowingButton(boolean isFollowing) {
            if (isFollowing) {
                followButton.setText("Following");
                followButton.setBackgroundResource(R.drawable.bg_following_btn);
                followButton.setTextColor(Color.parseColor("#D8D1D3"));
                followButton.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.ic_baseline_check_24), null, null, null);
            } else {
                followButton.setText("Follow");
                followButton.setBackgroundResource(R.drawable.post_video_background);
                followButton.setTextColor(Color.parseColor("#000000"));
                followButton.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.ic_round_add_24), null, null, null);
            }
        }


        /**
         * Shows likes plus one when liked, so 999 becomes 1K, and the raw count otherwise.
         */
        public void setLikeButton(boolean isLiked, long likes) {

            Log.d("fffff", likes + "");


            if (isLiked) {
                likeButton.setImageResource(R.drawable.ic_like_enable);
                likeView.setText(getLikesAsString(likes + 1));
            } else {
                likeView.setText(getLikesAsString(likes));
                likeButton.setImageResource(R.drawable.ic_like_none);
            }
        }

        /**
         * Only drops the reference; the adapter releases the player before calling this.
         */
        public void onDestroy() {
            exoPlayer = null;
        }

        /**
         * Rebuilds the player from the videoUrl set in onBindViewHolder and starts it; the spinner
         * and banner return until the new player is ready.
         */
        public void onCreate() {
            bannerImage.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            exoPlayer = setVideoView(context,playerView, progressBar, bannerImage, videoUrl);
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(true);
            }
        }

    }

    /**
     * Same player lifecycle as VideoViewHolder, but for ad pages, which have only a headline, an
     * action button, a banner and a player.
     */
    public static class AdViewHolder extends RecyclerView.ViewHolder {

        public Uri banner;
        public String videoUrl;
        public Context context;
        public ExoPlayer exoPlayer;
        public TextView headlineView;
        public TextView actionButton;
        public ProgressBar progressBar;
        public ImageView bannerView;
        public PlayerView playerView;

        public AdViewHolder(@NonNull View itemView, Context context) {
            super(itemView);
            this.context = context;
            this.headlineView = itemView.findViewById(R.id.headline);
            this.actionButton = itemView.findViewById(R.id.action_button);
            this.progressBar = itemView.findViewById(R.id.progress_bar);
            this.bannerView = itemView.findViewById(R.id.banner_image);
            this.playerView = itemView.findViewById(R.id.playerView);
        }


        public void onDestroy() {
            exoPlayer = null;
        }

        /**
         * Rebuilds from videoUrl, which for ads is the ad's main URL set in onBindViewHolder.
         */
        public void onCreate() {
            bannerView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.VISIBLE);
            exoPlayer = setVideoView(context,playerView, progressBar, bannerView, videoUrl);
            if (exoPlayer != null) {
                exoPlayer.setPlayWhenReady(true);
            }
        }

    }

}
