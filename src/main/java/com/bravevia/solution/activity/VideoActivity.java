/*
 * Plays a feed of videos for one user, starting at the index given in the intent extras. onCreate
 * binds the views, wires the retry, back and pull-to-refresh controls, then calls fetchVideos.
 * fetchVideos checks connectivity first. When online it shows the loading views and builds a new
 * VideoViewAdapter, passing it the progress bar, message view and template so it can manage them.
 * When offline it shows the no-internet layout instead. Pause, stop, resume and destroy are
 * forwarded to the adapter's player once an adapter exists.
 */
package com.bravevia.solution.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.bravevia.solution.R;
import com.bravevia.solution.adapter.VideoViewAdapter;
import com.bravevia.solution.ads.RandomAds;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.Network;
import com.bravevia.solution.utils.SessionManager;

public class VideoActivity extends BaseActivity {
    TextView resultMessageView;
    TextView retryButton;
    private SessionManager sessionManager;
    RelativeLayout defaultVideoTemplate;
    RetrofitApi api;
    ViewPager2 viewPager;
    ProgressBar progressBar;
    LinearLayout noInternetLayout;
    VideoViewAdapter adapter;
    SwipeRefreshLayout refreshLayout;
    int position;
    String userId;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_videos);
        sessionManager = new SessionManager(this);
        // getExtras() returns null when the intent has no extras, so this activity must be started
        // with extras or onCreate throws; position and userId go to the adapter unchanged.
        position = getIntent().getExtras().getInt(Extra.POSITION);
        userId = getIntent().getExtras().getString(Extra.USER_ID);
        api = RetrofitClient.getInstance(this).getRetrofitApi();
        defaultVideoTemplate = findViewById(R.id.default_video_template);
        refreshLayout = findViewById(R.id.refresh_layout);
        viewPager = findViewById(R.id.view_pager_2);
        progressBar = findViewById(R.id.progress_bar);
        resultMessageView = findViewById(R.id.resultMessageView);
        defaultVideoTemplate = findViewById(R.id.default_video_template);
        noInternetLayout = findViewById(R.id.no_internet_layout);
        retryButton = findViewById(R.id.internet_retry);
        // Retry runs the connectivity check again; if still offline, the no-internet layout simply
        // stays visible.
        retryButton.setOnClickListener(v -> {
            fetchVideos();
        });
        findViewById(R.id.back_button_x).setOnClickListener(v->finish());
        // Each pull rebuilds the adapter through fetchVideos; the timer below clears the indicator
        // whether or not loading has finished.
        refreshLayout.setOnRefreshListener(() -> {
            fetchVideos();
            // Hide the refresh indicator after one second
            new CountDownTimer(1000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    refreshLayout.setRefreshing(false);
                }
            }.start();
        });
        fetchVideos();
    }

    private void fetchVideos() {
        // The online branch hides the offline layout and message view before loading, so a
        // previous error or offline screen does not stay over the new feed.
        if (Network.isConnected(this)) {
            progressBar.setVisibility(View.VISIBLE);
            defaultVideoTemplate.setVisibility(View.VISIBLE);
            noInternetLayout.setVisibility(View.GONE);
            resultMessageView.setVisibility(View.GONE);
            displayVideos();
        } else {
            defaultVideoTemplate.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            noInternetLayout.setVisibility(View.VISIBLE);
        }
    }

    private void displayVideos() {
        // Each call creates a fresh adapter and replaces the pager's adapter, so the lifecycle
        // methods below always act on the most recently built one.
        adapter = new VideoViewAdapter(this, this, resultMessageView, defaultVideoTemplate, progressBar, viewPager, "user", true, position, userId);
        adapter.setActivity(this);
        adapter.setAds(new RandomAds(this, this));
        viewPager.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // adapter stays null until the first fetch made while online, so after an offline start
        // these lifecycle calls do nothing.
        if (adapter != null) {
            adapter.startPlayer();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (adapter != null) {
            adapter.stopPlayer();
        }
    }

    @Override
    public void onPause() {
        // onPause also stops playback, so video halts as soon as the activity loses focus, not
        // only once it is fully hidden.
        super.onPause();
        if (adapter != null) {
            adapter.stopPlayer();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (adapter != null) {
            adapter.onDestroyActivity();
        }
    }
}
