/*
 * Tests for the old and new account register screens against the local SdkServer: a register that
 * needs the agreement box before it sends, guest login, the new screen's remembered password
 * choice, and the protocol pages each screen opens. A login counts when the shared listener from
 * AccountScreenTest records the account and the screen is finishing.
 */
package com.valrovan.official.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.valrovan.sdk.logic.WebTests;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

public class AccountRegisterTest extends AccountScreenTest {

    @Test
    public void registersThenLogsIn() throws Exception {
        Activity screen = Robolectric.buildActivity(OverSeaAccountRegisterActivity.class).setup().get();
        String account = unique("acc_");
        type(screen, "ln_ovs_account_register_edt", account);
        type(screen, "ln_ovs_account_register_psw_edt", "secret1");
        click(screen, "ln_ovs_account_register_submit_btn");
        // Without the agreement box checked, submit only shows this toast.
        assertEquals("Please read and accept the User Agreement first", ShadowToast.getTextOfLatestToast());
        this.<CheckBox>view(screen, "ln_ovs_account_register_protocal_chk").setChecked(true);
        click(screen, "ln_ovs_account_register_submit_btn");
        awaitLogin(screen, account);
    }

    @Test
    public void guestLogsIn() throws Exception {
        Activity screen = Robolectric.buildActivity(OverSeaAccountRegisterActivity.class).setup().get();
        click(screen, "ln_ovs_account_register_guest_login_btn");
        await(() -> !logins.isEmpty());
        // Only the guest_ prefix is checked; the rest of the name isn't fixed.
        assertTrue(logins.get(0).startsWith("guest_"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void newScreenRegistersAndKeepsRememberChoice() throws Exception {
        Activity screen = Robolectric.buildActivity(OverSeaAccountRegisterNewActivity.class).setup().get();
        // Checked before registering; a second screen built afterwards must show it still checked.
        this.<CheckBox>view(screen, "ln_ovs_cb_remember_psw").setChecked(true);
        String account = unique("new_");
        type(screen, "ln_ovs_et_account", account);
        type(screen, "ln_ovs_et_account_psw", "secret2");
        click(screen, "ln_ovs_btn_account_register");
        awaitLogin(screen, account);
        Activity again = Robolectric.buildActivity(OverSeaAccountRegisterNewActivity.class).setup().get();
        assertTrue(this.<CheckBox>view(again, "ln_ovs_cb_remember_psw").isChecked());
    }

    @Test
    public void protocolPagesOpenAndReturn() throws Exception {
        Activity old = Robolectric.buildActivity(OverSeaAccountRegisterActivity.class).setup().get();
        click(old, "ln_ovs_account_ovs_protocol");
        // The old screen opens the protocol page with a plain startActivity.
        Intent page = Shadows.shadowOf(old).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), page.getComponent().getClassName());
        Robolectric.buildActivity(ProtocolActivity.class, page).setup();

        Activity screen = Robolectric.buildActivity(OverSeaAccountRegisterNewActivity.class).setup().get();
        // The new screen's link is a ClickableSpan inside the text; the first span is clicked
        // directly.
        TextView protocol = view(screen, "ln_ovs_tv_protocol");
        ((Spanned) protocol.getText()).getSpans(0, protocol.length(), ClickableSpan.class)[0].onClick(protocol);
        View root = view(screen, "ln_ovs_rl_account_register_root");
        // The register form is hidden while the protocol page is open and shown again when its
        // result comes back.
        assertEquals(View.GONE, root.getVisibility());
        Intent started = Shadows.shadowOf(screen).getNextStartedActivityForResult().intent;
        // WebTests.served must report 200 for the page URL the screen passed on.
        assertEquals(200, WebTests.served(started.getStringExtra("url")));
        ActivityController<ProtocolNewActivity> newPage = Robolectric.buildActivity(ProtocolNewActivity.class, started).setup();
        newPage.get().onBackPressed();
        assertTrue(newPage.get().isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(newPage.get()).getResultCode());
        // Robolectric does not pass the result between separately built Activities, so it is
        // handed to the screen by hand.
        Shadows.shadowOf(screen).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, root.getVisibility());
    }
}
