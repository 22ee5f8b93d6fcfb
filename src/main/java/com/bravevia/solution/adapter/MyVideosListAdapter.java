/*
 * Shows a given user's videos as tiles with a banner and a like count, loads them from the server
 * one page at a time, and reports taps to an optional listener. The constructor asks for the first
 * page at once. It also adds a scroll listener that asks for the next page whenever the scroll
 * view sits at its exact bottom. getVideos, onSuccess and onFailed share from, count and
 * isLoading: from is the next offset, or -1 once the server says no videos remain, and isLoading
 * blocks a second request while one is pending.
 */
package com.bravevia.solution.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravevia.solution.R;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.listeners.OnVideoSelectListener;
import com.bravevia.solution.model.Video;

import java.util.ArrayList;
import java.util.List;

public class MyVideosListAdapter extends RecyclerView.Adapter<MyVideosListAdapter.ViewHolder> implements ResponseListener<List<Video>> {
    Context context;
    List<Video> videoList;
    TextView resultMessageView;
    /**
     * The first page asks for 12 videos; onSuccess switches to 30 after that page arrives.
     */
    int count = 12;
    long from = 0;
    /**
     * True while a page request is pending, so reaching the bottom again asks for no second copy.
     */
    boolean isLoading = false;
    RetrofitApi api;
    OnVideoSelectListener listener;

    public MyVideosListAdapter(Context context, String userId, TextView resultMessageView, NestedScrollView nestedScrollView) {
        this.context = context;
        this.videoList = new ArrayList<>();
        this.resultMessageView = resultMessageView;
        api = RetrofitClient.getInstance(context).getRetrofitApi();
        // Asks for the first page right away, with no delay.
        getVideos(userId);

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //checks if scroll has reached the bottom
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // userId is captured from the constructor, so every page asks for the same
                    // user.
                    getVideos(userId);
                }
            }
        });
    }

    @Override
    public MyVideosListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View postView = inflater.inflate(R.layout.item_video_sm, parent, false);

        // Return a new holder instance
        return new MyVideosListAdapter.ViewHolder(postView);
    }

    /**
     * Only rows bound after this call get a click handler, because onBindViewHolder checks the
     * listener at bind time.
     */
    public void setListener(OnVideoSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(MyVideosListAdapter.ViewHolder holder, int position) {
        // Get the data model based on position
        Video video = videoList.get(position);
        Glide.with(context).load(video.getBanner()).into(holder.bannerView);
        holder.likeCountView.setText(getLikesAsString(video.getLikes()));

        if (listener != null) {
            // position is the adapter position at bind time; it is passed to the listener together
            // with the video.
            holder.itemView.setOnClickListener(view -> listener.onSelect(video, position));
        }
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    // Provide a direct reference to each of the views within a data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView bannerView;
        public TextView likeCountView;

        public ViewHolder(View itemView) {
            super(itemView);
            bannerView = itemView.findViewById(R.id.banner_image);
            likeCountView = itemView.findViewById(R.id.like_count);
        }
    }

    /**
     * Formats a like count using integer division: 2,500,000 gives "2M", 45,300 gives "45K", 999
     * stays "999", and any value below 1 shows "0".
     */
    private static String getLikesAsString(long likeCount) {
        if (likeCount < 1)
            likeCount = 0;

        if (likeCount > 999999) {
            String count = likeCount / 1000000 + "";
            if (count.contains(".")) {
                count = count.substring(0, count.indexOf(".") + 1);
            }
            return count + "M";
        } else if (likeCount > 999) {
            String count = likeCount / 1000 + "";
            if (count.contains(".")) {
                count = count.substring(0, count.indexOf(".") + 1);
            }
            return count + "K";
        } else {
            return likeCount + "";
        }
    }

    public void getVideos(String userId) {
        if (from != -1 && !isLoading) {
            isLoading = true;
            // Sends the "self" scope with the given userId, the offset and the current page size.
            new Request<List<Video>>(this).enqueue(api.getVideos("self", from, count, userId));
        }
    }

    @Override
    public void onSuccess(Response<List<Video>> response) {
        isLoading = false;
        if (resultMessageView.getVisibility() != View.GONE)
            resultMessageView.setVisibility(View.GONE);

        if (from == 0)
            count = 30;

        List<Video> videos = response.getBody();
        from += videos.size();
        for (Video v : videos) {
            videoList.add(v);
            notifyItemInserted(videoList.size() - 1);
        }
    }

    @Override
    public void onFailed(ResponseError error) {
        isLoading = false;
        // The "0 videos" message is shown only when nothing has loaded yet.
        if (from == 0) {
            resultMessageView.setVisibility(View.VISIBLE);
            resultMessageView.setText("0 videos");
        }

        // Paging stops only on this exact message; other failures allow another try on the next
        // scroll to the bottom.
        if ("Videos not found".equals(error.getMassage()))
            from = -1;
    }
}
