/*
 * Builds the referrals screen: a vertical list filled by UsersListAdapter under the "referrals"
 * key, with the stored referral count shown as a two-decimal amount. The adapter also gets the
 * result message view, the scroll container and a "No record" text. The invite button shares a
 * plain-text message holding the user's referral code and a store link built from the package
 * name, and the rules button opens RulesActivity.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.R;
import com.bravevia.solution.adapter.UsersListAdapter;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.UserData;

public class ReferralsActivity extends BaseActivity {

    private ImageView ivBack;
    private UserData userData;
    private RecyclerView recyclerView;
    TextView resultMessageView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referrals);

        userData = new UserData(this);

        ivBack = findViewById(R.id.iv_back);
        recyclerView = findViewById(R.id.recycler_view);
        resultMessageView = findViewById(R.id.result_message_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The list sits inside the nested scroll view handed to the adapter, so its own nested
        // scrolling is turned off and the outer container does the scrolling.
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(new UsersListAdapter(this, resultMessageView, findViewById(R.id.nestedScrollView), "referrals", "No record"));

        ((TextView) findViewById(R.id.user_count)).setText(userData.getReferrals() + ".00");

        findViewById(R.id.invite_btn).setOnClickListener(v -> invite());
        ivBack.setOnClickListener(v -> onBackPressed());
        findViewById(R.id.rules_btn).setOnClickListener(v -> startActivity(new Intent(this, RulesActivity.class)));

    }

    private void invite() {
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType("text/plain");
        // The referral code is read from UserData when the button is tapped, and the link ends
        // with the running app's package name.
        shareIntent.putExtra(Intent.EXTRA_TEXT, "Trendify powered by EXAMPLE STUDIO lets you watch trending videos and earn up to $100 daily \uD83D\uDCB0\n" +
                "Get up to 40% referral commission.\n\n" +
                "\uD83C\uDF81 Referral code:" + userData.getReferralCode() + "\n" +
                "\uD83D\uDCF2 Download Now:https://play.google.com/store/apps/details?id=" + getPackageName());
        // The chooser lets the user pick any app that accepts a plain-text send.
        startActivity(Intent.createChooser(shareIntent, "Invite :"));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();

    }
}
