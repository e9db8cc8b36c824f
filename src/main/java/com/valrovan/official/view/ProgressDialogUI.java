package com.valrovan.official.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** The waiting dialog a request shows while it runs. */
public class ProgressDialogUI extends Dialog {

    public ProgressDialogUI(Context context) {
        super(context);
        requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        setContentView(new ProgressBar(context));
        setCanceledOnTouchOutside(false);
    }
}
