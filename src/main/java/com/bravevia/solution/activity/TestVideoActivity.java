/*
 * Shows the activity_test_video layout on top of BaseActivity, with no further setup or behaviour
 * of its own.
 */
package com.bravevia.solution.activity;

import android.os.Bundle;

import com.bravevia.solution.R;
import com.bravevia.solution.utils.BaseActivity;

public class TestVideoActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_video);
    }
}
