// Stand-in for Firebase Auth (phone sign-in only): signInWithCredential succeeds only for the code
// that PhoneAuthProvider "sent" for the credential's verification id, and fails otherwise.
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseException;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public Task<AuthResult> signInWithCredential(PhoneAuthCredential credential) {
        if (PhoneAuthProvider.useCode(credential.verificationId, credential.smsCode)) {
            return Tasks.forResult(new AuthResult() {
            });
        }
        return Tasks.forException(new FirebaseException("The SMS verification code is invalid."));
    }
}
