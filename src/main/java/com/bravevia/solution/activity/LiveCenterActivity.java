/*
 * A screen with a back button and a verify link: the link starts IdentityVerificationActivity, and
 * back, from the icon or the system, finishes this screen.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevia.solution.R;
import com.bravevia.solution.utils.BaseActivity;

public class LiveCenterActivity extends BaseActivity {
    private ImageView ivBack;
    private TextView tvVerify;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_center);
        ivBack = findViewById(R.id.iv_back);
        tvVerify = findViewById(R.id.tv_verify);
        tvVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The verification screen is started on top, so this screen stays in the back
                // stack.
                startActivity(new Intent(LiveCenterActivity.this, IdentityVerificationActivity.class));
            }
        });
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Back from the icon and the system key both end here.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }


}
