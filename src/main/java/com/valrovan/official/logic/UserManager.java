package com.valrovan.official.logic;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrovan.official.common.DBHelper;
import com.valrovan.official.dto.AccountRequest;
import com.valrovan.official.dto.BaseResponse;
import com.valrovan.official.dto.UserResponse;
import com.valrovan.official.exception.ValroVanException;
import com.valrovan.official.rx.IResponse;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.dto.BaseRequest;
import com.valrovan.sdk.exception.ValroVanFusionException;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;

/**
 * The official accounts: their requests to the SDK server and the saved users (table userinfo_ovs).
 * Each request takes the screen's context, so its waiting dialog shows over that screen.
 */
public class UserManager {
    /** The account API's paths on the SDK server. */
    public static final String URL_LOGIN = "/sdk/user/login";
    public static final String URL_EMAIL_CODE_LOGIN = "/sdk/user/emailCodeLogin";
    public static final String URL_TOKEN_LOGIN = "/sdk/user/tokenLogin";
    public static final String URL_GUEST_LOGIN = "/sdk/user/guestLogin";
    public static final String URL_REGISTER = "/sdk/user/register";
    public static final String URL_SEND_EMAIL_CODE = "/sdk/user/sendEmailCode";
    public static final String URL_EMAIL_REGISTER = "/sdk/user/emailRegister";
    public static final String URL_RESET_PASSWORD = "/sdk/user/resetPassword";

    private static UserManager sInstance;
    private final Context mContext;

    private UserManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized UserManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new UserManager(context);
        }
        return sInstance;
    }

    /** Account (or e-mail) and password login. */
    public void login(Context context, String account, String password, IResponse<UserResponse> response) {
        AccountRequest request = request(URL_LOGIN);
        request.setAccount(account);
        request.setPassword(password);
        post(context, request, UserResponse.class, response);
    }

    /** Login with a code sent to the e-mail (type "1"). */
    public void emailCodeLogin(Context context, String email, String code, IResponse<UserResponse> response) {
        AccountRequest request = request(URL_EMAIL_CODE_LOGIN);
        request.setEmail(email);
        request.setCode(code);
        post(context, request, UserResponse.class, response);
    }

    /** Login again with the token a saved user got at its last login. */
    public void tokenLogin(Context context, UserBean user, IResponse<UserResponse> response) {
        AccountRequest request = request(URL_TOKEN_LOGIN);
        request.setAccount(user.getAccount());
        request.setLogin_token(user.getLogin_token());
        post(context, request, UserResponse.class, response);
    }

    /** Login as this device's guest account. */
    public void guestLogin(Context context, IResponse<UserResponse> response) {
        AccountRequest request = request(URL_GUEST_LOGIN);
        request.setDevice_id(AndroidUtil.getUniqueID(context));
        post(context, request, UserResponse.class, response);
    }

    public void register(Context context, String account, String password, IResponse<BaseResponse> response) {
        AccountRequest request = request(URL_REGISTER);
        request.setAccount(account);
        request.setPassword(password);
        post(context, request, BaseResponse.class, response);
    }

    /** Sends a code to the e-mail; type "1" login, "2" register, "3" password reset. */
    public void sendEmailCode(Context context, String email, String type, IResponse<BaseResponse> response) {
        AccountRequest request = request(URL_SEND_EMAIL_CODE);
        request.setEmail(email);
        request.setType(type);
        post(context, request, BaseResponse.class, response);
    }

    public void emailRegister(Context context, String email, String code, String password, IResponse<BaseResponse> response) {
        AccountRequest request = request(URL_EMAIL_REGISTER);
        request.setEmail(email);
        request.setCode(code);
        request.setPassword(password);
        post(context, request, BaseResponse.class, response);
    }

    public void resetPassword(Context context, String email, String code, String password, IResponse<BaseResponse> response) {
        AccountRequest request = request(URL_RESET_PASSWORD);
        request.setEmail(email);
        request.setCode(code);
        request.setPassword(password);
        post(context, request, BaseResponse.class, response);
    }

    private static AccountRequest request(String path) {
        AccountRequest request = new AccountRequest();
        request.setApiUrl(path);
        return request;
    }

    /**
     * Posts through OkHttpAsyncTask. An answer with ret 0 goes to onComplete; a refusal (its ret and
     * msg) or a network/parse failure to onError.
     */
    protected <T extends BaseResponse> void post(Context context, BaseRequest request, Class<T> cls, final IResponse<T> response) {
        new OkHttpAsyncTask<T>(new com.valrovan.sdk.common.IResponse<T>() {
            @Override
            public void onStart() {
                response.onStart();
            }

            @Override
            public void onComplete(T answer) {
                if (answer.ret != 0) {
                    response.onError(new ValroVanException(answer.ret, answer.msg));
                } else {
                    response.onComplete(answer);
                }
            }

            @Override
            public void onError(ValroVanFusionException exception) {
                response.onError(new ValroVanException(exception.getErrorCode(), exception.getMessage()));
            }
        }, cls, context).execute(request);
    }

    /** Keeps the user as the newest row; an older row of the same account is dropped. */
    public synchronized void saveLastUser(UserBean user) {
        DBHelper helper = new DBHelper(mContext);
        SQLiteDatabase db = helper.getWritableDatabase();
        try {
            db.execSQL("delete from userinfo_ovs where username = ?;", new Object[]{user.getAccount()});
            // The type column holds the account type (1 guest, 2 account, 4 e-mail, 5 Google, 6 Facebook).
            db.execSQL("insert into userinfo_ovs(username, password, login_token, type) values(?, ?, ?, ?);",
                    new Object[]{user.getAccount(), user.getPassword(), user.getLogin_token(), user.getAccount_type()});
        } finally {
            helper.safeClose(null, db);
        }
    }

    /** The user saved last, or null when none was. */
    public synchronized UserBean getLastUser() {
        DBHelper helper = new DBHelper(mContext);
        SQLiteDatabase db = helper.getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery("select username, password, login_token, type from userinfo_ovs order by id desc limit 1;", null);
            if (!cursor.moveToNext()) {
                return null;
            }
            UserBean user = new UserBean();
            user.setAccount(cursor.getString(0));
            user.setPassword(cursor.getString(1));
            user.setLogin_token(cursor.getString(2));
            user.setAccount_type(cursor.getInt(3));
            return user;
        } finally {
            helper.safeClose(cursor, db);
        }
    }
}
