package com.valrovan.official.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The protocol page opened for a result: however it closes (close button or back) it answers
 * RESULT_OK, which brings the caller's hidden screen back.
 */
public class ProtocolNewActivity extends ProtocolActivity {

    public static void startActivityForResult(Activity activity, String title, String url, int requestCode) {
        Intent intent = new Intent(activity, ProtocolNewActivity.class);
        intent.putExtra(EXTRA_TITLE, title);
        intent.putExtra(EXTRA_URL, url);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set at once, so it is the answer however the page is left.
        setResult(Activity.RESULT_OK);
    }
}
