/*
 * Walks RebateManager through one rebate session driven by PopupRoutes.setRebate. getRebateAct
 * stores a token in FusionSdkContext.rebate_tk, then a RebateFloatView ball appears between four
 * and five seconds later, with the RedBateGetDialogNew notice shown once. Because auto_popup is
 * "1", the rebate page opens in RxUtil's WebView from a URL built from the base plus fac, tk, time
 * and is_vertical_open. The ball also snaps to an edge after a drag, narrows at the left edge,
 * shows red tips on request and leaves at destroy.
 */
package com.valrovan.sdk.logic;

import static com.valrovan.sdk.logic.WebTests.find;
import static com.valrovan.sdk.logic.WebTests.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.jsbridge.logic.BaseSdkApiAdapter;
import com.valrovan.sdk.jsbridge.reactive.RxUtil;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.util.AndroidUtil;
import com.valrovan.sdk.view.RebateFloatView;
import com.valrovan.sdk.view.RedBateGetDialogNew;
import com.valrovan.sdk.vo.GameRoleBean;
import com.valrovan.stubserver.PopupRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class RebateManagerTest {

    private static void touch(View ball, int action, float x) {
        // Builds an event at x with y fixed at 100 and calls onTouch directly; the cast relies on
        // the ball being its own OnTouchListener.
        MotionEvent event = MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, 100, 0);
        ((View.OnTouchListener) ball).onTouch(ball, event);
    }

    private static long notices() {
        // Counts every notice dialog shown so far, including ones already dismissed.
        return ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof RedBateGetDialogNew).count();
    }

    @Test
    public void openActivityShowsTheBallThatOpensThePageDocksAndLeavesAtDestroy() throws Exception {
        String picture = WebTests.serverWithPicture();
        PopupRoutes.setRebate(true, true, true, picture, null, null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GameRoleBean role = new GameRoleBean();
        role.setRoleid("r9");
        String base = NetMsgHandler.getBaseUrl() + "/sdk/rebate/page?from=sdk";
        RebateManager manager = RebateManager.getInstance();
        manager.getRebateAct(activity, new BaseSdkApiAdapter(activity), null, base, role);
        waitFor(() -> FusionSdkContext.rebate_tk != null);
        // Four seconds after the token there is no ball yet; one more second brings it.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertEquals(null, manager.getReBateFloatView());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        RebateFloatView ball = manager.getReBateFloatView();
        assertTrue(ball.isAttachedToWindow());
        assertEquals("first time with the notice", 1, notices());
        // Building a second ball does not show the notice again; the count stays at 1.
        new RebateFloatView(activity);
        assertEquals("the notice shows once", 1, notices());
        // auto_popup "1" opened the page with the built URL
        String url = shadowOf(RxUtil.get().getWebView()).getLastLoadedUrl();
        // fac carries the access token "token-web9" set by serverWithPicture. time changes on
        // every build, so only the part before it is checked exactly.
        assertTrue(url, url.startsWith(base + "&fac=token-web9&tk=" + FusionSdkContext.rebate_tk + "&time="));
        assertTrue(url.endsWith("&is_vertical_open=1"));
        assertEquals(200, WebTests.served(url));
        // Clearing the WebView makes the ball's click open the page in a new one. Both URLs are
        // cut at "&time=" before comparing.
        RxUtil.get().setWebView(null);
        ball.performClick();
        assertEquals(url.substring(0, url.indexOf("&time=")), shadowOf(RxUtil.get().getWebView()).getLastLoadedUrl().substring(0, url.indexOf("&time=")));

        // drag right, let go: it snaps to the right edge
        ShadowLooper.idleMainLooper();
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) ball.getLayoutParams();
        touch(ball, MotionEvent.ACTION_DOWN, 10);
        touch(ball, MotionEvent.ACTION_MOVE, 200);
        touch(ball, MotionEvent.ACTION_UP, 200);
        // A drag from x 10 to 200 ends at the right edge: screen width minus ball width.
        assertEquals(AndroidUtil.getScreenPixWidth(activity) - ball.getWidth(), params.x);
        // drag left: snaps to 0, then hides to the left side after 2 s
        touch(ball, MotionEvent.ACTION_DOWN, 200);
        touch(ball, MotionEvent.ACTION_MOVE, 20);
        touch(ball, MotionEvent.ACTION_UP, 20);
        assertEquals(0, params.x);
        // 180 dp in pixels right after docking at 0, allowing one pixel for rounding; two seconds
        // later the child is back to WRAP_CONTENT.
        assertEquals(180 * activity.getResources().getDisplayMetrics().density, ball.getChildAt(0).getLayoutParams().width, 1);
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, ball.getChildAt(0).getLayoutParams().width);

        TextView tips = find(ball, TextView.class, null);
        manager.displayRedTips(true);
        assertEquals(View.VISIBLE, tips.getVisibility());
        manager.displayRedTips(false);
        assertEquals(View.GONE, tips.getVisibility());

        manager.destroy(activity);
        ShadowLooper.idleMainLooper();
        assertFalse(ball.isAttachedToWindow());
        // destroy detaches the ball once the looper runs, and getInstance then returns a new
        // manager.
        assertNotSame(manager, RebateManager.getInstance());
    }
}
