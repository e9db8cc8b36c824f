/*
 * Collects trace records. For each addTraceInfo call, a worker from a fixed pool posts a toast to
 * the last seen Activity and stores the record through TraceInfoDAO. init must run first: it keeps
 * the Config and creates the executor and the DAO. showFloatBallView and addTraceInfo return early
 * while mConfig is null or collection is disabled. The floating ball is created once and opens the
 * result screen when clicked. All mutable state is static and volatile, and destroy releases it so
 * init can run again.
 */
package com.valrovan.sdk.tracecheck;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.valrovan.sdk.tracecheck.bean.Config;
import com.valrovan.sdk.tracecheck.bean.TraceInfo;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.tracecheck.dao.TraceInfoDAO;
import com.valrovan.sdk.tracecheck.manager.FloatBallManager;
import com.valrovan.sdk.tracecheck.ui.activity.LNTraceCheckResultActivity;
import com.valrovan.sdk.tracecheck.utils.LogUtils;
import com.valrovan.sdk.tracecheck.utils.ResourceUtil;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LNTraceCheckSDK {

    /**
     * 固定线程池数量
     */
    private static final int THREAD_POOL_SIZE = 5;

    /**
     * 标记是否已经初始化
     */
    private static volatile boolean isInitialized = false;

    /**
     * 配置信息
     */
    private static volatile Config mConfig;

    /**
     * 记录当前Activity
     */
    private static volatile Activity mCurrentActivity;

    /**
     * 执行异步任务的线程池
     */
    private static volatile ExecutorService mExecutorService;

    /**
     * 悬浮球管理器
     */
    private static volatile FloatBallManager mFloatBallManager;

    /**
     * Trace日志本地数据库操作类
     */
    private static volatile TraceInfoDAO mTraceInfoDAO;

    private LNTraceCheckSDK() {
    }

    /**
     * 初始化调用链跟踪SDK
     *
     * @param config 配置信息
     */
    public static void init(Config config) {
        // Repeated init calls are ignored until destroy, so the first config wins.
        if (isInitialized) {
            LogUtils.w("LNTraceCheckSDK has already been initialized. Ignoring repeated init call.");
            return;
        }

        // A null config or context returns before isInitialized is set, so a later init with a
        // valid config still succeeds.
        if (config == null) {
            LogUtils.e("LNTraceCheckSDK Config cannot be null");
            return;
        }

        if (config.getContext() == null) {
            LogUtils.e("LNTraceCheckSDK Context cannot be null");
            return;
        }

        // 标记已初始化
        isInitialized = true;

        // Assigned before the executor and DAO exist. An addTraceInfo arriving between these steps
        // passes the config check and is then dropped at the executor check.
        mConfig = config;
        // 初始化日志系统
        LogUtils.init(config.isDebug());
        // 初始化线程池
        initializeExecutorService();
        // 确保数据库实例被初始化
        ensureTraceInfoDAO(config.getContext());
    }

    /**
     * 展示悬浮球
     *
     * @param activity 当前上下文Activity
     */
    public static void showFloatBallView(Activity activity) {
        if (mConfig == null) {
            LogUtils.e("LNTraceCheckSDK has not been initialized,config is null");
            return;
        }
        if (!mConfig.isCollectionEnabled()) {
            LogUtils.i("未开启跟踪日志收集,不展示悬浮球");
            return;
        }
        // Only the first call creates and shows the ball. Later calls, even with another Activity,
        // change nothing until destroy.
        initializeFloatBallManager(activity, mConfig.isOversea());
    }

    /**
     * 添加追踪信息
     *
     * @param context 上下文，为空时使用配置中的Context
     * @param type    日志类型
     * @param param   调用的方法名
     * @param content 描述信息
     */
    public static void addTraceInfo(Context context, TraceType type, String param, String content) {
        if (mConfig == null) {
            LogUtils.e("LNTraceCheckSDK has not been initialized,config is null");
            return;
        }
        if (!mConfig.isCollectionEnabled()) {
            return;
        }
        // With no context given, the config's Context is used, and it only updates
        // mCurrentActivity if it is an Activity.
        if (context == null) {
            context = mConfig.getContext();
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            // Say FirstActivity was recorded and a new call passes SecondActivity with param
            // "onCreate". content then gets a note naming both class names. Any other param, or
            // the same instance, leaves content unchanged.
            if (mCurrentActivity != null && !(mCurrentActivity == activity) && "onCreate".equals(param)) {
                content = String.format(Locale.getDefault(),
                        "%s;\n" +
                                "研发 多次调用 onCreate 传入的 activity 不一致【第一次传入activity = %s " +
                                ", 第二次传入activity = %s】",
                        content,
                        mCurrentActivity.getClass().getName(),
                        activity.getClass().getName());
            }
            // Every Activity passed in becomes the toast target, whatever the param.
            mCurrentActivity = activity;
        }

        // Copied into an effectively final local because the lambda cannot capture the reassigned
        // parameter content.
        String finalContent = content;
        // mCurrentActivity is read when the task runs, not when it is queued. If it is null, no
        // toast appears, but the record is still stored. After destroy, the executor and the DAO
        // are gone: the call is dropped, and a task still queued stores nothing.
        ExecutorService executor = mExecutorService;
        if (executor == null || executor.isShutdown()) {
            return;
        }
        executor.execute(() -> {
            Activity current = mCurrentActivity;
            // The toast is posted to the UI thread while the worker carries on, so the database
            // insert does not wait for the toast.
            runOnUiThread(current, () -> {
                // 弹出Toast
                switch (type) {
                    case GAME_LOG:
                        Toast.makeText(current,
                                ResourceUtil.getStringByName(current, "ln_trackcheck_string_sdk_method") + "【" + param + "】" + finalContent,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SDK_LOG:
                        Toast.makeText(current,
                                ResourceUtil.getStringByName(current, "ln_trackcheck_string_sdk_interface") + "【" + param + "】" + finalContent,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case AF_LOG:
                        Toast.makeText(current,
                                ResourceUtil.getStringByName(current, "ln_trackcheck_string_trace_event_for_af") + "【" + param + "】" + finalContent,
                                Toast.LENGTH_SHORT).show();
                        break;
                    case STAT_SDK_LOG:
                        Toast.makeText(current,
                                ResourceUtil.getStringByName(current, "ln_trackcheck_string_trace_event_for_stat_sdk") + "【" + param + "】" + finalContent,
                                Toast.LENGTH_SHORT).show();
                        break;
                    // Any other TraceType falls back to the unknown-type label.
                    default:
                        Toast.makeText(current,
                                ResourceUtil.getStringByName(current, "ln_trackcheck_string_trace_event_for_unknown_type") + "【" + param + "】" + finalContent,
                                Toast.LENGTH_SHORT).show();
                }
            });

            // 存入数据库
            TraceInfo traceInfo = new TraceInfo(
                    type.getType(),
                    param,
                    finalContent,
                    System.currentTimeMillis());
            // Read once into a local so the null check and the insert use the same reference. The
            // record's timestamp is taken when the task runs, not when addTraceInfo was called.
            TraceInfoDAO dao = mTraceInfoDAO;
            if (dao != null) {
                dao.insertTraceInfo(traceInfo);
            }
        });
    }

    /**
     * After this, addTraceInfo and showFloatBallView return early because mConfig is null, until
     * init is called again.
     */
    public static void destroy() {
        // Releases the float ball, then the database, then the executor. shutdown lets queued
        // tasks still run but accepts no new ones.
        if (mFloatBallManager != null) {
            mFloatBallManager.destroy();
            mFloatBallManager = null;
        }
        if (mTraceInfoDAO != null) {
            mTraceInfoDAO.close();
            mTraceInfoDAO = null;
        }
        if (mExecutorService != null) {
            mExecutorService.shutdown();
            mExecutorService = null;
        }

        mCurrentActivity = null;
        mConfig = null;
        // Cleared last so that a new init is accepted.
        isInitialized = false;
    }

    private static void initializeFloatBallManager(Activity activity, boolean isOversea) {
        // The ball keeps the Activity and isOversea given at creation. Its click calls
        // LNTraceCheckResultActivity.start with that same Activity and flag.
        if (mFloatBallManager == null) {
            synchronized (LNTraceCheckSDK.class) {
                if (mFloatBallManager == null) {
                    mFloatBallManager = new FloatBallManager(
                            activity,
                            () -> LNTraceCheckResultActivity.start(activity, isOversea)
                    );
                    mFloatBallManager.show();
                }
            }
        }
    }

    private static void initializeExecutorService() {
        // Double-checked under the class lock. After destroy nulls the pool, the next init creates
        // a fresh one.
        if (mExecutorService == null) {
            synchronized (LNTraceCheckSDK.class) {
                if (mExecutorService == null) {
                    mExecutorService = Executors.newFixedThreadPool(THREAD_POOL_SIZE);
                }
            }
        }
    }

    private static void ensureTraceInfoDAO(Context context) {
        if (mTraceInfoDAO == null) {
            synchronized (LNTraceCheckSDK.class) {
                if (mTraceInfoDAO == null) {
                    mTraceInfoDAO = new TraceInfoDAO(context);
                }
            }
        }
    }

    private static void runOnUiThread(Activity activity, Runnable runnable) {
        // A null Activity skips only the toast. The calling task still stores the record.
        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }
}
