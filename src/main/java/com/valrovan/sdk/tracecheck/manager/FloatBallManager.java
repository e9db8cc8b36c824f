/*
 * Puts a clickable label over an Activity by adding a TextView straight to its window's decor
 * view, anchored to the right edge at mid-height, and takes it off again. mBallView is non-null
 * only between show and destroy, so show adds at most one ball, and destroy resets the field so a
 * later show can add a new one.
 */
package com.valrovan.sdk.tracecheck.manager;

import android.app.Activity;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valrovan.sdk.tracecheck.R;

/**
 * A small labelled ball over the activity's content; a click calls the listener.
 */
public class FloatBallManager {

    /**
     * 悬浮球点击回调
     */
    public interface OnFloatBallClickListener {
        void onClick();
    }

    private final Activity mActivity;
    private final OnFloatBallClickListener mListener;
    private TextView mBallView;

    public FloatBallManager(Activity activity, OnFloatBallClickListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    /**
     * Adds the ball to the activity's decor view (once).
     */
    public void show() {
        if (mBallView != null) {
            return;
        }
        // 48 dp in pixels, for example 96 px square at density 2.0, with the int cast dropping any
        // fraction.
        int size = (int) (48 * mActivity.getResources().getDisplayMetrics().density);
        mBallView = new TextView(mActivity);
        mBallView.setText(R.string.ln_trackcheck_string_floatball_text);
        mBallView.setTextColor(mActivity.getResources().getColor(R.color.ln_tracecheck_color_white));
        mBallView.setGravity(Gravity.CENTER);
        mBallView.setBackgroundResource(R.drawable.ln_tracecheck_floatball_background);
        // A tap goes straight to the listener given to the constructor.
        mBallView.setOnClickListener(v -> mListener.onClick());
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(size, size, Gravity.END | Gravity.CENTER_VERTICAL);
        ((ViewGroup) mActivity.getWindow().getDecorView()).addView(mBallView, lp);
    }

    /**
     * Removes the ball.
     */
    public void destroy() {
        if (mBallView != null && mBallView.getParent() != null) {
            ((ViewGroup) mBallView.getParent()).removeView(mBallView);
        }
        mBallView = null;
    }
}
