/*
 * Shows the trace table as a row of tabs above a list: a tab reloads the records of its TraceType
 * from this screen's own TraceInfoDAO, and a tap on a row opens a detail panel for that record.
 * mTraceInfos and mItems are parallel lists, the second holding the text the ArrayAdapter
 * displays, so a list position indexes both. mSelected is the record in the detail panel and is
 * what the copy button puts on the clipboard; each reload clears it.
 */
package com.valrovan.sdk.tracecheck.ui.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrovan.sdk.tracecheck.R;
import com.valrovan.sdk.tracecheck.bean.TraceInfo;
import com.valrovan.sdk.tracecheck.bean.TraceType;
import com.valrovan.sdk.tracecheck.dao.TraceInfoDAO;
import com.valrovan.sdk.tracecheck.utils.ResourceUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lists the stored trace records, one tab per TraceType; a selected record shows its detail and can
 * be copied.
 */
public class LNTraceCheckResultActivity extends Activity {

    private final List<TraceInfo> mTraceInfos = new ArrayList<>();
    private final List<String> mItems = new ArrayList<>();
    private TraceInfoDAO mTraceInfoDAO;
    private ArrayAdapter<String> mAdapter;
    private LinearLayout mTabLayout;
    private View mDetailView;
    private TextView mDetailContent;
    /**
     * The first TraceType, GAME_LOG, is the tab shown when the screen opens.
     */
    private TraceType mCurrentType = TraceType.values()[0];
    private TraceInfo mSelected;

    /**
     * @param isOversea the screen is the same for oversea and domestic builds.
     */
    public static void start(Activity activity, boolean isOversea) {
        activity.startActivity(new Intent(activity, LNTraceCheckResultActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ln_tracecheck_activity_result);
        mTraceInfoDAO = new TraceInfoDAO(this);
        mDetailView = findViewById(R.id.ln_tracecheck_detail_scrollview);
        mDetailContent = findViewById(R.id.ln_tracecheck_detail_content);
        mTabLayout = findViewById(R.id.ln_tracecheck_tab_layout);
        // The adapter wraps mItems itself, so showType edits that list in place and then notifies
        // the adapter instead of building a new one.
        mAdapter = new ArrayAdapter<>(this, R.layout.ln_tracecheck_layout_list_item, R.id.ln_tracecheck_tv_info, mItems);
        ListView listView = findViewById(R.id.ln_tracecheck_lv);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The position is valid in mTraceInfos because showType rebuilds both lists together.
            mSelected = mTraceInfos.get(position);
            mDetailContent.setText(detail(mSelected));
            mDetailView.setVisibility(View.VISIBLE);
        });
        findViewById(R.id.ln_tracecheck_iv_close_detail).setOnClickListener(v -> mDetailView.setVisibility(View.GONE));
        findViewById(R.id.ln_tracecheck_ll_close).setOnClickListener(v -> finish());
        findViewById(R.id.ln_tracecheck_ll_clear).setOnClickListener(v -> {
            // This deletes the records of every type, not only the current tab's, and then reloads
            // the current tab, which is now empty.
            mTraceInfoDAO.clear();
            showType(mCurrentType);
        });
        findViewById(R.id.ln_tracecheck_ll_copy).setOnClickListener(v -> copySelected());
        // Tabs are added in declaration order, so each tab's child index equals its TraceType
        // ordinal, which showType relies on to colour the active tab.
        for (TraceType type : TraceType.values()) {
            TextView tab = new TextView(this);
            tab.setText(ResourceUtil.getStringByName(this, type.getLabel()));
            // Padding is given in raw pixels, not dp.
            tab.setPadding(16, 16, 16, 16);
            tab.setOnClickListener(v -> showType(type));
            mTabLayout.addView(tab);
        }
        showType(mCurrentType);
    }

    /**
     * Shows the records of one type, newest first, and drops the selection.
     */
    private void showType(TraceType type) {
        mCurrentType = type;
        for (int i = 0; i < mTabLayout.getChildCount(); i++) {
            ((TextView) mTabLayout.getChildAt(i)).setTextColor(getResources().getColor(
                    i == type.ordinal() ? R.color.ln_tracecheck_color_yellow : R.color.ln_tracecheck_color_white));
        }
        mTraceInfos.clear();
        mTraceInfos.addAll(mTraceInfoDAO.getTraceInfoList(type.getType()));
        mItems.clear();
        for (TraceInfo info : mTraceInfos) {
            mItems.add(time(info) + "  【" + info.getParam() + "】" + info.getContent());
        }
        mAdapter.notifyDataSetChanged();
        // The old selection may belong to another tab or to deleted rows, so it is dropped
        // together with the panel.
        mSelected = null;
        mDetailView.setVisibility(View.GONE);
    }

    private void copySelected() {
        // With no row tapped since the last reload, a toast asks for one and nothing is copied.
        if (mSelected == null) {
            Toast.makeText(this, R.string.ln_tracecheck_string_select_one_log_please, Toast.LENGTH_SHORT).show();
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("trace", detail(mSelected)));
        Toast.makeText(this, R.string.ln_tracecheck_string_copy_to_clipboard, Toast.LENGTH_SHORT).show();
    }

    private String detail(TraceInfo info) {
        // The type line comes from mCurrentType, which matches the record because only rows of the
        // current tab can be selected.
        return getString(R.string.ln_trackcheck_string_log_time) + ": " + time(info) + "\n"
                + getString(R.string.ln_trackcheck_string_log_type) + ": " + ResourceUtil.getStringByName(this, mCurrentType.getLabel()) + "\n"
                + getString(R.string.ln_trackcheck_string_log_method) + ": " + info.getParam() + "\n"
                + getString(R.string.ln_trackcheck_string_log_desc) + ": " + info.getContent();
    }

    private static String time(TraceInfo info) {
        // Formats to the second with the device's default locale and time zone, so the
        // milliseconds are not shown.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(info.getTimeMillis()));
    }

    @Override
    protected void onDestroy() {
        // Closes the helper's open database before the Activity goes away.
        mTraceInfoDAO.close();
        super.onDestroy();
    }
}
