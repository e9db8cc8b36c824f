// Stand-in for the Facebook login manager (com.facebook.login.LoginManager): cancelled unless a test sets an account.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private static AccessToken testAccount;
    private static FacebookException testError;

    private boolean pending;

    public static LoginManager getInstance() { return INSTANCE; }

    /** For tests: the account the next logins end with (null token: they end cancelled). */
    public static void setTestAccount(String token, String userId, String graphDomain) {
        testAccount = token == null ? null : new AccessToken(token, userId, graphDomain);
    }

    /** For tests: the error the next logins end with (null: none). */
    public static void setTestError(FacebookException error) { testError = error; }

    /** The answer comes when the game forwards the Login request code to the CallbackManager. */
    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Login.toRequestCode(),
                (resultCode, data) -> answer(resultCode, callback));
    }

    /** Starts nothing visible; the login stays pending until its activity result is forwarded. */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        pending = true;
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private boolean answer(int resultCode, FacebookCallback<LoginResult> callback) {
        if (!pending) {
            return false;
        }
        pending = false;
        if (testError != null) {
            callback.onError(testError);
        } else if (testAccount != null && resultCode == Activity.RESULT_OK) {
            AccessToken.setCurrentAccessToken(testAccount);
            callback.onSuccess(new LoginResult(testAccount));
        } else {
            callback.onCancel();
        }
        return true;
    }
}
