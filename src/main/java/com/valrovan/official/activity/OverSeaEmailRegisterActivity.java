/*
 * Runs an email sign-up screen: the user enters an email, requests a verification code, then
 * enters the code and a password and submits. One inner click listener checks the fields and
 * passes the work to the email presenter. That presenter calls back into this activity's view
 * methods for toasts, countdown text and registration results. After a successful registration,
 * regEmailSucc sends the same email and password to the login presenter, whose success callback
 * runs checkCert, calls refreshCode on the email presenter and closes the screen. A launch flag
 * decides whether the account button closes this screen or opens the account sign-up screen.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.contract.EmailRegistContract;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.EmailRegistPresenter;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

/**
 * 海外邮箱注册界面
 */
public class OverSeaEmailRegisterActivity extends BaseActivity implements EmailRegistContract.View, LoginContract.View {
    //头部返回布局
    private LinearLayout mCloseLy;

    //跳转快捷注册
    private Button mAccountRegisterBtn;

    //邮箱输入框
    private EditText mEmailEdit;

    //邮箱验证码
    private EditText mCodeEdit;

    //邮箱密码
    private EditText mUpassEdit;

    //发送验证码按钮
    private Button mSendCodeBtn;

    //用户隐私协议
    private CheckBox mUserAgreement;

    //用户隐私协议文本
    private TextView protocol;

    //提交按钮
    private Button mSumitBtn;

    //游客登录
    private Button mGuestBtn;

    //是否显示密码
    private Boolean isPswCanSee = false;
    //显示密码图片
    private ImageView mPswSeeView;
    //显示密码布局
    private LinearLayout mPswSeeBtn;


    //邮箱注册登录处理
    private EmailRegistContract.Presenter mEmailPres;

    //邮箱直接登录
    private LoginContract.Presenter mLoginPres;

    /**
     * Intent extra key written by startEmailRegister and read in onCreate into mIsAccountJump.
     */
    private static final String IS_ACCOUNT_JUMP = "is_account_jump";

    //点击事件
    private OvsAccountRegisterActivityEvent mEvent = new OvsAccountRegisterActivityEvent();

    //是否快捷注册昵称跳转过来，不是则需要跳入快捷注册
    private boolean mIsAccountJump = false;

    /**
     * Pass true when launching from the account sign-up screen, so this screen's account button
     * finishes back to it instead of opening another instance (see the click handler).
     */
    public static void startEmailRegister(Activity activity, boolean isAccountJump) {
        Intent intent = new Intent(activity, OverSeaEmailRegisterActivity.class);
        intent.putExtra(IS_ACCOUNT_JUMP, isAccountJump);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_ovs_email_register"));
        // Both presenters are created before setupView and setListener, so they already exist when
        // the first click can reach them.
        mLoginPres = new LoginPresenter(this, this);
        mEmailPres = new EmailRegistPresenter(this, this);
        setupView();
        setListener();
        // A launch without the extra reads false, so tapping the account button then opens the
        // account sign-up screen.
        mIsAccountJump = getIntent().getBooleanExtra(IS_ACCOUNT_JUMP, false);
    }

    private void setupView() {
        mCloseLy = (LinearLayout) findViewById(id("ly_ln_ovs_email_register_back"));
        mAccountRegisterBtn = (Button) findViewById(id("ln_ovs_email_to_account_register_btn"));
        mEmailEdit = (EditText) findViewById(id("ln_ovs_email_register_edt"));
        mCodeEdit = (EditText) findViewById(id("ln_ovs_login_email_register_code_edt"));
        mUpassEdit = (EditText) findViewById(id("ln_ovs_email_register_psw_edt"));
        mSendCodeBtn = (Button) findViewById(id("ln_ovs_send_email_register_code_btn"));
        // Only Vietnamese and Indonesian accept-language values shrink the send-code label to size
        // 8; every other language keeps the size from the layout.
        if ("vi".equals(AndroidUtil.getHttpAcceptLanguage()) || "in".equals(AndroidUtil.getHttpAcceptLanguage())) {
            mSendCodeBtn.setTextSize(8);
        }
        mUserAgreement = (CheckBox) findViewById(id("ln_ovs_email_register_protocal_chk"));
        mSumitBtn = (Button) findViewById(id("ln_ovs_email_register_submit_btn"));
        mGuestBtn = (Button) findViewById(id("ln_ovs_email_to_guest_login_btn"));
        mPswSeeView = (ImageView) findViewById(id("ln_ovs_email_register_password_see_btn"));
        mPswSeeBtn = (LinearLayout) findViewById(id("ly_ln_ovs_email_register_password_see"));
        protocol = (TextView) findViewById(id("ln_ovs_email_protocol"));
        // Forces the default typeface on the password field, whatever typeface the layout gave it.
        mUpassEdit.setTypeface(Typeface.DEFAULT);
    }

    /**
     * Every clickable control shares the single mEvent listener, which tells them apart by view
     * id. The agreement checkbox is not registered here; it is only read through isAgreeProto.
     */
    private void setListener() {
        mCloseLy.setOnClickListener(mEvent);
        mAccountRegisterBtn.setOnClickListener(mEvent);
        protocol.setOnClickListener(mEvent);
        mSendCodeBtn.setOnClickListener(mEvent);
        mSumitBtn.setOnClickListener(mEvent);
        mPswSeeBtn.setOnClickListener(mEvent);
        mGuestBtn.setOnClickListener(mEvent);
    }

    /**
     * Reached after the doLogin call made in regEmailSucc succeeds. checkCert runs first, then
     * refreshCode on the email presenter, then the screen closes.
     */
    @Override
    public void onLoginSuccess(UserBean userBean) {
        checkCert(userBean);
        mEmailPres.refreshCode();
        finish();
    }

    /**
     * A failed login leaves the screen open with its fields as they were.
     */
    @Override
    public void onLoginFailure() {
    }

    @Override
    public void onEmailLoginSuccess(UserBean userBean) {
    }

    /**
     * isFirst picks the toast: the sent message when true, the already-sent message otherwise.
     */
    @Override
    public void sendCodeSucc(String email, boolean isFirst) {
        if (isFirst) {
            Toast.makeText(this, string("ln_ovs_sms_send_success"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, string("ln_ovs_sms_send_success_already"), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Called once per countdown tick with the seconds left; for example, 42 shows "42s". This
     * method does not change the enabled state; codeCountDownFinish restores the label and enables
     * the button.
     */
    @Override
    public void refeshCodeCountDown(int count) {
        mSendCodeBtn.setText(count + "s");
    }

    @Override
    public void codeCountDownFinish() {
        mSendCodeBtn.setText(string("ln_ovs_email_register_send_code_btn"));
        mSendCodeBtn.setEnabled(true);
    }

    /**
     * The presenter calls this to learn whether the agreement checkbox is ticked; register_login
     * does not check the box itself.
     */
    @Override
    public boolean isAgreeProto() {
        return mUserAgreement.isChecked();
    }

    /**
     * Builds a UserBean from the email and password reported by the presenter and logs in with
     * them, so a successful registration ends in onLoginSuccess.
     */
    @Override
    public void regEmailSucc(String email, String psw) {
        UserBean userBean = new UserBean();
        userBean.setAccount(email);
        userBean.setPassword(psw);
        mLoginPres.doLogin(userBean);
    }

    /**
     * Unlike onLoginSuccess, the guest path does not call refreshCode; it runs checkCert and
     * closes.
     */
    @Override
    public void guestLoginSuccess(UserBean bean) {
        checkCert(bean);
        finish();
    }

    @Override
    public void guestLoginFailure(String errorMsg) {
        super.showError(errorMsg);
    }

    /**
     * Compares the clicked view's id with each control's id in a fixed order, and the first match
     * decides the action.
     */
    private class OvsAccountRegisterActivityEvent implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            if (v.getId() == mCloseLy.getId()) {
                finish();
            } else if (v.getId() == mAccountRegisterBtn.getId()) {
                if (mIsAccountJump) {
                    finish();
                } else {
                    OverSeaAccountRegisterActivity.startAccountRegister(OverSeaEmailRegisterActivity.this, true);
                }
            } else if (v.getId() == protocol.getId()) {
                // Reads protocalUrl through ValroVanContext.initResultBean; if that is still null,
                // this click throws NullPointerException.
                ProtocolActivity.showProtocolDialog(OverSeaEmailRegisterActivity.this, string("ln_ovs_notice_protocol"), ValroVanContext.initResultBean.protocalUrl);
            } else if (v.getId() == mSendCodeBtn.getId()) {
                sendCode();
            } else if (v.getId() == mSumitBtn.getId()) {
                register_login();
            } else if (v.getId() == mPswSeeBtn.getId()) {
                psw_can_see_or_no();
            } else if (v.getId() == mGuestBtn.getId()) {
                // The activity itself is passed in, and the outcome returns through
                // guestLoginSuccess or guestLoginFailure.
                mEmailPres.guestLogin(OverSeaEmailRegisterActivity.this);
            }
        }

        /**
         * TextUtils.isEmpty only rejects zero-length text, so an email of only spaces passes this
         * check and is sent exactly as typed.
         */
        private void sendCode() {
            if (TextUtils.isEmpty(mEmailEdit.getText().toString())) {
                Toast.makeText(OverSeaEmailRegisterActivity.this, ResourcesUtil.get().getString("ln_ovs_email_no_empty"), Toast.LENGTH_SHORT).show();
            } else {
                mEmailPres.sendEmailCode(mEmailEdit.getText().toString(), "2");
            }
        }

        /**
         * Checks email, then code, then password, and shows a toast only for the first empty one.
         * For example, with an email filled in and both code and password empty, only the code
         * message appears. Only when all three are non-empty does regEmail get called.
         */
        private void register_login() {
            if (TextUtils.isEmpty(mEmailEdit.getText().toString())) {
                Toast.makeText(OverSeaEmailRegisterActivity.this, ResourcesUtil.get().getString("ln_ovs_email_no_empty"), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(mCodeEdit.getText().toString())) {
                Toast.makeText(OverSeaEmailRegisterActivity.this, ResourcesUtil.get().getString("ln_ovs_code_no_empty"), Toast.LENGTH_SHORT).show();
            } else if (TextUtils.isEmpty(mUpassEdit.getText().toString())) {
                Toast.makeText(OverSeaEmailRegisterActivity.this, ResourcesUtil.get().getString("ln_ovs_upass_no_empty"), Toast.LENGTH_SHORT).show();
            } else {
                mEmailPres.regEmail(mEmailEdit.getText().toString(), mCodeEdit.getText().toString(), mUpassEdit.getText().toString());
            }
        }

        /**
         * Each tap flips between masked text with the no-see icon and plain text with the can-see
         * icon. The flag is updated in the same branch, so the next tap goes the other way.
         */
        private void psw_can_see_or_no() {
            if (isPswCanSee) {
                isPswCanSee = false;
                mUpassEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
                mPswSeeView.setBackgroundResource(drawable("ln_ovs_psw_no_see"));
            } else {
                isPswCanSee = true;
                mUpassEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                mPswSeeView.setBackgroundResource(drawable("ln_ovs_psw_can_see"));
            }
        }
    }
}
