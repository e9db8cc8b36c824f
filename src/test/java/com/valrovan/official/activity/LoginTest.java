/*
 * Tests for the main login screen against the local SdkServer. They cover password login after a
 * failed try, email code login, token login of a saved Google user in switch mode, and empty-field
 * checks that send nothing. When the screen is opened from the game, they also check that screens
 * it opens close it too, and that the login_new_screens setting picks the newer screens.
 */
package com.valrovan.official.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.valrovan.official.common.ValroVanContext;
import com.valrovan.official.logic.UserManager;
import com.valrovan.official.vo.UserBean;
import com.valrovan.sdk.common.core.base.config.ConfigWrapper;
import com.valrovan.sdk.open.ValroVanSdk;
import com.valrovan.stubserver.AccountRoutes;
import com.valrovan.stubserver.SdkServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AccountScreenTest {

    /**
     * Builds the login screen with the isSwitch extra set as given.
     */
    Activity open(boolean isSwitch) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OverSeaValrovanLoginActivity.class);
        return Robolectric.buildActivity(OverSeaValrovanLoginActivity.class, intent.putExtra("isSwitch", isSwitch)).setup().get();
    }

    @Test
    public void accountLoginAfterWrongPassword() throws Exception {
        String account = unique("log_");
        // Account type 2 with password secret9; the first try uses a wrong one.
        AccountRoutes.addAccount(account, "secret9", 2);
        Activity screen = open(false);
        type(screen, "ln_ovs_login_account_edt", account);
        type(screen, "ln_ovs_login_account_psw_edt", "wrong99");
        click(screen, "ln_ovs_account_login_submit_btn");
        View register = view(screen, "ln_ovs_go_to_register");
        // The register link turning visible is the sign that the failed login's answer arrived.
        await(() -> register.getVisibility() == View.VISIBLE);
        type(screen, "ln_ovs_login_account_psw_edt", "secret9");
        click(screen, "ln_ovs_account_login_submit_btn");
        awaitLogin(screen, account);
    }

    @Test
    public void emailCodeLogin() throws Exception {
        String email = unique("code") + "@mail.test";
        // Set before the screen is opened; the test then expects the email layout to show after
        // the button tap.
        ValroVanContext.is_mail = "1";
        Activity screen = open(false);
        click(screen, "ln_ovs_email_login_btn");
        assertEquals(View.VISIBLE, this.<View>view(screen, "ln_ovs_email_login_layout").getVisibility());
        type(screen, "ln_ovs_login_email_edt", email);
        click(screen, "ln_ovs_send_email_code_btn");
        await(() -> AccountRoutes.codeSentTo(email) != null);
        type(screen, "ln_ovs_login_email_code_edt", AccountRoutes.codeSentTo(email));
        click(screen, "ln_ovs_email_login_submit_btn");
        awaitLogin(screen, email);
    }

    @Test
    public void switchLogsInSavedGoogleUserByToken() throws Exception {
        UserBean saved = new UserBean();
        saved.setAccount(unique("google_"));
        // addAccount with no password returns a login token, saved with the user so submit can log
        // in without typing anything.
        saved.setLogin_token(AccountRoutes.addAccount(saved.getAccount(), null, UserBean.GOOGLE_ACCOUNT_TYPE));
        saved.setAccount_type(UserBean.GOOGLE_ACCOUNT_TYPE);
        // Saved as the last user before the screen opens in switch mode.
        UserManager.getInstance(RuntimeEnvironment.getApplication()).saveLastUser(saved);
        Activity screen = open(true);
        click(screen, "ln_ovs_account_login_submit_btn");
        awaitLogin(screen, saved.getAccount());
    }

    @Test
    public void emptyFieldsToastAndSendNothing() throws Exception {
        // Count of requests the server has received so far, compared at the end.
        int sent = SdkServer.shared().received.size();
        Activity screen = open(false);
        click(screen, "ln_ovs_account_login_submit_btn");
        // Checks run in order: account first, then password, then email, then code; each stops the
        // submit.
        assertEquals("Account or email must not be empty", ShadowToast.getTextOfLatestToast());
        type(screen, "ln_ovs_login_account_edt", "someone");
        click(screen, "ln_ovs_account_login_submit_btn");
        assertEquals("Password must not be empty", ShadowToast.getTextOfLatestToast());
        click(screen, "ln_ovs_email_login_submit_btn");
        assertEquals("Email must not be empty", ShadowToast.getTextOfLatestToast());
        type(screen, "ln_ovs_login_email_edt", "a@mail.test");
        click(screen, "ln_ovs_email_login_submit_btn");
        assertEquals("Verification code must not be empty", ShadowToast.getTextOfLatestToast());
        // Gives any request that did go out 200 ms to reach the server before the counts are
        // compared.
        Thread.sleep(200);
        assertEquals(sent, SdkServer.shared().received.size());
    }

    /** The login screen as the game opens it. */
    static Activity loginFromGame() {
        // A plain Activity plays the game; the login screen is built from the intent it started.
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        ValroVanSdk.getInstance(game).valroVanLogin(game);
        return Robolectric.buildActivity(OverSeaValrovanLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
    }

    @Test
    public void loginOnAScreenTheLoginScreenOpenedClosesTheLoginScreenToo() throws Exception {
        Activity login = loginFromGame();
        click(login, "ln_ovs_account_register_btn");
        Intent started = shadowOf(login).getNextStartedActivity();
        assertEquals(OverSeaAccountRegisterActivity.class.getName(), started.getComponent().getClassName());
        Activity register = Robolectric.buildActivity(OverSeaAccountRegisterActivity.class, started).setup().get();
        // A guest login on the register screen opened from login must finish both screens.
        click(register, "ln_ovs_account_register_guest_login_btn");
        await(() -> !logins.isEmpty());
        assertTrue(register.isFinishing());
        assertTrue(login.isFinishing());
    }

    @Test
    public void theSettingOpensTheNewScreensFromTheLoginScreen() throws Exception {
        // The setting lives in the shared config, so the finally block sets it back to false for
        // later tests.
        ConfigWrapper.getInstance().getProperties().setProperty("login_new_screens", "true");
        try {
            Activity login = loginFromGame();
            click(login, "ln_ovs_account_forget_psw_btn");
            assertEquals(OverSeaForgetPswNewActivity.class.getName(),
                    shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
            click(login, "ln_ovs_email_register_btn");
            ShadowActivity.IntentForResult email = shadowOf(login).getNextStartedActivityForResult();
            assertEquals(OverSeaEmailRegisterNewActivity.class.getName(), email.intent.getComponent().getClassName());
            // Screens opened from the login screen carry source_type "login_main_new".
            assertEquals("login_main_new", email.intent.getStringExtra("source_type"));
            click(login, "ln_ovs_account_register_btn");
            Intent account = shadowOf(login).getNextStartedActivityForResult().intent;
            assertEquals("login_main_new", account.getStringExtra("source_type"));
            Activity register = Robolectric.buildActivity(OverSeaAccountRegisterNewActivity.class, account).setup().get();
            // From the new register screen, the email register screen is opened for result too.
            click(register, "ln_ovs_tv_email_register");
            Activity mail = Robolectric.buildActivity(OverSeaEmailRegisterNewActivity.class,
                    shadowOf(register).getNextStartedActivityForResult().intent).setup().get();
            click(mail, "ln_ovs_tv_guest_login");
            await(() -> !logins.isEmpty());
            // One guest login closes all three screens in the chain.
            assertTrue(mail.isFinishing() && register.isFinishing() && login.isFinishing());
        } finally {
            ConfigWrapper.getInstance().getProperties().setProperty("login_new_screens", "false");
        }
    }
}
