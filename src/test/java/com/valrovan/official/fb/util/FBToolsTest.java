package com.valrovan.official.fb.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.res.Resources;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.internal.CallbackManagerImpl.RequestCodeOffset;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.valrovan.official.fb.open.FbCallbackHandler;
import com.valrovan.official.util.ResourcesUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FBToolsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FBTools fb = FBTools.getInstance();
    private final List<String> calls = new ArrayList<>();
    private final Listener listener = new Listener();
    private Resources original;

    private class Listener implements FBTools.FbLoginCallback, FbCallbackHandler.shareListener,
            FbCallbackHandler.invitableListener, FbCallbackHandler.likeListener {
        public void onSuccess(String token) { calls.add("login:" + token); }
        public void onError(String error, boolean relogin) { calls.add("relogin:" + relogin); }
        public void onSuccess(Sharer.Result result) { calls.add("shared"); }
        public void onSuccess(FriendFinderDialog.Result result) { calls.add("invited"); }
        public void onSuccess() { calls.add("opened"); }
        public void onCancel() { calls.add("cancel"); }
        public void onCannel() { calls.add("cancel"); }
        public void onError(FacebookException error) { calls.add("error"); }
        public void onUrlNull(String error) { calls.add("null"); }
    }

    @After
    public void reset() throws Exception {
        if (original != null) {
            field(ResourcesUtil.class, "mResources").set(ResourcesUtil.get(), original);
        }
        LoginManager.setTestAccount(null, null, null);
        LoginManager.setTestError(null);
        AccessToken.setCurrentAccessToken(null);
        ShareDialog.shared.clear();
    }

    private static Field field(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Gives the two string resources the values a game's build fills in, then runs init. */
    private void init(String appId, String clientToken) throws Exception {
        field(FacebookSdk.class, "initialized").set(null, false);
        ResourcesUtil util = ResourcesUtil.get();
        original = util.getResources();
        int appIdRes = util.getString("facebook_app_id");
        int tokenRes = util.getString("fb_client_token");
        field(ResourcesUtil.class, "mResources").set(util, new Resources(original.getAssets(),
                original.getDisplayMetrics(), original.getConfiguration()) {
            @Override
            public String getString(int id) {
                return id == appIdRes ? appId : id == tokenRes ? clientToken : super.getString(id);
            }
        });
        fb.init(activity);
    }

    private void result(RequestCodeOffset code) {
        fb.onActivityResult(code.toRequestCode(), Activity.RESULT_OK, null);
    }

    @Test
    public void initSkipsWithoutAppIdOrClientToken() throws Exception {
        init("", "token");
        assertFalse(FacebookSdk.isInitialized());
        init("1234567", "${FB_CLIENT_TOKEN}");
        assertFalse(FacebookSdk.isInitialized());
    }

    @Test
    public void loginGivesTokenAndAnAuthorizationErrorLogsOut() throws Exception {
        init("1234567", "client-token");
        LoginManager.setTestAccount("fb-token", "u1", "facebook");
        fb.login(activity, listener);
        result(RequestCodeOffset.Login);
        LoginManager.setTestError(new FacebookAuthorizationException("token expired"));
        fb.login(activity, listener);
        result(RequestCodeOffset.Login);
        assertEquals("[login:fb-token, relogin:true]", calls.toString());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void shareLink() throws Exception {
        init("1234567", "client-token");
        fb.shareContent(activity, "", listener);
        fb.shareContent(activity, "https://game.example/event", listener);
        result(RequestCodeOffset.Share);
        assertEquals("[null, shared]", calls.toString());
        assertEquals(Uri.parse("https://game.example/event"), ShareDialog.shared.get(0));
    }

    @Test
    public void inviteFriendsLogsInFirstWithoutGamingToken() throws Exception {
        init("1234567", "client-token");
        AccessToken.setCurrentAccessToken(new AccessToken("old", "u1", null));
        LoginManager.setTestAccount("gaming-token", "u1", "gaming");
        fb.openInvitableFriends(activity, "join me", listener);
        result(RequestCodeOffset.Login);
        result(RequestCodeOffset.GamingFriendFinder);
        assertEquals("[invited]", calls.toString());
    }

    @Test
    public void openPage() {
        fb.openLink(activity, "", listener);
        fb.openLink(activity, "998877", listener);
        assertEquals("[null, opened]", calls.toString());
        assertEquals(Uri.parse("fb://page/998877"), Shadows.shadowOf(activity).getNextStartedActivity().getData());
    }
}
