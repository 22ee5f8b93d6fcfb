/*
 * Screen with one action and a back icon: tapping the new-element text opens NewElementActivity on
 * top, and the back icon routes through onBackPressed, which also calls finish().
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bravevia.solution.R;
import com.bravevia.solution.utils.BaseActivity;

public class AdElementActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvNewElement;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ad_element);
        ivBack = findViewById(R.id.iv_back);
        tvNewElement = findViewById(R.id.tv_new_element);

        tvNewElement.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This screen is not finished here, so backing out of NewElementActivity returns
                // to it.
                startActivity(new Intent(AdElementActivity.this, NewElementActivity.class));
            }
        });

        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
