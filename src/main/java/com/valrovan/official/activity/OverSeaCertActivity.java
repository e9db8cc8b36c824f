/*
 * Shows an overseas identity-certification form: full name, birth date, phone, SMS code and an
 * agreement checkbox. The launch intent supplies the server, role, texts, links and a force flag.
 * Sending the code and submitting the form go through the presenter. The presenter answers through
 * the view callbacks, which report results to VnCertManager and start the shared
 * SmsCountdownManager timer. In force mode the close icon is hidden and back is ignored. A
 * configuration change re-inflates the layout and copies the typed input across.
 */
package com.valrovan.official.activity;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.official.contract.CertificationContract;
import com.valrovan.official.contract.impl.CertifiPresenter;
import com.valrovan.official.logic.SmsCountdownManager;
import com.valrovan.official.logic.VnCertManager;
import com.valrovan.official.util.AndroidUtil;
import com.valrovan.official.util.ResourcesUtil;

import java.util.Calendar;
import java.util.Locale;

/**
 * Serves both as the contract view the presenter calls back into and as the single click listener
 * for every tappable form view.
 */
public class OverSeaCertActivity extends BaseActivity implements CertificationContract.View, View.OnClickListener {

    private static final String TAG = "OverSeaCertActivity";
    
    /**
     * Used for the coloured accept words and for both link spans; parsed again at each use.
     */
    private static final String COLOR_LINK = "#2177E9";
    /**
     * Keys shared by showCertUI, readIntentExtras and onNewIntent, so a renamed key must change in
     * all three places.
     */
    private static final String EXTRA_SERVER_ID = "serverId";
    private static final String EXTRA_ROLE_ID = "roleId";
    private static final String EXTRA_TITLE = "title";
    private static final String EXTRA_TOP_CONTENT = "topContent";
    private static final String EXTRA_USER_PROTOCOL_URL = "userProtocolUrl";
    private static final String EXTRA_PRIVACY_PROTOCOL_URL = "privacyProtocolUrl";
    private static final String EXTRA_IS_FORCE = "isForce";
    
    // Title / header
    private TextView tvTitle;
    private TextView tvTips;
    private ImageView ivClose;

    // Row 1: Fullname + Date of Birth
    private EditText etFullname;
    private TextView tvBirthday;
    private ImageView ivBirthday;
    private RelativeLayout rlBirthday;

    // Row 2: Phone + Code
    private EditText etPhone;
    private EditText etCode;
    private Button btnGetCode;

    // Auto-filled info
    private TextView tvServer;
    private TextView tvRoleId;

    // Agreement
    private CheckBox cbAccept;
    private TextView tvAgreement;

    // Buttons
    private Button btnDone;
    
    // Required label texts (for "fullname *" style)
    private TextView tvLabelFullname;
    private TextView tvLabelBirthday;
    private TextView tvLabelPhone;
    private TextView tvLabelCode;
    private TextView tvLabelServer;
    private TextView tvLabelRoleId;

    /**
     * Launch values; serverId and roleId are only displayed and then passed through to vnCertify.
     */
    private String serverId;
    private String roleId;
    private String certTitle;
    private String topContent;
    private String userProtocolUrl;
    private String privacyProtocolUrl;
    /**
     * True hides the close icon and makes back do nothing.
     */
    private boolean isForce;

    /**
     * Built by the picker as "yyyy/MM/dd" and null until a date is chosen; doCertify validates
     * this field, not the label text.
     */
    private String birthday;

    private CertificationContract.Presenter presenter;

    // DatePicker guard: prevent double open
    private boolean isDatePickerShowing = false;
    private DatePickerDialog datePickerDialog;

    public static void showCertUI(
            Context context,
            String serverId,
            String roleId,
            String title,
            String topContent,
            String userProtocolUrl,
            String privacyProtocolUrl,
            boolean isForce) {
        // Every argument travels as an extra, and readIntentExtras reads each one back under the
        // same key.
        Intent intent = new Intent(context, OverSeaCertActivity.class);
        intent.putExtra(EXTRA_SERVER_ID, serverId);
        intent.putExtra(EXTRA_ROLE_ID, roleId);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_TOP_CONTENT, topContent);
        intent.putExtra(EXTRA_USER_PROTOCOL_URL, userProtocolUrl);
        intent.putExtra(EXTRA_PRIVACY_PROTOCOL_URL, privacyProtocolUrl);
        intent.putExtra(EXTRA_IS_FORCE, isForce);
        context.startActivity(intent);
    }

    /**
     * Order matters: extras must be read before initData uses them, and setupViews must bind the
     * fields before setListeners and initData touch them.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layout("ln_ovs_activity_cert_dialog"));
        readIntentExtras(getIntent());
        presenter = new CertifiPresenter(this, this);
        setupViews();
        setListeners();
        initData();
    }

    /**
     * With a null intent all strings stay null and isForce stays false, so initData falls back to
     * the default title and tips.
     */
    private void readIntentExtras(Intent intent) {
        if (intent == null) {
            return;
        }
        serverId = intent.getStringExtra(EXTRA_SERVER_ID);
        roleId = intent.getStringExtra(EXTRA_ROLE_ID);
        certTitle = intent.getStringExtra(EXTRA_TITLE);
        topContent = intent.getStringExtra(EXTRA_TOP_CONTENT);
        userProtocolUrl = intent.getStringExtra(EXTRA_USER_PROTOCOL_URL);
        privacyProtocolUrl = intent.getStringExtra(EXTRA_PRIVACY_PROTOCOL_URL);
        isForce = intent.getBooleanExtra(EXTRA_IS_FORCE, false);
    }

    /**
     * Only serverId, roleId and isForce are refreshed; the title, tips and protocol URLs keep
     * their earlier values, and an empty id leaves the old text on screen.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        serverId = intent.getStringExtra(EXTRA_SERVER_ID);
        roleId = intent.getStringExtra(EXTRA_ROLE_ID);
        isForce = intent.getBooleanExtra(EXTRA_IS_FORCE, false);
        if (!TextUtils.isEmpty(serverId)) {
            tvServer.setText(serverId);
        }
        if (!TextUtils.isEmpty(roleId)) {
            tvRoleId.setText(roleId);
        }
        if (ivClose != null) {
            ivClose.setVisibility(isForce ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Re-inflates the layout on a configuration change and keeps the form input,
     * birthday, countdown and agreement checkbox; every step is logged with [rotate].
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i(TAG, "[rotate] enter sysOrient=" + orientStr(newConfig.orientation)
                + " sw=" + newConfig.smallestScreenWidthDp + "dp"
                + " screen=" + newConfig.screenWidthDp + "x" + newConfig.screenHeightDp
                + " lang=" + newConfig.locale);
        // The snapshot is taken after super but before setContentView, because it must read the
        // views that are about to be replaced.
        super.onConfigurationChanged(newConfig);
        FormState state = saveFormState();
        // The open dialog belongs to the old layout, so it is closed and the guard cleared before
        // re-inflating.
        dismissDatePicker();
        Log.i(TAG, "[rotate] after super mResOrient=" + orientStr(ResourcesUtil.get().getResources().getConfiguration().orientation)
                + " matchSys=" + (ResourcesUtil.get().getResources().getConfiguration().orientation == newConfig.orientation));
        // Repeats onCreate's view setup but keeps the existing presenter and the stored extras.
        setContentView(layout("ln_ovs_activity_cert_dialog"));
        setupViews();
        setListeners();
        initData();
        // Runs after initData so the saved values and countdown label overwrite the freshly
        // initialised defaults.
        restoreFormState(state);
        Log.i(TAG, "[rotate] done restored fullname?=" + !state.fullname.isEmpty()
                + " phone?=" + !state.phone.isEmpty()
                + " code?=" + !state.code.isEmpty()
                + " birthday?=" + !TextUtils.isEmpty(state.birthday)
                + " accepted=" + state.accepted
                + " countingDown=" + state.countingDown);
    }

    /**
     * For example ORIENTATION_PORTRAIT gives "PORT", while ORIENTATION_UNDEFINED (0) falls through
     * to "0".
     */
    private static String orientStr(int orientation) {
        return orientation == Configuration.ORIENTATION_PORTRAIT ? "PORT"
                : orientation == Configuration.ORIENTATION_LANDSCAPE ? "LAND" : String.valueOf(orientation);
    }

    /** Snapshot of form fields for restore after a config change. */
    private static class FormState {
        String fullname;
        String birthday;
        String phone;
        String code;
        boolean accepted;
        boolean countingDown;
    }

    /**
     * Text is trimmed, so whitespace-only input is saved as empty and not restored. countingDown
     * comes from the singleton, not from the button state.
     */
    private FormState saveFormState() {
        FormState state = new FormState();
        state.fullname = etFullname != null ? etFullname.getText().toString().trim() : "";
        state.phone = etPhone != null ? etPhone.getText().toString().trim() : "";
        state.code = etCode != null ? etCode.getText().toString().trim() : "";
        state.birthday = birthday;
        state.accepted = cbAccept != null && cbAccept.isChecked();
        state.countingDown = !SmsCountdownManager.getInstance().isFinished();
        return state;
    }

    /**
     * Empty values are skipped so the new views keep their layout defaults. The checkbox is always
     * set, so an unchecked state carries over too.
     */
    private void restoreFormState(FormState state) {
        if (state == null) return;
        if (etFullname != null && !TextUtils.isEmpty(state.fullname)) etFullname.setText(state.fullname);
        if (etPhone != null && !TextUtils.isEmpty(state.phone)) etPhone.setText(state.phone);
        if (etCode != null && !TextUtils.isEmpty(state.code)) etCode.setText(state.code);
        if (!TextUtils.isEmpty(state.birthday)) setBirthdayText(state.birthday);
        if (cbAccept != null) cbAccept.setChecked(state.accepted);
        if (state.countingDown && btnGetCode != null) {
            // Shows the remaining time right away instead of waiting for the next tick; for
            // example 42500 ms left gives "42s" by integer division.
            long left = SmsCountdownManager.getInstance().getTimeLeft();
            btnGetCode.setEnabled(false);
            btnGetCode.setText((left / 1000) + "s");
        }
    }

    /** Dismisses the date picker so no stale window outlives a rotation. */
    private void dismissDatePicker() {
        isDatePickerShowing = false;
        if (datePickerDialog != null) {
            datePickerDialog.dismiss();
            datePickerDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The countdown singleton outlives this screen, so it is reset here when the activity is
        // destroyed.
        SmsCountdownManager.getInstance().reset();
    }

    @Override
    public void quit() {
        finish();
    }

    @Override
    public void onBackPressed() {
        // When forced, back is swallowed and no result is reported; otherwise a cancellation is
        // reported before closing.
        if (isForce) {
            return;
        }
        VnCertManager.getInstance().notifyCertResult(VnCertManager.CERT_RESULT_CANCELLED);
        super.onBackPressed();
    }

    @Override
    public void showError(String error) {
        // Shows both the local validation messages and the presenter's error texts.
        Toast.makeText(OverSeaCertActivity.this, error, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onVnCertResult(int isCert, String msg) {
        // The result is forwarded before any success check, so the manager also hears failures.
        VnCertManager.getInstance().notifyCertResult(isCert);
        if (!TextUtils.isEmpty(msg)) {
            showError(msg);
        }
        // 只在成功时关闭 Activity，失败时让用户修改后重试
        if (isCert == VnCertManager.CERT_RESULT_SUCCESS) {
            finish();
        }
    }

    @Override
    public void onSmsCodeSent() {
        // The timer starts only once the presenter confirms the code was sent, not when the button
        // is tapped.
        startCountdown();
    }

    /**
     * Rebinds every field to the current layout and is called again after re-inflation. A view
     * missing from the layout yields null; setListeners and restoreFormState guard against that,
     * but initData does not for the title, tips, server, role id and agreement views.
     */
    private void setupViews() {
        // Title / header
        tvTitle = findViewById(id("ln_ovs_cert_title"));
        tvTips = findViewById(id("ln_ovs_cert_tips"));
        ivClose = findViewById(id("ln_ovs_cert_close_btn"));

        // Row 1: Fullname + Date of Birth
        etFullname = findViewById(id("ln_ovs_cert_et_fullname"));
        tvBirthday = findViewById(id("ln_ovs_cert_tv_birthday"));
        ivBirthday = findViewById(id("ln_ovs_cert_iv_birthday"));
        rlBirthday = findViewById(id("ln_ovs_cert_layout_birthday"));

        // Row 2: Phone + Code
        etPhone = findViewById(id("ln_ovs_cert_et_phone"));
        etCode = findViewById(id("ln_ovs_cert_et_code"));
        btnGetCode = findViewById(id("ln_ovs_cert_btn_get_code"));

        // Auto-filled info
        tvServer = findViewById(id("ln_ovs_cert_tv_server"));
        tvRoleId = findViewById(id("ln_ovs_cert_tv_role_id"));

        // Agreement
        cbAccept = findViewById(id("ln_ovs_cert_cb_accept"));
        tvAgreement = findViewById(id("ln_ovs_cert_tv_agreement"));

        // Buttons
        btnDone = findViewById(id("ln_ovs_cert_btn_done"));
        
        // Required label TextViews
        tvLabelFullname = findViewById(id("ln_ovs_cert_label_fullname"));
        tvLabelBirthday = findViewById(id("ln_ovs_cert_label_birthday"));
        tvLabelPhone = findViewById(id("ln_ovs_cert_label_phone"));
        tvLabelCode = findViewById(id("ln_ovs_cert_label_code"));
        tvLabelServer = findViewById(id("ln_ovs_cert_label_server"));
        tvLabelRoleId = findViewById(id("ln_ovs_cert_label_role_id"));
    }

    private void setListeners() {
        if (ivClose != null) ivClose.setOnClickListener(this);
        if (rlBirthday != null) rlBirthday.setOnClickListener(this);
        if (tvBirthday != null) tvBirthday.setOnClickListener(this);
        if (ivBirthday != null) ivBirthday.setOnClickListener(this);
        if (btnGetCode != null) btnGetCode.setOnClickListener(this);
        if (btnDone != null) btnDone.setOnClickListener(this);
    }

    private void initData() {
        // An empty or absent extra falls back to the built-in resource text.
        tvTitle.setText(!TextUtils.isEmpty(certTitle) ? certTitle : string("ln_ovs_cert_title"));
        tvTips.setText(!TextUtils.isEmpty(topContent) ? topContent : string("ln_ovs_cert_tips"));
        if (ivClose != null) {
            ivClose.setVisibility(isForce ? View.GONE : View.VISIBLE);
        }

        // Left untouched when empty, so the layout's own text remains.
        if (!TextUtils.isEmpty(serverId)) {
            tvServer.setText(serverId);
        }
        if (!TextUtils.isEmpty(roleId)) {
            tvRoleId.setText(roleId);
        }

        // Mark required fields
        markRequired(tvLabelFullname, string("ln_ovs_cert_fullname"));
        markRequired(tvLabelBirthday, string("ln_ovs_cert_date_of_birth"));
        markRequired(tvLabelPhone, string("ln_ovs_cert_phone"));
        markRequired(tvLabelCode, string("ln_ovs_cert_input_code"));
        markRequired(tvLabelServer, string("ln_ovs_cert_server"));
        markRequired(tvLabelRoleId, string("ln_ovs_cert_role_id"));

        buildAgreementText();
        
        // Countdown listener setup
        setupCountdownListener();
    }

    /**
     * Replaces any earlier listener on the shared manager. The callbacks read btnGetCode when they
     * fire, so after re-inflation they update the new button.
     */
    private void setupCountdownListener() {
        SmsCountdownManager.getInstance().setCountdownListener(new SmsCountdownManager.CountdownListener() {
            @Override
            public void onTick(long millisUntilFinished) {
                if (btnGetCode != null) {
                    btnGetCode.setEnabled(false);
                    // For example 59999 ms left shows "59s".
                    btnGetCode.setText(millisUntilFinished / 1000 + "s");
                }
            }

            @Override
            public void onFinish() {
                if (btnGetCode != null) {
                    btnGetCode.setText(string("ln_ovs_cert_get_code"));
                    btnGetCode.setEnabled(true);
                }
            }
        });
    }

    /**
     * Joins the four pieces with single spaces, for example accept + " " + terms + " " + and + " "
     * + privacy. Each piece's range is found by searching the joined string.
     */
    private void buildAgreementText() {
        String acceptText = string("ln_ovs_cert_accept");
        String termsText = string("ln_ovs_cert_terms_of_service");
        String andText = string("ln_ovs_cert_and");
        String privacyText = string("ln_ovs_cert_privacy_policy");

        String fullText = acceptText + " " + termsText + " " + andText + " " + privacyText;
        SpannableString spannable = new SpannableString(fullText);

        // fullText starts with acceptText, so this is always 0; the accept words are only coloured,
        // not clickable.
        int acceptStart = fullText.indexOf(acceptText);
        if (acceptStart >= 0) {
            spannable.setSpan(
                    new ForegroundColorSpan(Color.parseColor(COLOR_LINK)),
                    acceptStart,
                    acceptStart + acceptText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // Finds the first occurrence, so if the terms text also appears inside the accept text,
        // the link lands there.
        int termsStart = fullText.indexOf(termsText);
        if (termsStart >= 0) {
            spannable.setSpan(
                    makeLinkSpan(userProtocolUrl),
                    termsStart,
                    termsStart + termsText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        // The search starts after the terms span so an earlier matching phrase is not linked; if
        // terms was not found, it starts at termsText.length() - 1.
        int privacyStart = fullText.indexOf(privacyText, termsStart + termsText.length());
        if (privacyStart >= 0) {
            spannable.setSpan(
                    makeLinkSpan(privacyProtocolUrl),
                    privacyStart,
                    privacyStart + privacyText.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        tvAgreement.setText(spannable);
        // Without LinkMovementMethod the TextView does not pass taps to the ClickableSpans.
        tvAgreement.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Each span captures its own URL, and it is passed to openExternalBrowser exactly as received,
     * null included.
     */
    private ClickableSpan makeLinkSpan(final String url) {
        return new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AndroidUtil.openExternalBrowser(OverSeaCertActivity.this, url);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                // The default drawing is applied first, then the colour is replaced and the
                // underline removed.
                super.updateDrawState(ds);
                ds.setColor(Color.parseColor(COLOR_LINK));
                ds.setUnderlineText(false);
            }
        };
    }

    /**
     * 给标签加 ` *` 必填标记（样式）。
     * 格式：`Full Name *`，`*` 单独一色（红），其余走调用方预设颜色。
     */
    private void markRequired(TextView label, String base) {
        // A null label is skipped. For example "Full Name" becomes "Full Name *" of length 11, and
        // the red span covers only index 10 to 11.
        if (label == null) return;
        String full = base + " *";
        android.text.SpannableString s = new android.text.SpannableString(full);
        int star = full.length();
        s.setSpan(new android.text.style.ForegroundColorSpan(Color.RED),
                star - 1, star, android.text.Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        label.setText(s);
    }

    @Override
    public void onClick(View v) {
        // Dispatches by comparing view ids; the three birthday views all open the same picker.
        // Close reports a cancellation and then finishes, like back in non-forced mode.
        int id = v.getId();
        if (ivClose != null && id == ivClose.getId()) {
            VnCertManager.getInstance().notifyCertResult(VnCertManager.CERT_RESULT_CANCELLED);
            finish();
        } else if ((rlBirthday != null && id == rlBirthday.getId())
                || (tvBirthday != null && id == tvBirthday.getId())
                || (ivBirthday != null && id == ivBirthday.getId())) {
            showDatePicker();
        } else if (btnGetCode != null && id == btnGetCode.getId()) {
            sendSmsCode();
        } else if (btnDone != null && id == btnDone.getId()) {
            doCertify();
        }
    }

    private void showDatePicker() {
        if (isDatePickerShowing) return;
        isDatePickerShowing = true;
        
        // Hides the soft keyboard from the focused field so it does not sit over the dialog.
        View v = getCurrentFocus();
        if (v != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
        }

        // The picker always opens on today's date, not on a previously chosen birthday.
        Calendar c = Calendar.getInstance();
        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH);
        int day = c.get(Calendar.DAY_OF_MONTH);

        datePickerDialog = new DatePickerDialog(this, style("ln_ovs_date_picker_theme"),
                (picker, y, m, d) -> {
                    // DatePicker months start at zero, so y=1990, m=0, d=5 gives "1990/01/05".
                    // Locale.US keeps the padded digits ASCII.
                    String dateStr = y + "/" + String.format(Locale.US, "%02d", m + 1) + "/" + String.format(Locale.US, "%02d", d);
                    setBirthdayText(dateStr);
                }, year, month, day);
        
        // Also fires after a date is picked, so the guard and the reference are always released
        // and the picker can open again.
        datePickerDialog.setOnDismissListener(dialog -> {
            isDatePickerShowing = false;
            datePickerDialog = null;
        });
        
        // The window may be null, so the fullscreen flag is applied only when it exists.
        if (datePickerDialog.getWindow() != null) {
            datePickerDialog.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN, 
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        datePickerDialog.show();
    }

    private void setBirthdayText(String dateStr) {
        // Stored even when the label view is missing, so doCertify still sees the chosen date.
        birthday = dateStr;
        if (tvBirthday != null) {
            tvBirthday.setText(dateStr);
            tvBirthday.setTextColor(getResources().getColor(color("ln_ovs_cert_main_text")));
        }
    }

    private void sendSmsCode() {
        // Only emptiness is checked here; the trimmed number goes to the presenter unchanged.
        String phone = etPhone.getText().toString().trim();
        if (TextUtils.isEmpty(phone)) {
            showError(string("ln_ovs_cert_input_phone_please"));
            return;
        }
        presenter.sendSmsCode(phone);
    }

    private void startCountdown() {
        // The singleton drives the button through the listener installed in
        // setupCountdownListener.
        SmsCountdownManager.getInstance().start();
    }

    private void doCertify() {
        // These views are used without null checks, unlike in saveFormState.
        String fullname = etFullname.getText().toString().trim();
        String phone = etPhone.getText().toString().trim();
        String code = etCode.getText().toString().trim();

        // Checks run in form order and stop at the first empty field, so only one message shows; the
        // agreement is checked last.
        if (TextUtils.isEmpty(fullname)) {
            showError(string("ln_ovs_cert_input_fullname_please"));
            return;
        }

        if (TextUtils.isEmpty(birthday)) {
            showError(string("ln_ovs_cert_input_date_of_birth_please"));
            return;
        }

        if (TextUtils.isEmpty(phone)) {
            showError(string("ln_ovs_cert_input_phone_please"));
            return;
        }

        if (TextUtils.isEmpty(code)) {
            showError(string("ln_ovs_cert_input_code_please"));
            return;
        }

        if (!cbAccept.isChecked()) {
            showError(string("ln_ovs_cert_agree_to_terms_please_toast"));
            return;
        }

        // Argument order is fullname, phone, code, birthday, roleId, serverId; the last two come
        // from the intent and may be null.
        presenter.vnCertify(fullname, phone, code, birthday, roleId, serverId);
    }
}
