/*
 * Shows the rules layout, and the back icon returns to the previous screen.
 */
package com.bravevia.solution.activity;

import android.os.Bundle;

import com.bravevia.solution.R;
import com.bravevia.solution.utils.BaseActivity;

public class RulesActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rules);

        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());

    }
}
