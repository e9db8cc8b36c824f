/*
 * Drives a password reset screen that adds a confirmation field. An email-code presenter handles
 * sending the verification code and its countdown, and a separate reset presenter handles the
 * reset and the login that follows it. The activity is the single click listener and forwards only
 * raw field text; the presenters answer through the EmailCodeContract.View and
 * ForgetPasswordNewContract.View callbacks. Each exit through back() sets RESULT_OK for the caller
 * that opened the screen with startActivityForResult, while a successful reset signs the user in
 * and then finishes.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.valrovan.official.contract.EmailCodeContract;
import com.valrovan.official.contract.ForgetPasswordNewContract;
import com.valrovan.official.contract.impl.EmailCodePresenter;
import com.valrovan.official.contract.impl.ForgetPasswordNewPresenter;
import com.valrovan.official.vo.UserBean;

/**
 * 海外忘记密码
 */
public class OverSeaForgetPswNewActivity extends BaseActivity implements View.OnClickListener, EmailCodeContract.View, ForgetPasswordNewContract.View{

    private RelativeLayout rlBack;
    private EditText etEmail;
    private EditText etCode;
    private EditText etPsw;
    private EditText etPswConfirm;
    private ImageView ivPswCanSee;
    private ImageView ivPswConfirmCanSee;
    private Button btnSubmit;
    private Button btnGetCode;

    private EmailCodeContract.Presenter codePresenter;
    private ForgetPasswordNewContract.Presenter pwdPresenter;
    //输入框中密码可见性
    private boolean pswCanSee = false;
    /**
     * Tracked apart from pswCanSee so that each eye icon toggles only its own field.
     */
    private boolean pswConfirmCanSee = false;

    public static void startActivityForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, OverSeaForgetPswNewActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Presenters are built before the layout is set; setView must then run before setListener,
        // because setListener uses the fields that setView fills.
        codePresenter = new EmailCodePresenter(this, this);
        pwdPresenter = new ForgetPasswordNewPresenter(this, this);
        setContentView(layout("ln_ovs_activity_forget_psw_new"));

        setView();
        setListener();
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        btnGetCode.setOnClickListener(this);
        // The eye icon is visible only while the field has text: onTextChanged shows it on every
        // edit, and afterTextChanged hides it again if the edit left the field empty, so deleting
        // the last character shows the icon and then at once hides it.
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
        // Same visibility rule as the password field, applied to the confirmation field and its
        // icon.
        etPswConfirm.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ivPswConfirmCanSee.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etPswConfirm.getText().toString().isEmpty()) {
                    ivPswConfirmCanSee.setVisibility(View.INVISIBLE);
                }
            }
        });
        ivPswConfirmCanSee.setOnClickListener(this);
        btnSubmit.setOnClickListener(this);
    }

    private void setView() {
        rlBack = findViewById(id("ln_ovs_rl_back"));
        etEmail = findViewById(id("ln_ovs_et_email"));
        etCode = findViewById(id("ln_ovs_et_code"));
        etPsw = findViewById(id("ln_ovs_et_psw"));
        etPswConfirm = findViewById(id("ln_ovs_et_psw_confirm"));
        btnSubmit = findViewById(id("ln_ovs_btn_submit"));
        btnGetCode = findViewById(id("ln_ovs_btn_get_code"));
        ivPswCanSee = findViewById(id("ln_ovs_iv_psw_can_see"));
        ivPswConfirmCanSee = findViewById(id("ln_ovs_iv_psw_confirm_can_see"));
    }

    @Override
    public void onBackPressed() {
        // back() sets the result before the default handling finishes the screen.
        back();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed here and routed through back(), so the caller receives
        // RESULT_OK on this path as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * RESULT_OK is set before finish so the starting activity receives it; the outcome of the
     * reset itself is not carried in the result.
     */
    private void back() {
        setResult(Activity.RESULT_OK);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == rlBack.getId()) {
            back();
        } else if (v.getId() == btnSubmit.getId()) {
            // No checks happen here; all four raw strings, even empty ones, go to the reset
            // presenter.
            pwdPresenter.submit(etEmail.getText().toString(),
                    etCode.getText().toString(),
                    etPsw.getText().toString(),
                    etPswConfirm.getText().toString());
        } else if (v.getId() == ivPswCanSee.getId()) {
            // The helper gets the flag's value before it is flipped, which is false on the first
            // tap; the flag is inverted afterwards to record the new state.
            pswCanSeeOrNo(etPsw, ivPswCanSee, pswCanSee);
            pswCanSee = !pswCanSee;
        } else if (v.getId() == ivPswConfirmCanSee.getId()) {
            pswCanSeeOrNo(etPswConfirm, ivPswConfirmCanSee, pswConfirmCanSee);
            pswConfirmCanSee = !pswConfirmCanSee;
        } else if (v.getId() == btnGetCode.getId()) {
            // The email is sent unchecked, with the same "3" as the older reset screen.
            codePresenter.sendEmailCode(etEmail.getText().toString(), "3");
        }
    }

    @Override
    public void sendCodeFailure(int code, String message) {
        // The failure code is not used; only the message reaches showError.
        super.showError(message);
    }

    @Override
    public void sendCodeSuccess(String email, boolean isCodeFinish) {
        if (isCodeFinish) {
            Toast.makeText(this,
                    string("ln_ovs_sms_send_success"),
                    Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this,
                    string("ln_ovs_sms_send_success_already"), Toast.LENGTH_SHORT)
                    .show();
        }
    }

    @Override
    public void refreshCodeCountDown(int countdown) {
        btnGetCode.setText(countdown + "s");
        // Disabled on every tick, so 30 shows "30s" and the code can't be requested again until
        // codeCountDownFinish re-enables the button.
        btnGetCode.setEnabled(false);
    }

    @Override
    public void codeCountDownFinish() {
        btnGetCode.setText(string("ln_ovs_get_code"));
        btnGetCode.setEnabled(true);
    }

    @Override
    public void resetSuccess(String email, String psw) {
        UserBean userBean = new UserBean();
        userBean.setAccount(email);
        userBean.setPassword(psw);
        // The new credentials go straight to the reset presenter's login, which answers through
        // loginSuccess.
        pwdPresenter.login(userBean);
    }

    @Override
    public void loginSuccess(UserBean userBean) {
        // Delegates to the inherited three-argument loginSuccess with false, then closes; unlike
        // back(), no result is set on this path.
        loginSuccess(this, userBean, false);
        finish();
    }
}
