/*
 * Shows the user's reward summary: today's coins, total coins and coins from watching ads, all
 * read from the locally stored UserData. It also fetches the income history and lists it with a
 * "+" sign on each row. onCreate binds the views, sets up navigation to the rules, referrals and
 * upgrade screens, and starts the history request. onStart then re-reads the three totals, so
 * values changed on other screens appear when the user comes back. A help button opens an email
 * composer addressed to a fixed support mailbox.
 */
package com.bravevia.solution.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bravevia.solution.R;
import com.bravevia.solution.adapter.RewardAdapter;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.History;
import com.bravevia.solution.model.VipStatus;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.UserData;

import java.util.List;

/**
 * Reward summary screen: coin totals from local UserData, shortcut links to other screens and the
 * recent income history from the server.
 */
public class MyRewardActivity extends BaseActivity {
    private RetrofitApi api;
    private ImageView ivBack;
    private TextView tvUpgrade;
    private TextView tvUpgrade1;
    private TextView tvUpgrade2;
    private TextView tvReferrals;
    public TextView resultMessageView;
    private RecyclerView recyclerView;
    private UserData userData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reward);
        ivBack = findViewById(R.id.iv_back);
        tvUpgrade = findViewById(R.id.tv_upgrade);
        tvUpgrade1 = findViewById(R.id.tv_upgrade1);
        tvUpgrade2 = findViewById(R.id.tv_upgrade2);
        tvReferrals = findViewById(R.id.tv_referrals);
        // UserData must exist before the totals and profile photo below are read, and onStart
        // reads it again later.
        userData = new UserData(this);


        api = RetrofitClient.getInstance(this).getRetrofitApi();
        ivBack = findViewById(R.id.iv_back);
        tvUpgrade = findViewById(R.id.tv_upgrade);
        tvUpgrade1 = findViewById(R.id.tv_upgrade1);
        tvUpgrade2 = findViewById(R.id.tv_upgrade2);
        tvReferrals = findViewById(R.id.tv_referrals);
        resultMessageView = findViewById(R.id.resultMessageView);
        recyclerView = findViewById(R.id.recycler_view);

        // These three totals come only from locally stored values, not from the network, so they
        // appear immediately.
        TextView today_coins = findViewById(R.id.today_coins);
        today_coins.setText(userData.getTodayCoin()+"");
        TextView total_coins = findViewById(R.id.total_coins);
        total_coins.setText(userData.getCoins()+"");
        TextView watching_ads_coins = findViewById(R.id.watching_ads_coins);
        watching_ads_coins.setText(userData.getTodayWatchAdsCoins()+"");

        // Glide is only called when a photo is stored; with no photo the view keeps whatever image
        // the layout gives it.
        if (userData.getProfilePhoto() != null)
            Glide.with(this).load(userData.getProfilePhoto()).into((ImageView) findViewById(R.id.iv_user));

        // VIP users get both ad sections hidden with INVISIBLE, which keeps their space in the
        // layout so nearby views do not shift.
        if (!userData.getVipStatus().equals(VipStatus.NONE_VIP)) {
            findViewById(R.id.ll_ads).setVisibility(View.INVISIBLE);
            findViewById(R.id.ll_adss).setVisibility(View.INVISIBLE);
        }

        // Both rules entries lead to the same RulesActivity.
        findViewById(R.id.rules_1).setOnClickListener(view -> {
            startActivity(new Intent(this, RulesActivity.class));
        });
        findViewById(R.id.rules_2).setOnClickListener(view -> {
            startActivity(new Intent(this, RulesActivity.class));
        });
        findViewById(R.id.help_i).setOnClickListener(view -> {
            openMail("support@app.example");
        });

        tvReferrals.setOnClickListener(v -> {
            startActivity(new Intent(this, ReferralsActivity.class));
        });
        tvUpgrade2.setOnClickListener(v -> {
            startActivity(new Intent(this, UpgradeActivity.class));
        });
        tvUpgrade1.setOnClickListener(v -> {
            startActivity(new Intent(this, UpgradeActivity.class));
        });
        tvUpgrade.setOnClickListener(v -> {
            startActivity(new Intent(this, UpgradeActivity.class));
        });

        ivBack.setOnClickListener(v -> {
            onBackPressed();
        });

        // The history request runs asynchronously; its result or error text reaches the view
        // through the listener callbacks.
        findHistory();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * onStart runs after onCreate and again each time the screen becomes visible, for example on
     * returning from UpgradeActivity. Repeating the reads here keeps the totals current.
     */
    @Override
    public void onStart() {
        super.onStart();

        TextView today_coins = findViewById(R.id.today_coins);
        today_coins.setText(userData.getTodayCoin()+"");
        TextView total_coins = findViewById(R.id.total_coins);
        total_coins.setText(userData.getCoins()+"");
        TextView watching_ads_coins = findViewById(R.id.watching_ads_coins);
        watching_ads_coins.setText(userData.getTodayWatchAdsCoins()+"");

    }

    /**
     * Builds an ACTION_SEND intent with the address in EXTRA_EMAIL, which expects an array of
     * recipients.
     */
    private void openMail(String mail) {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.putExtra(Intent.EXTRA_EMAIL, new String[]{mail});
        // The message/rfc822 type limits the choice of apps to ones that handle email messages.
        send.setType("message/rfc822");
        try {
            startActivity(send);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "Can't open", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Always requests the "income" history; this screen has no convert tab.
     */
    private void findHistory(){
        new Request<>(new ResponseListener<List<History>>() {
            @Override
            public void onSuccess(Response<List<History>> response) {
                showHistoryList(response.getBody());
            }

            @Override
            public void onFailed(ResponseError error) {
                resultMessageView.setVisibility(View.VISIBLE);
                resultMessageView.setText(error.getMassage());
            }
        }).enqueue(api.coinHistory("income"));
    }

    public void showHistoryList(List<History> historyList){
        if (historyList.size() != 0){
            resultMessageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setNestedScrollingEnabled(false);
            // Every row gets a "+" prefix because only income entries are loaded here.
            recyclerView.setAdapter(new RewardAdapter(this, historyList, "+"));
        }else {
            resultMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            resultMessageView.setText("No record");
        }
    }
}
