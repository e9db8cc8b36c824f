/*
 * Shows the overseas sign-in screen, which offers email-plus-verification-code login and
 * account-plus-password login as two tabs, and sends each attempt to a login presenter or an email
 * presenter. onCreate builds both presenters and reads the switch-account flag before setupViews,
 * because setupViews needs both to choose the starting tab and prefill the account. A single click
 * handler, the inner OvsLoginActivityEvent, routes every button to tab switching, code sending,
 * login, or the register and forgot-password screens. The presenters report back through the
 * contract callbacks, which close the screen on success or reveal a register link on failure.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.appsflyer.AppsFlyerLib;
import com.valrovan.official.common.SourceType;
import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.EmailRegistContract;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.EmailRegistPresenter;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.google.ReportGameLogManager;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.ReflexUtil;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.tracecheck.LNTraceCheckSDK;
import com.valrovan.sdk.tracecheck.bean.TraceType;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 海外登录方式界面，包含邮箱验证码登录、乐牛账号密码登录
 *
 */
public class OverSeaValrovanLoginActivity extends BaseActivity implements EmailRegistContract.View, LoginContract.View{
    private final static String TAG = "OverSeaLoginActivity";
    /**
     * Request code passed when the new-style register and forgot-password screens are started for
     * a result.
     */
    private static final int REQUEST_CODE_NEW_SCREEN = 4097;
    private RelativeLayout email_login,account_login,email_login_layout,
            account_login_layout, ln_ovs_go_to_register;
    private Button email_login_btn,email_register_btn,email_forget_psw_btn,account_forget_psw_btn,account_register_btn,account_login_btn,code_btn;
    private View email_select,account_select;
    private EditText email_edit,account_edit,code_edit,psw_edit;
    private ImageView mPswSeeView;
    private RelativeLayout mPswSeeBtn;
    private LinearLayout mCloseLogin;
    private Activity mActivity;  //the activity
    private String localeLanguage;
    private Locale locale;
    /**
     * Tracks the current password visibility for psw_can_see_or_no; it starts false, which matches
     * the masked default.
     */
    private Boolean isPswCanSee = false;
    /**
     * Taken from the "isSwitch" extra; the account field's text watcher resets it to false once
     * the user edits the account, so the token-login shortcut in doAccountLogin applies only to an
     * unedited prefilled account.
     */
    private Boolean mIsSwitch;//是否是切换账号

    private LoginContract.Presenter mLoginPresenter = null;
    private EmailRegistContract.Presenter mEmailPres = null;
    /**
     * One listener instance is shared by every clickable view and tells them apart by view id.
     */
    private OvsLoginActivityEvent mEvent = new OvsLoginActivityEvent();


    /**
     * Puts the two flags into extras; onCreate reads back "isSwitch" with a default of false when
     * it is absent.
     */
    public static void startOvsLogin(Activity context,Boolean showbtn, boolean isSwitch){
        Intent intent = new Intent(context, OverSeaValrovanLoginActivity.class);
        intent.putExtra("showbtn",showbtn);
        intent.putExtra("isSwitch",isSwitch);
        context.startActivity(intent);
    }

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mActivity = this;
        //获取语言
        locale = getResources().getConfiguration().locale;
        localeLanguage = locale.getLanguage();
        Log.e("lnsdk", "获取语言" + localeLanguage);
        // Both presenters must exist before setupViews, which calls mLoginPresenter.getLastUser()
        // when in switch mode.
        mLoginPresenter = new LoginPresenter(mActivity,this);
        mEmailPres = new EmailRegistPresenter(mActivity,this);
        // Read before setupViews because that method uses it to open the account tab.
        mIsSwitch = getIntent().getBooleanExtra("isSwitch",false);
        setContentView(layout("ln_ovs_login"));
        setupViews();
        setListener();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void setupViews() {
	    email_login = (RelativeLayout) findViewById(id("ln_ovs_email_login_btn"));
        email_select = findViewById(id("ln_ovs_email_select"));
        email_login_layout = (RelativeLayout) findViewById(id("ln_ovs_email_login_layout"));
        account_login = (RelativeLayout) findViewById(id("ln_ovs_account_login_btn"));
        account_select = findViewById(id("ln_ovs_account_select"));
        account_login_layout = (RelativeLayout) findViewById(id("ln_ovs_account_login_layout"));

        email_edit = (EditText) findViewById(id("ln_ovs_login_email_edt"));
        code_edit = (EditText) findViewById(id("ln_ovs_login_email_code_edt"));
        code_btn = (Button) findViewById(id("ln_ovs_send_email_code_btn"));
        // Shrinks the send-code button text to 8 for the "vi" and "in" languages, presumably so
        // the longer labels fit.
        if(("vi".equals(AndroidUtil.getHttpAcceptLanguage())) || ("in".equals(AndroidUtil.getHttpAcceptLanguage())) ) {
            code_btn.setTextSize(8.0f);
        }

        account_edit = (EditText) findViewById(id("ln_ovs_login_account_edt"));
        psw_edit = (EditText) findViewById(id("ln_ovs_login_account_psw_edt"));
        mPswSeeView = (ImageView) findViewById(id("ln_ovs_login_account_password_see_btn"));
        mPswSeeBtn = (RelativeLayout) findViewById(id("ln_ovs_login_account_password_see"));

        email_register_btn = (Button) findViewById(id("ln_ovs_email_register_btn"));
        email_forget_psw_btn = (Button) findViewById(id("ln_ovs_email_forget_psw_btn"));
        account_register_btn = (Button) findViewById(id("ln_ovs_account_register_btn"));
        account_forget_psw_btn = (Button) findViewById(id("ln_ovs_account_forget_psw_btn"));
        ln_ovs_go_to_register = (RelativeLayout) findViewById(id("ln_ovs_go_to_register"));
        email_login_btn = (Button) findViewById(id("ln_ovs_email_login_submit_btn"));
        account_login_btn = (Button) findViewById(id("ln_ovs_account_login_submit_btn"));

        mCloseLogin = (LinearLayout) findViewById(id("ly_close_valrovan_login"));

        psw_edit.setTypeface(Typeface.DEFAULT);

        // Only the exact string "1" turns on the email tab and the account tab's forgot-password
        // button; any other value, including null, hides both.
        if("1".equals(ValroVanContext.is_mail)){
            // 显示邮箱
            email_login.setVisibility(View.VISIBLE);
            account_forget_psw_btn.setVisibility(View.VISIBLE);
        }else{
            // 不显示邮箱
            email_login.setVisibility(View.GONE);
            account_forget_psw_btn.setVisibility(View.GONE);
        }

        // Switch mode opens the account tab. It prefills the last account only when that user was
        // not a Google, Facebook or email type; those types leave the field empty.
        if(mIsSwitch){
            email_select.setVisibility(View.GONE);
            email_login_layout.setVisibility(View.GONE);
            account_select.setVisibility(View.VISIBLE);
            account_login_layout.setVisibility(View.VISIBLE);
            UserBean user = mLoginPresenter.getLastUser();
            if(user.getAccount_type() == UserBean.GOOGLE_ACCOUNT_TYPE || user.getAccount_type() == UserBean.FACEBOOK_ACCOUNT_TYPE ||
                    user.getAccount_type() == UserBean.EMAIL_ACCOUNT_TYPE){

            }else{
                // This setText runs before setListener attaches the account text watcher, so
                // prefilling does not reset mIsSwitch or clear the password; reversing the two
                // calls in onCreate would change that.
                account_edit.setText(user.getAccount());
                mPswSeeBtn.setVisibility(View.INVISIBLE);
            }
        }

        // The register shortcut stays hidden until onLoginFailure reveals it.
        ln_ovs_go_to_register.setVisibility(View.GONE);
	}

    private void setListener() {
        email_login.setOnClickListener(mEvent);
        account_login.setOnClickListener(mEvent);
        code_btn.setOnClickListener(mEvent);
        mPswSeeBtn.setOnClickListener(mEvent);
        email_register_btn.setOnClickListener(mEvent);
        email_forget_psw_btn.setOnClickListener(mEvent);
        account_register_btn.setOnClickListener(mEvent);
        account_forget_psw_btn.setOnClickListener(mEvent);
        ln_ovs_go_to_register.setOnClickListener(mEvent);
        email_login_btn.setOnClickListener(mEvent);
        account_login_btn.setOnClickListener(mEvent);
        mCloseLogin.setOnClickListener(mEvent);

        // The visibility toggle stays hidden until the password field's text first changes.
        mPswSeeBtn.setVisibility(View.INVISIBLE);
        account_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit to the account drops switch mode, so a later login uses the typed
                // credentials and not the saved Google or Facebook token.
                mIsSwitch = false;
                // Clears a password typed for the previous account and hides the register link
                // again; when the password is already empty, nothing changes.
                if(!psw_edit.getText().toString().isEmpty()){
                    psw_edit.setText("");
                    ln_ovs_go_to_register.setVisibility(View.GONE);
                }
            }
        });

        psw_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,  int count) {

                // Fires on every change to the password text, so the toggle appears as soon as the
                // user types.
                mPswSeeBtn.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onLoginSuccess(UserBean user) {
        // checkCert runs before finish() so it gets the user while the activity is still alive.
        checkCert(user);
        finish();
    }

    @Override
    public void onLoginFailure() {
        // A failed account or password login offers the register shortcut, which opens the same
        // register flow as account_register_btn.
        ln_ovs_go_to_register.setVisibility(View.VISIBLE);
    }

    @Override
    public void guestLoginSuccess(UserBean userBean) {
    }

    @Override
    public void guestLoginFailure(String msg) {
    }

    @Override
    public boolean isAgreeProto() {
        // Always answers true, so this screen never blocks a login on a protocol-agreement check.
        return true;
    }

    @Override
    public void onEmailLoginSuccess(UserBean user) {
        checkCert(user);
        // Asks the email presenter to refresh the code state before the screen closes.
        mEmailPres.refreshCode();
        finish();
    }


    /**
     * 验证码发送成功
     */
    @Override
    public void sendCodeSucc( String email, boolean isCodeFinish) {
        // A true isCodeFinish shows the plain "sent" toast; false shows the "already sent" message
        // instead.
        if(isCodeFinish){
            Toast.makeText(this, string("ln_ovs_sms_send_success"), Toast.LENGTH_SHORT).show();
        }else{
            Toast.makeText(this, string("ln_ovs_sms_send_success_already"), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * 邮箱注册成功
     */
    @Override
    public void regEmailSucc( String username, String password) {
    }
    /**
     * 重新发送验证码计时
     */
    @Override
    public void refeshCodeCountDown(int count) {
        // Shows the remaining seconds on the send button, for example a count of 42 shows "42s".
        code_btn.setText(count + "s");
    }

    /**
     * 时间结束
     */
    @Override
    public void codeCountDownFinish() {
        // Puts back the send-code label and enables the button again so a new code can be
        // requested.
        code_btn.setText(string("ln_ovs_email_register_send_code_btn"));
        code_btn.setEnabled(true);
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

    /**
     * 登录行为上报
     * @param type
     */
    private void loginTypeReport(String type) {
        // Builds a one-key JSON object, for example type "4" gives {"type":"4"}, and reports it
        // under the method name "registerOptIn".
        JSONObject params = new JSONObject();
        try {
            params.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Any exception from the reflective report is printed and swallowed, so a reporting
        // failure never stops the login that follows.
        try {
            ReflexUtil.getInstance(this).reportMethod("registerOptIn", params.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each branch compares the clicked view's id with a stored view's id, and the first match
     * wins.
     */
    private class OvsLoginActivityEvent implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(v.getId() == mCloseLogin.getId()){
                OverSeaValrovanLoginActivity.this.finish();
            } else if(v.getId() == email_login.getId()){
                // Shows the email tab's marker and form and hides the account ones, then logs the
                // choice to AppsFlyer and to the trace SDK.
                email_select.setVisibility(View.VISIBLE);
                email_login_layout.setVisibility(View.VISIBLE);
                account_select.setVisibility(View.GONE);
                account_login_layout.setVisibility(View.GONE);

                AppsFlyerLib.getInstance().logEvent(OverSeaValrovanLoginActivity.this,"login method email",null,null);
                Log.e(TAG,"appsflyer-跳转邮登录-login method email");
                LNTraceCheckSDK.addTraceInfo(OverSeaValrovanLoginActivity.this, TraceType.AF_LOG,"login method email","AppsFlyerLib 跳转邮箱登录");
            } else if(v.getId() == account_login.getId()){
                // Mirrors the email branch: it shows the account marker and form and logs "login
                // method account".
                email_select.setVisibility(View.GONE);
                email_login_layout.setVisibility(View.GONE);
                account_select.setVisibility(View.VISIBLE);
                account_login_layout.setVisibility(View.VISIBLE);
                AppsFlyerLib.getInstance().logEvent(OverSeaValrovanLoginActivity.this,"login method account",null,null);
                Log.e(TAG,"appsflyer-跳转账号登录-login method account");
                LNTraceCheckSDK.addTraceInfo(OverSeaValrovanLoginActivity.this, TraceType.AF_LOG,"login method account","AppsFlyerLib 跳转账号登录");
            } else if(v.getId() == code_btn.getId()){
                sendCode();
            } else if(v.getId() == email_login_btn.getId()){
                doEmailCodeLogin();
            } else if(v.getId() == email_forget_psw_btn.getId() || v.getId() == account_forget_psw_btn.getId()){
                if (newScreens()) {
                    OverSeaForgetPswNewActivity.startActivityForResult(OverSeaValrovanLoginActivity.this, REQUEST_CODE_NEW_SCREEN);
                } else {
                    OverSeaForgetPswActivity.startForgetPsw(OverSeaValrovanLoginActivity.this);
                }
            } else if(v.getId() == email_register_btn.getId()){
                if (newScreens()) {
                    OverSeaEmailRegisterNewActivity.startActivityForResult(OverSeaValrovanLoginActivity.this, REQUEST_CODE_NEW_SCREEN, SourceType.LOGIN_MAIN_NEW);
                } else {
                    OverSeaEmailRegisterActivity.startEmailRegister(OverSeaValrovanLoginActivity.this,false);
                }
            } else if(v.getId() == account_register_btn.getId() || v.getId() == ln_ovs_go_to_register.getId()){
                if (newScreens()) {
                    OverSeaAccountRegisterNewActivity.startActivityForResult(OverSeaValrovanLoginActivity.this, REQUEST_CODE_NEW_SCREEN, SourceType.LOGIN_MAIN_NEW);
                } else {
                    OverSeaAccountRegisterActivity.startAccountRegister(OverSeaValrovanLoginActivity.this,false);
                }
            } else if(v.getId() == mPswSeeBtn.getId()){
                psw_can_see_or_no();
            } else if(v.getId() == account_login_btn.getId()){
                doAccountLogin();
            }
        }


        /** The login_new_screens setting: the register and forget buttons open the new screens. */
        boolean newScreens() {
            // Boolean.parseBoolean ignores case and treats anything but "true" as false, so "TRUE"
            // turns the new screens on while "yes" or "1" leaves them off.
            return Boolean.parseBoolean(ConfigWrapper.getInstance().get("login_new_screens", "false"));
        }

        /**
         * 发送验证码
         */
        void sendCode(){
            // An empty email stops here with a toast and sends no request; the text is passed on
            // without trimming, so an address made only of spaces still goes to the presenter.
            if(TextUtils.isEmpty(email_edit.getText().toString())){
                Toast.makeText(OverSeaValrovanLoginActivity.this, ResourcesUtil.get().getString("ln_ovs_email_no_empty"), Toast.LENGTH_SHORT).show();
                return;
            }
            // The "1" argument goes to the email presenter together with the address.
            mEmailPres.sendEmailCode(email_edit.getText().toString(),"1");
        }

        /**
         * 邮箱验证码登录
         */
        void doEmailCodeLogin(){
            // The game-log report runs before validation, so it is recorded even when a field is
            // empty and the login stops.
            ReportGameLogManager.getInstance().report(3, "sdk_game email login");
            if(TextUtils.isEmpty(email_edit.getText().toString())){
                Toast.makeText(OverSeaValrovanLoginActivity.this, ResourcesUtil.get().getString("ln_ovs_email_no_empty"), Toast.LENGTH_SHORT).show();
                return;
            }

            if(TextUtils.isEmpty(code_edit.getText().toString())){
                Toast.makeText(OverSeaValrovanLoginActivity.this, ResourcesUtil.get().getString("ln_ovs_code_no_empty"), Toast.LENGTH_SHORT).show();
                return;
            }
            // The type report is sent only after both fields pass the empty checks.
            loginTypeReport("4");
            mLoginPresenter.doEmailCodeLogin(email_edit.getText().toString(),code_edit.getText().toString());
        }

        /**
         * 账号密码登录
         */
        void doAccountLogin() {
            // In switch mode, when the last user is a Google or Facebook account, token login runs
            // without reading either text field; an email-type last user falls through to the
            // normal checks below.
            if (mIsSwitch) {
                UserBean lastUser = mLoginPresenter.getLastUser();
                if (lastUser.getAccount_type() == UserBean.GOOGLE_ACCOUNT_TYPE ||
                        lastUser.getAccount_type() == UserBean.FACEBOOK_ACCOUNT_TYPE) {
                    ReportGameLogManager.getInstance().report(7, "sdk_game token login");
                    mLoginPresenter.doTokenLogin(lastUser);
                    return;
                }
            }

            // Account and then password must be non-empty; the first empty one shows its toast and
            // stops the login.
            if (TextUtils.isEmpty(account_edit.getText().toString())) {
                Toast.makeText(OverSeaValrovanLoginActivity.this, ResourcesUtil.get().getString("ln_ovs_email_account_no_empty"), Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(psw_edit.getText().toString())) {
                Toast.makeText(OverSeaValrovanLoginActivity.this, ResourcesUtil.get().getString("ln_ovs_upass_no_empty"), Toast.LENGTH_SHORT).show();
                return;
            }

            // Builds a new UserBean that holds only the typed account and password for the
            // presenter.
            UserBean user = new UserBean();
            user.setAccount(account_edit.getText().toString());
            user.setPassword(psw_edit.getText().toString());
            loginTypeReport("2");
            ReportGameLogManager.getInstance().report(6,
                    "sdk_game account login");
            mLoginPresenter.doLogin(user);
        }



        /**
         * 密码是可见还是不可见
         */
        void psw_can_see_or_no(){
            // Toggles between masked and plain text and swaps the eye icon to match; each click
            // flips isPswCanSee.
            if(isPswCanSee){
                isPswCanSee = false;
                psw_edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPswSeeView.setBackgroundResource(drawable("ln_ovs_psw_no_see"));
            }else {
                isPswCanSee =true;
                psw_edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mPswSeeView.setBackgroundResource(drawable("ln_ovs_psw_can_see"));
            }

        }
    }

}
