/*
 * Checkout step for a new ad order. It reads the order fields from a map passed by
 * NewAdOrderActivity, shows them with today's date and the wallet balance from UserData, and then
 * either enables payment or offers a recharge. Paying sends the same map through api.pushAds. On
 * success the locally stored balance drops by the total budget and the home screen opens; on
 * failure the error text is shown.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bravevia.solution.R;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.AdvertisingModel;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.UserData;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

public class AdsPaymentActivity extends BaseActivity {

    Map<String, Object> map;
    UserData userData;
    public long totalBudget;
    private RetrofitApi api;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ads_payment);

        // The created-on date is the device's current date in day/month/year form; Calendar months
        // start at 0, hence the +1 below (month index 0 shows as 1).
        Calendar c = Calendar.getInstance();
        // The map arrives wrapped in NewAdOrderActivity.MapX under the "map" extra. Its values
        // must have the types cast below: totalBudget, dallyBudget and duration as Long,
        // targetedAge as a List<String>, and adName, adType and gender as String.
        map = ((NewAdOrderActivity.MapX) getIntent().getExtras().getSerializable("map")).getMap();

        userData = new UserData(this);
        api = RetrofitClient.getInstance(this).getRetrofitApi();
        totalBudget = (Long) map.get("totalBudget");
        ((TextView)findViewById(R.id.ad_name)).setText((String)map.get("adName"));
        ((TextView)findViewById(R.id.ads_type)).setText(((String)map.get("adType")).equals("in_stream_ad")?"In-stream ad":"Video ad");
        ((TextView)findViewById(R.id.created_on_view)).setText(""+c.get(Calendar.DAY_OF_MONTH)+"/"+(c.get(Calendar.MONTH) + 1)+"/"+c.get(Calendar.YEAR));
        ((TextView)findViewById(R.id.daily_budget)).setText("$"+(long)map.get("dallyBudget"));
        ((TextView)findViewById(R.id.duration_view)).setText(""+(long)map.get("duration")+"days");
        ((TextView)findViewById(R.id.age)).setText(""+((List<String>)map.get("targetedAge")).toString().replace("[","").replace("]",""));
        ((TextView)findViewById(R.id.gender)).setText((String)map.get("gender"));
        ((TextView)findViewById(R.id.total_budget)).setText("$"+totalBudget);
        ((TextView)findViewById(R.id.wallet_balance_view)).setText("Available $"+ userData.getTotalBalanceString());

        LinearLayout rechargeButton = findViewById(R.id.recharge_button);
        TextView payButton = findViewById(R.id.pay_button);

        // The comparison is strictly greater, so a budget of 50 against a balance of 50 can still
        // be paid. When the balance is short, the pay button only gets a greyed look and no
        // listener, so tapping it does nothing; the recharge button opens RechargeActivity.
        if (totalBudget>userData.getTotalBalance()){
            rechargeButton.setVisibility(View.VISIBLE);
            payButton.setBackgroundResource(R.drawable.bg_dialog);
            payButton.setTextColor(Color.parseColor("#D1D0D5"));
            rechargeButton.setOnClickListener(view -> startActivity(new Intent(AdsPaymentActivity.this, RechargeActivity.class)));
        }else {
            payButton.setOnClickListener(view -> {
                postAds(map);
            });
        }
        findViewById(R.id.back_button).setOnClickListener(view -> {
            finish();
        });
    }

    /**
     * params goes unchanged to api.pushAds, including fields that were read above only for
     * display. Request enqueues the call and reports back through this listener.
     */
    private void postAds(Map<String, Object> params){
        new Request<>(new ResponseListener<AdvertisingModel>() {
            @Override
            public void onSuccess(Response<AdvertisingModel> response) {
                // The stored balance is reduced locally, using the totalBudget read in onCreate,
                // rather than taken from the response.
                userData.setTotalBalance(userData.getTotalBalance()-totalBudget);
                Toast.makeText(AdsPaymentActivity.this, "Submit.", Toast.LENGTH_SHORT).show();
                startActivity(new Intent(AdsPaymentActivity.this, HomeActivity.class));
            }

            @Override
            public void onFailed(ResponseError error) {
                Toast.makeText(AdsPaymentActivity.this, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.pushAds(params));
    }
}
