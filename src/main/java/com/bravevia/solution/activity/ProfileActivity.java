/*
 * Profile hub that only wires navigation: onCreate looks up each tappable view in activity_profile
 * and gives it a click handler that starts another activity with an explicit Intent. Several
 * screens have two entry points: the two wallet rows, the two coin rows, and the upgrade icon and
 * upgrade row. No data is loaded and the handlers share no state, so the order in which they are
 * set up does not matter.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.R;
import com.bravevia.solution.adapter.MyVideosListAdapter;
import com.bravevia.solution.utils.BaseActivity;

public class ProfileActivity extends BaseActivity {

    private ImageView ivBack, ivUpgrade, ivSetting;
    private RecyclerView videoRecyclerView;
    private MyVideosListAdapter myVideosListAdapter;
    /**
     * A view whose name ends in "1" leads to the same screen as the view of the same name without
     * it.
     */
    private RelativeLayout rlAdvertising,rlReward,rlLiveCenter,rlMyCoins,rlMyCoins1,rlMyWallet,rlMyWallet1;
    private LinearLayout llUpgrade,llLiked,llFollowing,llFollowers,llReferrals;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // Every id here must exist in activity_profile; a missing view leaves its field null, and
        // the setOnClickListener call that follows throws.
        videoRecyclerView =  findViewById(R.id.video_recycler_view);
        ivBack =  findViewById(R.id.iv_back);
        ivUpgrade =  findViewById(R.id.iv_upgrade);
        ivSetting =  findViewById(R.id.iv_setting);
        rlAdvertising =  findViewById(R.id.rl_advertising);
        rlReward =  findViewById(R.id.rl_reward);
        rlLiveCenter =  findViewById(R.id.rl_live_center);
        llUpgrade =  findViewById(R.id.ll_upgrade);
        rlMyCoins =  findViewById(R.id.rl_my_coins);
        rlMyCoins1 =  findViewById(R.id.rl_my_coins1);
        rlMyWallet =  findViewById(R.id.rl_my_wallet);
        rlMyWallet1 =  findViewById(R.id.rl_my_wallet1);

        llLiked =  findViewById(R.id.ll_liked);
        llFollowing =  findViewById(R.id.ll_following);
        llFollowers =  findViewById(R.id.ll_followers);
        llReferrals =  findViewById(R.id.ll_referrals);

        // The four counter rows open LikedActivity, FollowingActivity, FollowersActivity and
        // ReferralsActivity in turn.
        llLiked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, LikedActivity.class));
            }
        });
        llFollowing.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, FollowingActivity.class));
            }
        });
        llFollowers.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, FollowersActivity.class));
            }
        });
        llReferrals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, ReferralsActivity.class));
            }
        });

        // Both wallet rows open MyWalletActivity.
        rlMyWallet1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, MyWalletActivity.class));
            }
        });

        rlMyWallet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, MyWalletActivity.class));
            }
        });

        // Both coin rows open MyCoinsActivity.
        rlMyCoins1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, MyCoinsActivity.class));
            }
        });

        rlMyCoins.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, MyCoinsActivity.class));
            }
        });

        rlLiveCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, LiveCenterActivity.class));
            }
        });

        rlReward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, MyRewardActivity.class));
            }
        });

        rlAdvertising.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, AdvertisingActivity.class));
            }
        });

        // The upgrade icon and the upgrade row both open UpgradeActivity.
        ivUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, UpgradeActivity.class));
            }
        });
        llUpgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, UpgradeActivity.class));
            }
        });
        ivSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ProfileActivity.this, SettingActivity.class));
            }
        });


        // The back arrow goes through onBackPressed, so it closes the screen the same way as the
        // system back key.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * finish follows super.onBackPressed, ending this activity on either way back.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
