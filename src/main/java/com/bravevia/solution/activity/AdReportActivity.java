/*
 * Displays the figures of one ad campaign, passed as a serialized AdvertisingModel under the extra
 * "model", writing each getter's value into its text view with a "$" prefix on money amounts. Any
 * ad type other than "in_stream_ad" is labelled "Video ad".
 */
package com.bravevia.solution.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.widget.TextView;

import com.bravevia.solution.R;
import com.bravevia.solution.model.AdvertisingModel;
import com.bravevia.solution.utils.BaseActivity;

public class AdReportActivity extends BaseActivity {

    AdvertisingModel model;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_report);

        // Must be launched with an extras bundle whose "model" entry is an AdvertisingModel; every
        // line below reads from it. The same getCpv() value fills both the today and all-time cost
        // fields.
        model = (AdvertisingModel) getIntent().getExtras().getSerializable("model");
        ((TextView)findViewById(R.id.total_balance_view)).setText("$"+model.getTotalBalance());
        ((TextView)findViewById(R.id.t_views_view)).setText(""+model.getTodayViews());
        ((TextView)findViewById(R.id.t_cost_par_view)).setText("$"+model.getCpv());

        ((TextView)findViewById(R.id.t_clicks_view)).setText(""+model.getTodayClicks());

        ((TextView)findViewById(R.id.a_views_view)).setText(""+model.getViews());
        ((TextView)findViewById(R.id.a_cost_par_view)).setText("$"+model.getCpv());
        ((TextView)findViewById(R.id.a_clicks_view)).setText(""+model.getClicks());
        ((TextView)findViewById(R.id.total_budget)).setText("$"+model.getTotalBudget());

        ((TextView)findViewById(R.id.ads_type)).setText((model.getAdType().equals("in_stream_ad"))?"In stream ad":"Video ad");
        ((TextView)findViewById(R.id.daily_budget)).setText("$"+model.getDallyBudget());

        ((TextView)findViewById(R.id.duration_view)).setText(""+model.getDuration());

        // Only the "finished" status changes the status view, setting its text and a fixed colour;
        // for any other status the layout's own content stays. getStatus() must not be null, since
        // equals is called on it.
        if (model.getStatus().equals("finished")){
            TextView statusView = findViewById(R.id.status_view);
            statusView.setText(model.getStatus());
            statusView.setTextColor(Color.parseColor("#10CAA8"));
        }

        findViewById(R.id.iv_back).setOnClickListener(view -> finish());
    }
}
