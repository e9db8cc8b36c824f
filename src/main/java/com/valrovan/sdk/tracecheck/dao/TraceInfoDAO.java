/*
 * Stores and reads trace records in one SQLite file through SQLiteOpenHelper, which opens the file
 * on the first getWritableDatabase or getReadableDatabase call and runs onCreate when the file has
 * no schema yet. Insert, query and clear all synchronize on the DAO instance, so calls made
 * through one instance run one at a time. Each TraceInfo maps to one row, whose type column holds
 * the TraceType number.
 */
package com.valrovan.sdk.tracecheck.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valrovan.sdk.tracecheck.bean.TraceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Trace records in a local SQLite table. Writes come from pool threads, so they are synchronized.
 */
public class TraceInfoDAO extends SQLiteOpenHelper {

    private static final String DB_NAME = "ln_trace_check.db";
    private static final String TABLE = "trace_info";

    public TraceInfoDAO(Context context) {
        // Schema version 1; SQLiteOpenHelper calls onUpgrade only when this number is higher than
        // the one stored in the file.
        super(context, DB_NAME, null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Another helper on the same file (the result screen's) may have just made the table.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " type INTEGER, param TEXT, content TEXT, time INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public synchronized void insertTraceInfo(TraceInfo info) {
        ContentValues values = new ContentValues();
        values.put("type", info.getType());
        values.put("param", info.getParam());
        values.put("content", info.getContent());
        values.put("time", info.getTimeMillis());
        // The _id column fills itself through AUTOINCREMENT, so only the four data columns are
        // set.
        getWritableDatabase().insert(TABLE, null, values);
    }

    /**
     * Records of one type, newest first.
     */
    public synchronized List<TraceInfo> getTraceInfoList(int type) {
        List<TraceInfo> list = new ArrayList<>();
        try (Cursor c = getReadableDatabase().query(TABLE, new String[]{"type", "param", "content", "time"},
                "type = ?", new String[]{String.valueOf(type)}, null, null, "time DESC, _id DESC")) {
            while (c.moveToNext()) {
                // The column indexes follow the projection array above: type, param, content,
                // time.
                list.add(new TraceInfo(c.getInt(0), c.getString(1), c.getString(2), c.getLong(3)));
            }
        }
        return list;
    }

    /**
     * Deletes every record.
     */
    public synchronized void clear() {
        getWritableDatabase().delete(TABLE, null, null);
    }
}
