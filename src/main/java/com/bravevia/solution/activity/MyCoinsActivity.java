/*
 * Shows the user's coin balance and a server-fetched coin history that switches between income and
 * convert records. It also lets the user convert coins once they hold at least 1000. onCreate
 * wires the views, preloads an interstitial ad and requests the income history. The tab buttons
 * re-run findHistory with the other request type, and its asynchronous result is drawn by
 * showHistoryList. A successful conversion stores the server's new balance in UserData, redraws it
 * and then shows an ad.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.R;
import com.bravevia.solution.adapter.HistoryAdapter;
import com.bravevia.solution.ads.AdmobAds;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.RequestBody;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.History;
import com.bravevia.solution.model.User;
import com.bravevia.solution.model.VipStatus;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.Network;
import com.bravevia.solution.utils.UserData;

import java.util.List;

public class MyCoinsActivity extends BaseActivity {
    private RetrofitApi api;
    private ImageView ivBack;
    private TextView tvUpgrade;
    /**
     * Shared status line: it shows "Loading..." while a tab is fetching, the server's error text
     * on failure, or "No record" for an empty list. It is hidden once a non-empty list is shown.
     */
    public TextView resultMessageView;
    private RecyclerView recyclerView;
    public UserData userData;
    /**
     * Preloaded in onCreate, so showAds after a conversion can often display the interstitial
     * without waiting for a fresh load.
     */
    private AdmobAds ads;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_coins);
        api = RetrofitClient.getInstance(this).getRetrofitApi();
        ivBack = findViewById(R.id.iv_back);
        tvUpgrade = findViewById(R.id.tv_upgrade);
        resultMessageView = findViewById(R.id.result_message_view);
        recyclerView = findViewById(R.id.recycler_view);
        View incomeBottom = findViewById(R.id.income_bottom);
        View convertBottom = findViewById(R.id.convert_bottom);

        ads = new AdmobAds(this, this);
        ads.loadInterstitialAd();


        userData = new UserData(this);

        TextView coins = findViewById(R.id.coins_view);
        // The double cast makes the balance text carry a decimal part, so a balance of 1200 reads
        // "1200.0"; convert() redraws it the same way.
        coins.setText((double) userData.getCoins()+"");
        // Any VIP status other than NONE_VIP hides the upgrade prompt; it stays visible only for
        // non-VIP users.
        if (!userData.getVipStatus().equals(VipStatus.NONE_VIP)) {
            findViewById(R.id.upgrade_view).setVisibility(View.GONE);
        }

        // The income tab is the default, so its history is requested as soon as the screen opens.
        findHistory("income");

        findViewById(R.id.income_button).setOnClickListener(view -> {
            // Each tab's underline is made INVISIBLE rather than GONE, so the tab row keeps its
            // layout when switching.
            incomeBottom.setVisibility(View.VISIBLE);
            convertBottom.setVisibility(View.INVISIBLE);
            resultMessageView.setVisibility(View.VISIBLE);
            resultMessageView.setText("Loading...");
            findHistory("income");
        });

        findViewById(R.id.convert_button).setOnClickListener(view -> {
            incomeBottom.setVisibility(View.INVISIBLE);
            convertBottom.setVisibility(View.VISIBLE);
            resultMessageView.setVisibility(View.VISIBLE);
            resultMessageView.setText("Loading...");
            findHistory("convert");
        });
        findViewById(R.id.coin_convert_button).setOnClickListener(view -> {
            // Conversion needs at least 1000 coins: a balance of 999 only shows the toast, while
            // 1000 goes on to the network check.
            if(userData.getCoins() < 1000) {
                Toast.makeText(this, "Minimum 1000 coins.", Toast.LENGTH_SHORT).show();
            }else{
                if (Network.isConnected(this)){
                    convert();
                }else {
                    Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
                }
            }
        });

        tvUpgrade.setOnClickListener(v -> {
            startActivity(new Intent(this, UpgradeActivity.class));
        });
        ivBack.setOnClickListener(v -> {
            onBackPressed();
        });

    }

    /**
     * Blocks the screen with a loading dialog until the server replies. Both outcomes dismiss it,
     * so it never stays open after a response.
     */
    private void convert() {
        showLoadingDialog(false, false);
        new Request<>(new ResponseListener<User>() {
            @Override
            public void onSuccess(Response<User> response) {
                dismissLoadingDialog();
                // The server's returned user is taken as the authority for the balance; the local
                // count is overwritten rather than reduced by 1000 here.
                userData.setCoins(response.getBody().getCoins());
                TextView coins = findViewById(R.id.coins_view);
                coins.setText((double) userData.getCoins()+"");
                showAds();
            }

            @Override
            public void onFailed(ResponseError error) {
                dismissLoadingDialog();
                Toast.makeText(MyCoinsActivity.this, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.coins(RequestBody.CoinBody.getConvertBody()));
    }

    /**
     * If the preloaded interstitial is ready it is shown at once; otherwise a new load is started
     * that shows the ad when it arrives.
     */
    public void showAds(){
        if (ads.isInterstitialAdLoaded())
            ads.showInterstitialAd();
        else
            ads.loadAndShowInterstitialAd();
    }


    private void findHistory(String requestType){
        new Request<>(new ResponseListener<List<History>>() {
            @Override
            public void onSuccess(Response<List<History>> response) {
                // Income entries get a "+" sign and every other request type gets "-", so
                // "convert" rows display as deductions.
                showHistoryList(response.getBody(), requestType.equals("income")?"+" : "-");
            }

            @Override
            public void onFailed(ResponseError error) {
                resultMessageView.setVisibility(View.VISIBLE);
                resultMessageView.setText(error.getMassage());
            }
        }).enqueue(api.coinHistory(requestType));
    }

    public void showHistoryList(List<History> historyList, String prefix){
        // An empty list swaps the list for the "No record" message; a non-empty list hides the
        // status line and fills the RecyclerView.
        if (historyList.size() != 0){
            resultMessageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            // A new layout manager and adapter are set on every call, so each tab switch fully
            // replaces the previous tab's rows.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            // Nested scrolling is off so the list scrolls together with an enclosing scroll
            // container instead of on its own.
            recyclerView.setNestedScrollingEnabled(false);
            recyclerView.setAdapter(new HistoryAdapter(this, historyList, prefix));
        }else {
            resultMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            resultMessageView.setText("No record");
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
