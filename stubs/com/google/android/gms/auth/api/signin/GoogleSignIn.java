// Stand-in for Google Sign-In's entry point (GoogleSignInAccount and GoogleSignInOptions come from
// the served play-services-base). The sign-in Intent is the system account chooser; whoever plays
// it answers RESULT_OK with the chosen e-mail in the extra AccountManager.KEY_ACCOUNT_NAME
// ("authAccount"). The last account is kept in a static until signOut.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignIn {
    static GoogleSignInAccount lastAccount;

    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String email = data == null ? null : data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
        if (email == null) {
            // 12501: the user cancelled the sign-in
            return Tasks.forException(new ApiException(new Status(12501, "Sign-in cancelled")));
        }
        lastAccount = GoogleSignInAccount.fromAccount(new Account(email, "com.google"));
        return Tasks.forResult(lastAccount);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return lastAccount;
    }
}
