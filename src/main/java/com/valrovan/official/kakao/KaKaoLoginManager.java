/*
 * Wraps Kakao SDK login and logout and reports each result through a KaKaoCallback. init sets up
 * KakaoSdk with the key from ConfigWrapper, and the UserApiClient calls in login, webLogin and
 * logout depend on that setup. login uses the KakaoTalk app when UserApiClient reports it
 * available. It falls back to account login through webLogin when the app is unavailable or fails
 * with anything other than a user cancel. showError classifies each error by type and reason, for
 * logging only.
 */
package com.valrovan.official.kakao;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.kakao.sdk.auth.model.OAuthToken;
import com.kakao.sdk.common.KakaoSdk;
import com.kakao.sdk.common.model.AuthError;
import com.kakao.sdk.common.model.AuthErrorCause;
import com.kakao.sdk.common.model.ClientError;
import com.kakao.sdk.common.model.ClientErrorCause;
import com.kakao.sdk.common.util.Utility;
import com.kakao.sdk.user.UserApiClient;
import com.valrovan.official.util.LogUtil;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

public class KaKaoLoginManager {
    private static final String TAG = KaKaoLoginManager.class.getSimpleName();

    /**
     * Config key read by init; getKaKaoKey instead reads a property named kakaoKey from asset
     * files.
     */
    private static final String KAKAO_KEY = "kakao_key";

    /**
     * volatile, so a thread that reads sInstance sees a fully constructed object.
     */
    private static volatile KaKaoLoginManager sInstance;

    /**
     * Synchronized, so concurrent first calls create at most one instance.
     */
    public static synchronized KaKaoLoginManager getInstance() {
        if (null == sInstance) {
            synchronized (KaKaoLoginManager.class) {
                sInstance = new KaKaoLoginManager();
            }
        }
        return sInstance;
    }

    private KaKaoLoginManager() {
    }

    /**
     * Reads the key with an empty default and passes it to KakaoSdk.init. The log line also prints
     * the app's key hash, the value the Misconfigured message in showError asks to register.
     */
    public void init(Context context){
        String kakaoKey = ConfigWrapper.getInstance().get(KAKAO_KEY,"");
        KakaoSdk.init(context, kakaoKey);
        LogUtil.Info.i(TAG,"kakao init=" + kakaoKey + " keyhash=" + Utility.INSTANCE.getKeyHash(context));
    }

    /**
     * The app-availability check decides the route: true tries KakaoTalk login, false goes
     * straight to webLogin.
     */
    public void login(final Activity activity, final KaKaoCallback kaKaoCallback) {
        // 登录接口
        Log.d(TAG, "kakao-是否有kakao app环境：" + UserApiClient.getInstance().isKakaoTalkLoginAvailable(activity));

        if (UserApiClient.getInstance().isKakaoTalkLoginAvailable(activity)) {
            // 应用环境登录
            // 执行登录
            UserApiClient.getInstance().loginWithKakaoTalk(activity, new Function2<OAuthToken, Throwable, Unit>() {
                @Override
                public Unit invoke(OAuthToken oAuthToken, Throwable throwable) {
                    if (throwable != null) {
                        showError(throwable);
                        // A user cancel ends the login as a failure. Any other error falls back to
                        // account login.
                        if (!(throwable instanceof ClientError)) {
                            Log.d(TAG, "throwable not instanceof ClientError");
                            // 切换到网页登录
                            webLogin(activity, kaKaoCallback);
                            // Returns at once so the token branch is skipped; webLogin reports the
                            // outcome of this attempt instead.
                            return null;
                        }
                        // 用户取消登录
                        if (((ClientError) throwable).getReason() == ClientErrorCause.Cancelled) {
                            kaKaoCallback.loginFailure(throwable.getMessage());
                        } else {
                            // 切换到网页登录
                            webLogin(activity, kaKaoCallback);
                        }
                    } else if (oAuthToken != null) {
                        // 登录成功,处理登录返回的数据
                        String accessToken = oAuthToken.getAccessToken();
                        // With no error but a null or empty access token, neither loginSuccess nor
                        // loginFailure runs and only the end line below is logged, so the caller
                        // gets no callback.
                        if (!TextUtils.isEmpty(accessToken)) {
                            kaKaoCallback.loginSuccess(accessToken);
                            Log.d(TAG, "loginWithKakaoTalk accessToken received");
                            return null;
                        }
                    }
                    Log.e(TAG, "kakao-loginWithKakaoTalk end");
                    return null;
                }
            });
        } else {
            // 切换到网页登录
            webLogin(activity, kaKaoCallback);
        }
    }

    /**
     * Account login, and also the fallback target of login. The token is checked before the error,
     * so a non-empty token counts as success even if a throwable is also present.
     */
    public void webLogin(Activity activity, final KaKaoCallback kaKaoCallback){
        UserApiClient.getInstance().loginWithKakaoAccount(activity, new Function2<OAuthToken, Throwable, Unit>() {
            @Override
            public Unit invoke(OAuthToken oAuthToken, Throwable throwable) {
                if (oAuthToken != null) {
                    // 登录成功,处理登录返回的数据
                    String accessToken = oAuthToken.getAccessToken();
                    if (!TextUtils.isEmpty(accessToken)) {
                        kaKaoCallback.loginSuccess(accessToken);
                        Log.d(TAG, "loginWithKakaoAccount accessToken received");
                        return null;
                    }
                }
                if (throwable != null) {
                    // sns登入失败
                    kaKaoCallback.loginFailure(throwable.getMessage());
                    showError(throwable);
                }
                Log.e(TAG, "kakao-loginWithKakaoAccount end");
                return null;
            }
        });
    }

    /**
     * Exactly one of logoutFail or logoutSuccess runs, decided only by whether the SDK passed a
     * throwable.
     */
    public void logout(final KaKaoCallback kaKaoCallback) {
        UserApiClient.getInstance().logout(new Function1<Throwable, Unit>() {
            @Override
            public Unit invoke(Throwable throwable) {
                if (throwable != null) {
                    kaKaoCallback.logoutFail(throwable.getMessage());
                    Log.e(TAG, "kakao-Logout fail. Tokens are deleted from SDK-" + throwable.getMessage());
                } else {
                    kaKaoCallback.logoutSuccess();
                    Log.i(TAG, "kakao-Logout success. Tokens are deleted from SDK");
                }
                return null;
            }
        });
    }

    /**
     * Loads channel.properties and then ln_version.properties into one Properties, so a kakaoKey
     * in the second file replaces one from the first. Returns an empty string if neither file
     * defines the key or if opening or reading throws; a failure on the first file means the
     * second is never read.
     */
    private String getKaKaoKey(Activity activity) {
        String kakaoKey = "";
        Properties properties = new Properties();
        InputStream in;
        try {
            in = activity.getAssets().open("channel.properties");
            properties.load(in);
            in.close();

            in = activity.getAssets().open("ln_version.properties");
            properties.load(in);
            in.close();

            kakaoKey = properties.getProperty("kakaoKey", "");
        } catch (IOException e) {
            e.printStackTrace();
        }

        return kakaoKey;
    }

    /**
     * Chooses a message and log level by error type and reason: Cancelled and AccessDenied log at
     * debug, and every other case logs at error. Null input logs nothing.
     */
    private static void showError(Throwable error) {
        if (error != null) {
            if (error instanceof ClientError) {
                ClientError clientError = ((ClientError) error);
                if (clientError != null) {
                    ClientErrorCause reason = clientError.getReason();
                    if (reason == ClientErrorCause.Cancelled) {
                        Log.d(TAG, "取消 취소됨 (back button)", clientError);
                    } else if (reason == ClientErrorCause.NotSupported) {
                        Log.e(TAG, "不支持(条目未安装) 지원되지 않음 (카톡 미설치)", clientError);
                    } else {
                        Log.e(TAG, "其他客户错误 기타 클라이언트 에러", clientError);
                    }
                }
            } else if (error instanceof AuthError) {
                AuthError authError = (AuthError) error;

                if (authError != null) {
                    AuthErrorCause reason = authError.getReason();
                    if (reason == AuthErrorCause.AccessDenied) {
                        Log.d(TAG, "取消(取消同意) 취소됨 (동의 취소)", authError);
                    } else if (reason == AuthErrorCause.Misconfigured) {
                        // Includes the signing key hash the SDK currently sees, so it can be
                        // compared with the one registered for the app.
                        Log.e(TAG,
                                "请在开发者网站app设置中注册kishash。目前价格：" +
                                        " 개발자사이트 앱 설정에 키해시를 등록하세요. 현재 값:"
                                        + KakaoSdk.INSTANCE.getApplicationContextInfo().getSigningKeyHash(), authError);
                    } else {
                        Log.e(TAG, "其他认证错误 기타 인증 에러,", authError);
                    }
                }
            } else {
                Log.e(TAG, "其他错误(网络障碍等..) 기타 에러 (네트워크 장애 등..)", error);
            }
        }
    }

    /**
     * Login and logout share one callback type, so callers that only log in still implement the
     * two logout methods.
     */
    public interface KaKaoCallback {
        void loginSuccess(String token);

        void loginFailure(String errorMsg);

        void logoutSuccess();

        void logoutFail(String errorMsg);
    }

}
