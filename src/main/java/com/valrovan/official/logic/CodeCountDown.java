package com.valrovan.official.logic;

import android.os.CountDownTimer;

/**
 * The 60 s wait after an e-mail code was sent, ticking once a second on the main looper. While it
 * runs the presenters answer "already sent" instead of asking for another code.
 */
public class CodeCountDown {
    private static final long DURATION = 60 * 1000L;

    /** What the screen shows: the seconds left, then the end. */
    public interface Listener {
        void onTick(int secondsLeft);

        void onFinish();
    }

    private final Listener mListener;
    private CountDownTimer mTimer;

    public CodeCountDown(Listener listener) {
        mListener = listener;
    }

    public boolean isRunning() {
        return mTimer != null;
    }

    public void start() {
        cancel();
        mTimer = new CountDownTimer(DURATION, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Rounded up, so the first tick shows 60s and the last 1s.
                mListener.onTick((int) ((millisUntilFinished + 999) / 1000));
            }

            @Override
            public void onFinish() {
                mTimer = null;
                mListener.onFinish();
            }
        }.start();
    }

    /** Stops a running wait without telling the screen; the next send asks the server again. */
    public void cancel() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }
}
