/*
 * Counts seconds of foreground play time on a worker thread and passes them to a timeout listener.
 * It reports 1 at start, a full interval each time an unpaused interval completes, and the seconds
 * of the unfinished interval on logout. A single static task is driven by start, pause, resume and
 * exit. The flags are volatile because the caller's thread writes them and the worker reads them.
 */
package com.valrovan.sdk.logic;

import android.app.Activity;
import android.os.AsyncTask;

public class OnlineTimeTask extends AsyncTask<Long, Long, Long> {
    
    private long mUploadInterval;
    
    private volatile boolean mInBackground = false;
    
    private volatile boolean mIsLogout = false;
    
    private OnlineTimeManager.TimeoutListener mListener;
    
    private Activity mActivity;
    
    private static OnlineTimeTask sTask;
    
    public static void start(Activity activity, long uploadInterval, OnlineTimeManager.TimeoutListener listener) {
        // A start while a task exists is ignored, along with its new interval and listener; exit
        // must clear sTask before a new task can begin.
        if (sTask == null) {
            sTask = new OnlineTimeTask();
            sTask.mInBackground = false;
            sTask.mIsLogout = false;
            sTask.mListener = listener;
            sTask.mActivity = activity;
            try {
                if (sTask.mListener != null) {
                    sTask.mListener.uploadTime(1L);
                }
                // The thread pool executor lets this endless loop run beside other AsyncTasks
                // instead of holding up the serial queue.
                sTask.executeOnExecutor(THREAD_POOL_EXECUTOR, uploadInterval);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    
    public static void pause() {
        if (sTask != null) {
            sTask.mInBackground = true;
        }
    }
    
    public static void resume() {
        if (sTask != null) {
            sTask.mInBackground = false;
        }
    }
    
    public static void exit() {
        if (sTask != null) {
            sTask.mIsLogout = true;
        }
        // The worker keeps running until its next one-second tick sees the flag, but the static
        // reference is dropped at once.
        sTask = null;
    }

    @Override
    protected Long doInBackground(Long... params) {
        mUploadInterval = params[0];
        // 每满一个上报周期发布一次进度，直到登出
        while (true) {
            long totalTime = 0;
            long interval = mUploadInterval;
            while (interval > 0) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Paused seconds neither count nor shorten the interval. The logout flag is seen on
                // any tick, paused or not.
                if (mIsLogout) {
                    // With interval 60, logging out after 25 counted seconds returns 25, which
                    // onPostExecute passes to the listener even after exit.
                    return totalTime;
                }
                if (mInBackground) {
                    continue;
                }
                interval--;
                totalTime++;
            }
            // totalTime equals mUploadInterval here, so each report is one full interval of
            // unpaused seconds.
            publishProgress(totalTime);
        }
    }
    
    @Override
    protected void onPreExecute() {
    }
    
    @Override
    protected void onPostExecute(Long result) {
        if (mListener != null) {
            mListener.uploadTime(result);
        }
    }
    
    @Override
    protected void onCancelled() {
        super.onCancelled();
    }

    /*
     * 该函数在主线程中调用
     */
    @Override
    protected void onProgressUpdate(Long... values) {
        if (mListener != null) {
            mListener.uploadTime(values[0]);
        }
    }
}
