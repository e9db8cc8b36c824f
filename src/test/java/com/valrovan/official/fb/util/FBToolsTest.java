/*
 * Exercises the FBTools flows for login, link sharing, friend finding and opening a page. init
 * swaps the private Resources inside ResourcesUtil for one that returns fixed values for
 * facebook_app_id and fb_client_token, clears FacebookSdk's initialized flag, and calls fb.init.
 * reset puts back the saved Resources and clears the LoginManager, AccessToken and ShareDialog
 * state. A flow completes when the test feeds fb.onActivityResult the request code for that
 * Facebook feature. One Listener implements every callback interface and records a short name for
 * each call.
 */
package com.valrovan.official.fb.util;

import static org.junit.Assert.*;

import android.app.Activity;
import android.content.res.Resources;

import com.facebook.*;
import com.facebook.gamingservices.FriendFinderDialog;
import com.facebook.internal.CallbackManagerImpl.RequestCodeOffset;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.widget.ShareDialog;
import com.valrovan.official.fb.open.FbCallbackHandler.*;
import com.valrovan.official.util.ResourcesUtil;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;

import java.lang.reflect.Field;
import java.util.*;

@RunWith(RobolectricTestRunner.class)
public class FBToolsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FBTools fb = FBTools.getInstance();
    private final List<String> calls = new ArrayList<>();
    private final Listener listener = new Listener();
    /**
     * Saved only on the first init of an instance, so a second init wraps the real Resources and
     * not the earlier wrapper.
     */
    private Resources original;

    private class Listener implements FBTools.FbLoginCallback, shareListener, invitableListener, likeListener {
        public void onSuccess(String token) { calls.add("login:" + token); }
        public void onError(String error, boolean relogin) { calls.add("relogin:" + relogin); }
        public void onSuccess(Sharer.Result result) { calls.add("shared"); }
        public void onSuccess(FriendFinderDialog.Result result) { calls.add("invited"); }
        public void onSuccess() { calls.add("opened"); }
        public void onCancel() { calls.add("cancel"); }
        /**
         * onCannel forwards to onCancel, so either spelling records "cancel".
         */
        public void onCannel() { onCancel(); }
        public void onError(FacebookException error) { calls.add("error"); }
        public void onUrlNull(String error) { calls.add("null"); }
    }

    @After
    public void reset() throws Exception {
        field(ResourcesUtil.class, "mResources").set(ResourcesUtil.get(), original);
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

    /** Gives the string resources the values a game's build fills in. */
    @Before
    public void init() throws Exception {
        init("ct");
    }

    private void init(String clientToken) throws Exception {
        // Clearing the flag lets fb.init run Facebook SDK initialisation again in every test.
        field(FacebookSdk.class, "initialized").set(null, false);
        ResourcesUtil util = ResourcesUtil.get();
        original = original != null ? original : util.getResources();
        // These are resource ids looked up by name, compared below to pick the overridden strings.
        int appIdRes = util.getString("facebook_app_id");
        int tokenRes = util.getString("fb_client_token");
        field(ResourcesUtil.class, "mResources").set(util, new Resources(original.getAssets(),
                original.getDisplayMetrics(), original.getConfiguration()) {
            @Override
            public String getString(int id) {
                // Any other id falls through to the real resources.
                return id == appIdRes ? "123" : id == tokenRes ? clientToken : super.getString(id);
            }
        });
        fb.init(activity);
    }

    private void result(RequestCodeOffset code) {
        fb.onActivityResult(code.toRequestCode(), Activity.RESULT_OK, null);
    }

    @Test
    public void initSkipsUnconfigured() throws Exception {
        // With the placeholder client token left in, init skips SDK initialisation.
        init("${FB_CLIENT_TOKEN}");
        assertFalse(FacebookSdk.isInitialized());
    }

    @Test
    public void loginAndAuthError() throws Exception {
        LoginManager.setTestAccount("fb-token", "u1", "facebook");
        fb.login(activity, listener);
        result(RequestCodeOffset.Login);
        // An authorization failure reaches onError with relogin true and clears the current access
        // token.
        LoginManager.setTestError(new FacebookAuthorizationException("token expired"));
        fb.login(activity, listener);
        result(RequestCodeOffset.Login);
        assertEquals("[login:fb-token, relogin:true]", calls.toString());
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void shareLink() throws Exception {
        // An empty link gives onUrlNull and no dialog; the real link is shared, and exactly that
        // URL is recorded.
        fb.shareContent(activity, "", listener);
        fb.shareContent(activity, "https://g.example/e", listener);
        result(RequestCodeOffset.Share);
        assertEquals("[null, shared]", calls.toString());
        assertEquals("https://g.example/e", ShareDialog.shared.get(0).toString());
    }

    @Test
    public void inviteLogsInFirst() throws Exception {
        AccessToken.setCurrentAccessToken(new AccessToken("old", "u1", null));
        LoginManager.setTestAccount("gaming-token", "u1", "gaming");
        // The invite first runs a login whose result must be fed before the friend-finder result;
        // only the invite outcome reaches the listener.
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
        assertEquals("fb://page/998877", Shadows.shadowOf(activity).getNextStartedActivity().getDataString());
    }
}
