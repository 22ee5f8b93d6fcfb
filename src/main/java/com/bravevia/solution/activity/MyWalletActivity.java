/*
 * Shows the wallet screen: the stored balance, and a server-fetched history list that switches
 * between recharges and withdrawals. The two tab buttons and the first load in onCreate all go
 * through the same steps: flip the tab indicators, hide the list behind the message view, then, if
 * online, call findHistory with a request path. findHistory records that path in shownType, and
 * its callbacks draw only while their path still matches, passing rows to showHistoryList, which
 * chooses between the list and a "No record" message. Text links open the recharge and withdraw
 * screens, and onStart re-reads the balance each time the screen comes back.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bravevia.solution.R;
import com.bravevia.solution.adapter.HistoryAdapter;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.History;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.Network;
import com.bravevia.solution.utils.UserData;

import java.util.List;

public class MyWalletActivity extends BaseActivity {

    private ImageView ivBack;
    private TextView tvRecharge,tvWithdraw;
    private UserData data;

    private RecyclerView recyclerView;
    public TextView resultMessageView;
    private RetrofitApi api;
    /**
     * Request path of the tab tapped last; findHistory sets it before sending, and each callback
     * compares its own path with it.
     */
    private String shownType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_wallet);

        api = RetrofitClient.getInstance(this).getRetrofitApi();

        ivBack =  findViewById(R.id.iv_back);
        tvRecharge =  findViewById(R.id.tv_recharge);
        tvWithdraw =  findViewById(R.id.tv_withdraw);
        resultMessageView =  findViewById(R.id.resultMessageView);
        recyclerView =  findViewById(R.id.recycler_view);


        // Created in onCreate, which always runs before onStart reads the balance from it.
        data = new UserData(this);

        // Recharge tab. The list is hidden and the message view shown before loading, so rows from
        // the other tab never stay on screen under the new tab.
        findViewById(R.id.r_button).setOnClickListener(view -> {

            findViewById(R.id.r_b_).setVisibility(View.VISIBLE);
            findViewById(R.id.w_b_).setVisibility(View.INVISIBLE);

            resultMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);

            // When offline no request is sent and shownType is left as it was.
            if (Network.isConnected(MyWalletActivity.this)){
                resultMessageView.setText("Loading...");
                findHistory(RequestType.RECHARGE);
            }else {
                resultMessageView.setText("No internet");
            }

        });

        // Withdraw tab, the mirror of the recharge tab with the indicators swapped.
        findViewById(R.id.w_button).setOnClickListener(view -> {

            findViewById(R.id.r_b_).setVisibility(View.INVISIBLE);
            findViewById(R.id.w_b_).setVisibility(View.VISIBLE);

            recyclerView.setVisibility(View.GONE);
            resultMessageView.setVisibility(View.VISIBLE);

            if (Network.isConnected(MyWalletActivity.this)){
                resultMessageView.setText("Loading...");
                findHistory(RequestType.WITHDRAW);
            }else {
                resultMessageView.setText("No internet");
            }

        });

        // The first load shows recharge history, the same call the recharge tab makes.
        if (Network.isConnected(this)){
            resultMessageView.setText("Loading...");
            findHistory(RequestType.RECHARGE);
        }else {
            resultMessageView.setText("No internet");
        }



        tvRecharge.setOnClickListener(v -> {
            startActivity(new Intent(MyWalletActivity.this, RechargeActivity.class));
        });

        tvWithdraw.setOnClickListener(v -> {
            startActivity(new Intent(MyWalletActivity.this, WithdrawActivity.class));
        });


        ivBack.setOnClickListener(v -> {
            onBackPressed();
        });
    }

    /**
     * Runs on every start, including the return from RechargeActivity or WithdrawActivity, so the
     * text shows whatever balance UserData holds at that moment, prefixed with "$ ".
     */
    @Override
    public void onStart() {
        super.onStart();
        ((TextView)findViewById(R.id.balance_view)).setText("$ "+data.getTotalBalanceString());
    }


    /**
     * Each value is both the path argument for api.moneyHistory and the key kept in shownType.
     */
    private interface RequestType{
        String RECHARGE = "recharge-history";
        String WITHDRAW = "withdraw-history";
    }

    /**
     * Example: tap Recharge, then Withdraw before the first reply arrives; shownType becomes
     * "withdraw-history", so the late recharge reply fails the equals check in either callback and
     * is dropped.
     */
    private void findHistory(String requestType){
        // Only the reply for the last tab tapped is drawn.
        shownType = requestType;
        new Request<>(new ResponseListener<List<History>>() {
            @Override
            public void onSuccess(Response<List<History>> response) {
                if (!requestType.equals(shownType)) return;
                // The sign shown on each row comes from the tab: "+" for recharge, "-" for
                // withdraw.
                showHistoryList(response.getBody(), requestType.equals(RequestType.RECHARGE) ? "+" : "-");
            }

            @Override
            public void onFailed(ResponseError error) {
                if (!requestType.equals(shownType)) return;
                resultMessageView.setVisibility(View.VISIBLE);
                resultMessageView.setText(error.getMassage());
            }
        }).enqueue(api.moneyHistory(requestType));
    }


    /**
     * The back arrow also routes here, so both ways out close the screen alike.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Fills the list, or shows "No record" for an empty list. historyList must be non-null, since
     * size() is called on it directly.
     */
    public void showHistoryList(List<History> historyList, String symbol){

        if (historyList.size() != 0){

            resultMessageView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);

            // A new adapter is built on every reply, so a tab switch replaces the rows instead of
            // adding to them.
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setNestedScrollingEnabled(false);

            recyclerView.setAdapter(new HistoryAdapter(this, historyList, symbol));

        }else {
            resultMessageView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            resultMessageView.setText("No record");
        }
    }

}
