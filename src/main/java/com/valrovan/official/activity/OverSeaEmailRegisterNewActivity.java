/*
 * Runs a second email sign-up screen, started for a result with a SourceType that says where it
 * was opened from. Clicks go to two presenters: one sends verification codes and drives the
 * countdown, the other registers, logs in by email and handles guest login. A successful
 * registration logs in with the same email and password, and any successful login runs checkCert
 * and closes the screen. When the protocol or account sign-up screen opens on top, the root layout
 * is hidden. It is shown again when that screen returns RESULT_OK, or when an intent with
 * ACCOUNT_REGISTER as its source arrives. Every back path goes through back(), which sets
 * RESULT_OK before finishing.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.common.SourceType;
import com.valrovan.official.contract.EmailCodeContract;
import com.valrovan.official.contract.EmailRegNewContract;
import com.valrovan.official.contract.impl.EmailCodePresenter;
import com.valrovan.official.contract.impl.EmailRegNewPresenter;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

/**
 * 海外邮箱注册界面
 */
public class OverSeaEmailRegisterNewActivity extends BaseActivity implements EmailRegNewContract.View, View.OnClickListener, EmailCodeContract.View {

    /**
     * Request code for the protocol screen. onActivityResult accepts it, or the 4098 used to open
     * the account sign-up screen, as a reason to show the root layout again.
     */
    public static final int REQUEST_CODE_TO_SHOW_VIEW = 0x1003;
    private EmailCodeContract.Presenter codePresenter;
    private EmailRegNewContract.Presenter emailPresenter;
    private RelativeLayout rlEmailRegisterRoot;
    private RelativeLayout rlBack;
    private EditText etEmail;
    private EditText etCode;
    private Button btnGetCode;
    private EditText etPsw;
    private ImageView ivPswCanSee;
    private Button btnEmailRegister;
    private TextView tvAccountRegister;
    private TextView tvGuestLogin;
    private TextView tvAgreeProto;
    /**
     * Set in onCreate and replaced in onNewIntent; in this code only onNewIntent compares it.
     */
    private SourceType sourceType;
    /**
     * True while the password is shown. It is flipped only after pswCanSeeOrNo has been given the
     * state from before the tap.
     */
    private boolean emailPswCanSee = false;

    /**
     * Written through SourceType.toExtra when launching and read back with SourceType.fromExtra,
     * so both ends go through the same conversion.
     */
    private static final String EXTRA_SOURCE_TYPE = "source_type";

    /**
     * 启动
     *
     * @param activity
     * @param requestCode
     * @param sourceType
     */
    public static void startActivityForResult(Activity activity, int requestCode, SourceType sourceType) {
        Intent intent = new Intent(activity, OverSeaEmailRegisterNewActivity.class);
        intent.putExtra(EXTRA_SOURCE_TYPE, SourceType.toExtra(sourceType));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The source type is read before the presenters and views are built.
        sourceType = SourceType.fromExtra(getIntent().getStringExtra(EXTRA_SOURCE_TYPE));
        emailPresenter = new EmailRegNewPresenter(this, this);
        codePresenter = new EmailCodePresenter(this, this);
        setContentView(layout("ln_ovs_activity_email_register_new"));
        setView();
        setListener();
    }

    /**
     * Android calls this when an intent is delivered to this running instance. Only the
     * ACCOUNT_REGISTER source re-shows the root layout; any other source leaves the visibility
     * unchanged.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        sourceType = SourceType.fromExtra(intent.getStringExtra(EXTRA_SOURCE_TYPE));
        if (sourceType == SourceType.ACCOUNT_REGISTER) {
            displayView(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and RESULT_OK must match. For example, the account screen opened
        // at the account click returns under 4098, and if it reports RESULT_CANCELED the root
        // layout stays hidden.
        if ((requestCode == REQUEST_CODE_TO_SHOW_VIEW || requestCode == 4098) && resultCode == Activity.RESULT_OK) {
            displayView(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        // Any text change shows the eye icon, and afterTextChanged hides it again once the field
        // is empty. Deleting the last character first makes the icon visible and then, in the
        // later callback, invisible.
        etPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ivPswCanSee.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etPsw.getText().toString().isEmpty()) {
                    ivPswCanSee.setVisibility(View.INVISIBLE);
                }
            }
        });
        ivPswCanSee.setOnClickListener(this);
        btnEmailRegister.setOnClickListener(this);
        tvAccountRegister.setOnClickListener(this);
        tvGuestLogin.setOnClickListener(this);
    }

    private void setView() {
        rlEmailRegisterRoot = (RelativeLayout) findViewById(id("ln_ovs_rl_email_register_root"));
        rlBack = (RelativeLayout) findViewById(id("ln_ovs_rl_back"));
        etEmail = (EditText) findViewById(id("ln_ovs_et_email"));
        etCode = (EditText) findViewById(id("ln_ovs_et_email_code"));
        btnGetCode = (Button) findViewById(id("ln_ovs_btn_get_code"));
        etPsw = (EditText) findViewById(id("ln_ovs_et_email_psw"));
        ivPswCanSee = (ImageView) findViewById(id("ln_ovs_iv_email_psw_see"));
        btnEmailRegister = (Button) findViewById(id("ln_ovs_btn_email_register"));
        tvAccountRegister = (TextView) findViewById(id("ln_ovs_tv_account_register"));
        tvGuestLogin = (TextView) findViewById(id("ln_ovs_tv_guest_login"));
        tvAgreeProto = (TextView) findViewById(id("ln_ovs_tv_protocol"));
        tvAgreeProto.setText(getProtocolText());
        // The ClickableSpan inside the protocol text only responds to taps when LinkMovementMethod
        // is set.
        tvAgreeProto.setMovementMethod(LinkMovementMethod.getInstance());

    }

    /**
     * 获取协议文本内容
     *
     * @return
     */
    private SpannableString getProtocolText() {
        String protocolTitlePre = string("ln_ovs_agreement_protocol_tips_for_register");
        String protocolTitle = string("ln_ovs_user_agreement_text");
        String title = string("ln_ovs_notice_protocol");
        String url = ValroVanContext.initResultBean.protocalUrl;

        String protocolStr = protocolTitlePre + " " + protocolTitle;
        SpannableString spannableProtocol = new SpannableString(protocolStr);
        int start = protocolStr.indexOf(protocolTitle);
        int end = start + protocolTitle.length();
        spannableProtocol.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                toProtocolActivity(title, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The clickable title is drawn blue and bold, without the usual underline.
                ds.setColor(Color.parseColor("#4D81E7"));
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableProtocol;
    }

    /**
     * Opens the protocol screen and then hides the root layout. The layout comes back through
     * onActivityResult when that screen returns RESULT_OK under REQUEST_CODE_TO_SHOW_VIEW.
     */
    private void toProtocolActivity(String title, String url) {
        ProtocolNewActivity.startActivityForResult(OverSeaEmailRegisterNewActivity.this, title, url, REQUEST_CODE_TO_SHOW_VIEW);
        displayView(false);
    }


    /**
     * GONE removes the root from layout entirely, rather than leaving an empty space as INVISIBLE
     * would.
     */
    private void displayView(boolean show) {
        if (show) {
            rlEmailRegisterRoot.setVisibility(View.VISIBLE);
        } else {
            rlEmailRegisterRoot.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed() {
        // back() sets the result before the default handling finishes the screen.
        back();
        super.onBackPressed();
    }

    /**
     * A back key press runs back() and returns true to mark the event as handled; other keys get
     * the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * However the user leaves by back, the caller receives RESULT_OK.
     */
    private void back() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == rlBack.getId()) {
            back();
        } else if (v.getId() == ivPswCanSee.getId()) {
            // The flag from before the tap is passed in first and flipped afterwards, keeping it
            // in step with what the field shows.
            pswCanSeeOrNo(etPsw, ivPswCanSee, emailPswCanSee);
            emailPswCanSee = !emailPswCanSee;
        } else if (v.getId() == btnGetCode.getId()) {//获取验证码
            // Only the code request checks for an empty email; the text is otherwise sent exactly
            // as typed.
            if (TextUtils.isEmpty(etEmail.getText().toString())) {
                Toast.makeText(OverSeaEmailRegisterNewActivity.this, ResourcesUtil.get().getString("ln_ovs_email_no_empty"), Toast.LENGTH_SHORT).show();
            } else {
                codePresenter.sendEmailCode(etEmail.getText().toString(), "2");
            }
        } else if (v.getId() == btnEmailRegister.getId()) {
            // The three fields go to the presenter as typed, with no emptiness check in this
            // method.
            emailPresenter.register(etEmail.getText().toString(), etCode.getText().toString(), etPsw.getText().toString());
        } else if (v.getId() == tvGuestLogin.getId()) {
            emailPresenter.guestLogin();
        } else if (v.getId() == tvAccountRegister.getId()) {
            // The root is hidden before the account screen opens under 4098, and onActivityResult
            // shows it again on RESULT_OK.
            displayView(false);
            OverSeaAccountRegisterNewActivity.startActivityForResult(OverSeaEmailRegisterNewActivity.this, 4098, SourceType.EMAIL_REGISTER);
        }

    }

    @Override
    public void sendCodeFailure(int code, String message) {
        super.showError(message);
    }

    @Override
    public void sendCodeSuccess(String email, boolean isFirst) {
        if (isFirst) {
            Toast.makeText(this, string("ln_ovs_sms_send_success"), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, string("ln_ovs_sms_send_success_already"), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void refreshCodeCountDown(int count) {
        // Each tick shows the seconds left (for example, "30s") and keeps the button disabled
        // until codeCountDownFinish enables it.
        btnGetCode.setText(count + "s");
        btnGetCode.setEnabled(false);
    }

    @Override
    public void codeCountDownFinish() {
        btnGetCode.setText(string("ln_ovs_get_code"));
        btnGetCode.setEnabled(true);
    }

    /**
     * Registration success leads to emailLogin with the same email and password, which ends in
     * loginSuccess.
     */
    @Override
    public void registerSuccess(String email, String psw) {
        UserBean userBean = new UserBean();
        userBean.setAccount(email);
        userBean.setPassword(psw);
        emailPresenter.emailLogin(userBean);
    }

    @Override
    public void loginSuccess(UserBean userBean) {
        checkCert(userBean);
        finish();
    }


    /**
     * Guest login shares the normal login ending: checkCert, then finish.
     */
    @Override
    public void guestLoginSuccess(UserBean userBean) {
        loginSuccess(userBean);
    }
}
