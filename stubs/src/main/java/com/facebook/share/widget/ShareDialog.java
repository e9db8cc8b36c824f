// Stand-in for the Facebook share dialog (com.facebook.share.widget.ShareDialog): answers on the Share activity result.
package com.facebook.share.widget;

import android.app.Activity;
import android.net.Uri;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    private static FacebookException testError;
    /** Every link shown, for tests to read. */
    public static final List<Uri> shared = new ArrayList<>();

    private ShareLinkContent pending;

    public ShareDialog(Activity activity) {
    }

    /** For tests: the error the next shares end with (null: none). */
    public static void setTestError(FacebookException error) { testError = error; }

    public void registerCallback(CallbackManager callbackManager, final FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(
                CallbackManagerImpl.RequestCodeOffset.Share.toRequestCode(), (resultCode, data) -> {
                    if (pending == null) {
                        return false;
                    }
                    Uri url = pending.getContentUrl();
                    pending = null;
                    String scheme = url == null ? null : url.getScheme();
                    if (testError != null) {
                        callback.onError(testError);
                    } else if (!"http".equals(scheme) && !"https".equals(scheme)) {
                        callback.onError(new FacebookException("Content Url must be an http:// or https:// url"));
                    } else if (resultCode != Activity.RESULT_OK) {
                        callback.onCancel();
                    } else {
                        shared.add(url);
                        callback.onSuccess(new Sharer.Result(null));
                    }
                    return true;
                });
    }

    /** Starts nothing visible; the share stays pending until its activity result is forwarded. */
    public void show(ShareLinkContent content) {
        pending = content;
    }
}
