/*
 * Each test creates an email account on the server first, then drives a reset screen with the code
 * the server recorded.
 */
package com.valrovan.official.activity;

import android.app.Activity;

import com.valrovan.stubserver.AccountRoutes;

import org.junit.Test;
import org.robolectric.Robolectric;

/** Code, reset, then the login with the new password closes the screen. */
public class ForgetPswTest extends AccountScreenTest {

    @Test
    public void oldScreenResetsAndLogsIn() throws Exception {
        String email = unique("f") + "@mail.test";
        // The account exists with an old password and account type 4 before the screen is opened.
        AccountRoutes.addAccount(email, "forgotten", 4);
        Activity screen = Robolectric.buildActivity(OverSeaForgetPswActivity.class).setup().get();
        type(screen, "ln_ovs_forget_psw_edt", email);
        click(screen, "ln_ovs_forget_psw_code_btn");
        // Waits until the server has recorded a code for this email, which shows the request
        // arrived.
        await(() -> AccountRoutes.codeSentTo(email) != null);
        type(screen, "ln_ovs_forget_psw_code_edt", AccountRoutes.codeSentTo(email));
        type(screen, "ln_ovs_forget_new_psw_edt", "newpass1");
        click(screen, "ln_ovs_forget_psw_submit_btn");
        awaitLogin(screen, email);
    }

    @Test
    public void newScreenResetsAndLogsIn() throws Exception {
        String email = unique("g") + "@mail.test";
        AccountRoutes.addAccount(email, "forgotten", 4);
        Activity screen = Robolectric.buildActivity(OverSeaForgetPswNewActivity.class).setup().get();
        type(screen, "ln_ovs_et_email", email);
        click(screen, "ln_ovs_btn_get_code");
        await(() -> AccountRoutes.codeSentTo(email) != null);
        type(screen, "ln_ovs_et_code", AccountRoutes.codeSentTo(email));
        type(screen, "ln_ovs_et_psw", "newpass2");
        // The new screen also takes a confirmation, typed the same as the new password.
        type(screen, "ln_ovs_et_psw_confirm", "newpass2");
        click(screen, "ln_ovs_btn_submit");
        awaitLogin(screen, email);
    }
}
