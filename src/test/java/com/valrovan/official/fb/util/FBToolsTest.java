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
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FBToolsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    private final FBTools fb = FBTools.getInstance();
    private final List<String> calls = new ArrayList<>();
    private final FBTools.FbLoginCallback login = new FBTools.FbLoginCallback() {
        public void onSuccess(String token) { calls.add("login:" + token); }
        public void onCancel() { calls.add("cancel"); }
        public void onError(String error, boolean needToRelogin) { calls.add("error:" + needToRelogin); }
    };
    private final FbCallbackHandler.invitableListener invite = new FbCallbackHandler.invitableListener() {
        public void onSuccess(FriendFinderDialog.Result result) { calls.add("invited"); }
        public void onCannel() { calls.add("cancel"); }
        public void onError(FacebookException error) { calls.add("error"); }
        public void onUrlNull(String error) { calls.add("null"); }
    };
    private Resources original;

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
    public void loginGivesToken() throws Exception {
        init("1234567", "client-token");
        LoginManager.setTestAccount("fb-token", "u1", "facebook");
        fb.login(activity, login);
        result(RequestCodeOffset.Login);
        assertEquals(Arrays.asList("login:fb-token"), calls);
    }

    @Test
    public void authorizationErrorWithStoredTokenLogsOut() throws Exception {
        init("1234567", "client-token");
        AccessToken.setCurrentAccessToken(new AccessToken("old", "u1", "facebook"));
        LoginManager.setTestError(new FacebookAuthorizationException("token expired"));
        fb.login(activity, login);
        result(RequestCodeOffset.Login);
        assertEquals(Arrays.asList("error:true"), calls);
        assertNull(AccessToken.getCurrentAccessToken());
    }

    @Test
    public void shareLink() throws Exception {
        init("1234567", "client-token");
        FbCallbackHandler.shareListener share = new FbCallbackHandler.shareListener() {
            public void onSuccess(Sharer.Result result) { calls.add("shared"); }
            public void onCancel() { calls.add("cancel"); }
            public void onError(FacebookException error) { calls.add("error"); }
            public void onUrlNull(String error) { calls.add("null"); }
        };
        fb.shareContent(activity, "", share);
        fb.shareContent(activity, "https://game.example/event", share);
        result(RequestCodeOffset.Share);
        assertEquals(Arrays.asList("null", "shared"), calls);
        assertEquals(Uri.parse("https://game.example/event"), ShareDialog.shared.get(0));
    }

    @Test
    public void inviteFriendsLogsInFirstWithoutGamingToken() throws Exception {
        init("1234567", "client-token");
        AccessToken.setCurrentAccessToken(new AccessToken("old", "u1", null));
        LoginManager.setTestAccount("gaming-token", "u1", "gaming");
        fb.openInvitableFriends(activity, "join me", invite);
        result(RequestCodeOffset.Login);
        result(RequestCodeOffset.GamingFriendFinder);
        assertEquals(Arrays.asList("invited"), calls);
    }

    @Test
    public void openPage() {
        FbCallbackHandler.likeListener like = new FbCallbackHandler.likeListener() {
            public void onUrlNull(String error) { calls.add("null"); }
            public void onSuccess() { calls.add("opened"); }
        };
        fb.openLink(activity, "", like);
        fb.openLink(activity, "998877", like);
        assertEquals(Arrays.asList("null", "opened"), calls);
        assertEquals(Uri.parse("fb://page/998877"), Shadows.shadowOf(activity).getNextStartedActivity().getData());
    }
}
