/*
 * Shows a dashboard of advertising counts, spending, views and creator figures, and links to the
 * in-stream ad, video ad and creator screens. onCreate binds the views, wires the three panels and
 * the back icon, and sets up the Retrofit API. onStart then calls getMeta, so the figures are
 * fetched again each time the screen becomes visible. The reply is a map of named numbers that the
 * private Data wrapper reads with 0 as the default before each value is formatted into its
 * TextView. A loading dialog covers the screen from the request until its success or failure
 * callback.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevia.solution.R;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.BaseActivity;

import java.util.Map;

public class AdvertisingActivity extends BaseActivity {
    private RelativeLayout rlInStreamAd, rlForCreators, rlVideoAd;
    public TextView inStreamAdOrders,inStreamAdSpent,inStreamAdViews,videoAdOrders,videoAdSpend,videoAdViews,creatorTotalVideos,creatorAdShowing,creatorEarned;
    private ImageView ivBack;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_advertising);
        api = RetrofitClient.getInstance(AdvertisingActivity.this).getRetrofitApi();
        inStreamAdOrders=findViewById(R.id.orders_count);
        inStreamAdSpent=findViewById(R.id.total_spent);
        inStreamAdViews=findViewById(R.id.in_stream_ad_views);
        videoAdOrders=findViewById(R.id.video_ad_orders);
        videoAdSpend=findViewById(R.id.video_ad_spend);
        videoAdViews=findViewById(R.id.video_ad_views);
        creatorTotalVideos=findViewById(R.id.cr_total_views);
        creatorAdShowing=findViewById(R.id.cr_total_ads_showing);
        creatorEarned=findViewById(R.id.cr_earned);
        ivBack = findViewById(R.id.iv_back);
        rlInStreamAd = findViewById(R.id.rl_in_stream_ad);
        rlForCreators = findViewById(R.id.rl_for_creators);
        rlVideoAd = findViewById(R.id.rl_video_ad);
        // Each panel opens its detail screen on top of this one, so coming back here runs onStart
        // again and refreshes the figures.
        rlVideoAd.setOnClickListener(v -> startActivity(new Intent(AdvertisingActivity.this, VideoAdActivity.class)));
        rlForCreators.setOnClickListener(v -> startActivity(new Intent(AdvertisingActivity.this, ForCreatorsActivity.class)));
        rlInStreamAd.setOnClickListener(v -> startActivity(new Intent(AdvertisingActivity.this, InStreamAdActivity.class)));
        ivBack.setOnClickListener(v -> onBackPressed());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Assigned in onCreate, which the lifecycle runs before the first onStart, so it is set by the
     * time getMeta queues a request.
     */
    RetrofitApi api;
    @Override
    public void onStart() {
        super.onStart();
        getMeta();
    }
    private void getMeta(){
        // Shown before the request is queued and closed in each of the two callbacks; on success
        // this happens only after every field is filled.
        showLoadingDialog(false, false);
        Request<Map<String, Long>> request = new Request<>(new ResponseListener<Map<String, Long>>() {
            @Override
            public void onSuccess(Response<Map<String, Long>> response) {
                // Wrapping the body lets a key the server leaves out display as 0 instead of
                // failing on a null Long; for example, a reply without "video_ad_spend" sets
                // videoAdSpend from 0.
                Data meta = new Data(response.getBody());
                inStreamAdOrders.setText(Extra.getLikesAsString(meta.get("in_stream_ad_count")));
                videoAdOrders.setText(Extra.getLikesAsString(meta.get("video_ad_count")));
                inStreamAdViews.setText(Extra.getLikesAsString(meta.get("in_stream_ad_views")));
                videoAdViews.setText(Extra.getLikesAsString(meta.get("video_ad_views")));
                inStreamAdSpent.setText(Extra.getLikesAsString(meta.get("in_stream_ad_spend")));
                videoAdSpend.setText(Extra.getLikesAsString(meta.get("video_ad_spend")));
                creatorTotalVideos.setText(Extra.getLikesAsString(meta.get("total_videos")));
                creatorAdShowing.setText(Extra.getLikesAsString(meta.get("total_ad_showing")));
                creatorEarned.setText(Extra.getLikesAsString(meta.get("earned_as_creator")));
                dismissLoadingDialog();
            }

            @Override
            public void onFailed(ResponseError error) {
                // On failure the previously shown figures stay on screen and only a short toast
                // reports it.
                Toast.makeText(AdvertisingActivity.this, "Failed", Toast.LENGTH_SHORT).show();
                dismissLoadingDialog();
            }
        });
        request.enqueue(api.advertisingMeat());
    }
    /**
     * Read-only view over the response map that turns absent or null entries into 0.
     */
    private class Data{
        Map<String, Long> data;
        public Data(Map<String, Long> data) {
            this.data = data;
        }
        public long get(String key){
            // The null check is needed because unboxing a null Long into the long return type
            // would throw a NullPointerException.
            if(data.get(key)==null)return 0;
            else return data.get(key);
        }
    }
}
