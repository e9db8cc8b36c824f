/*
 * Email registration on the old and new screens: send a code, register with it and be logged in,
 * plus guest login from the new screen. Only the old screen has its agreement box checked first
 * here.
 */
package com.valrovan.official.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;

import com.valrovan.official.logic.UserManager;
import com.valrovan.stubserver.AccountRoutes;
import com.valrovan.stubserver.SdkServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class EmailRegisterTest extends AccountScreenTest {

    /** Send code (toast, 60 s countdown, "already sent" on a second tap), then register and log in. */
    void sendCodeRegisterLogin(Activity screen, String email, String emailEdt, String codeEdt, String pswEdt,
                               String sendBtn, String submitBtn) throws Exception {
        // The email typed here is also the account awaitLogin waits for.
        type(screen, emailEdt, email);
        click(screen, sendBtn);
        // The button reading "60s" shows the server answered and the countdown started.
        await(() -> "60s".contentEquals(this.<Button>view(screen, sendBtn).getText()));
        assertEquals("Verification code sent, please check your email", ShadowToast.getTextOfLatestToast());
        click(screen, sendBtn);
        // The second tap, during the countdown, only shows this toast.
        assertEquals("A code was already sent, please check your email", ShadowToast.getTextOfLatestToast());
        // Exactly one send-code request for this email proves the second tap sent nothing;
        // filtering by email ignores other tests' requests on the shared server.
        assertEquals(1, SdkServer.shared().received(UserManager.URL_SEND_EMAIL_CODE).stream()
                .filter(form -> email.equals(form.get("email"))).count());
        // The code is taken from the server's record instead of an inbox.
        type(screen, codeEdt, AccountRoutes.codeSentTo(email));
        type(screen, pswEdt, "mailpass1");
        click(screen, submitBtn);
        awaitLogin(screen, email);
    }

    @Test
    public void oldScreenRegistersByEmail() throws Exception {
        Activity screen = Robolectric.buildActivity(OverSeaEmailRegisterActivity.class).setup().get();
        this.<CheckBox>view(screen, "ln_ovs_email_register_protocal_chk").setChecked(true);
        sendCodeRegisterLogin(screen, unique("old") + "@mail.test", "ln_ovs_email_register_edt",
                "ln_ovs_login_email_register_code_edt", "ln_ovs_email_register_psw_edt",
                "ln_ovs_send_email_register_code_btn", "ln_ovs_email_register_submit_btn");
    }

    @Test
    public void newScreenRegistersByEmail() throws Exception {
        Activity screen = Robolectric.buildActivity(OverSeaEmailRegisterNewActivity.class).setup().get();
        sendCodeRegisterLogin(screen, unique("new") + "@mail.test", "ln_ovs_et_email", "ln_ovs_et_email_code",
                "ln_ovs_et_email_psw", "ln_ovs_btn_get_code", "ln_ovs_btn_email_register");
    }

    @Test
    public void newScreenGuestLogsIn() throws Exception {
        Activity screen = Robolectric.buildActivity(OverSeaEmailRegisterNewActivity.class).setup().get();
        click(screen, "ln_ovs_tv_guest_login");
        await(() -> !logins.isEmpty());
        // Only the guest_ prefix is checked.
        assertTrue(logins.get(0).startsWith("guest_"));
    }
}
