/*
 * Wraps Google Sign-In for an activity. init builds options that request email and an ID token for
 * the server client ID read from the app's manifest meta-data. login opens the sign-in screen, and
 * activityForResult turns the returned intent into a call on the stored GoogleLoginCallback. init
 * must run before login, and the hosting activity must pass its results to activityForResult,
 * because the callback is only reached from there. One singleton holds the client and the
 * callback, so a second login replaces the first caller's callback.
 */
package com.valrovan.official.google;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public class GoogleLoginManager {
    private static final String TAG = "GoogleLoginManager";

    private static GoogleLoginManager sInstance;

    //google登录的api client
    private GoogleSignInClient mGoogleSignInClient;

    //google登录的结果在onActivityResult中处理，但是又要回调到调起登录的地方，所以这里用一个全局变量保存回调的接口
    private GoogleLoginCallback mGoogleLoginCallback;

    //google登录配置
    private GoogleSignInOptions mGoogleSignInOptions;
    /**
     * Request code for the sign-in screen; activityForResult ignores any other code.
     */
    private static final int RC_SIGN_IN = 10010;

    /**
     * The whole method is synchronized, so concurrent first calls still create only one instance.
     */
    public static synchronized GoogleLoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new GoogleLoginManager();
        }
        return sInstance;
    }

    private GoogleLoginManager() {

    }

    /**
     * 初始化
     *
     * @param activity 提供界面展示
     */
    public void init(Activity activity) {
        try {
            // If the package lookup fails, the options stay unset and only the stack trace is
            // printed.
            ApplicationInfo info = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            Log.d(TAG, "google_server_client_id:");
            // 从manifest.xml的meta-data标签,获取google_server_client_id 的值
            String googleServerClientId = info.metaData.getString("google_server_client_id");
            mGoogleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN).requestIdToken(googleServerClientId).requestEmail().build();
            Log.d(TAG, "GoogleSignIn init");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    //google登录的回调接口
    public interface GoogleLoginCallback {
        void loginSuccess(GoogleSignInAccount account);

        void loginFailure(ApiException e);
    }

    /**
     * google 登录，必须在activity 的onActivityResult方法中调用activityForResult（）
     *
     * @param activity 提供操作界面以及获取登录账号信息
     * @param cb       授权结果回调
     */
    public void login(Activity activity, GoogleLoginCallback cb) {
        // Each call builds a new client from the options made by init and stores the callback for
        // activityForResult.
        mGoogleSignInClient = GoogleSignIn.getClient(activity, mGoogleSignInOptions);
        mGoogleLoginCallback = cb;
        Log.d(TAG, "GoogleSignIn.getLastSignedInAccount(mActivity):" + (GoogleSignIn.getLastSignedInAccount(activity)));
        // An account that is already signed in is not reported as a success. Instead, logout is
        // started and login runs again with the same callback.
        if (GoogleSignIn.getLastSignedInAccount(activity) == null) {
            if (mGoogleSignInClient != null) {
                activity.startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
                Log.d(TAG, "startActivityForResult");
            }
        } else {
            Log.d(TAG, "mGoogleLoginCallback.loginFailure 存在已登录账号");
            logout(activity);
            login(activity, cb);
        }
    }

    /**
     * google 登录账号登出
     *
     * @param activity 提供操作界面
     */
    public void logout(Activity activity) {
        if (mGoogleSignInClient != null) {
            // Sign-out completes asynchronously; the listener is bound to the activity and ignores
            // the result.
            mGoogleSignInClient.signOut().addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(Task<Void> task) {

                }
            });
        }

    }

    /**
     * google 登录返回结果处理
     *
     * @param requestCode 登录时传的请求码
     * @param resultCode  操作结果
     * @param data        登录结果数据
     */
    public void activityForResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activityForResult:" + requestCode + ",resultCode:" + resultCode);
        if (requestCode == RC_SIGN_IN) {
            try {
                // getResult(ApiException.class) rethrows a failed sign-in as an ApiException,
                // which goes to loginFailure. On success, the account goes to loginSuccess.
                GoogleSignInAccount account = GoogleSignIn.getSignedInAccountFromIntent(data).getResult(ApiException.class);
                if (mGoogleLoginCallback != null) {
                    mGoogleLoginCallback.loginSuccess(account);
                }
            } catch (ApiException e) {
                if (e.getMessage() != null) {
                    Log.d(TAG, "activityForResult:" + e.getMessage());
                }
                if (mGoogleLoginCallback != null) {
                    mGoogleLoginCallback.loginFailure(e);
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (mGoogleLoginCallback != null) {
                    mGoogleLoginCallback.loginFailure(new ApiException(new Status(0, "login failed.")));
                }

            }

        }
    }


}
