/*
 * Lists the advertising records of the "in_stream_ad" type, filtered by a status that one of three
 * tabs selects, and opens the new-order screen for that type. Each tab tap shows its own indicator
 * view, then calls fetchAdvertisingModel. That method clears the list, shows a loading message and
 * enqueues a request. The reply reaches the list through show only if its status still equals
 * shownStatus. The screen starts on the "all" status.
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

public class InStreamAdActivity extends BaseActivity {
    private RetrofitApi api;
    private RecyclerView recyclerView;
    public TextView resultMessageView;
    /**
     * Status of the most recent fetch. Each reply compares the status it captured against this
     * value, so a slow reply for an earlier tab can't replace the list of a later one.
     */
    private String shownStatus;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_stream_ad);
        recyclerView = findViewById(R.id.recycler_view);
        resultMessageView = findViewById(R.id.result_message_view);
        api = RetrofitClient.getInstance(this).getRetrofitApi();
        // Each tab makes only its own indicator visible. INVISIBLE rather than GONE keeps the
        // other indicators' space in the layout.
        findViewById(R.id.all_tab).setOnClickListener(view -> {
            findViewById(R.id.all_b).setVisibility(View.VISIBLE);
            findViewById(R.id.rejected_b).setVisibility(View.INVISIBLE);
            findViewById(R.id.finished_b).setVisibility(View.INVISIBLE);
            fetchAdvertisingModel("all");
        });
        findViewById(R.id.rejected_tab).setOnClickListener(view -> {
            findViewById(R.id.all_b).setVisibility(View.INVISIBLE);
            findViewById(R.id.rejected_b).setVisibility(View.VISIBLE);
            findViewById(R.id.finished_b).setVisibility(View.INVISIBLE);
            fetchAdvertisingModel("rejected");
        });
        findViewById(R.id.finished_tab).setOnClickListener(view -> {
            findViewById(R.id.all_b).setVisibility(View.INVISIBLE);
            findViewById(R.id.rejected_b).setVisibility(View.INVISIBLE);
            findViewById(R.id.finished_b).setVisibility(View.VISIBLE);
            fetchAdvertisingModel("finished");
        });
        findViewById(R.id.new_order).setOnClickListener(view -> {
            Intent i = new Intent(this, NewAdOrderActivity.class);
            // Passes the same type string the list request uses, so the order screen receives
            // "in_stream_ad".
            i.putExtra("ads_type", "in_stream_ad");
            startActivity(i);
        });
        findViewById(R.id.iv_back).setOnClickListener(view -> onBackPressed());
        // The first load matches the all tab, but no indicator is toggled here, so the layout's
        // initial visibility decides which marker shows.
        fetchAdvertisingModel("all");
    }

    private void fetchAdvertisingModel(String status) {
        // Only the reply for the last tab tapped is shown.
        shownStatus = status;
        // Emptying the list before the request keeps the previous tab's rows from staying on
        // screen while the next tab loads.
        show(new ArrayList<>());
        resultMessageView.setVisibility(View.VISIBLE);
        resultMessageView.setText("Loading...");

        new Request<>(new ResponseListener<List<AdvertisingModel>>() {
            @Override
            public void onSuccess(Response<List<AdvertisingModel>> response) {
                // For example, tap rejected then finished quickly: shownStatus is already
                // "finished" when the rejected reply arrives, so that reply returns here unused.
                if (!status.equals(shownStatus)) return;
                show(response.getBody());
                // An empty body leaves the list empty and shows "No record". Otherwise the message
                // is removed from the layout with GONE.
                if (response.getBody().isEmpty()) {
                    resultMessageView.setVisibility(View.VISIBLE);
                    resultMessageView.setText("No record");
                } else {
                    resultMessageView.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailed(ResponseError error) {
                // Same stale-reply check as onSuccess. A current failure empties the list and
                // shows the error's text.
                if (!status.equals(shownStatus)) return;
                show(new ArrayList<>());
                resultMessageView.setVisibility(View.VISIBLE);
                resultMessageView.setText(error.getMassage());
            }
        }).enqueue(api.advertising("in_stream_ad", status));
    }

    /**
     * Builds a new layout manager and a new adapter on every call, so the list is redrawn entirely
     * from modelList. An empty list is passed to clear it.
     */
    public void show(List<AdvertisingModel> modelList) {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(new AdvertisingListAdapter(this, modelList));
    }

    /**
     * The activity is finished right after the default back handling.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
