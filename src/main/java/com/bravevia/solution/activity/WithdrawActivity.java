/*
 * Lets a verified user request a cash withdrawal and reports how it ends. onCreate shows the
 * withdraw form only when the stored verification status is "verified". Otherwise it shows a
 * message, with a button that opens identity verification. Tapping next checks connectivity, then
 * isValid, then onWithdrawRequest sends the amount and number to the server. On success the
 * locally stored balance drops, an interstitial ad is shown and the home screen opens.
 * checkWithdrawStatus polls an order's status every five seconds and reports the result through
 * showNotification, which uses a notification channel on Android 8.0 and later and a dialog before
 * that.
 */
package com.bravevia.solution.activity;

import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;

import com.bravevia.solution.R;
import com.bravevia.solution.ads.AdmobAds;
import com.bravevia.solution.http.ApiManager;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.RequestBody;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.model.VipStatus;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.Network;
import com.bravevia.solution.utils.UserData;

import java.util.Map;

public class WithdrawActivity extends BaseActivity {


    private EditText paytmNumberInput;
    private EditText amountInput;
    private TextView tvContinue;
    private ImageView ivBack;
    /**
     * Interstitial ad helper; it is preloaded in onCreate so showAds can usually show at once
     * after a successful withdrawal.
     */
    private AdmobAds ads;
    public UserData userData;
    private RetrofitApi api;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        userData = new UserData(this);
        api = RetrofitClient.getInstance(this).getRetrofitApi();
        ads = new AdmobAds(this, this);
        // Starts loading early so that, by the time a withdrawal succeeds, showAds normally finds
        // a loaded ad and need not wait for a network load.
        ads.loadInterstitialAd();

        ivBack = findViewById(R.id.iv_back);
        tvContinue = findViewById(R.id.tv_continue);

        amountInput = findViewById(R.id.amount_input);
        paytmNumberInput = findViewById(R.id.number_input);
        // The comparison is exact and case-sensitive, so any other stored value, such as
        // "Verified", shows the message instead of the form.
        if (userData.getVerifiedStatus().equals("verified")) {
            findViewById(R.id.w_body).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.inr_view)).setText(userData.getTotalBalanceString());
            findViewById(R.id.next).setOnClickListener(view -> {
                if (!Network.isConnected(this)) {
                    Toast.makeText(this, "No internet", Toast.LENGTH_SHORT).show();
                } else if (isValid()) {
                    // Only reached after isValid returns true, so the amount has already passed
                    // the VIP, range and balance checks.
                    onWithdrawRequest(paytmNumberInput.getText().toString(), Double.parseDouble(amountInput.getText().toString()));
                }
            });
        } else {
            findViewById(R.id.w_message).setVisibility(View.VISIBLE);
        }

        tvContinue.setOnClickListener(view -> {
            startActivity(new Intent(this, IdentityVerificationActivity.class));
        });

        ivBack.setOnClickListener(view -> onBackPressed());
    }

    private void onWithdrawRequest(String paytmNumber, double amount) {
        showLoadingDialog(false, false);
        Request<Map<String, Object>> request = new Request<>(new ResponseListener<Map<String, Object>>() {
            @Override
            public void onSuccess(Response<Map<String, Object>> response) {
                dismissLoadingDialog();
                // The balance is lowered locally rather than reloaded from the server, e.g. a
                // stored 120 and a withdrawal of 50 leave 70.
                userData.setTotalBalance(userData.getTotalBalance() - amount);
                Toast.makeText(WithdrawActivity.this, "Withdraw success.", Toast.LENGTH_SHORT).show();
                // The ad is requested before the home screen starts, so it shows over this
                // activity.
                showAds();
                startActivity(new Intent(WithdrawActivity.this, HomeActivity.class));
            }

            @Override
            public void onFailed(ResponseError error) {
                dismissLoadingDialog();
                Toast.makeText(WithdrawActivity.this, error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        });
        request.enqueue(api.withdrawRequest(new RequestBody.WithdrawBody(amount, paytmNumber, null)));
    }

    public void showAds(){
        if (ads.isInterstitialAdLoaded()) {
            ads.showInterstitialAd();
        } else {
            ads.loadAndShowInterstitialAd();
        }
    }

    /**
     * Each PENDING reply starts another call of this method, giving one request about every five
     * seconds. Polling stops on SUCCESS, on any other non-null status, on a null status and on a
     * failed request, because onFailed does nothing.
     */
    public void checkWithdrawStatus(RetrofitApi api, String orderId) {
        ApiManager apiManager=new ApiManager(this);
        // With interval equal to the duration, the timer only serves as a five-second delay;
        // onTick does nothing and the request runs in onFinish.
        new CountDownTimer(5000, 5000) {
            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                Request<Map<String, Object>> request = new Request<Map<String, Object>>(new ResponseListener<Map<String, Object>>() {
                    @Override
                    public void onSuccess(Response<Map<String, Object>> response) {
                        // The status is read from the response map and cast to String; a missing
                        // key gives null, which ends the polling silently.
                        String status = (String) response.getBody().get("status");
                        if (status==null) return;
                        if (status.equals("PENDING")) {
                            Toast.makeText(WithdrawActivity.this, "pending", Toast.LENGTH_SHORT).show();
                            checkWithdrawStatus(api, orderId);
                        } else if(status.equals("SUCCESS")) {
                            showNotification("Withdrawal success","Your withdrawal is successful please check your Paytm wallet For success payment");
                        }else{
                            showNotification("Withdrawal Failed","Your withdrawal is failed please contact us on help desk Force field payment");
                            // On a failed withdrawal the user record is fetched again through
                            // ApiManager, so locally stored user data can be refreshed from the
                            // server.
                            apiManager.getAndSetUser();
                       }
                    }

                    @Override
                    public void onFailed(ResponseError error) {

                    }
                });
                request.enqueue(api.withdrawalStatus(orderId));
            }
        }.start();
    }

    public void showNotification(String title,String message){
        // NotificationChannel exists only from API 26, so older devices fall back to an in-app
        // dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String CHANNEL_ID = "d_channel_id_6";
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel notificationChannel;
            notificationChannel = new NotificationChannel(CHANNEL_ID, "d channel 6", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setDescription("d channel 6");
            // Creating a channel whose id already exists is accepted by the platform, so this runs
            // on every call without piling up channels.
            notificationManager.createNotificationChannel(notificationChannel);
            // The fixed id 6 means a later notification replaces an earlier one instead of adding
            // a second.
            notificationManager.notify(6, new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentTitle(title)
                    .setContentText(message)
                    .setPriority(NotificationCompat.PRIORITY_HIGH)
                    .setAutoCancel(true)
                    .build());
        }
        else {
            AlertDialog.Builder dialog = new AlertDialog.Builder(this);
            dialog.setTitle(title);
            dialog.setMessage(message);
            dialog.setCancelable(true);

            dialog.setPositiveButton("got it",
                    (dialog1, which) -> { });
            AlertDialog alertDialog = dialog.create();
            alertDialog.show();
        }
    }

    private boolean isValid() {
        // An empty field is read as 0, so it fails the range check with a toast rather than
        // throwing.
        double amount = Double.parseDouble(amountInput.getText().toString().isEmpty() ? "0" : amountInput.getText().toString());

        // Checks run in order (VIP, amount range, balance, number) and only the first failing rule
        // is toasted before returning false.
        if (userData.getVipStatus().equals(VipStatus.NONE_VIP)) {
            Toast.makeText(this, "Please upgrade to VIP", Toast.LENGTH_SHORT).show();
        } else if (amount < 20 || amount > 500) {
            Toast.makeText(this, "Withdrawal limit minimum $20-$500", Toast.LENGTH_SHORT).show();
        } else if (Double.parseDouble(amountInput.getText().toString()) > userData.getTotalBalance()) {
            Toast.makeText(this, "Low balance", Toast.LENGTH_SHORT).show();
        }else if(paytmNumberInput.getText().toString().isEmpty()){
            Toast.makeText(this, "Please enter valid UPI id", Toast.LENGTH_SHORT).show();
        } else {
            return true;
        }
        return false;
    }


    @Override
    public void onBackPressed() {
        // finish is called after the default back handling so the activity is closed in either
        // case.
        super.onBackPressed();
        finish();
    }

}
