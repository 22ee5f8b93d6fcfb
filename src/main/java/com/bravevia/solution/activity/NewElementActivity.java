/*
 * Offers two ad kinds. Each row starts NewAdOrderActivity with its kind under the "ads_type"
 * extra, as the string "video_ad" or "in_stream_ad".
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bravevia.solution.R;
import com.bravevia.solution.utils.BaseActivity;

/**
 * Picks the kind of the new ad element and opens the order form for it.
 */
public class NewElementActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_element);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.rl_video_ad).setOnClickListener(v -> newOrder("video_ad"));
        findViewById(R.id.rl_in_stream_ad).setOnClickListener(v -> newOrder("in_stream_ad"));
    }

    /**
     * The key "ads_type" is a literal rather than an Extra constant, so the order form has to read
     * exactly this key.
     */
    private void newOrder(String adsType) {
        Intent intent = new Intent(this, NewAdOrderActivity.class);
        intent.putExtra("ads_type", adsType);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
