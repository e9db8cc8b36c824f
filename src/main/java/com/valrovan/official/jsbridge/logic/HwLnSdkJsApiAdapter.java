/*
 * Exposes methods that a web page calls through the JS bridge and routes each one to the SDK, a
 * third-party login or a Facebook share, then reports the result back to the page. One adapter
 * instance is kept, and getInstance swaps in a new activity on every call, so the methods here use
 * the activity from the most recent getInstance call. A channel bind that succeeds ends by loading
 * a javascript: URL that calls loginCallBack in the bridge's WebView. A failed bind is only
 * logged. Facebook share results go back through a FaceBookShareListener instead, which posts 1 or
 * 0 to the page.
 */
package com.valrovan.official.jsbridge.logic;

import android.app.Activity;
import android.util.Log;

import com.facebook.FacebookException;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.share.Sharer;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.gson.ln.Gson;
import com.valrovan.official.fb.open.FbCallbackHandler;
import com.valrovan.official.fb.util.FBTools;
import com.valrovan.official.google.GoogleLoginManager;
import com.valrovan.official.kakao.KaKaoLoginManager;
import com.valrovan.official.naver.NaverManager;
import com.valrovan.sdk.jsbridge.logic.BaseSdkApiAdapter;
import com.valrovan.sdk.jsbridge.logic.CallJsHandler;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptCallback;
import com.valrovan.sdk.jsbridge.reactive.annotation.ValroVanJavascriptInterface;
import com.valrovan.sdk.open.ValroVanSdk;

public class HwLnSdkJsApiAdapter extends BaseSdkApiAdapter {

    private static final String TAG = "js.method";

    /**
     * Shared adapter, created on the first getInstance call and never reset here.
     */
    private static HwLnSdkJsApiAdapter sInstance;
    /**
     * The instance is created once; each call hands it the activity passed in, so it acts on the
     * most recent one.
     */
    public static HwLnSdkJsApiAdapter getInstance(Activity activity) {
        if (sInstance == null) {
            sInstance = new HwLnSdkJsApiAdapter(activity);
        }
        sInstance.mActivity = activity;
        return sInstance;
    }

    /**
     * Private, so instances come only from getInstance; the base constructor gets the first
     * activity, and later activities are assigned straight to mActivity.
     */
    private HwLnSdkJsApiAdapter(Activity activity) {
        super(activity);
    }

    /**
     * The argument is only written to the log. The SDK call always uses the fixed method name
     * jsBindCallback with null arguments, so the page's input does not change what runs.
     */
    @ValroVanJavascriptInterface
    public void bindEmail(String jsonName){
        Log.d(TAG, "bindEmail:" + jsonName);
        ValroVanSdk.getInstance(mActivity).valroVanInvokeMethod(mActivity, "jsBindCallback", null);
    }

    /**
     * Forwards to the SDK's invoke-by-name entry point with no arguments.
     */
    @ValroVanJavascriptInterface
    public void openAiHelp(){
        Log.d(TAG, "openAiHelp");
        ValroVanSdk.getInstance(mActivity).valroVanInvokeMethod(mActivity, "openAiHelp", null);
    }

    /**
     * Only the four literal values below start a login; any other value falls to default and the
     * page gets no reply. A null type throws NullPointerException, because switching on a String
     * calls its hashCode.
     */
    @ValroVanJavascriptInterface
    public void bindThirdChannel(String type){
        Log.d(TAG, "bindThirdChannel");
        switch (type) {
            case "facebook":
                FBTools.getInstance().login(mActivity, new FBTools.FbLoginCallback() {
                    @Override
                    public void onSuccess(final String accessToken) {
                        Log.d(TAG, "facebook loginSuccess");
                        // For token abc this gives {"token":"abc"}; Gson then turns the whole text
                        // into a quoted, escaped JavaScript string literal, so the page receives a
                        // string it has to parse rather than an object.
                        String content = "{\"token\":\""+accessToken+"\"}";
                        // With token abc the result is
                        // javascript:loginCallBack("{\"token\":\"abc\"}",3); the last argument is
                        // a fixed literal per branch: 3 here, 4 for google, 6 for kakao and 7 for
                        // naver.
                        String url = String.format("javascript:%s(%s,%s);", "loginCallBack", new Gson().toJson(content), "3");
                        // The URL is loaded on the activity's UI thread because WebView calls are
                        // expected to run there, and this login callback makes no promise about
                        // which thread it runs on.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RxUtil.get().getWebView().loadUrl(url);
                            }
                        });
                    }

                    // Cancel does nothing and error only logs. The page hears back only through
                    // loginCallBack on success.
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onError(String errorMsg, boolean isReLogin) {
                        Log.d(TAG, "bind fb failure");
                    }
                });
                break;
            case "google":
                GoogleLoginManager.getInstance().login(mActivity, new GoogleLoginManager.GoogleLoginCallback() {
                    @Override
                    public void loginSuccess(final GoogleSignInAccount googleSignInAccount) {
                        Log.d(TAG, "Google loginSuccess");
                        // Google also sends the account id as uid next to the ID token. If
                        // getIdToken() returns null, string concatenation writes the text null
                        // into the token field.
                        String content = "{\"token\":\""+googleSignInAccount.getIdToken()+"\",\"uid\":\""+googleSignInAccount.getId()+"\"}";
                        String url = String.format("javascript:%s(%s,%s);", "loginCallBack", new Gson().toJson(content), "4");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RxUtil.get().getWebView().loadUrl(url);
                            }
                        });
                    }

                    // The ApiException is dropped and the page gets no call.
                    @Override
                    public void loginFailure(ApiException e) {
                        Log.d(TAG, "bind google failure");
                    }
                });
                break;
            case "kakao":
                // KaKaoLoginManager picks app or account login itself. Only loginSuccess reaches
                // the page, and the two logout methods stay empty because this flow never logs
                // out.
                KaKaoLoginManager.getInstance().login(mActivity, new KaKaoLoginManager.KaKaoCallback() {
                    @Override
                    public void loginSuccess(String token) {
                        Log.d(TAG, "kakao loginSuccess");
                        String content = "{\"token\":\""+token+"\"}";
                        String url = String.format("javascript:%s(%s,%s);", "loginCallBack", new Gson().toJson(content), "6");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RxUtil.get().getWebView().loadUrl(url);
                            }
                        });
                    }

                    @Override
                    public void loginFailure(String errorMsg) {
                        Log.d(TAG, "bind kakao failure");
                    }

                    @Override
                    public void logoutSuccess() {
                    }

                    @Override
                    public void logoutFail(String error) {
                    }
                });
                break;
            case "naver":
                NaverManager.getInstance().login(mActivity, new NaverManager.NaverCallback() {
                    @Override
                    public void loginSuccess(String token, String refreshToken, String expiresAt, String tokenType, String state) {
                        Log.d(TAG, "naver loginSuccess");
                        // Naver supplies several token fields, but only the access token is
                        // forwarded; refreshToken, expiresAt, tokenType and state are ignored.
                        String content = "{\"token\":\""+token+"\"}";
                        String url = String.format("javascript:%s(%s,%s);", "loginCallBack", new Gson().toJson(content), "7");
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                RxUtil.get().getWebView().loadUrl(url);
                            }
                        });

                    }

                    @Override
                    public void loginFailure(String code, String error) {
                        Log.d(TAG, "bind naver failure");
                    }

                    @Override
                    public void logoutSuccess(String accessToken, String refreshToken, String expiresAt, String tokenType, String loginState) {
                    }

                });
                break;
            default:
                break;
        }
    }

    /**
     * Overridden only to log the URL; opening it is left entirely to the base implementation.
     */
    @Override
    @ValroVanJavascriptInterface
    public void openUrl(String url){
        Log.d(TAG, "openUrl:" + url);
        super.openUrl(url);
    }

    /**
     * Passes content to the Facebook friend-finder call. Every outcome other than success,
     * including cancel, error and the null-URL case, calls onFailed, so the page only ever sees 1
     * or 0.
     */
    @ValroVanJavascriptInterface
    public void shareFacebookFd(String content, final FaceBookShareListener onShareListener) {
        Log.d(TAG, "shareFacebookFd:" + content);
        //open facebook friend dialog
        FBTools.getInstance().openInvitableFriends(mActivity, content, new FbCallbackHandler.invitableListener() {

            @Override
            public void onSuccess(FriendFinderDialog.Result result) {
                Log.d(TAG, "shareFacebookFd.onSuccess");
                onShareListener.onSuccess();
            }

            // The name must match the handler interface exactly; if it were renamed, @Override
            // would fail to compile.
            @Override
            public void onCannel() {
                Log.d(TAG, "shareFacebookFd.onCannel");
                onShareListener.onFailed();
            }

            @Override
            public void onError(FacebookException e) {
                Log.d(TAG, "shareFacebookFd.onError");
                onShareListener.onFailed();
            }

            @Override
            public void onUrlNull(String error) {
                Log.d(TAG, "shareFacebookFd.onUrlNull");
                onShareListener.onFailed();
            }
        });
    }

    /**
     * Uses the same outcome mapping as shareFacebookFd, but through FBTools.shareContent; the
     * Sharer.Result is not passed on.
     */
    @ValroVanJavascriptInterface
    public void shareFacebook(String url, final FaceBookShareListener onShareListener) {
        Log.d(TAG, "shareFacebook:" + url);
        //share to facebook
        FBTools.getInstance().shareContent(mActivity, url, new FbCallbackHandler.shareListener() {

            @Override
            public void onSuccess(Sharer.Result result) {
                Log.d(TAG, "shareFacebook.onSuccess");
                onShareListener.onSuccess();
            }

            @Override
            public void onCancel() {
                Log.d(TAG, "shareFacebook.onCancel");
                onShareListener.onFailed();
            }

            @Override
            public void onError(FacebookException e) {
                Log.d(TAG, "shareFacebook.onError");
                onShareListener.onFailed();
            }

            @Override
            public void onUrlNull(String error) {
                Log.d(TAG, "shareFacebook.onUrlNull");
                onShareListener.onFailed();
            }
        });
    }

    /**
     * Two-outcome contract that both share handlers report through.
     */
    public interface OnFaceBookShareListener {
        void onSuccess();
        void onFailed();
    }

    /**
     * The annotation marks this as a bridge callback type. postCallback, inherited from
     * CallJsHandler, carries 1 for success and 0 for any failure.
     */
    @ValroVanJavascriptCallback
    public static class FaceBookShareListener extends CallJsHandler implements OnFaceBookShareListener {
        @Override
        public void onSuccess() {
            postCallback(1);
        }

        @Override
        public void onFailed() {
            postCallback(0);
        }
    }
}
