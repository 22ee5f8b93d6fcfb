/*
 * Home screen with a live link, a user icon, a rewards entry and a bottom panel of login options.
 * The user icon and rewards entry open ProfileActivity or MyRewardActivity when login is
 * non-empty; otherwise they reveal the panel. Each login option starts its own activity and hides
 * the panel, and the cross hides it without starting anything.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.bravevia.solution.R;
import com.bravevia.solution.utils.BaseActivity;

public class MainActivity extends BaseActivity {
    private VideoView videoView;
    private TextView tvLive;
    private ImageView ivUser, ivCross;
    private TextView tvLoginPhone, tvLoginEmail, tvCreateAccount;
    /**
     * Read only in onCreate: the stored user's _id, empty when logged out. onResume does
     * not reload it, so the value holds for this activity's lifetime.
     */
    public String login = "";
    public LinearLayout llBottom;
    private LinearLayout llReward;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The choice each button makes comes from this single read, so logging in on a started
        // screen doesn't change it while this instance lives.
        login = userData.get_id();
        tvLive = findViewById(R.id.tv_live);
        ivUser = findViewById(R.id.iv_user);
        ivCross = findViewById(R.id.iv_cross);
        llBottom = findViewById(R.id.ll_bottom);
        tvLoginPhone = findViewById(R.id.tv_login_phone);
        tvLoginEmail = findViewById(R.id.tv_login_email);
        tvCreateAccount = findViewById(R.id.tv_create_account);
        llReward = findViewById(R.id.ll_rewards);
        videoView = findViewById(R.id.video_view);

        tvLive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LiveActivity.class);
                startActivity(intent);
            }
        });
        ivUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out user gets the login panel instead of the profile.
                if (login.equals("")) {
                    llBottom.setVisibility(View.VISIBLE);
                } else {
                    Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                    startActivity(intent);
                }
            }
        });
        ivCross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                llBottom.setVisibility(View.GONE);
            }
        });
        tvLoginPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoginPhoneActivity.class);
                startActivity(intent);
                // The panel is hidden right after starting the login screen, so it is closed when
                // the user comes back.
                llBottom.setVisibility(View.GONE);
            }

        });
        tvLoginEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, LoginEmailActivity.class);
                startActivity(intent);
                llBottom.setVisibility(View.GONE);
            }
        });
        tvCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainActivity.this, CreateAccountActivity.class);
                startActivity(intent);
                llBottom.setVisibility(View.GONE);
            }
        });  llReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (login.equals("")) {
                    llBottom.setVisibility(View.VISIBLE);
                } else {
                    Intent intent = new Intent(MainActivity.this, MyRewardActivity.class);
                    startActivity(intent);
                }
            }
        });
        test();
    }

    private void test() {
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

    }

}
