/*
 * Lists the user's video-ad orders under three status tabs: "all", "rejected" and "finished". Each
 * tab click shows only that tab's indicator and calls fetchAdvertisingModel. That method clears
 * the list, shows "Loading..." and enqueues api.advertising("video_ad", status). shownStatus holds
 * the latest requested tab, and each callback compares its captured status against it so that a
 * late reply for an earlier tab is dropped. The new-order button opens NewAdOrderActivity with
 * ads_type "video_ad".
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.R;
import com.bravevia.solution.adapter.AdvertisingListAdapter;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.AdvertisingModel;
import com.bravevia.solution.utils.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class VideoAdActivity extends BaseActivity {
    private RecyclerView recyclerView;
    private RetrofitApi api;
    public TextView resultMessageView;
    /**
     * Status of the most recently requested tab; written before each request and read by the
     * response callbacks to discard stale replies.
     */
    private String shownStatus;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_video_ad);
        recyclerView = findViewById(R.id.recycler_view);
        resultMessageView = findViewById(R.id.result_message_view);
        api = RetrofitClient.getInstance(this).getRetrofitApi();
        findViewById(R.id.all_tab).setOnClickListener(v -> {
            findViewById(R.id.all_b).setVisibility(View.VISIBLE);
            findViewById(R.id.rejected_b).setVisibility(View.INVISIBLE);
            findViewById(R.id.finished_b).setVisibility(View.INVISIBLE);
            fetchAdvertisingModel("all");
        });
        findViewById(R.id.rejected_tab).setOnClickListener(v -> {
            findViewById(R.id.all_b).setVisibility(View.INVISIBLE);
            findViewById(R.id.rejected_b).setVisibility(View.VISIBLE);
            findViewById(R.id.finished_b).setVisibility(View.INVISIBLE);
            fetchAdvertisingModel("rejected");
        });
        findViewById(R.id.finished_tab).setOnClickListener(v -> {
            findViewById(R.id.all_b).setVisibility(View.INVISIBLE);
            findViewById(R.id.rejected_b).setVisibility(View.INVISIBLE);
            findViewById(R.id.finished_b).setVisibility(View.VISIBLE);
            fetchAdvertisingModel("finished");
        });
        findViewById(R.id.new_order).setOnClickListener(v -> {
            Intent intent = new Intent(this, NewAdOrderActivity.class);
            intent.putExtra("ads_type", "video_ad");
            startActivity(intent);
        });
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        // The screen opens on the all tab's data.
        fetchAdvertisingModel("all");
    }

    private void fetchAdvertisingModel(String status) {
        // Only the reply for the last tab tapped is shown.
        shownStatus = status;
        // Clearing the list first keeps the previous tab's rows off screen while the new request
        // is in flight.
        show(new ArrayList<>());
        resultMessageView.setVisibility(View.VISIBLE);
        resultMessageView.setText("Loading...");
        new Request<List<AdvertisingModel>>(new ResponseListener<List<AdvertisingModel>>() {
            @Override
            public void onSuccess(Response<List<AdvertisingModel>> response) {
                // Example: tap rejected, then finished; shownStatus becomes "finished", so a
                // rejected reply arriving afterwards fails this check and is ignored. Tapping the
                // same tab twice lets both replies through, and whichever arrives last is what
                // stays shown.
                if (!status.equals(shownStatus)) return;
                show(response.getBody());
                // An empty list gets a "No record" message instead of a blank screen; otherwise
                // the message view is hidden so the rows show.
                if (response.getBody().isEmpty()) {
                    resultMessageView.setVisibility(View.VISIBLE);
                    resultMessageView.setText("No record");
                } else {
                    resultMessageView.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailed(ResponseError error) {
                if (!status.equals(shownStatus)) return;
                show(new ArrayList<>());
                resultMessageView.setVisibility(View.VISIBLE);
                // The error's message text is shown as is in place of the list.
                resultMessageView.setText(error.getMassage());
            }
        }).enqueue(api.advertising("video_ad", status));
    }

    public void show(List<AdvertisingModel> advertising) {
        // A new layout manager and adapter are set on each call rather than updating the existing
        // ones, so the list and its scroll position start over every time.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AdvertisingListAdapter(this, advertising));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
