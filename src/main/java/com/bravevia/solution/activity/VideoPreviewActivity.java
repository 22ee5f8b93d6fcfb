/*
 * Plays the video file named by the FILE_PATH extra in a loop. The next button passes the same
 * path on to VideoTitleSetActivity, and the back button closes this screen.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravevia.solution.R;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.BaseActivity;

public class VideoPreviewActivity extends BaseActivity {
    VideoView videoView;
    String path;
    TextView nextButton;
    RetrofitApi api;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_preview);
        videoView = findViewById(R.id.video_view);
        nextButton = findViewById(R.id.next_button);
        path = getIntent().getExtras().getString(Extra.FILE_PATH);
        api = RetrofitClient.getInstance(this).getRetrofitApi();
        videoView.setVideoPath(path);
        videoView.start();
        // Starting again once prepared makes playback begin after the file has loaded.
        videoView.setOnPreparedListener(mp -> videoView.start());
        // Restart on completion so the preview loops
        videoView.setOnCompletionListener(mp -> videoView.start());
        nextButton.setOnClickListener(v -> next());
        findViewById(R.id.back_button).setOnClickListener(v -> finish());
    }

    private void next() {
        // startActivity is called without finish, so this preview stays on the back stack and is
        // returned to from the title screen.
        Intent intent = new Intent(this, VideoTitleSetActivity.class);
        intent.putExtra(Extra.FILE_PATH, path);
        startActivity(intent);
    }
}
