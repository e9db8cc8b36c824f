/*
 * Builds a white box holding a message and a red OK label in code, with no layout file, and takes
 * the window's look from the caller's theme.
 */
package com.valrovan.sdk.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/** The first-run notice of the rebate float ball, closed by its OK button. */
public class RedBateGetDialogNew extends Dialog {

    public RedBateGetDialogNew(Activity activity, int themeResId) {
        super(activity, themeResId);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER);
        box.setBackgroundColor(Color.WHITE);
        // Padding is in raw pixels, so it looks smaller on denser screens.
        box.setPadding(48, 48, 48, 32);
        TextView message = new TextView(activity);
        message.setText("Rebates are waiting for you! Tap the float ball any time to open them.");
        message.setTextColor(Color.BLACK);
        TextView ok = new TextView(activity);
        ok.setText("OK");
        ok.setTextColor(0xFFE53935);
        ok.setGravity(Gravity.CENTER);
        ok.setPadding(24, 32, 24, 8);
        // OK only dismisses; the dialog keeps Dialog's default cancelable setting, so the back key
        // closes it too.
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        box.addView(message);
        box.addView(ok);
        setContentView(box);
    }
}
