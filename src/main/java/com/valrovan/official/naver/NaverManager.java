/*
 * Wraps the Naver ID login SDK and the NNG lounge module behind a singleton. init reads the client
 * credentials and lounge id from two asset property files and initializes both SDKs with them.
 * startHome and login call init themselves, so callers need not call it first. login authenticates
 * and reports tokens through NaverCallback, choosing loginSuccess or logoutSuccess by the SDK's
 * login state, while both error paths report the SDK's last error through loginFailure.
 */
package com.valrovan.official.naver;

import android.app.Activity;

import com.navercorp.nid.NaverIdLoginSDK;
import com.navercorp.nid.oauth.NidOAuthLoginState;
import com.navercorp.nid.oauth.OAuthLoginCallback;
import com.navercorp.nng.android.sdk.NNGLink;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class NaverManager {
    /** The name under which the game opens the Naver lounge through valroVanInvokeMethod. */
    public static final String METHOD_KEY_START_HOME = "openNaverLounge";

    private final static String TAG = "NaverManager";
    /**
     * Not volatile; creation is guarded only by getInstance being synchronized.
     */
    private static NaverManager INSTANCE;

    public static synchronized NaverManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new NaverManager();
        }
        return INSTANCE;
    }

    /**
     * Both files load into one Properties object, so a key present in both takes its value from
     * the second file. Both are read inside one try, so if the first file fails to open, the
     * second is never read.
     */
    public void init( Activity activity  , boolean debug){
        Properties props = new Properties();
        try {
            InputStream in_s = activity.getAssets().open("channel.properties");
            props.load(in_s);
            in_s.close();

            in_s = activity.getAssets().open("ln_version.properties");
            props.load(in_s);
            in_s.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Missing keys fall back to an empty string rather than null, and the SDKs are still
        // initialized with those empty values.
        String clientId = props.getProperty("naver_client_id", "");
        String clientSecret = props.getProperty("naver_client_secret", "");
        String clientName = props.getProperty("naver_client_name", "");
        String loungeId = props.getProperty("naver_lounge_id", "");

        // NaverIdLoginSDK 초기화
        NaverIdLoginSDK.INSTANCE.initialize(activity, clientId, clientSecret, clientName);
        // The debug flag only controls whether the SDK prints its developer logs.
        NaverIdLoginSDK.INSTANCE.showDevelopersLog(debug);

        // NNGLink 초기화
        NNGLink.initModule(activity, loungeId, clientId, clientSecret);
    }


    /**
     * Only the ID login SDK is logged out; NNGLink is not touched.
     */
    public void logout(){
        NaverIdLoginSDK.INSTANCE.logout();
    }

    public void startHome(Activity activity){
        // Reinitializes on every call, with developer logging turned off, before opening the
        // lounge home.
        NaverManager.getInstance().init( activity,false);
        NNGLink.startHome(activity);
    }
    // 네이버 login
    public void login(Activity activity , NaverCallback naverCallback ){
        // NaverLogin 초기화
        getInstance().init( activity,false);
        NaverIdLoginSDK.INSTANCE.authenticate(activity, new OAuthLoginCallback() {
            @Override
            public void onSuccess() {
                // 네이버 로그인 인증이 성공했을 때 수행할 코드 추가 = ACCESS_TOKEN  가져오기
                String ACCESS_TOKEN = NaverIdLoginSDK.INSTANCE.getAccessToken();
                String REFRESH_TOKEN =  NaverIdLoginSDK.INSTANCE.getRefreshToken();
                // The expiry value is converted to a string so every token field reaches the
                // callback as a String.
                String EXPIRES_AT = String.valueOf(NaverIdLoginSDK.INSTANCE.getExpiresAt());
                String TOKEN_TYPE = NaverIdLoginSDK.INSTANCE.getTokenType();
                NidOAuthLoginState state = NaverIdLoginSDK.INSTANCE.getState();
                // Even after a successful authentication, a NEED_LOGIN state is reported through
                // logoutSuccess; any other state goes to loginSuccess, with the state's name
                // passed as text.
                if(state == NidOAuthLoginState.NEED_LOGIN ){
                    naverCallback.logoutSuccess(ACCESS_TOKEN,REFRESH_TOKEN,EXPIRES_AT,TOKEN_TYPE,state.toString());
                }else{
                    naverCallback.loginSuccess(ACCESS_TOKEN,REFRESH_TOKEN,EXPIRES_AT,TOKEN_TYPE,state.toString());
                }

            }

            @Override
            public void onFailure(int httpStatus, String message) {
                // 네이버 로그인 인증이 실패했을 때 수행할 동작 추가
                String errorCode = NaverIdLoginSDK.INSTANCE.getLastErrorCode().getCode();
                String errorDescription = NaverIdLoginSDK.INSTANCE.getLastErrorDescription();
                naverCallback.loginFailure(errorCode,errorDescription);
            }

            @Override
            public void onError(int errorCode, String message) {
                // 네이버 로그인 인증 요청 후 서버 에러 또는 읽기 에러가 발생 했을 때 수행할 동작 추가
                String lastErrorCode = NaverIdLoginSDK.INSTANCE.getLastErrorCode().getCode();
                String errorDescription = NaverIdLoginSDK.INSTANCE.getLastErrorDescription();
                naverCallback.loginFailure(lastErrorCode,errorDescription);
            }
        });
    }

    /**
     * Implemented by the caller of login; its methods run from the SDK's authentication callback.
     */
    public interface NaverCallback
    {
        void loginSuccess(String accessToken , String refreshToken , String expiresAt, String tokenType, String loginState);

        void logoutSuccess(String accessToken , String refreshToken , String expiresAt, String tokenType, String loginState);
        void loginFailure(String errorCode, String errorDescription);
    }

}
