/*
 * Shows a paged list of users in a RecyclerView, fetching pages of 20 through
 * RetrofitApi.findUsers with the adapter itself as the ResponseListener. The first page is
 * requested 500 ms after construction, and each later page when the enclosing NestedScrollView
 * reaches the bottom. getUsers, onSuccess and onFailed share the from offset and the isLoading
 * flag, so at most one request is pending and paging stops once from becomes -1. Each row reads
 * and toggles a per-user follow flag held in SessionManager and sends changes to
 * ApiManager.onFollow. Tapping a row opens ViewUserProfileActivity for that user.
 */
package com.bravevia.solution.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravevia.solution.R;
import com.bravevia.solution.activity.ViewUserProfileActivity;
import com.bravevia.solution.http.ApiManager;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.User;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.SessionManager;

import java.util.ArrayList;
import java.util.List;

public class UsersListAdapter extends RecyclerView.Adapter<UsersListAdapter.ViewHolder> implements ResponseListener<List<User>> {

    List<User> userList = new ArrayList<>();
    Context context;
    String requestType;
    RetrofitApi api;
    ApiManager apiManager;
    SessionManager sessionManager;
    /**
     * Offset sent as the third findUsers argument. It grows by each page's size, and -1 means no
     * more pages will be requested.
     */
    long from = 0;
    /**
     * True while a page request is pending, so reaching the bottom again asks for no second copy.
     */
    boolean isLoading = false;
    /**
     * Shown with noResultMessage when nothing was loaded, and hidden again on any successful page.
     */
    TextView resultMessageView;
    String noResultMessage;
    /**
     * Scratch value shared by all rows, rewritten on every bind and every click.
     */
    boolean isFollowing;

    public UsersListAdapter(Context context, TextView resultMessageView, NestedScrollView nestedScrollView, String requestType, String noResultMessage) {
        this.context = context;
        this.requestType = requestType;
        this.resultMessageView = resultMessageView;
        this.noResultMessage = noResultMessage;
        sessionManager = new SessionManager(context);
        apiManager = new ApiManager(context);
        api = RetrofitClient.getInstance(context).getRetrofitApi();

        // Load the first page after a short delay
        new CountDownTimer(500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                getUsers();
            }
        }.start();

        // Load the next page when scrolled to the bottom
        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // True only when the view is scrolled exactly to the bottom. For example, a child
                // 2400 px tall in an 800 px view triggers at scrollY 1600. Each time the bottom is
                // reached, another request is enqueued unless one is still pending.
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    getUsers();
                }
            }
        });
    }


    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The adapter's context is handed to the holder so it can load drawables when switching
        // follow states.
        return new ViewHolder(context, LayoutInflater.from(context).inflate(R.layout.item_user, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Adapter positions match list indexes because users are only ever appended.
        User user = userList.get(position);
        holder.userName.setText(user.getName());
        if (user.getProfilePhoto() != null)
            Glide.with(context)
                    .load(user.getProfilePhoto())
                    .into(holder.profilePhoto);

        // The follow state lives in SessionManager keyed by user id, so it survives rebinding and
        // is the same in every row showing that user.
        isFollowing = sessionManager.getBooleanValue(user.get_id());
        holder.setFollowingButton(isFollowing);

        // These two accounts cannot be followed or unfollowed
        if (user.get_id().equals("6294830eab6ec7d986ec335e") || user.get_id().equals("6294686dab6ec7d986ec2f54")) {
            holder.followButton.setOnClickListener(view1 -> {
            });
        } else {
            holder.followButton.setOnClickListener(view1 -> {
                // Flips the stored flag first and reads it back, so the button and the request
                // sent to ApiManager.onFollow both use the new state.
                sessionManager.setBooleanValue(user.get_id(), !sessionManager.getBooleanValue(user.get_id()));
                isFollowing = sessionManager.getBooleanValue(user.get_id());
                holder.setFollowingButton(isFollowing);
                apiManager.onFollow(isFollowing, user.get_id());
            });
        }

        holder.itemView.setOnClickListener(view -> {
            Intent intent = new Intent(context, ViewUserProfileActivity.class);
            intent.putExtra(Extra.USER, user);
            context.startActivity(intent);
        });
    }

    @Override
    public int getItemCount() {
        return userList.size();
    }

    /**
     * Does nothing once `from` is -1 or while a page is pending.
     */
    public void getUsers() {
        // isLoading is set before the call and cleared only in onSuccess or onFailed, which
        // receive the result through this adapter as the Request's listener.
        if (from != -1 && !isLoading) {
            isLoading = true;
            new Request<>(this).enqueue(api.findUsers(requestType, 20, from));
        }
    }

    @Override
    public void onSuccess(Response<List<User>> response) {
        isLoading = false;
        if (resultMessageView.getVisibility() != View.GONE)
            resultMessageView.setVisibility(View.GONE);
        List<User> userList = response.getBody();
        // Example: with 20 users shown, a page of 5 makes from 25, so the next request asks from
        // offset 25.
        from += userList.size();
        // from can still be 0 here only if this was the first page and it came back empty.
        if (from == 0 && userList.size() == 0) {
            resultMessageView.setVisibility(View.VISIBLE);
            resultMessageView.setText(noResultMessage);
        }
        for (User user : userList) {
            this.userList.add(user);
            // Each user is announced at the index it just took, e.g. 20 through 24 for five users
            // added after 20.
            notifyItemInserted(this.userList.size() - 1);
            Log.d("fffff", user.get_id());
        }
    }

    @Override
    public void onFailed(ResponseError error) {
        isLoading = false;
        Log.d("eeeeeee", error.getMassage());
        // When the first request fails, the empty message is shown whatever the error text is.
        if (from == 0) {
            resultMessageView.setVisibility(View.VISIBLE);
            resultMessageView.setText(noResultMessage);
        }
        // Only this exact message ends paging; any other error leaves from unchanged, so the next
        // scroll to the bottom requests the same offset again.
        if ("No result".equals(error.getMassage())) from = -1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        Context context;
        public ImageView profilePhoto;
        public TextView userName, followButton;
        View itemView;

        public ViewHolder(Context context, @NonNull View itemView) {
            super(itemView);
            this.context = context;
            profilePhoto = itemView.findViewById(R.id.profile_photo);
            userName = itemView.findViewById(R.id.user_name);
            followButton = itemView.findViewById(R.id.follow_button);
            this.itemView = itemView;
        }

        /**
         * Text, background and left drawable are switched together, so a recycled row never shows
         * a mix of the two states.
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
