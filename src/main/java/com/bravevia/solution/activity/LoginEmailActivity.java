/*
 * Signs in with an e-mail address picked through EmailVerification. The tap shows a cancelable
 * loading dialog and launches the picker; onEmailChoose closes the dialog, signs the picker out
 * and posts the address to the login API. The answer takes one of three paths: a null _id opens
 * SetProfileActivity with the address, a blocked account gets a toast, and otherwise the user is
 * stored, ApiManager's post-login calls run and the screen finishes. Picker failures come back
 * through onFailed(String).
 */
package com.bravevia.solution.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.bravevia.solution.R;
import com.bravevia.solution.firebase.EmailVerification;
import com.bravevia.solution.http.ApiManager;
import com.bravevia.solution.http.Request;
import com.bravevia.solution.http.RequestBody;
import com.bravevia.solution.http.Response;
import com.bravevia.solution.http.ResponseError;
import com.bravevia.solution.http.ResponseListener;
import com.bravevia.solution.listeners.OnEmailVerificationListener;
import com.bravevia.solution.model.UserResponse;
import com.bravevia.solution.other.Extra;
import com.bravevia.solution.utils.BaseActivity;
import com.bravevia.solution.utils.UserData;

/**
 * E-mail login: the chosen Google account's address is the login id, as in HomeFragment's panel.
 */
public class LoginEmailActivity extends BaseActivity implements OnEmailVerificationListener {

    private EmailVerification emailVerification;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);
        // Registered while the activity is being created, as EmailVerification requires.
        emailVerification = new EmailVerification(this, this);
        emailVerification.setOnEmailVerificationListener(this);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        findViewById(R.id.tv_login_email).setOnClickListener(v -> {
            showLoadingDialog(true, true);
            emailVerification.launch();
        });
    }

    @Override
    public void onEmailChoose(String email) {
        dismissLoadingDialog();
        // The picker session is signed out as soon as the address is in hand; only the string goes
        // on to the login request.
        emailVerification.singOut();
        login(email);
    }

    private void login(String userId) {
        new Request<UserResponse>(new ResponseListener<UserResponse>() {
            @Override
            public void onSuccess(Response<UserResponse> response) {
                dismissLoadingDialog();
                // A null _id means no account uses this login id yet, so the blocked check runs
                // only for existing accounts.
                if (response.getBody().get_id() == null) {
                    Intent intent = new Intent(LoginEmailActivity.this, SetProfileActivity.class);
                    intent.putExtra(Extra.USER_ID, userId);
                    startActivity(intent);
                } else if (response.getBody().isBlock()) {
                    Toast.makeText(LoginEmailActivity.this, "Currently your account is blocked", Toast.LENGTH_SHORT).show();
                } else {
                    new UserData(LoginEmailActivity.this).loginAsUser(response.getBody());
                    Toast.makeText(LoginEmailActivity.this, "login.", Toast.LENGTH_SHORT).show();
                    new ApiManager(LoginEmailActivity.this).onLoginSuccess().onFirstLogin();
                    finish();
                }
            }

            @Override
            public void onFailed(ResponseError error) {
                // The loading dialog was already dismissed in onEmailChoose, so a request failure
                // only needs the toast.
                Toast.makeText(LoginEmailActivity.this, "Error: " + error.getMassage(), Toast.LENGTH_SHORT).show();
            }
        }).enqueue(api.login(new RequestBody.LoginBody(userId)));
    }

    @Override
    public void onFailed(String message) {
        // Picker failure: onEmailChoose will not run, so the dialog opened by the tap is closed
        // here.
        dismissLoadingDialog();
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
