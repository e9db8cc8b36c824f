package com.valrovan.sdk.logic;

import android.app.Activity;

import com.valrovan.sdk.common.FusionSdkContext;
import com.valrovan.sdk.oknet.NetMsgHandler;
import com.valrovan.sdk.oknet.OkHttpAsyncTask;
import com.valrovan.sdk.vo.GameRoleBean;

/**
 * Uploads online time: start() runs an {@link OnlineTimeTask} with the init answer's interval and
 * this manager as its listener, and every count the task reports goes to the server with the
 * session's token and the role. The hub calls start(activity, role) when the role enters the game,
 * OnlineTimeTask.pause()/resume() from the game's onPause/onResume, and stop() at logout (the task
 * then uploads the partial count).
 */
public class OnlineTimeManager {
    private static OnlineTimeManager sInstance;

    private GameRoleBean mRole;

    /** Receives the seconds counted by OnlineTimeTask. */
    public interface TimeoutListener {
        void uploadTime(long seconds);
    }

    public static synchronized OnlineTimeManager getInstance() {
        if (sInstance == null) {
            sInstance = new OnlineTimeManager();
        }
        return sInstance;
    }

    /**
     * Starts counting for this role. Without an interval from the init answer (0 or less) online
     * time is not counted; a task already running keeps running.
     */
    public void start(final Activity activity, GameRoleBean role) {
        long interval = FusionSdkContext.initResult.getOnlineTimeInterval();
        if (interval <= 0) {
            return;
        }
        mRole = role;
        OnlineTimeTask.start(activity, interval, new TimeoutListener() {
            @Override
            public void uploadTime(long seconds) {
                upload(activity, seconds);
            }
        });
    }

    /** Ends counting; the task uploads the seconds of the unfinished interval. */
    public void stop() {
        OnlineTimeTask.exit();
    }

    private void upload(Activity activity, long seconds) {
        OkHttpAsyncTask.report(activity, NetMsgHandler.createOnlineTimeRequest(seconds, mRole));
    }
}
