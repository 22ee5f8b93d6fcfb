/*
 * Wraps Google Sign-In so the user can pick an account and its email address is reported back. The
 * constructor registers an activity-result launcher on the given caller, so it must run while that
 * caller can still register; launch then opens the sign-in screen. A RESULT_OK result is turned
 * into a sign-in task and passed to handleSignResult, which tells the listener either the email or
 * the failure message.
 */
package com.bravevia.solution.firebase;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultCaller;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.bravevia.solution.listeners.OnEmailVerificationListener;

public class EmailVerification {

    private Context context;
    private GoogleSignInOptions options = new GoogleSignInOptions
            .Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail().build();
    private GoogleSignInClient signInClient;
    private ActivityResultLauncher<Intent> emailLauncher;
    private OnEmailVerificationListener listener;

    public EmailVerification(Context context, ActivityResultCaller resultCaller) {
        this.context = context;
        signInClient = GoogleSignIn.getClient(context, options);
        emailLauncher = resultCaller.registerForActivityResult(new ActivityResultContracts.StartActivityForResult()
                , new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        // Any other result code, such as the user backing out, is ignored, and the
                        // listener hears nothing.
                        if (result.getResultCode() == Activity.RESULT_OK) {
                            handleSignResult(GoogleSignIn.getSignedInAccountFromIntent(result.getData()));

                        }
                    }
                });
    }

    public void setOnEmailVerificationListener(OnEmailVerificationListener listener){
        this.listener = listener;
    }

    public void handleSignResult(Task<GoogleSignInAccount> task) {
        try {
            // getResult throws ApiException when sign-in failed. The account it returns is not
            // used, because the email is read from the last signed-in account instead.
            GoogleSignInAccount account = task.getResult(ApiException.class);
            GoogleSignInAccount signInAccount = GoogleSignIn.getLastSignedInAccount(context);
            // If no signed-in account is stored, neither listener callback fires.
            if (signInAccount != null) {
                String email = signInAccount.getEmail();
                if (listener != null) {
                    listener.onEmailChoose(email);
                }
            }
        } catch (ApiException e) {
            e.printStackTrace();
            if (listener != null) {
                listener.onFailed(e.getMessage());
            }
        }
    }

    public void launch(){
        emailLauncher.launch(signInClient.getSignInIntent());
    }

    public void singOut(){
        // The task returned by signOut is not observed, so the outcome is not reported.
        signInClient.signOut();
    }
}
