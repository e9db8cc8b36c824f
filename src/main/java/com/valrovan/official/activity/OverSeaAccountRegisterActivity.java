/*
 * Runs an account-and-password registration screen and then logs the new account in. A single
 * click listener tells the views apart by id. Submit checks that both fields are non-empty before
 * passing them to the registration presenter. A successful registration is first reported through
 * CallbackHelper and then handed to the login presenter with the same credentials. Login success
 * and guest-login success both run checkCert and then close the screen.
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
import com.valrovan.official.contract.AccountRegContract;
import com.valrovan.official.contract.LoginContract;
import com.valrovan.official.contract.impl.AccountRegPresenter;
import com.valrovan.official.contract.impl.LoginPresenter;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册界面
 */
public class OverSeaAccountRegisterActivity extends BaseActivity implements
		AccountRegContract.View, LoginContract.View {
	/**
	 * Intent extra key written by startAccountRegister and read back in onCreate.
	 */
	private static final String IS_EMAIL_JUMP = "is_email_jump";
	private LinearLayout mCloseLy;
	private EditText mAccountEdit;
	private EditText mPswEdit;
	private Button mGuestBtn;
	private Button mEmailRegisterBtn;
	private ImageView mPswSeeView;
	private LinearLayout mPswSeeLy;
	/**
	 * Starts false, so the first click on the eye area switches the password to plain text.
	 */
	private Boolean isPswCanSee = false;
	private Button mSubmitBtn;
	private CheckBox mUserAgreement;
	private TextView protocol;
	private AccountRegContract.Presenter mPresenter;
	private LoginContract.Presenter mLoginPresenter;
	private OvsAccountRegisterActivityEvent mEvent = new OvsAccountRegisterActivityEvent();

	private boolean mIsEmailJump = false;  // 图标是否是进行跳转

	/**
	 * Opens this screen from the given activity, carrying isEmailJump in the intent.
	 */
	public static void startAccountRegister(Activity activity, boolean isEmailJump){
		Intent intent = new Intent(activity, OverSeaAccountRegisterActivity.class);
		intent.putExtra(IS_EMAIL_JUMP, isEmailJump);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout("ln_ovs_account_register"));
		// The registration presenter handles both account registration and guest login.
		mPresenter = new AccountRegPresenter(this, this);
		// A separate presenter runs the login that follows a successful registration.
		mLoginPresenter = new LoginPresenter(this, this);
		setupView();
		setListener();
		// The flag is only read inside click handling, so reading it after the listeners are
		// attached still comes before any click.
		mIsEmailJump = getIntent().getBooleanExtra(IS_EMAIL_JUMP, false);
	}

	private void setupView() {
		mCloseLy = (LinearLayout) findViewById(id("ly_ovs_account_register_close"));
		protocol = (TextView) findViewById(id("ln_ovs_account_ovs_protocol"));
		mEmailRegisterBtn = (Button) findViewById(id("ln_ovs_account_to_account_register_btn"));
		mUserAgreement = (CheckBox) findViewById(id("ln_ovs_account_register_protocal_chk"));

		mAccountEdit = (EditText) findViewById(id("ln_ovs_account_register_edt"));
		mPswEdit = (EditText) findViewById(id("ln_ovs_account_register_psw_edt"));
		mPswSeeView = (ImageView) findViewById(id("ln_ovs_account_register_password_see_btn"));
		mPswSeeLy = (LinearLayout) findViewById(id("ly_ln_ovs_account_register_password_see"));
		mSubmitBtn = (Button) findViewById(id("ln_ovs_account_register_submit_btn"));

		mGuestBtn = (Button) findViewById(id("ln_ovs_account_register_guest_login_btn"));

		// Resets the password field to the default typeface so it matches the account field
		// whatever the input type set.
		mPswEdit.setTypeface(Typeface.DEFAULT);

		// The constant goes first, so a null is_mail compares as not "1" and the button stays
		// hidden.
		if ("1".equals(ValroVanContext.is_mail)){
			mEmailRegisterBtn.setVisibility(View.VISIBLE);
		} else {
			mEmailRegisterBtn.setVisibility(View.GONE);
		}
	}

	private void setListener() {
		mCloseLy.setOnClickListener(mEvent);
		mEmailRegisterBtn.setOnClickListener(mEvent);
		protocol.setOnClickListener(mEvent);
		mPswSeeLy.setOnClickListener(mEvent);
		mSubmitBtn.setOnClickListener(mEvent);
		mGuestBtn.setOnClickListener(mEvent);
	}

	@Override
	public void onLoginSuccess(UserBean userBean) {
		// Reached through the doLogin call that regAccountSucc makes after registering.
		checkCert(userBean);
		this.finish();
	}

	/**
	 * Empty, so a failed login after registration shows nothing and leaves the screen open.
	 */
	@Override
	public void onLoginFailure() {

	}

	@Override
	public void onEmailLoginSuccess(UserBean userBean) {

	}

	@Override
	public boolean isAgreeProto() {
		// Reports the checkbox as it is at the moment of the call. submit() itself does not look
		// at it.
		return mUserAgreement.isChecked();
	}

	@Override
	public void regAccountSucc(String username, String pwd) {
		UserBean userBean = new UserBean();
		userBean.setAccount(username);
		userBean.setPassword(pwd);
		// The new account logs in as a plain account-and-password login.
		userBean.setType(UserBean.SIMPLE_LOGIN);
        JSONObject extra = new JSONObject();
        try {
            extra.put("type", "account");
            // The flag is stored as the string "true", not as a JSON boolean.
            extra.put("is_update", "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
		// Registration is reported before the login starts, so it is reported even if the login
		// later fails.
		CallbackHelper.onRegisterSuccess(username, extra);
		mLoginPresenter.doLogin(userBean);
	}

	@Override
	public void guestLoginSuccess(UserBean userBean) {
		checkCert(userBean);
		this.finish();
	}

	@Override
	public void guestLoginFailure(String message) {
		super.showError(message);
	}

	/**
	 * A single listener serves all six clickable views; it compares the clicked view's id against
	 * each field's id in turn.
	 */
	private class OvsAccountRegisterActivityEvent implements View.OnClickListener{

		@Override
		public void onClick(View v) {
			if (v.getId() == mCloseLy.getId()){
				OverSeaAccountRegisterActivity.this.finish();
			} else if (v.getId() == mEmailRegisterBtn.getId()){
				// When the screen was opened with isEmailJump true, it finishes instead of
				// starting another email registration screen.
				if (mIsEmailJump){
					finish();
				} else {
					OverSeaEmailRegisterActivity.startEmailRegister(
							OverSeaAccountRegisterActivity.this, true);
				}
			} else if (v.getId() == protocol.getId()){
				// Reads protocalUrl from ValroVanContext.initResultBean, so that bean must already
				// be set when the link is tapped.
				ProtocolActivity
						.showProtocolDialog(OverSeaAccountRegisterActivity.this,
								string("ln_ovs_notice_protocol"), ValroVanContext.initResultBean.protocalUrl);
			} else if (v.getId() == mPswSeeLy.getId()){
				psw_can_see_or_no();
			} else if (v.getId() == mSubmitBtn.getId()){
				submit();
			} else if (v.getId() == mGuestBtn.getId()) {
				mPresenter.guestLogin(OverSeaAccountRegisterActivity.this);
			}
		}

		//点击注册
		void submit() {
			// Only an empty string is rejected. A value made only of spaces passes and is sent
			// untrimmed.
			if (TextUtils.isEmpty(mAccountEdit.getText().toString())) {
				Toast.makeText(OverSeaAccountRegisterActivity.this, ResourcesUtil
						.get().getString("ln_ovs_account_no_empty"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (TextUtils.isEmpty(mPswEdit.getText().toString())) {
				Toast.makeText(OverSeaAccountRegisterActivity.this, ResourcesUtil
						.get().getString("ln_ovs_upass_no_empty"), Toast.LENGTH_SHORT).show();
				return;
			}
			// Sends the raw text of both fields to the presenter.
			mPresenter.regAccount(mAccountEdit.getText().toString(), mPswEdit
					.getText().toString());
		}

		// 密码显示与否
		void psw_can_see_or_no() {
			// isPswCanSee records what is currently shown. Each click flips it together with
			// the transformation method and the icon.
			if (isPswCanSee) {
				isPswCanSee = false;
				mPswEdit.setTransformationMethod(PasswordTransformationMethod
						.getInstance());
				mPswSeeView.setBackgroundResource(drawable("ln_ovs_psw_no_see"));
			} else {
				isPswCanSee = true;
				mPswEdit.setTransformationMethod(HideReturnsTransformationMethod
						.getInstance());
				mPswSeeView.setBackgroundResource(drawable("ln_ovs_psw_can_see"));
			}
		}
	}

}
