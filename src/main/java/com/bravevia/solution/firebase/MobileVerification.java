/*
 * Runs Firebase phone-number sign-in with one-time codes, always putting the +91 prefix before the
 * number. requestOTP starts verification, and each code sent goes through next. next stores the
 * number, verification id and resend token, counts the sends and tells the listener. If a resend
 * button was set, it also runs a 60-second countdown, after which the button sends the code again
 * using the saved token. verifyCode signs in with the last stored verification id and reports
 * either success with the number or the failure message. The listener must be set before a code is
 * requested, since most of its callbacks are called without a null check.
 */
package com.bravevia.solution.firebase;

import android.app.Activity;
import android.os.CountDownTimer;
import android.util.Log;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseException;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.PhoneAuthCredential;
import com.google.firebase.auth.PhoneAuthOptions;
import com.google.firebase.auth.PhoneAuthProvider;
import com.bravevia.solution.listeners.OnMobileVerificationListener;

import java.util.concurrent.TimeUnit;

public class MobileVerification {
    FirebaseAuth auth;
    PhoneAuthProvider.ForceResendingToken resendingToken;
    String verificationId;
    String mobileNumber;
    /**
     * Goes up by one for each code sent, resends included, and the listener gets the running
     * total.
     */
    int codeSentCount = 0;
    OnMobileVerificationListener verificationListener;
    TextView resendingButton;
    /**
     * Seconds left on the resend button, set back to 60 each time a code is sent.
     */
    int vTime = 60;
    Activity activity;

    public MobileVerification(Activity activity) {
        this.activity = activity;
        auth = FirebaseAuth.getInstance();
    }

    public void setOnVerificationListener(OnMobileVerificationListener verificationListener) {
        this.verificationListener = verificationListener;
    }

    public void setResendingButton(TextView resendingButton) {
        this.resendingButton = resendingButton;
    }

    /**
     * Sends again to the stored mobileNumber with the token from the last onCodeSent, which tells
     * Firebase to force a resend. This only works after next has run at least once.
     */
    private void resentOTP() {
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber("+91" + mobileNumber)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(activity)
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {


                    }

                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException e) {
                        Log.d("ttttttttt", e.getMessage());
                        if (verificationListener != null) {
                            verificationListener.onFailed(e.getMessage());
                        }
                    }

                    @Override
                    public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                        super.onCodeSent(verificationId, token);
                        next(mobileNumber, verificationId, token);
                    }
                })
                .setForceResendingToken(resendingToken)
                .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }


    public void requestOTP(String number) {
        PhoneAuthOptions options = PhoneAuthOptions.newBuilder(auth)
                .setPhoneNumber("+91" + number)
                .setTimeout(60L, TimeUnit.SECONDS)
                .setActivity(activity)
                .setCallbacks(new PhoneAuthProvider.OnVerificationStateChangedCallbacks() {
                    @Override
                    public void onVerificationCompleted(@NonNull PhoneAuthCredential phoneAuthCredential) {


                    }

                    @Override
                    public void onVerificationFailed(@NonNull FirebaseException e) {
                        verificationListener.onFailed(e.getMessage());
                    }

                    @Override
                    public void onCodeSent(@NonNull String verificationId, @NonNull PhoneAuthProvider.ForceResendingToken token) {
                        super.onCodeSent(verificationId, token);
                        next(number, verificationId, token);
                    }
                })
                .build();
        PhoneAuthProvider.verifyPhoneNumber(options);
    }

    public void next(String number, String verificationId, PhoneAuthProvider.ForceResendingToken token) {
        codeSentCount++;
        this.mobileNumber = number;
        this.verificationId = verificationId;
        this.resendingToken = token;
        verificationListener.onCodeSent(codeSentCount);

        // +  Resending Time Start
        if (resendingButton != null) {
            // Setting the listener again on every send replaces the previous one, so the button
            // never holds more than one handler.
            resendingButton.setOnClickListener(v -> {
                // The button text works as state: a tap counts only after onFinish has set "Resend
                // OTP", so taps during the countdown do nothing.
                if (resendingButton.getText().toString().equals("Resend OTP")) {
                    resentOTP();
                    verificationListener.onResend();

                }
            });

            vTime = 60;
            // Ticks every 1000 ms for 60000 ms, and vTime counts down from 60, so the first tick
            // shows "59 Second".
            new CountDownTimer(60000, 1000) {

                @Override
                public void onTick(long millisUntilFinished) {

                    vTime--;
                    resendingButton.setText(vTime + " Second");

                }

                @Override
                public void onFinish() {
                    resendingButton.setText("Resend OTP");
                }
            }.start();
        }
        // -  Resending Time End

    }

    public void verifyCode(String code) {
        // verificationId is set only in next, so this must come after at least one onCodeSent.
        PhoneAuthCredential credential = PhoneAuthProvider.getCredential(verificationId, code);
        auth.signInWithCredential(credential)
                .addOnSuccessListener(new OnSuccessListener<AuthResult>() {
                    @Override
                    public void onSuccess(AuthResult authResult) {
                        verificationListener.onSuccess(mobileNumber);
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                verificationListener.onFailed(e.getMessage());
            }
        });
    }

}
