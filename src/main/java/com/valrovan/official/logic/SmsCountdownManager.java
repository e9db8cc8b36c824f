package com.valrovan.official.logic;

import android.os.CountDownTimer;
import android.os.SystemClock;

/**
 * The 60 s wait after an SMS code was sent. One per process, so it keeps running while the screen
 * rebuilds its views; it reports to the one listener set last.
 */
public class SmsCountdownManager {
    private static final long DURATION = 60 * 1000L;

    private static SmsCountdownManager sInstance;

    private CountDownTimer mTimer;
    private long mEndTime;
    private CountdownListener mListener;

    public interface CountdownListener {
        void onTick(long millisUntilFinished);

        void onFinish();
    }

    private SmsCountdownManager() {
    }

    public static synchronized SmsCountdownManager getInstance() {
        if (sInstance == null) {
            sInstance = new SmsCountdownManager();
        }
        return sInstance;
    }

    /** Replaces the listener told of each tick and of the end. */
    public void setCountdownListener(CountdownListener listener) {
        mListener = listener;
    }

    /** Starts the wait again from 60 s, ticking once a second on the main looper. */
    public void start() {
        reset();
        mEndTime = SystemClock.elapsedRealtime() + DURATION;
        mTimer = new CountDownTimer(DURATION, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mListener != null) {
                    mListener.onTick(millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                mTimer = null;
                if (mListener != null) {
                    mListener.onFinish();
                }
            }
        }.start();
    }

    public boolean isFinished() {
        return mTimer == null;
    }

    /** The ms left, 0 when no wait runs. */
    public long getTimeLeft() {
        return isFinished() ? 0 : Math.max(0, mEndTime - SystemClock.elapsedRealtime());
    }

    /** Stops a running wait without telling the listener. */
    public void reset() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
