/*
 * Runs a newer account registration screen, opened for a result with a SourceType. It shares one
 * presenter for registration, the login that follows it, and guest login. When it opens the
 * protocol page or the email registration screen, it hides its root layout. It shows the root
 * again when either returns RESULT_OK under its request code, or when the activity is re-delivered
 * an intent whose source is EMAIL_REGISTER. The remember-password choice is kept in the
 * "other_data" preferences. Leaving through the back view or the back key always returns RESULT_OK
 * with an empty intent.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.common.SourceType;
import com.valrovan.official.contract.AccountRegNewContract;
import com.valrovan.official.contract.impl.AccountRegNewPresenter;
import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.PreferencesHelper;
import com.valrovan.official.vo.UserBean;

import org.json.JSONException;
import org.json.JSONObject;

public class OverSeaAccountRegisterNewActivity extends BaseActivity implements AccountRegNewContract.View, View.OnClickListener {

    private static final String EXTRA_SOURCE_TYPE = "source_type";
    /**
     * Request code for the protocol page. The email registration screen uses the literal 4099
     * instead, and both codes are accepted in onActivityResult.
     */
    public static final int REQUEST_CODE_TO_SHOW_VIEW = 4098;

    private RelativeLayout rlAccountRegisterRoot;
    private RelativeLayout rlBack;
    private EditText etAccount;
    private EditText etAccountPsw;
    private ImageView ivAccountPswSee;
    private CheckBox cbRememberPsw;
    private TextView tvAgreeProto;
    private Button btnAccountRegister;
    private TextView tvEmailRegister;
    private TextView tvGuestLogin;

    private SourceType sourceType;

    private AccountRegNewPresenter presenter;
    private PreferencesHelper helper;  //  管理记住密码使用
    private boolean checkRememberPsw = false;  //记住密码是否选择
    private boolean accountPswCanSee = false; //账号密码是否显示

    /**
     * Stores the SourceType as a string extra through SourceType.toExtra. onCreate and onNewIntent
     * decode it with fromExtra.
     */
    public static void startActivityForResult(Activity activity, int requestCode, SourceType sourceType) {
        Intent intent = new Intent(activity, OverSeaAccountRegisterNewActivity.class);
        intent.putExtra(EXTRA_SOURCE_TYPE, SourceType.toExtra(sourceType));
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Stored here, but onCreate does not branch on it. Only the value from onNewIntent is
        // checked.
        sourceType = SourceType.fromExtra(getIntent().getStringExtra(EXTRA_SOURCE_TYPE));
        helper = new PreferencesHelper(this, "other_data");
        // Read before setView, which applies it to the checkbox, so the helper has to exist first.
        checkRememberPsw = helper.getBoolean("check_remember_password", false);
        presenter = new AccountRegNewPresenter(this, this);
        setContentView(layout("ln_ovs_activity_account_register_new"));
        setView();
        setListener();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Runs when an already-running instance receives a new intent. The stored source type is
        // replaced with the new one.
        sourceType = SourceType.fromExtra(intent.getStringExtra(EXTRA_SOURCE_TYPE));
        // An EMAIL_REGISTER source means the flow came back from email registration, so the hidden
        // root is shown again.
        if (sourceType == SourceType.EMAIL_REGISTER) {
            displayView(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result leaves the root hidden. For example, if the email screen under 4099
        // returns RESULT_CANCELED, the root stays GONE.
        if ((requestCode == REQUEST_CODE_TO_SHOW_VIEW || requestCode == 4099)
                && resultCode == Activity.RESULT_OK) {
            displayView(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    private void setListener() {
        rlBack.setOnClickListener(this);
        etAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus and cursor are turned on only once the account field is tapped.
                etAccount.setFocusable(true);
                etAccount.setCursorVisible(true);
            }
        });
        etAccountPsw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Together with afterTextChanged, this leaves the eye icon visible exactly when
                // the password field holds text after an edit.
                ivAccountPswSee.setVisibility(View.VISIBLE);
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (etAccountPsw.getText().toString().isEmpty()) {
                    ivAccountPswSee.setVisibility(View.INVISIBLE);
                }
            }
        });
        cbRememberPsw.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Saved on every toggle. setView restores the saved state before this listener is
                // attached, so the restore is not written back.
                helper.setBoolean("check_remember_password", isChecked);
            }
        });
        ivAccountPswSee.setOnClickListener(this);
        btnAccountRegister.setOnClickListener(this);
        tvGuestLogin.setOnClickListener(this);
        tvEmailRegister.setOnClickListener(this);
    }

    private void setView() {
        rlAccountRegisterRoot = (RelativeLayout) findViewById(id("ln_ovs_rl_account_register_root"));
        rlBack = (RelativeLayout) findViewById(id("ln_ovs_rl_back"));
        etAccount = (EditText) findViewById(id("ln_ovs_et_account"));
        etAccountPsw = (EditText) findViewById(id("ln_ovs_et_account_psw"));
        ivAccountPswSee = (ImageView) findViewById(id("ln_ovs_iv_account_psw_see"));
        cbRememberPsw = (CheckBox) findViewById(id("ln_ovs_cb_remember_psw"));
        cbRememberPsw.setChecked(checkRememberPsw);
        btnAccountRegister = (Button) findViewById(id("ln_ovs_btn_account_register"));

        tvEmailRegister = (TextView) findViewById(id("ln_ovs_tv_email_register"));
        tvGuestLogin = (TextView) findViewById(id("ln_ovs_tv_guest_login"));
        tvAgreeProto = (TextView) findViewById(id("ln_ovs_tv_protocol"));
        tvAgreeProto.setText(getProtocolText());
        // Without LinkMovementMethod the ClickableSpan would draw but would not respond to taps.
        tvAgreeProto.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private SpannableString getProtocolText() {
        String tips = string("ln_ovs_agreement_protocol_tips_for_register");
        String text = string("ln_ovs_user_agreement_text");
        final String title = string("ln_ovs_notice_protocol");
        final String url = ValroVanContext.initResultBean.protocalUrl;
        // The link covers the first occurrence of text. For example, with tips "AB" and text "CD",
        // sourceText is "AB CD", indexOf gives 3, and the span covers 3 to 5.
        String sourceText = tips + " " + text;
        SpannableString spStr = new SpannableString(sourceText);
        int startIndex = sourceText.indexOf(text);
        spStr.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View view) {
                toProtocolActivity(title, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Draws the link in a fixed blue, without underline and with simulated bold.
                ds.setColor(Color.parseColor("#4D81E7"));
                ds.setUnderlineText(false);
                ds.setFakeBoldText(true);
            }
        }, startIndex, startIndex + text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spStr;
    }

    private void toProtocolActivity(String title, String url) {
        ProtocolNewActivity.startActivityForResult(this, title, url, REQUEST_CODE_TO_SHOW_VIEW);
        // Hidden after the launch. It becomes visible again when the protocol page returns
        // RESULT_OK under REQUEST_CODE_TO_SHOW_VIEW.
        displayView(false);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == rlBack.getId()) {
            back();
        } else if (v.getId() == ivAccountPswSee.getId()) {
            // The helper gets the state from before the click, and the flag is flipped right
            // after.
            pswCanSeeOrNo(etAccountPsw, ivAccountPswSee, accountPswCanSee);
            accountPswCanSee = !accountPswCanSee;
        } else if (v.getId() == btnAccountRegister.getId()) {
            // Sends the raw text of both fields. This screen checks neither field before calling
            // the presenter.
            presenter.doRegister(etAccount.getText().toString(), etAccountPsw.getText().toString());
        } else if (v.getId() == tvEmailRegister.getId()) {
            jumpEmailRegister();
        } else if (v.getId() == tvGuestLogin.getId()) {
            presenter.guestLogin();
        }
    }

    private void jumpEmailRegister() {
        // Hides the root first. onActivityResult under 4099, or onNewIntent with an EMAIL_REGISTER
        // source, shows it again.
        displayView(false);
        OverSeaEmailRegisterNewActivity.startActivityForResult(this, 4099, SourceType.ACCOUNT_REGISTER);
    }

    @Override
    public void onBackPressed() {
        // back() sets the result before the default handling finishes the screen.
        back();
        super.onBackPressed();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            // Returning true marks the back key as consumed, so the default key handling does not
            // also run.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    private void back() {
        // The caller gets RESULT_OK whichever way the screen is left through back().
        setResult(Activity.RESULT_OK, new Intent());
        finish();
    }


    @Override
    public void registerSuccess(String username, String pwd) {
        UserBean userBean = new UserBean();
        userBean.setAccount(username);
        userBean.setPassword(pwd);
        // Builds the same plain account login as the older screen and reports the registration
        // before logging in.
        userBean.setType(UserBean.SIMPLE_LOGIN);
        JSONObject extra = new JSONObject();
        try {
            extra.put("type", "account");
            extra.put("is_update", "true");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        CallbackHelper.onRegisterSuccess(username, extra);
        // The same presenter that registered the account now logs it in, and onLoginSuccess
        // receives the result.
        presenter.doLogin(userBean);
    }


    @Override
    public void onLoginSuccess(UserBean userBean) {
        checkCert(userBean);
        this.finish();
    }


    private void displayView(boolean show) {
        // The root is null until setView has run in onCreate, so calls before that do nothing.
        if (rlAccountRegisterRoot != null) {
            rlAccountRegisterRoot.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void guestLoginSuccess(UserBean userBean) {
        // Guest login ends the same way as a normal login: checkCert, then finish.
        onLoginSuccess(userBean);
    }
}
