/*
 * Shows the signed-in user's own videos as rows with a banner, a shortened title, earnings and an
 * ads switch, and loads them from the server one page at a time. The constructor starts a 500 ms
 * timer that asks for the first page when it finishes. It also adds a scroll listener that asks
 * for the next page each time the scroll view sits at its exact bottom. getVideos, onSuccess and
 * onFailed share from, count and isLoading: from is the offset of the next page, or -1 once the
 * server reports that no videos remain. Tapping the switch sends the new setting only for users
 * whose VIP status is not NONE_VIP; other users get an upgrade dialog instead.
 */
package com.bravevia.solution.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravevia.solution.R;
import com.bravevia.solution.activity.UpgradeActivity;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.Video;
import com.bravevia.solution.model.VipStatus;
import com.bravevia.solution.utils.UserData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyMonetizeVideosLIstAdapter extends RecyclerView.Adapter<MyMonetizeVideosLIstAdapter.ViewHolder> implements ResponseListener<List<Video>> {
    Context context;
    List<Video> videoList;
    TextView resultMessageView;
    /**
     * Page size for the first request only; onSuccess raises it to 30 once the first page has
     * arrived.
     */
    int count = 6;
    /**
     * Offset of the next page, equal to the number of videos received so far; -1 blocks every
     * later request in getVideos.
     */
    long from = 0;
    /**
     * True while a page request is pending, so reaching the bottom again asks for no second copy.
     */
    boolean isLoading = false;
    UserData userData;
    RetrofitApi api;

    public MyMonetizeVideosLIstAdapter(Context context, TextView resultMessageView, NestedScrollView nestedScrollView) {
        // Supplies the user id sent with each page request and the VIP status checked when the
        // switch is tapped.
        userData = new UserData(context);
        this.context = context;
        this.videoList = new ArrayList<>();
        this.resultMessageView = resultMessageView;
        api = RetrofitClient.getInstance(context).getRetrofitApi();
        // load the first page after a short delay
        CountDownTimer timer = new CountDownTimer(500, 500) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                // Runs once, 500 ms after start; onTick is empty because only the finish matters.
                getVideos();
            }
        };
        timer.start();

        nestedScrollView.setOnScrollChangeListener(new NestedScrollView.OnScrollChangeListener() {
            @Override
            public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                //checks if scroll has reached the bottom
                if (scrollY == v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()) {
                    // This fires only when scrollY exactly equals the content height minus the
                    // viewport height. Bottom events seen before the pending reply arrives
                    // request nothing.
                    getVideos();
                }
            }
        });
    }

    @Override
    public MyMonetizeVideosLIstAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);

        // Inflate the custom layout
        View postView = inflater.inflate(R.layout.item_video_monetize, parent, false);

        // Return a new holder instance
        return new ViewHolder(postView);
    }

    @Override
    public void onBindViewHolder(MyMonetizeVideosLIstAdapter.ViewHolder holder, int position) {
        // Get the data model based on position
        Video video = videoList.get(position);
        Glide.with(context).load(video.getBanner()).into(holder.bannerView);
        // Titles longer than 55 characters are cut to their first 55, with no ellipsis; a
        // 70-character title shows characters 0 to 54.
        holder.titleView.setText(video.getTitle().length() > 55 ? video.getTitle().substring(0, 55) : video.getTitle());
        // The switch is set from the model on every bind, because holders are reused across rows.
        holder.adsEnableSwitch.setChecked(video.isAdsEnable());
        holder.inrView.setText("$" + video.getEarned());

        // By the time this listener runs, the switch has already flipped, so isChecked() gives the
        // newly requested value.
        holder.adsEnableSwitch.setOnClickListener(view -> {
            if (!userData.getVipStatus().equals(VipStatus.NONE_VIP))
                setAdsEnable(video.get_id(), holder.adsEnableSwitch.isChecked(), holder.adsEnableSwitch);
            else {
                Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_upgrade_vip_ads_enable);
                dialog.getWindow().setBackgroundDrawable(context.getDrawable(R.drawable.bg_dialog));
                // Width is 0.9 of the display width in pixels, so a 1080 px screen gives 972 px;
                // the height wraps the content.
                dialog.getWindow().setLayout((int) (context.getResources().getDisplayMetrics().widthPixels * 0.9), ViewGroup.LayoutParams.WRAP_CONTENT);
                if (dialog.getWindow() != null)
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                dialog.findViewById(R.id.upgrade_button).setOnClickListener(view1 -> {
                    context.startActivity(new Intent(context, UpgradeActivity.class));
                    dialog.dismiss();
                });
                dialog.findViewById(R.id.cancel_button).setOnClickListener(view1 -> {
                    dialog.dismiss();
                });
                dialog.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return videoList.size();
    }

    // Provide a direct reference to each of the views within a data item
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView bannerView;
        public TextView titleView;
        public TextView inrView;
        public SwitchCompat adsEnableSwitch;

        public ViewHolder(View itemView) {
            super(itemView);

            bannerView = itemView.findViewById(R.id.banner_image);
            titleView = itemView.findViewById(R.id.title_view);
            inrView = itemView.findViewById(R.id.inr_view);
            adsEnableSwitch = itemView.findViewById(R.id.ads_enable_switch);
        }
    }

    /**
     * Sends the new ads setting for one video. Success is ignored; a failure puts the switch back,
     * since the server kept the old setting.
     */
    private void setAdsEnable(String videoId, boolean isChecked, SwitchCompat adsEnableSwitch) {
        Map<String, Object> request = new HashMap<>();
        // The request body carries the video id and the new switch state under the keys videoId
        // and enable.
        request.put("videoId", videoId);
        request.put("enable", isChecked);

        new Request<Video>(new ResponseListener<Video>() {
            @Override
            public void onSuccess(Response<Video> response) {
            }

            @Override
            public void onFailed(ResponseError error) {
                // isChecked is the state that was sent, so negating it brings back what the switch
                // showed before the tap.
                adsEnableSwitch.setChecked(!isChecked);
            }
        }).enqueue(api.setVideoAdsEnable(request));
    }

    /**
     * Requests the next page of the user's own videos at offset from. It does nothing once from is
     * -1 or while a page is pending.
     */
    public void getVideos() {
        if (from != -1 && !isLoading) {
            // Set before enqueueing so that a scroll event arriving before the reply does nothing;
            // onSuccess and onFailed clear it.
            isLoading = true;
            // Sends the "self" scope with the offset, the current page size and the user id, so
            // the very first call sends from=0 and count=6.
            new Request<List<Video>>(this).enqueue(api.getVideos("self", from, count, userData.get_id()));
        }
    }

    @Override
    public void onSuccess(Response<List<Video>> response) {
        // Cleared first so the next scroll to the bottom can request again.
        isLoading = false;
        if (resultMessageView.getVisibility() != View.GONE)
            resultMessageView.setVisibility(View.GONE);

        // Only the first page uses the small size: if 6 videos come back, from goes from 0 to 6,
        // and later requests ask for 30 starting at offset 6.
        if (from == 0)
            count = 30;

        List<Video> videos = response.getBody();
        // An empty page leaves from unchanged, so reaching the bottom again asks for the same
        // offset.
        from += videos.size();
        for (Video v : videos) {
            videoList.add(v);
            // Each video is announced as one row inserted at the end, so existing rows are not
            // rebound.
            notifyItemInserted(videoList.size() - 1);
        }
    }

    @Override
    public void onFailed(ResponseError error) {
        isLoading = false;
        // The "0 videos" message appears only when no page has loaded yet; later failures leave
        // the list as it is.
        if (from == 0) {
            resultMessageView.setVisibility(View.VISIBLE);
            resultMessageView.setText("0 videos");
        }

        // Only this exact server message ends paging; any other failure leaves from as it was, so
        // a later scroll tries again.
        if ("Videos not found".equals(error.getMassage()))
            from = -1;
    }
}
