/*
 * Exercises LNTraceCheckSDK's static lifecycle. init takes a Config, addTraceInfo stores records
 * through TraceInfoDAO on a pool thread and posts a toast to the main looper, the float ball opens
 * the result screen, and destroy removes the ball and ignores later calls. tearDown runs both
 * before and after each test so no state carries over. stored() is public and static so other
 * tests can read the records too.
 */
package com.valrovan.sdk.tracecheck;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.valrovan.sdk.tracecheck.bean.Config;
import com.valrovan.sdk.tracecheck.bean.TraceInfo;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.tracecheck.dao.TraceInfoDAO;
import com.valrovan.sdk.tracecheck.ui.activity.LNTraceCheckResultActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LNTraceCheckSDKTest {

    /**
     * A subclass lets a record name an activity class other than android.app.Activity.
     */
    public static class OtherActivity extends Activity {
    }

    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    @After
    public void tearDown() throws Exception {
        LNTraceCheckSDK.destroy();
    }

    /** Records of a type, after waiting (bounded) for the pool thread to store n of them. */
    public static List<TraceInfo> stored(TraceType type, int n) throws InterruptedException {
        // Idling after the read shows the toasts the pool thread posted.
        List<TraceInfo> list = storedWithoutToasts(type, n);
        ShadowLooper.idleMainLooper();
        return list;
    }

    /** As stored, with the toasts the pool thread posted still waiting on the main looper. */
    private static List<TraceInfo> storedWithoutToasts(TraceType type, int n) throws InterruptedException {
        TraceInfoDAO dao = new TraceInfoDAO(RuntimeEnvironment.getApplication());
        List<TraceInfo> list = dao.getTraceInfoList(type.getType());
        // Polls up to 250 rounds of 20 ms, about 5 s. With n at 0 the loop never runs and the
        // first read is returned at once.
        for (int i = 0; i < 250 && list.size() < n; i++) {
            Thread.sleep(20);
            list = dao.getTraceInfoList(type.getType());
        }
        // Each call opens and closes its own DAO.
        dao.close();
        return list;
    }

    @Test
    public void addTraceInfoToastsAndStores() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LNTraceCheckSDK.init(new Config(app, true, false, false));
        LNTraceCheckSDK.addTraceInfo(a, TraceType.AF_LOG, "launch", "start");
        // With the second Config flag false, nothing is stored.
        assertTrue(stored(TraceType.AF_LOG, 0).isEmpty());
        // Destroying mid-test lets the next init take effect.
        tearDown();

        LNTraceCheckSDK.init(new Config(app, true, true, false));
        LNTraceCheckSDK.addTraceInfo(a, TraceType.AF_LOG, "launch", "start");
        assertEquals("start", stored(TraceType.AF_LOG, 1).get(0).getContent());
        // An AF_LOG toast reads "AppsFlyer event" followed by the method in 【】 and the content.
        assertEquals("AppsFlyer event【launch】start", ShadowToast.getTextOfLatestToast());

        Activity b = Robolectric.buildActivity(OtherActivity.class).setup().get();
        LNTraceCheckSDK.addTraceInfo(b, TraceType.GAME_LOG, "onCreate", "init");
        String note = stored(TraceType.GAME_LOG, 1).get(0).getContent();
        // A GAME_LOG record's content gets activity details after "init;", naming both
        // android.app.Activity and the subclass that was used.
        assertTrue(note, note.startsWith("init;") && note.contains("= android.app.Activity ")
                && note.contains(OtherActivity.class.getName()));
        // GAME_LOG toasts start with "SDK method" and show the stored content, including the
        // appended details.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("SDK method【onCreate】init;"));
    }

    @Test
    public void floatBallOpensResultScreen() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LNTraceCheckSDK.init(new Config(app, false, true, true));
        LNTraceCheckSDK.addTraceInfo(a, TraceType.SDK_LOG, "login", "first");
        LNTraceCheckSDK.addTraceInfo(a, TraceType.GAME_LOG, "pay", "second");
        stored(TraceType.SDK_LOG, 1);
        stored(TraceType.GAME_LOG, 1);

        LNTraceCheckSDK.showFloatBallView(a);
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        // The float ball is added as the decor view's last child.
        TextView ball = (TextView) decor.getChildAt(decor.getChildCount() - 1);
        assertEquals("Trace", ball.getText().toString());
        ball.performClick();
        Intent intent = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(LNTraceCheckResultActivity.class.getName(), intent.getComponent().getClassName());

        Activity r = Robolectric.buildActivity(LNTraceCheckResultActivity.class, intent).setup().get();
        ListView lv = r.findViewById(R.id.ln_tracecheck_lv);
        // The screen opens on the tab holding only the GAME_LOG record; tab 1 shows the SDK_LOG
        // one.
        assertEquals(1, lv.getCount());
        assertTrue(((String) lv.getItemAtPosition(0)).endsWith("【pay】second"));
        r.findViewById(R.id.ln_tracecheck_ll_copy).performClick();
        // Copying with no selected log only shows a toast.
        assertEquals("Please select a log first", ShadowToast.getTextOfLatestToast());

        ((ViewGroup) r.findViewById(R.id.ln_tracecheck_tab_layout)).getChildAt(1).performClick();
        assertTrue(((String) lv.getItemAtPosition(0)).endsWith("【login】first"));
        // Selecting a row shows its detail, and copy then puts the record's type, method and
        // description on the clipboard.
        lv.performItemClick(null, 0, 0);
        assertTrue(r.findViewById(R.id.ln_tracecheck_detail_scrollview).isShown());
        r.findViewById(R.id.ln_tracecheck_ll_copy).performClick();
        ClipboardManager cm = (ClipboardManager) r.getSystemService(Context.CLIPBOARD_SERVICE);
        String copied = cm.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.contains("Type: SDK interface\nMethod: login\nDescription: first"));
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());

        // Clearing empties the list and also removes the stored GAME_LOG record, even though the
        // SDK tab is showing.
        r.findViewById(R.id.ln_tracecheck_ll_clear).performClick();
        assertEquals(0, lv.getCount());
        assertTrue(stored(TraceType.GAME_LOG, 0).isEmpty());
        r.findViewById(R.id.ln_tracecheck_ll_close).performClick();
        assertTrue(r.isFinishing());
    }

    @Test
    public void destroyStopsEverything() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        int views = decor.getChildCount();
        LNTraceCheckSDK.init(new Config(app, false, true, true));
        LNTraceCheckSDK.showFloatBallView(a);
        // Showing the ball adds exactly one decor child, and destroy takes it away again.
        assertEquals(views + 1, decor.getChildCount());

        LNTraceCheckSDK.destroy();
        assertEquals(views, decor.getChildCount());
        // After destroy, showing the ball and adding a record do nothing until init is called
        // again.
        LNTraceCheckSDK.showFloatBallView(a);
        LNTraceCheckSDK.addTraceInfo(a, TraceType.GAME_LOG, "pay", "after");
        assertEquals(views, decor.getChildCount());
        assertTrue(stored(TraceType.GAME_LOG, 0).isEmpty());

        // init works again after destroy; a destroy between the record and its toast still shows it.
        LNTraceCheckSDK.init(new Config(app, false, true, true));
        LNTraceCheckSDK.addTraceInfo(a, TraceType.GAME_LOG, "pay", "again");
        // The read leaves the toast queued, so the destroy lands between storing and showing; the
        // toast still appears afterwards.
        assertEquals("again", storedWithoutToasts(TraceType.GAME_LOG, 1).get(0).getContent());
        LNTraceCheckSDK.destroy();
        ShadowLooper.idleMainLooper();
        assertEquals("SDK method【pay】again", ShadowToast.getTextOfLatestToast());
    }
}
