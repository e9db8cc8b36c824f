package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.valrovan.official.open.CallbackHelper;
import com.valrovan.official.util.ResourcesUtil;
import com.valrovan.official.vo.UserBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the account screens: resources by name, error toasts, the password eye, and the end of
 * every successful login.
 */
public class BaseActivity extends Activity {
    /** The account screens open now: a login closes those under the one that logged in. */
    private static final List<BaseActivity> sOpenScreens = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sOpenScreens.add(this);
    }

    @Override
    protected void onDestroy() {
        sOpenScreens.remove(this);
        super.onDestroy();
    }

    protected int layout(String name) {
        return ResourcesUtil.get().getLayout(name);
    }

    protected int id(String name) {
        return ResourcesUtil.get().getId(name);
    }

    /** The text of a string resource, in the SDK language. */
    protected String string(String name) {
        return ResourcesUtil.get().getResources().getString(ResourcesUtil.get().getString(name));
    }

    protected int drawable(String name) {
        return ResourcesUtil.get().getDrawable(name);
    }

    protected int style(String name) {
        return ResourcesUtil.get().getStyle(name);
    }

    protected int color(String name) {
        return ResourcesUtil.get().getColor(name);
    }

    public void showError(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * Flips a password field: currentState true (shown) masks it, false shows it; the eye's
     * background follows.
     */
    protected void pswCanSeeOrNo(EditText edit, ImageView eye, boolean currentState) {
        if (currentState) {
            edit.setTransformationMethod(PasswordTransformationMethod.getInstance());
            eye.setBackgroundResource(drawable("ln_ovs_psw_no_see"));
        } else {
            edit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            eye.setBackgroundResource(drawable("ln_ovs_psw_can_see"));
        }
    }

    /**
     * Every login ends here: the user goes to the game through CallbackHelper, and the account
     * screens still open under this one close (a certification screen stays).
     */
    public void checkCert(UserBean user) {
        CallbackHelper.onLoginSuccess(this, user);
        for (BaseActivity screen : new ArrayList<>(sOpenScreens)) {
            if (screen != this && !(screen instanceof OverSeaCertActivity)) {
                screen.finish();
            }
        }
    }

    /** Shared login-success handling: marks the user a guest or not, then checkCert. */
    protected void loginSuccess(Context context, UserBean user, boolean isGuest) {
        user.setGuest(isGuest);
        checkCert(user);
    }
}
