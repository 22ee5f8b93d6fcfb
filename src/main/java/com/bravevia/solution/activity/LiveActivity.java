package com.bravevia.solution.activity;

import android.content.Intent;
import android.os.Bundle;

import com.bravevia.solution.R;
import com.bravevia.solution.utils.BaseActivity;

/**
 * Live screen. Nobody streams yet, so it says so and offers the way to go live, which runs
 * through the live center and its identity check.
 */
public class LiveActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tv_live).setOnClickListener(v ->
                startActivity(new Intent(this, LiveCenterActivity.class)));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
