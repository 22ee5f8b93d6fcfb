/*
 * Shows the signed-in user's total likes from userData in short form, then a three-column
 * staggered grid of that user's videos from MyVideosListAdapter. The activity registers itself as
 * the adapter's select listener, so a tapped tile reaches onSelect. onSelect opens VideoActivity
 * with the tile's position and the video owner's id.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bravevia.solution.R;
import com.bravevia.solution.adapter.MyVideosListAdapter;
import com.bravevia.solution.listeners.OnVideoSelectListener;
import com.bravevia.solution.model.Video;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.BaseActivity;

/**
 * The likes the user's videos have earned: the total, then each video with its like count. A
 * tap plays the videos from there, as on the profile.
 */
public class LikedActivity extends BaseActivity implements OnVideoSelectListener {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liked);

        ((TextView) findViewById(R.id.liked_view)).setText(Extra.getLikesAsString(userData.getLiked()));

        // userData is set in BaseActivity.onCreate, so it can only be read after the super call
        // above.
        MyVideosListAdapter adapter = new MyVideosListAdapter(this, userData.get_id(), findViewById(R.id.result_message_view), findViewById(R.id.nestedScrollView));
        adapter.setListener(this);
        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        // Three columns scrolling vertically; the staggered manager lets tiles of different
        // heights sit in the grid.
        recyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onSelect(Video video, int position) {
        // VideoActivity receives the tapped index and the owner's id under Extra's key names, so
        // the receiving screen must read the same keys.
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra(Extra.POSITION, position);
        intent.putExtra(Extra.USER_ID, video.getUserId());
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
