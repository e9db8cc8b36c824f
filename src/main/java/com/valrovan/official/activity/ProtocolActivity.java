/*
 * Opens a protocol page as its own screen. showProtocolDialog packs the title and address into the
 * intent, and onCreate reads them back to build, in code, a bar with the title and a close mark
 * over a web view that fills the rest. ProtocolNewActivity reuses these extras and this layout.
 */
package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Shows a protocol page: its title with a close button above a web view of its address.
 */
public class ProtocolActivity extends Activity {
    /**
     * These extra keys are protected so that subclasses that build their own intent for this
     * screen use the same names.
     */
    protected static final String EXTRA_TITLE = "title";
    protected static final String EXTRA_URL = "url";

    public static void showProtocolDialog(Context context, String title, String url) {
        Intent intent = new Intent(context, ProtocolActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        // A context that is not an activity has no task to start into, so the screen needs
        // FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        TextView title = new TextView(this);
        title.setText(getIntent().getStringExtra(EXTRA_TITLE));
        title.setTextSize(18);
        title.setGravity(Gravity.CENTER);
        // A width of 0 with weight 1 gives the title all the bar width the close mark leaves, so
        // it centres in that space.
        bar.addView(title, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        TextView close = new TextView(this);
        close.setText("\u2715");
        close.setTextSize(18);
        close.setPadding(30, 10, 30, 10);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        bar.addView(close);
        root.addView(bar);
        WebView web = new WebView(this);
        // Links open in the same view instead of leaving for a browser.
        web.setWebViewClient(new WebViewClient());
        web.loadUrl(getIntent().getStringExtra(EXTRA_URL));
        // A height of 0 with weight 1 gives the web view all the height below the bar.
        root.addView(web, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }
}
