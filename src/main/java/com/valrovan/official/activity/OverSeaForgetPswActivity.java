/*
 * Runs an email-based password reset screen: the user requests a code for an email address, enters
 * the code and a new password, and is then signed straight in. Clicks on four views go through one
 * shared listener to local checks and then to a reset presenter. This activity implements both the
 * reset and login view contracts so that the presenters' callbacks land on the methods below. A
 * successful reset hands the account and new password to a second, login presenter, and that flow
 * closes the screen once the login succeeds.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.valrovan.official.contract.ForgetPasswordContract;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.ForgetPasswordPresenter;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

public class OverSeaForgetPswActivity extends BaseActivity implements
		ForgetPasswordContract.View, LoginContract.View {

	private ForgetPasswordContract.Presenter mForgetPres;

	private LoginContract.Presenter mLoginPres;

	private LinearLayout mCloseLy;
	private EditText mEmialEdit;
	private EditText mCodeEdit;
	private EditText mUpassEdit;
	private Button mSendCodeBtn;

	private LinearLayout mPswSeeLy;
	private ImageView mPswSeeView;

	private Button mSubmitBtn;

	/**
	 * Starts hidden; this boxed flag is flipped by psw_can_see_or_no and decides which
	 * transformation and icon apply on the next tap.
	 */
	private Boolean isPswCanSee =false;

	/**
	 * One listener instance is shared by the close, eye, send-code and submit views; onClick tells
	 * them apart by view id.
	 */
	private OvsSeaForgetPswActivityEvent mEvent = new OvsSeaForgetPswActivityEvent();

	public static void startForgetPsw(Activity activity){
		Intent intent = new Intent(activity,OverSeaForgetPswActivity.class);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before setupView, since findViewById only finds views in the
		// inflated content.
		setContentView(layout("ln_ovs_forget_psw"));

		// Both presenters are handed this activity twice; because it implements LoginContract.View
		// and ForgetPasswordContract.View, their callbacks reach this class.
		mLoginPres = new LoginPresenter(this,this);
		mForgetPres = new ForgetPasswordPresenter(this,this);
		// setupView must run before setListener, which dereferences the view fields it fills.
		setupView();
		setListener();
	}

	private void setupView(){
        mCloseLy = (LinearLayout) findViewById(id("ly_ovs_forget_psw_back"));
        mEmialEdit = (EditText) findViewById(id("ln_ovs_forget_psw_edt"));
        mCodeEdit = (EditText) findViewById(id("ln_ovs_forget_psw_code_edt"));
        mUpassEdit = (EditText) findViewById(id("ln_ovs_forget_new_psw_edt"));
        mSendCodeBtn = (Button) findViewById(id("ln_ovs_forget_psw_code_btn"));
        mPswSeeLy = (LinearLayout) findViewById(id("ln_ovs_email_register_password_see"));
        mPswSeeView = (ImageView) findViewById(id("ln_ovs_forget_new_password_see_btn"));
        mSubmitBtn = (Button) findViewById(id("ln_ovs_forget_psw_submit_btn"));

        mUpassEdit.setTypeface(Typeface.DEFAULT);
		// For a Vietnamese or Indonesian accept-language the send-code label is shrunk to 8; any
		// other language, such as "en", keeps the layout's size.
		if ("vi".equals(AndroidUtil.getHttpAcceptLanguage()) || "in".equals(AndroidUtil.getHttpAcceptLanguage())) {
			mSendCodeBtn.setTextSize(8);
		}
	}

	private void setListener(){
        mCloseLy.setOnClickListener(mEvent);
        mPswSeeLy.setOnClickListener(mEvent);
        mSendCodeBtn.setOnClickListener(mEvent);
        mSubmitBtn.setOnClickListener(mEvent);
	}

	private class OvsSeaForgetPswActivityEvent implements View.OnClickListener{
        @Override
        public void onClick(View v) {
            if(v.getId() == mCloseLy.getId()){
                finish();
            }else if(v.getId() == mSendCodeBtn.getId()){
                sendCode();
            }else if(v.getId() == mSubmitBtn.getId()){
                submit();
            }else if(v.getId() == mPswSeeLy.getId()){
                psw_can_see_or_no();
            }
        }

        /**
         * Only checks that the email is non-empty; "3" is passed unchanged to the presenter, as on
         * the newer reset screen.
         */
        void sendCode(){
            if (TextUtils.isEmpty(mEmialEdit.getText().toString())) {
                Toast.makeText(OverSeaForgetPswActivity.this,
                        ResourcesUtil.get().getString("ln_ovs_email_no_empty"),
                        Toast.LENGTH_SHORT).show();
            }else{
                mForgetPres.sendEmailCode(mEmialEdit.getText().toString(), "3");
            }
        }

        /**
         * Checks run email, then code, then new password; the first empty field shows its own
         * toast and returns, so an empty email with an empty code shows only the email message.
         */
        void submit(){
            if (TextUtils.isEmpty(mEmialEdit.getText().toString())) {
                Toast.makeText(OverSeaForgetPswActivity.this,
                        ResourcesUtil.get().getString("ln_ovs_email_no_empty"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(mCodeEdit.getText().toString())) {
                Toast.makeText(OverSeaForgetPswActivity.this,
                        ResourcesUtil.get().getString("ln_ovs_code_no_empty"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(mUpassEdit.getText().toString())) {
                Toast.makeText(OverSeaForgetPswActivity.this,
                        ResourcesUtil.get().getString("ln_ovs_upass_no_empty"),
                        Toast.LENGTH_SHORT).show();
                return;
            }
            mForgetPres.doEmailReset(mEmialEdit.getText().toString(), mCodeEdit.getText()
                    .toString(), mUpassEdit.getText().toString());
        }

        /**
         * Toggles the new password between masked and plain text and swaps the icon background to
         * match the new state.
         */
        void psw_can_see_or_no() {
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

	/**
	 * Called after the reset succeeds; the same account and new password are wrapped in a UserBean
	 * and submitted through the login presenter, whose answer arrives in onLoginSuccess or
	 * onLoginFailure.
	 */
	@Override
	public void resetSuccess(String account,String password) {
		UserBean userBean = new UserBean();
		userBean.setAccount(account);
		userBean.setPassword(password);

		mLoginPres.doLogin(userBean);
	}

	@Override
	public void sendEmailSucc(boolean isCodeFinish) {

		// true shows the sent message, false the already-sent message.
		if(isCodeFinish){
			Toast.makeText(this,
					string("ln_ovs_sms_send_success"),
					Toast.LENGTH_SHORT).show();
		}else{
			Toast.makeText(this,
					string("ln_ovs_sms_send_success_already"), Toast.LENGTH_SHORT)
					.show();
		}

	}

	@Override
	public void sendSmsSucc() {

	}

	@Override
	public void refeshSmsCountDown(int countdown) {
		// Shows the remaining seconds, so 42 becomes "42s"; the enabled state is not changed here
		// and is only set back to true in smsCountDownFinish.
		mSendCodeBtn.setText(countdown+"s");
	}

	@Override
	public void smsCountDownFinish() {
		mSendCodeBtn.setText(string("ln_ovs_email_register_send_code_btn"));
		mSendCodeBtn.setEnabled(true);
	}


	@Override
	public void onLoginSuccess(UserBean userBean) {
		// Order matters: checkCert handles the signed-in user first, then refreshCode is called on
		// the reset presenter, and only then is the screen closed.
		checkCert(userBean);
		mForgetPres.refreshCode();
		finish();
	}

	/**
	 * Left empty, so a failed login after a reset keeps the screen open with no message from this
	 * class.
	 */
	@Override
	public void onLoginFailure() {

	}

	@Override
	public void onEmailLoginSuccess(UserBean userBean) {

	}
}
