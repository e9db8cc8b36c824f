// Stand-in for Google Sign-In GoogleSignIn: sign-in is cancelled unless a test sets an account.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    private static final int SIGN_IN_CANCELLED = 12501;
    /** The account the user picks on the sign-in screen; null: the user cancels. */
    private static GoogleSignInAccount sTestAccount;
    /** The account signed in on this device. */
    static GoogleSignInAccount sSignedIn;

    private GoogleSignIn() {
    }

    /** For tests: the account a sign-in gives (null: sign-in is cancelled). */
    public static synchronized void setTestAccount(String idToken, String id) {
        sTestAccount = id == null ? null : new GoogleSignInAccount(idToken, id);
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static synchronized GoogleSignInAccount getLastSignedInAccount(Context context) {
        return sSignedIn;
    }

    /** Reads the result the sign-in screen returned to onActivityResult. */
    public static synchronized Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (sTestAccount == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED, "Sign in action cancelled")));
        }
        sSignedIn = sTestAccount;
        return Tasks.forResult(sSignedIn);
    }
}
