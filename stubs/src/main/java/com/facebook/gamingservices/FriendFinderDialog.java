// Stand-in for the Facebook gaming friend finder (com.facebook.gamingservices.FriendFinderDialog): answers on its activity result.
package com.facebook.gamingservices;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;

public class FriendFinderDialog {
    private static FacebookException testError;

    private boolean pending;

    public FriendFinderDialog(Activity activity) {
    }

    /** For tests: the error the next friend finders end with (null: none). */
    public static void setTestError(FacebookException error) { testError = error; }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.GamingFriendFinder.toRequestCode(), (resultCode, data) -> {
                    if (!pending) {
                        return false;
                    }
                    pending = false;
                    if (testError != null) {
                        callback.onError(testError);
                    } else if (AccessToken.getCurrentAccessToken() == null) {
                        callback.onError(new FacebookException("Attempted to open friend finder without an access token"));
                    } else if (resultCode != Activity.RESULT_OK) {
                        callback.onCancel();
                    } else {
                        callback.onSuccess(new Result());
                    }
                    return true;
                });
    }

    /** Starts nothing visible; the dialog stays pending until its activity result is forwarded. */
    public void show() {
        pending = true;
    }

    public static final class Result {
    }
}
