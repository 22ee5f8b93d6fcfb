/*
 * Logs a user in by phone number in two steps that share the proceed button. First it asks
 * MobileVerification to send an OTP for a 10-character number; once onCodeSent sets isOTPSend, it
 * submits a 6-character code. MobileVerification reports back through the
 * OnMobileVerificationListener callbacks, and onSuccess hands the number to login, which posts it
 * to the server. A reply without an _id opens SetProfileActivity with the number as the user id.
 * An unblocked user is stored in UserData, the ApiManager login hooks run and the screen finishes.
 * A blocked user only gets a toast.
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;

import com.bravevia.solution.R;
import com.bravevia.solution.firebase.MobileVerification;
import com.bravevia.solution.http.ApiManager;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.RequestBody;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.http.RetrofitApi;
import com.bravevia.solution.http.RetrofitClient;
import com.bravevia.solution.listeners.OnMobileVerificationListener;
import com.bravevia.solution.model.UserResponse;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.UserData;

public class LoginPhoneActivity extends BaseActivity implements OnMobileVerificationListener {
    private ImageView ivBack;
    RelativeLayout backgroundLayout;
    TextView resendOTPButton;
    EditText mobileNumberEditText, otpEditText;
    MobileVerification mobileVerification;
    RetrofitApi api;
    private CardView proceedButton;
    /**
     * Switches the proceed button from requesting an OTP to checking one. It is set only in
     * onCodeSent and never cleared here, so once a code is sent the button stays in checking mode.
     */
    public boolean isOTPSend = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_phone);
        ivBack = findViewById(R.id.iv_back);
        backgroundLayout = findViewById(R.id.b_bg);
        resendOTPButton = findViewById(R.id.resend_otp_button);
        otpEditText = findViewById(R.id.otp_edit_text);
        proceedButton = findViewById(R.id.cv_login);
        mobileNumberEditText = findViewById(R.id.mobile_number);
        mobileVerification = new MobileVerification(this);
        mobileVerification.setOnVerificationListener(this);
        api = RetrofitClient.getInstance(this).getRetrofitApi();

        proceedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lengths are counted after trim only, with no digit check. For example, "
                // 9876543210 " trims to 10 characters and passes, while "12345" gets the toast.
                if (!isOTPSend) {
                    String mobileNumber = mobileNumberEditText.getText().toString().trim();
                    if (mobileNumber.length() == 10) {
                        onOTPSendRequest(mobileNumber);
                    } else {
                        Toast.makeText(LoginPhoneActivity.this, "Please enter valid mobile number.", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    String otp = otpEditText.getText().toString().trim();
                    if (otp.length() == 6) {
                        // The dialog shown next is dismissed in onSuccess or onFailed when
                        // verification reports back.
                        mobileVerification.verifyCode(otp);
                        showLoadingDialog(false, false);
                    } else {
                        Toast.makeText(LoginPhoneActivity.this, "Please enter valid OTP.", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        ivBack.setOnClickListener(v -> onBackPressed());
        mobileNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Uses the same trimmed length of 10 as the proceed check, so the gradient appears
                // exactly when the number would be accepted. Any other length, 11 included,
                // restores the flat color.
                if (s.toString().trim().length() == 10) {
                    backgroundLayout.setBackgroundResource(R.drawable.email_login_gradient);
                } else {
                    backgroundLayout.setBackgroundColor(Color.parseColor("#3F374F"));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void onOTPSendRequest(String mobileNumber) {
        // The resend button is handed over before the request so MobileVerification has it when
        // the code goes out.
        mobileVerification.setResendingButton(resendOTPButton);
        mobileVerification.requestOTP(mobileNumber);
        showLoadingDialog(false, false);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onSuccess(String mobileNumber) {
        dismissLoadingDialog();
        // The verified number is used directly as the user id for the login request.
        login(mobileNumber);

    }

    private void login(String userId) {
        new Request<>(new ResponseListener<UserResponse>() {
            @Override
            public void onSuccess(Response<UserResponse> response) {
                dismissLoadingDialog();
                // A null _id in the reply is treated as no existing account, so the user is sent
                // to set up a profile with the number as id and this screen stays open.
                if (response.getBody().get_id() == null) {
                    Intent intent = new Intent(LoginPhoneActivity.this, SetProfileActivity.class);
                    intent.putExtra(Extra.USER_ID, userId);
                    startActivity(intent);
                } else {
                    if (!response.getBody().isBlock()) {
                        // The user is stored before the ApiManager hooks run and the screen
                        // finishes.
                        new UserData(LoginPhoneActivity.this).loginAsUser(response.getBody());
                        Toast.makeText(LoginPhoneActivity.this, "login.", Toast.LENGTH_SHORT).show();
                        new ApiManager(LoginPhoneActivity.this).onLoginSuccess().onFirstLogin();
                        finish();
                    } else {
                        Toast.makeText(LoginPhoneActivity.this, "Currently your account is blocked", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailed(ResponseError error) {
                // The string concatenation turns a null message into the text "null" rather than
                // passing null. A failed login leaves the screen open for another try.
                Toast.makeText(LoginPhoneActivity.this, "" + error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.login(new RequestBody.LoginBody(userId)));
    }

    @Override
    public void onFailed(String massage) {
        Toast.makeText(this, massage, Toast.LENGTH_SHORT).show();
        dismissLoadingDialog();
    }

    @Override
    public void onResend() {
        // The dialog opened on resend is closed again by onCodeSent or onFailed.
        showLoadingDialog(false, false);
    }

    @Override
    public void onCodeSent(int type) {
        // isOTPSend turns true for any type. Only type 1 reveals the OTP field, changes the label
        // to Proceed and locks the number field.
        isOTPSend = true;
        dismissLoadingDialog();
        if (type == 1) {
            findViewById(R.id.otp_root).setAlpha(1.0f);
            ((TextView) findViewById(R.id.button_text)).setText("Proceed");
            mobileNumberEditText.setEnabled(false);
        }
        Toast.makeText(this, "send", Toast.LENGTH_SHORT).show();
    }
}
