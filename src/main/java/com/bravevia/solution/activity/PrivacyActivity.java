/*
 * Privacy settings screen with one entry: tapping the blocked-accounts row opens
 * BlockedAccountsActivity, and the back arrow closes the screen.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.bravevia.solution.R;
import com.bravevia.solution.utils.BaseActivity;

public class PrivacyActivity extends BaseActivity {

    private ImageView ivBack;
    private RelativeLayout rlBlockedAccounts;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);

        ivBack =  findViewById(R.id.iv_back);
        rlBlockedAccounts =  findViewById(R.id.rl_blocked_accounts);

        // The new screen opens on top of this one, so pressing back there returns here.
        rlBlockedAccounts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(PrivacyActivity.this, BlockedAccountsActivity.class));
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
     * super.onBackPressed is followed by finish, and the back arrow calls this same method, so
     * both exits end the activity the same way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
