/*
 * Lists users found by a search with their name, photo and a follow button, and opens a user's
 * profile when the row is tapped. Follow state is stored in SessionManager as a boolean keyed by
 * user id. A tap on the button flips that stored value, redraws the button from it and passes the
 * new state to ApiManager.onFollow. The list is used as given and never changed here.
 */
package com.bravevia.solution.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravevia.solution.R;
import com.bravevia.solution.activity.ViewUserProfileActivity;
import com.bravevia.solution.http.ApiManager;
import com.bravevia.solution.model.User;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.SessionManager;

import java.util.List;

public class SearchUserListAdapter extends RecyclerView.Adapter<SearchUserListAdapter.ViewHolder> {
    List<User> userList;
    Context context;
    SessionManager sessionManager;
    /**
     * Scratch value shared by all rows; it only holds the state just read for the row being bound
     * or tapped.
     */
    boolean isFollowing;
    ApiManager apiManager;

    public SearchUserListAdapter(List<User> userList, Context context) {
        this.userList = userList;
        this.context = context;
        sessionManager = new SessionManager(context);
        apiManager = new ApiManager(context);
    }

    @Override
    public SearchUserListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View contactView = inflater.inflate(R.layout.item_user, parent, false);

        // Return a new holder instance
        return new SearchUserListAdapter.ViewHolder(context, contactView);
    }

    @Override
    public void onBindViewHolder(SearchUserListAdapter.ViewHolder holder, int position) {

        User user = userList.get(position);
        holder.userName.setText(user.getName());
        if (user.getProfilePhoto() != null) {
            Glide.with(context).load(user.getProfilePhoto()).into(holder.profilePhoto);
        }
        // The button is drawn from the stored flag on each bind, not from the User object.
        isFollowing = sessionManager.getBooleanValue(user.get_id());
        holder.setFollowingButton(isFollowing);
        // For these two listed ids the button gets an empty click listener, which replaces any
        // listener left from a previous bind, so tapping it does nothing.
        if (!user.get_id().equals("6294830eab6ec7d986ec335e") && !user.get_id().equals("6294686dab6ec7d986ec2f54")) {
            holder.followButton.setOnClickListener(view1 -> {
                // The stored flag is flipped first and then read back, so the button and the
                // server call both use the new value; a stored false becomes true and is sent as
                // true.
                sessionManager.setBooleanValue(user.get_id(), !sessionManager.getBooleanValue(user.get_id()));
                isFollowing = sessionManager.getBooleanValue(user.get_id());
                holder.setFollowingButton(isFollowing);
                apiManager.onFollow(isFollowing, user.get_id());
            });
        } else {
            holder.followButton.setOnClickListener(view1 -> {
            });
        }

        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, ViewUserProfileActivity.class);
            // The whole User object goes to the profile screen as an extra under Extra.USER.
            intent.putExtra(Extra.USER, user);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    // Provide a direct reference to each of the views within a data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView profilePhoto;
        public TextView userName;
        public TextView followButton;

        /**
         * Needed to load the button's icons in setFollowingButton.
         */
        private Context context;

        public ViewHolder(Context context, View itemView) {
            super(itemView);
            this.context = context;
            profilePhoto = itemView.findViewById(R.id.profile_photo);
            userName = itemView.findViewById(R.id.user_name);
            followButton = itemView.findViewById(R.id.follow_button);
        }

        /**
         * Sets the text, background and left icon together, so each state fully replaces the
         * other's look on a reused row.
         */
        public void setFollowingButton(boolean isFollowing) {
            if (isFollowing) {
                followButton.setText("Following");
                followButton.setBackgroundResource(R.drawable.bg_following_btn);
                followButton.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.ic_baseline_check_24), null, null, null);
            } else {
                followButton.setText("Follow");
                followButton.setBackgroundResource(R.drawable.post_video_background);
                followButton.setCompoundDrawablesWithIntrinsicBounds(context.getDrawable(R.drawable.ic_round_add_24), null, null, null);
            }
        }
    }
}
