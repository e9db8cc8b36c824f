/*
 * Keeps a SQLite database file at valrovan/valrovan.db on external storage and makes sure its
 * userinfo_ovs and uuidinfo tables exist. Constructing a DBHelper creates the folder, the file and
 * any missing table. Callers then get connections from getReadableDatabase or getWritableDatabase,
 * which both open the same file, and release them with safeClose.
 */
package com.valrovan.official.common;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.valrovan.official.util.LogUtil;

import java.io.File;

public class DBHelper {
    private static final String TAG = DBHelper.class.getSimpleName();

    private File mFile;
    private File mFileFolder;

    public DBHelper(Context context) {
        // Paths are built from the external storage root, and the table check runs synchronously
        // inside the constructor.
        mFile = new File(Environment.getExternalStorageDirectory() + "/valrovan" + "/valrovan.db");
        mFileFolder = new File(Environment.getExternalStorageDirectory() + "/valrovan");
        checkDBFileExsist();
    }

    // 首先判断存储卡上/valrovan目录下的数据库文件valrovan.db是否存在
    // 如果不存在则创建数据库及userinfo_ovs、uuidinfo表
    // 如果存在则检查两张表是否存在
    // 表不存在则创建该表
    public void checkDBFileExsist() {
        int userCount, uuidCount;
        // Each query counts sqlite_master rows for one table name, giving 1 if the table exists
        // and 0 if not.
        String tableExsistSql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='userinfo_ovs';";
        String uuidTableExsistSql = "SELECT count(*) FROM sqlite_master WHERE type='table' AND name='uuidinfo';";
        String createTableSql = "create table userinfo_ovs (id Integer not null primary key autoincrement, username varchar not null, password varchar, login_token varchar, type Integer);";
        String createUUIDTableSql = "create table uuidinfo (id Integer not null primary key autoincrement,uuid varchar);";

        boolean mkdir = false;

        Cursor cursor = null;
        SQLiteDatabase db = null;

        if (!mFileFolder.exists()) {
            // mkdir creates only the last folder, so the storage root itself must already exist.
            mkdir = mFileFolder.mkdir();
            LogUtil.Data.i(TAG, "path: " + mFileFolder.getAbsolutePath() + ", mkdir: " + mkdir);
        }
        if (!mFile.exists()) {
            // A brand-new file has no tables, so both are created and the method returns without
            // running the count queries.
            db = SQLiteDatabase.openOrCreateDatabase(mFile, null);
            db.execSQL(createTableSql);
            db.execSQL(createUUIDTableSql);
            db.close();
            return;
        } else {
            db = SQLiteDatabase.openOrCreateDatabase(mFile, null);
            // 获取用户信息表数
            cursor = db.rawQuery(tableExsistSql, null);
            cursor.moveToNext();
            userCount = cursor.getInt(0);
            cursor.close();

            // 获取UUID表数
            cursor = db.rawQuery(uuidTableExsistSql, null);
            cursor.moveToNext();
            uuidCount = cursor.getInt(0);
            cursor.close();

            // The checking connection is closed before any table is created, and a fresh one is
            // opened for each missing table; for example, with only uuidinfo present, one reopen
            // creates userinfo_ovs.
            db.close();
            if (userCount == 0) {
                db = SQLiteDatabase.openOrCreateDatabase(mFile, null);
                db.execSQL(createTableSql);
                db.close();
            }

            if (uuidCount == 0) {
                db = SQLiteDatabase.openOrCreateDatabase(mFile, null);
                db.execSQL(createUUIDTableSql);
                db.close();
            }
        }
    }

    public void safeClose(Cursor cursor, SQLiteDatabase db) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
        if (db != null && db.isOpen()) {
            db.close();
        }
    }

    /**
     * Both accessors return a new connection to the same file, with no read-only mode; the caller
     * owns it and closes it, for example with safeClose.
     */
    public synchronized SQLiteDatabase getReadableDatabase() {
        return SQLiteDatabase.openOrCreateDatabase(mFile, null);
    }

    public synchronized SQLiteDatabase getWritableDatabase() {
        return SQLiteDatabase.openOrCreateDatabase(mFile, null);
    }

    public static final int VERSION = 2;
}
