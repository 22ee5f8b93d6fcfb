/*
 * Shows another user's profile from a serialized User passed in the intent: a three-column grid of
 * their videos, photo, name, follower count and verified badge. Follow and block states are kept
 * as local booleans in SessionManager, under the user's id and under "block_" plus the id. Each
 * change is written locally first and then sent to the server through ApiManager. The displayed
 * follower count is redrawn from the user's count and the local follow flag. Tapping a video opens
 * VideoActivity at that position; the more button offers block or unblock and report.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.bumptech.glide.Glide;
import com.bravevia.solution.R;
import com.bravevia.solution.adapter.MyVideosListAdapter;
import com.bravevia.solution.dialog.ReportDialog;
import com.bravevia.solution.http.ApiManager;
import com.bravevia.solution.listeners.OnVideoSelectListener;
import com.bravevia.solution.model.User;
import com.bravevia.solution.model.Video;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.SessionManager;

public class ViewUserProfileActivity extends BaseActivity implements OnVideoSelectListener {

    RecyclerView videoRecyclerView;
    TextView followButton;
    TextView followersView;
    /**
     * Mirrors the SessionManager boolean stored under the viewed user's id; it is re-read after
     * every toggle rather than flipped in memory.
     */
    boolean isFollowing;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_user_profile);
        videoRecyclerView = findViewById(R.id.video_recycler_view);
        followButton = findViewById(R.id.follow_button);
        followersView = findViewById(R.id.followers_view);

        // The intent must carry extras; a null User shows a toast and closes the screen.
        User user = (User) getIntent().getExtras().getSerializable(Extra.USER);

        if (user != null) {

            // The adapter is given the user's id to load their videos, plus the message view and
            // the scroll view it works with.
            MyVideosListAdapter myVideosListAdapter = new MyVideosListAdapter(this,
                    user.get_id(), findViewById(R.id.result_message_view),
                    findViewById(R.id.nestedScrollView));

            myVideosListAdapter.setListener(this);

            videoRecyclerView.setLayoutManager(new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL));
            // Nested scrolling is turned off so the grid scrolls with the enclosing
            // nestedScrollView instead of on its own.
            videoRecyclerView.setNestedScrollingEnabled(false);
            videoRecyclerView.setAdapter(myVideosListAdapter);


            if (user.getProfilePhoto() != null) {
                Glide.with(this).load(user.getProfilePhoto()).into((ImageView) findViewById(R.id.profile_photo));
            }

            ((TextView) findViewById(R.id.user_name)).setText(user.getName());
            // This text is replaced moments later by setFollowingButton, which accounts for the
            // local follow flag.
            followersView.setText(Extra.getLikesAsString(user.getFollowers()));

            Log.d("yyyy", "" + user.getFollowers());

            findViewById(R.id.back_button).setOnClickListener(view -> finish());

            findViewById(R.id.verified_badge).setVisibility(user.isVerifiedBag() ? View.VISIBLE : View.INVISIBLE);
            SessionManager sessionManager = new SessionManager(this);
            isFollowing = sessionManager.getBooleanValue(user.get_id());

            setFollowingButton(user.getFollowers(), isFollowing);

            // These accounts are always shown as followed and cannot be unfollowed
            if (user.get_id().equals("6294830eab6ec7d986ec335e") || user.get_id().equals("6294686dab6ec7d986ec2f54")) {
                // An empty listener makes taps on the button do nothing for these accounts.
                followButton.setOnClickListener(view -> {
                });

                // The count is reduced by one and then raised by one inside setFollowingButton, so
                // these accounts show their stored count unchanged: for example 10 becomes 9 + 1 =
                // 10.
                setFollowingButton(user.getFollowers() - 1, true);

            } else {

                followButton.setOnClickListener(view -> {

                    // Toggles the stored flag, reads it back, redraws the button, then sends the
                    // new state to the server; a failed server call leaves the local flag changed.
                    sessionManager.setBooleanValue(user.get_id(), !sessionManager.getBooleanValue(user.get_id()));
                    isFollowing = sessionManager.getBooleanValue(user.get_id());
                    setFollowingButton(user.getFollowers(), isFollowing);
                    new ApiManager(this).onFollow(isFollowing, user.get_id());

                });

            }

            findViewById(R.id.more_button).setOnClickListener(view -> showPopUpOptionMenu(view, user.get_id()));


        } else {
            Toast.makeText(this, "can't open", Toast.LENGTH_SHORT).show();
            finish();
        }
    }


    private void showPopUpOptionMenu(View v, String userId) {

        PopupMenu popupMenu = new PopupMenu(this, v);
        // The menu follows the local block flag: a user marked blocked gets the unblock menu, any
        // other user gets the block menu; both offer report.
        popupMenu.getMenuInflater().inflate(new SessionManager(this).getBooleanValue("block_" + userId) ?
                R.menu.unblock_report_option_menu : R.menu.block_report_option_menu, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.block) {
                    blockUser(userId);
                    return true;
                } else if (item.getItemId() == R.id.unblock) {
                    unblockUser(userId);
                    return true;
                } else if (item.getItemId() == R.id.report) {
                    report(userId);
                    return true;
                }


                // Unknown items are also reported as handled, so every click is consumed.
                return true;
            }
        });

        popupMenu.show();
    }

    public void blockUser(String userId) {

        // The local flag is written before the server call, so the next menu opened reflects the
        // change at once.
        new SessionManager(this).setBooleanValue("block_" + userId, true);
        new ApiManager(this).block(userId, true);


    }

    public void unblockUser(String userId) {
        new SessionManager(this).setBooleanValue("block_" + userId, false);
        new ApiManager(this).block(userId, false);
    }

    public void report(String userId) {

        new ReportDialog(this, this).show();
    }


    @Override
    public void onSelect(Video video, int position) {

        // Only the position and the video owner's id are passed, not the video itself.
        Intent intent = new Intent(this, VideoActivity.class);
        intent.putExtra(Extra.POSITION, position);
        intent.putExtra(Extra.USER_ID, video.getUserId());
        startActivity(intent);
    }

    /**
     * The count is drawn one higher when following: for example, with followers = 10 the view
     * shows the text for 11 when following and 10 when not.
     */
    public void setFollowingButton(long followers, boolean following) {

        if (following) {
            followButton.setText("Following");
            followButton.setBackgroundResource(R.drawable.bg_following_btn);
            followButton.setTextColor(Color.parseColor("#D8D1D3"));
            followButton.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_baseline_check_24), null, null, null);
            followersView.setText(Extra.getLikesAsString(followers+1));
        } else {
            followButton.setText("Follow");
            followButton.setBackgroundResource(R.drawable.post_video_background);
            followButton.setTextColor(Color.parseColor("#000000"));
            followButton.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.ic_round_add_24), null, null, null);
            followersView.setText(Extra.getLikesAsString(followers));
        }
    }
}
