/*
 * Wraps the Facebook SDK for login, logout, link sharing, friend finder invites and opening a
 * page, through one lazily created instance. init must run first: it reads the app id and client
 * token from resources, configures and initializes the SDK, and registers one login callback on a
 * shared CallbackManager. login, logout, shareContent and openInvitableFriends return early when
 * the SDK is not initialized. Dialog and login results come back only when the host activity
 * forwards onActivityResult into that same CallbackManager. Login outcomes go to whatever
 * FbLoginCallback mFbLoginCallback holds when the result arrives; login sets it, and
 * openInvitableFriends swaps it for a while.
 */
package com.valrovan.official.fb.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.LoggingBehavior;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.valrovan.official.fb.open.FbCallbackHandler;
import com.valrovan.official.util.LogUtil;
import com.valrovan.official.util.ResourcesUtil;

import java.util.Arrays;
import java.util.List;

//FB工具类
public class FBTools {
    private static final String TAG = "FBTools";

    /**
     * Read permissions used both by login and by the login that openInvitableFriends starts when
     * no suitable token exists.
     */
    private static final List<String> FB_READ_PERMISSIONS = Arrays.asList("public_profile", "gaming_profile");

    private static FBTools fbTools;

    /**
     * Created on the first call and shared afterwards, so the stored login callback and
     * CallbackManager outlive any single caller.
     */
    public static FBTools getInstance() {
        if (fbTools == null) {
            fbTools = new FBTools();
        }
        return fbTools;
    }

    private FBTools() {
    }

    /**
     * Receiver for the next login result. Each login call replaces it, and openInvitableFriends
     * swaps it out and restores it.
     */
    private FbLoginCallback mFbLoginCallback;
    /**
     * Shared by the login, share and friend finder dialogs. init, shareContent or
     * openInvitableFriends create it, so onActivityResult does nothing until one of them has run.
     */
    private CallbackManager callbackManager;

    public void init(Context context) {
        if (context == null) {
            LogUtil.Info.i(TAG, "init context is null, skip");
            return;
        }

        final ResourcesUtil resourcesUtil = ResourcesUtil.get();
        // ResourcesUtil.getString returns a resource id here, not text; 0 means no such resource
        // exists, and init stops.
        final int appIdResId = resourcesUtil.getString("facebook_app_id");
        final int clientTokenResId = resourcesUtil.getString("fb_client_token");
        if (appIdResId == 0 || clientTokenResId == 0) {
            LogUtil.Info.i(TAG, "appId or clientToken resource not found, skip FB init");
            return;
        }
        final String appId = resourcesUtil.getResources().getString(appIdResId);
        final String clientToken = resourcesUtil.getResources().getString(clientTokenResId);
        LogUtil.Info.i(TAG, "appId=" + appId);

        // A value that is empty or contains "${" counts as not configured, and the SDK is left
        // uninitialized.
        if (appId.isEmpty() || appId.contains("${")
                || clientToken.isEmpty() || clientToken.contains("${")) {
            LogUtil.Info.i(TAG, "appId or clientToken not configured, skip FB init");
            return;
        }

        FacebookSdk.setApplicationId(appId);
        FacebookSdk.setClientToken(clientToken);
        FacebookSdk.setAutoLogAppEventsEnabled(true);
        FacebookSdk.setAdvertiserIDCollectionEnabled(true);
        FacebookSdk.setIsDebugEnabled(true);
        FacebookSdk.addLoggingBehavior(LoggingBehavior.APP_EVENTS);

        FacebookSdk.setAutoInitEnabled(true);
        // Initialization runs only after the id and token are set, so the SDK starts with them;
        // the other methods later check isInitialized.
        FacebookSdk.fullyInitialize();
        LogUtil.Info.i(TAG, "fullyInitialize done, isInitialized=" + FacebookSdk.isInitialized());

        // A repeated init reuses the existing manager, so dialogs already registered on it keep
        // receiving results.
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // The callback reads mFbLoginCallback when a result arrives, not when it is registered, so
        // it reaches whichever receiver was stored last.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (mFbLoginCallback != null) {
                    mFbLoginCallback.onSuccess(loginResult.getAccessToken().getToken());//传递token
                }
            }

            @Override
            public void onCancel() {
                if (mFbLoginCallback != null) {
                    mFbLoginCallback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException exception) {
                //授权异常且存在旧token时，退出并通知重新登录
                if (exception instanceof FacebookAuthorizationException) {
                    if (AccessToken.getCurrentAccessToken() != null) {
                        LoginManager.getInstance().logOut();
                        //需要重新进行登录
                        if (mFbLoginCallback != null) {
                            mFbLoginCallback.onError(exception.toString(), true);
                            return;
                        }
                    }
                }
                if (mFbLoginCallback != null) {
                    mFbLoginCallback.onError(exception.toString(), false);
                }
            }
        });
    }

    /**
     * fb登录
     *
     * @param activity 上下文
     */
    public void login(Activity activity, FbLoginCallback callback) {
        if (!FacebookSdk.isInitialized()) {
            Log.e(TAG, "login called before init, skip");
            return;
        }
        // Stored before the login starts so the callback registered in init can pass on the token;
        // calling login again before a result arrives replaces the earlier receiver.
        mFbLoginCallback = callback;
        LoginManager.getInstance().logInWithReadPermissions(activity, FB_READ_PERMISSIONS);
    }

    /**
     * fb退出
     */
    public void logout() {
        if (!FacebookSdk.isInitialized()) {
            Log.e(TAG, "logout called before init, skip");
            return;
        }
        LoginManager.getInstance().logOut();//退出登录
    }

    /**
     * fb分享
     */
    public void shareContent(Activity activity, String url, final FbCallbackHandler.shareListener shareListener) {
        if (!FacebookSdk.isInitialized()) {
            Log.e(TAG, "shareContent called before init, skip");
            return;
        }

        // An empty url goes to onUrlNull and no dialog opens.
        if (url.isEmpty()) {
            Log.e(TAG, "分享url为空");
            if (shareListener != null) {
                shareListener.onUrlNull("分享url为空");
            }
            return;
        }

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }
        // A new dialog is built on each call but registers on the shared manager, so its result
        // depends on onActivityResult being forwarded.
        ShareDialog shareDialog = new ShareDialog(activity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {

            @Override
            public void onSuccess(Sharer.Result result) {
                if (shareListener != null) {
                    shareListener.onSuccess(result);//分享成功
                }
            }

            @Override
            public void onCancel() {
                if (shareListener != null) {
                    shareListener.onCancel();//分享取消
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (shareListener != null) {
                    shareListener.onError(error);//分享失败
                }
            }
        });
        ShareLinkContent linkContent = new ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(url))
                .build();
        shareDialog.show(linkContent);
    }

    /**
     * fb邀请好友一起玩
     */
    public void openInvitableFriends(final Activity activity, String content, final FbCallbackHandler.invitableListener invitableListener) {
        if (!FacebookSdk.isInitialized()) {
            Log.e(TAG, "openInvitableFriends called before init, skip");
            return;
        }

        if (content.isEmpty()) {
            Log.e(TAG, "邀请内容为空");
            if (invitableListener != null) {
                invitableListener.onUrlNull("邀请内容为空");
            }
            return;
        }

        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create();
        }

        final AccessToken token = AccessToken.getCurrentAccessToken();
        // A current token whose graph domain is "gaming" opens the friend finder at once; any
        // other token, or none, first starts a Facebook login.
        if (token != null && "gaming".equals(token.getGraphDomain())) {
            Log.e(TAG, "facebook token type gameing不为空");
            showFriendFinder(activity, invitableListener);
        } else {
            Log.e(TAG, "facebook token type gameing为空，需登录facebook-sdk");
            // Each of the three outcomes below restores oldCallback before doing anything else, so
            // the receiver set by login is back once this flow ends. If no result ever arrives,
            // the temporary receiver stays in place.
            final FbLoginCallback oldCallback = mFbLoginCallback;//备份原有回调
            mFbLoginCallback = new FbLoginCallback() {
                @Override
                public void onSuccess(String accessToken) {
                    mFbLoginCallback = oldCallback;//还原原有回调
                    showFriendFinder(activity, invitableListener);
                    Log.e(TAG, "fb-login-success");
                }

                @Override
                public void onCancel() {
                    mFbLoginCallback = oldCallback;//还原原有回调
                    if (invitableListener != null) {
                        invitableListener.onCannel();
                    }
                    Log.e(TAG, "fb-login-cancel");
                }

                @Override
                public void onError(String error, boolean needToRelogin) {
                    mFbLoginCallback = oldCallback;//还原原有回调
                    if (invitableListener != null) {
                        // The login callback passes only text, so the error is wrapped in a new
                        // FacebookException for the invite listener, and needToRelogin is dropped.
                        invitableListener.onError(new FacebookException(error));
                    }
                    Log.e(TAG, "fb-login-error" + error);
                }
            };
            LoginManager.getInstance().logInWithReadPermissions(activity, FB_READ_PERMISSIONS);
        }
    }

    /**
     * 显示好友信息
     */
    private void showFriendFinder(Activity activity, final FbCallbackHandler.invitableListener invitableListener) {
        // The result comes back through the shared callbackManager, which exists by now because
        // openInvitableFriends creates it before reaching here.
        FriendFinderDialog friendfinderDialog = new FriendFinderDialog(activity);
        friendfinderDialog.registerCallback(callbackManager, new FacebookCallback<FriendFinderDialog.Result>() {
            @Override
            public void onSuccess(FriendFinderDialog.Result result) {
                if (invitableListener != null) {
                    invitableListener.onSuccess(result);
                }
            }

            @Override
            public void onCancel() {
                if (invitableListener != null) {
                    invitableListener.onCannel();
                }
            }

            @Override
            public void onError(FacebookException error) {
                if (invitableListener != null) {
                    invitableListener.onError(error);
                }
            }
        });
        friendfinderDialog.show();
    }

    /**
     * 给主页点赞
     */
    public void openLink(Activity activity, String id, FbCallbackHandler.likeListener likeListener) {
        // Unlike the other actions, this one does not require init, since it only starts view
        // intents.
        if (id.isEmpty()) {
            Log.e(TAG, "点赞id为空");
            if (likeListener != null) {
                likeListener.onUrlNull("点赞主页id为空");
            }
            return;
        }

        Uri uri;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        try {
            uri = Uri.parse("fb://page/" + id);
            intent.setData(uri);
            activity.startActivity(intent);
            if (likeListener != null) {
                likeListener.onSuccess();
            }
        } catch (Exception ex) {
            uri = Uri.parse("https://www.facebook.com/" + id + "/?ref=pages_you_manage");
            intent.setData(uri);
            activity.startActivity(intent);
            if (likeListener != null) {
                likeListener.onSuccess();
            }
        }
    }

    /**
     * 回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host activity must call this from its own onActivityResult, or login, share and
        // friend finder results never reach the callbacks above. Calls before any manager exists
        // are ignored.
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Login outcome receiver: onSuccess gets the access token string, and needToRelogin is true
     * only when an authorization error made the current token log out.
     */
    public interface FbLoginCallback {

        void onSuccess(String accessToken);//fb登录成功回调

        void onCancel();//fb登录取消回调

        void onError(String error, boolean needToRelogin);//fb登录失败回调
    }
}
