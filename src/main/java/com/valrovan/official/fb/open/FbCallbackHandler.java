/*
 * Only declares listener interfaces and holds no state. The share and invite listeners get the
 * Facebook result on success, a cancel, a FacebookException, and onUrlNull with a message. The
 * like listener has just onUrlNull and a bare onSuccess, so it hears of no cancel or error.
 */
package com.valrovan.official.fb.open;

import com.facebook.FacebookException;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.share.Sharer;

/**
 * Listeners for the Facebook share, friend-invite and page-like results FBTools reports.
 */
public class FbCallbackHandler {

    public interface shareListener {
        void onSuccess(Sharer.Result result);

        void onCancel();

        void onError(FacebookException error);

        void onUrlNull(String error);
    }

    public interface invitableListener {
        void onSuccess(FriendFinderDialog.Result result);

        void onCannel();

        void onError(FacebookException error);

        void onUrlNull(String error);
    }

    public interface likeListener {
        void onUrlNull(String error);

        void onSuccess();
    }
}
