// Stand-in for Firebase phone auth: verifyPhoneNumber "sends" a random 6-digit code by logging it
// (tag "PhoneAuthSms", as the SMS would reach the user) and then calls onCodeSent on the main
// looper. A resend with a ForceResendingToken sends a new code and voids the previous one.
package com.google.firebase.auth;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.firebase.FirebaseException;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class PhoneAuthProvider {
    private static final Map<String, String> sentCodes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void verifyPhoneNumber(PhoneAuthOptions options) {
        String verificationId = UUID.randomUUID().toString();
        String code = String.format("%06d", random.nextInt(1000000));
        synchronized (sentCodes) {
            if (options.resendingToken != null) {
                sentCodes.remove(options.resendingToken.verificationId);
            }
            sentCodes.put(verificationId, code);
        }
        Log.i("PhoneAuthSms", "SMS to " + options.phoneNumber + ": " + code + " is your verification code.");
        ForceResendingToken token = new ForceResendingToken(verificationId);
        new Handler(Looper.getMainLooper()).post(() -> options.callbacks.onCodeSent(verificationId, token));
    }

    public static PhoneAuthCredential getCredential(String verificationId, String code) {
        return new PhoneAuthCredential(verificationId, code);
    }

    /** True when code is the one sent for verificationId; a matched code cannot be used again. */
    static boolean useCode(String verificationId, String code) {
        synchronized (sentCodes) {
            if (verificationId == null || code == null || !code.equals(sentCodes.get(verificationId))) {
                return false;
            }
            sentCodes.remove(verificationId);
            return true;
        }
    }

    public static class ForceResendingToken {
        final String verificationId;

        ForceResendingToken(String verificationId) {
            this.verificationId = verificationId;
        }
    }

    public abstract static class OnVerificationStateChangedCallbacks {
        public abstract void onVerificationCompleted(PhoneAuthCredential credential);

        public abstract void onVerificationFailed(FirebaseException e);

        public void onCodeSent(String verificationId, ForceResendingToken token) {
        }
    }
}
