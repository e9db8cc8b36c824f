package com.valrovan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a notice with a close button over the game. Closing it calls the listener's onClose once.
 */
public class FusionNoticeDialogActivity extends Activity {
    private static final String EXTRA_TYPE = "type";
    private static final String EXTRA_NOTICE = "notice";

    /**
     * The listener of the notice on screen; taken (and cleared) when it closes.
     */
    private static OnNoticeListener sOnNoticeListener;

    public interface OnNoticeListener {
        void onClose();
    }

    /**
     * Opens the notice of the given type (a Constant.Message value).
     */
    public static void showNoticeDialog(Context context, int type, String notice, OnNoticeListener listener) {
        sOnNoticeListener = listener;
        Intent intent = new Intent(context, FusionNoticeDialogActivity.class);
        intent.putExtra(EXTRA_TYPE, type);
        intent.putExtra(EXTRA_NOTICE, notice);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        TextView noticeView = new TextView(this);
        noticeView.setText(getIntent().getStringExtra(EXTRA_NOTICE));
        layout.addView(noticeView);
        Button closeButton = new Button(this);
        closeButton.setText(android.R.string.ok);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        layout.addView(closeButton);
        setContentView(layout);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The close button and the back key both finish the screen; a rotation does not close it.
        if (isFinishing() && sOnNoticeListener != null) {
            OnNoticeListener listener = sOnNoticeListener;
            sOnNoticeListener = null;
            listener.onClose();
        }
    }
}
