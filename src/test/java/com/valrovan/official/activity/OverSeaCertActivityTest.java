/*
 * Drives the overseas certification screen the way a game opens it. CertRoutes sets the server
 * flags, VnCertManager.showCertFlow is called from a plain host activity, and the intent that call
 * starts is used to build the screen under Robolectric. Each code the showCertFlow callback
 * reports is appended to results, so tests assert on the sequence, such as 0 for a wrong code then
 * 1 for success. Form fields are found by resource name, validation messages are read from the
 * latest toast, and server-driven steps are awaited by polling the main looper.
 * SmsCountdownManager is a shared singleton, so it is reset before every test.
 */
package com.valrovan.official.activity;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.valrovan.official.logic.SmsCountdownManager;
import com.valrovan.official.logic.VnCertManager;
import com.valrovan.official.vo.VnCertResult;
import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.stubserver.CertRoutes;
import com.valrovan.stubserver.SdkServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class OverSeaCertActivityTest {
    /**
     * A role id unique per test instance keeps this test's CertRoutes flags and recorded requests
     * on the shared server apart from other tests' ones.
     */
    private final String role = "r" + System.nanoTime();
    /**
     * Codes from the showCertFlow callback in arrival order; tests compare its toString, for
     * example "[0, 1]" or "[2, 2]".
     */
    private final List<Integer> results = new ArrayList<>();
    private ActivityController<OverSeaCertActivity> controller;
    private OverSeaCertActivity cert;

    @Before
    public void setUp() throws Exception {
        // The same id and key are set in the SDK context and registered with the shared SdkServer,
        // so the screen's requests name an app the server knows.
        FusionSdkContext.fusionAppId = "cert-app";
        FusionSdkContext.fusionAppKey = "cert-secret";
        SdkServer.shared().addApp("cert-app", "cert-secret");
        // Without this reset, a countdown left running by an earlier test would keep the get-code
        // button disabled.
        SmsCountdownManager.getInstance().reset();
    }

    /** Opens the screen the way the game does, through showCertFlow and the server's flags. */
    private void open(int force) throws Exception {
        // The third flag is passed as 0 because showCertFlow opens the screen whatever it is; the
        // fourth is force, which open(1) shows hides the close button and swallows back.
        CertRoutes.setFlags("s1", role, 0, force);
        // Clearing the cached result makes the flow ask the server again instead of reusing an
        // answer from an earlier open.
        VnCertResult.clear();
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        VnCertManager.getInstance().showCertFlow(game, "s1", role, results::add);
        // showCertFlow starts the screen only after the server answers, so this waits until an
        // intent is pending; peek leaves it in place for the next line to take.
        await(() -> Shadows.shadowOf(game).peekNextStartedActivity() != null);
        // Building from the started intent hands the screen the same extras, such as serverId and
        // roleId, that the game's launch would carry.
        controller = Robolectric.buildActivity(OverSeaCertActivity.class, Shadows.shadowOf(game).getNextStartedActivity()).setup();
        cert = controller.get();
    }

    /**
     * Runs at most 500 rounds of idling the main looper and sleeping 10 ms, about 5 s, and then
     * asserts the condition, so a timeout fails the test rather than letting it continue.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /**
     * Resolves the id from the resource name through the screen's own id lookup; the cast to T is
     * unchecked, so a wrong view type only fails where the caller uses it.
     */
    private <T extends View> T view(String name) {
        return cert.findViewById(cert.id(name));
    }

    /**
     * Returns the newest toast, which may be one left from an earlier step if this click shows
     * none.
     */
    private String submitToast() {
        view("ln_ovs_cert_btn_done").performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Reaching "Please enter your phone number" proves name and birthday both pass validation;
     * requesting a code then disables the get-code button once the SMS request goes through, which
     * the last step waits for.
     */
    private void fillForm(String phone) throws Exception {
        ((EditText) view("ln_ovs_cert_et_fullname")).setText("Nguyen Van A");
        view("ln_ovs_cert_tv_birthday").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so (2001, 0, 5) is 5 January 2001, later shown as
        // "2001/01/05".
        picker.updateDate(2001, 0, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets work posted by the dialog's positive button run before the form is checked.
        ShadowLooper.idleMainLooper();
        assertEquals("Please enter your phone number", submitToast());
        ((EditText) view("ln_ovs_cert_et_phone")).setText(phone);
        view("ln_ovs_cert_btn_get_code").performClick();
        await(() -> !view("ln_ovs_cert_btn_get_code").isEnabled());
    }

    @Test
    public void formChecksThenWrongAndRightCode() throws Exception {
        open(0);
        // The expected toasts show the order in which fields are checked: name, birth date, phone,
        // code, then the terms box.
        assertEquals("Please enter your full name", submitToast());
        ((EditText) view("ln_ovs_cert_et_fullname")).setText("Nguyen Van A");
        assertEquals("Please select your date of birth", submitToast());
        fillForm("0912345678");
        // While counting down, the button shows whole seconds, such as "59s".
        assertTrue(((Button) view("ln_ovs_cert_btn_get_code")).getText().toString().matches("\\d+s"));
        assertEquals("2001/01/05", ((TextView) view("ln_ovs_cert_tv_birthday")).getText().toString());
        String code = CertRoutes.smsCode("0912345678");
        assertEquals("Please enter the verification code", submitToast());
        ((EditText) view("ln_ovs_cert_et_code")).setText(code.equals("000000") ? "111111" : "000000");
        assertEquals("Please agree to the Terms of Service and Privacy Policy", submitToast());
        ((CheckBox) view("ln_ovs_cert_cb_accept")).setChecked(true);
        submitToast();
        // A wrong code still reports one result, 0, while the screen stays open for another try.
        await(() -> results.size() == 1);
        assertEquals("Wrong verification code", ShadowToast.getTextOfLatestToast());
        assertFalse(cert.isFinishing());
        ((EditText) view("ln_ovs_cert_et_code")).setText(code);
        submitToast();
        await(cert::isFinishing);
        // The correct code adds 1 and finishes the screen, giving "[0, 1]".
        assertEquals("[0, 1]", results.toString());
    }

    @Test
    public void closeAndBackGiveTwoForceHidesCloseAndSwallowsBack() throws Exception {
        open(0);
        // Closing reports 2 and finishes; the second open adds another 2 for back, and results
        // keeps both.
        view("ln_ovs_cert_close_btn").performClick();
        assertTrue(cert.isFinishing());
        open(0);
        cert.onBackPressed();
        assertTrue(cert.isFinishing());
        assertEquals("[2, 2]", results.toString());
        // With force set to 1, the close button is GONE and back neither finishes the screen nor
        // reports a code, so the count stays at 2.
        open(1);
        assertEquals(View.GONE, view("ln_ovs_cert_close_btn").getVisibility());
        cert.onBackPressed();
        assertFalse(cert.isFinishing());
        assertEquals(2, results.size());
    }

    @Test
    public void rotationKeepsFormAndCountdown() throws Exception {
        open(0);
        fillForm("0987654321");
        ((EditText) view("ln_ovs_cert_et_code")).setText("123456");
        ((CheckBox) view("ln_ovs_cert_cb_accept")).setChecked(true);
        // Advances the countdown 5 s of looper time before rotating, so the bound below confirms
        // that time was counted.
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        // The same instance after the change shows the screen is not recreated on rotation, so
        // every field, the checkbox and the countdown keep their state.
        assertSame(cert, controller.get());
        assertEquals("Nguyen Van A", ((EditText) view("ln_ovs_cert_et_fullname")).getText().toString());
        assertEquals("0987654321", ((EditText) view("ln_ovs_cert_et_phone")).getText().toString());
        assertEquals("123456", ((EditText) view("ln_ovs_cert_et_code")).getText().toString());
        assertEquals("2001/01/05", ((TextView) view("ln_ovs_cert_tv_birthday")).getText().toString());
        assertTrue(((CheckBox) view("ln_ovs_cert_cb_accept")).isChecked());
        long left = SmsCountdownManager.getInstance().getTimeLeft();
        assertTrue(left > 0 && left <= 55000);
        // The label is whole seconds of getTimeLeft by integer division, for example 54321 ms
        // gives "54s".
        assertEquals(left / 1000 + "s", ((Button) view("ln_ovs_cert_btn_get_code")).getText().toString());
        assertFalse(view("ln_ovs_cert_btn_get_code").isEnabled());
    }
}
