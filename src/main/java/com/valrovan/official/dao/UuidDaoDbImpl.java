/*
 * Stores guest login uuids in the SQLite table uuidinfo through a singleton created on first use.
 * Each method first checks the database file through DBHelper, opens a database, runs one
 * statement and closes again through safeClose, so nothing stays open between calls. Saving only
 * appends rows, and getUuid reads the row with the highest id, so the latest save wins.
 */
package com.valrovan.official.dao;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valrovan.official.common.DBHelper;

/**
 * 游客登录账号缓存数据库操作
 * */
public class UuidDaoDbImpl implements IUuidDao {

    private Context mContext;

    private DBHelper mDbHelper;
    private SQLiteDatabase mSqliteDatabase;
    private Cursor mCursor;

    /**
     * 单例模式api
     * */
    private static UuidDaoDbImpl sInstance;
    private UuidDaoDbImpl(Context context){
        mContext = context;
        mDbHelper = new DBHelper(mContext);
    }

    /**
     * 单例模式
     * */
    public synchronized static IUuidDao getInstance(Context context) {
        // Only the context from the first call is kept; later calls return the existing instance
        // whatever context they pass.
        if (null == sInstance) {
            sInstance = new UuidDaoDbImpl(context);
        }
        return sInstance;
    }


    /**
     * 保存uuid
     * @return 始终返回true
     * */
    @Override
    public boolean saveOrUpdateUUid(String uuid) {
        //检查文件
        mDbHelper.checkDBFileExsist();
        mSqliteDatabase = mDbHelper.getWritableDatabase();
        // Each save inserts a new row, even for a value already stored, so duplicates can build
        // up; getUuid still returns the newest by id.
        mSqliteDatabase.execSQL("insert into uuidinfo(uuid) values(?);", new Object[]{uuid});
        mDbHelper.safeClose(mCursor, mSqliteDatabase);
        return true;
    }

    /**
     * 获取最新保存的uuid
     * @return 获取uuid字符串 为空表示无保存uuid
     * */
    @Override
    public String getUuid() {
        String uuid = "";
        //检查文件
        mDbHelper.checkDBFileExsist();
        mSqliteDatabase = mDbHelper.getReadableDatabase();
        String sql = "select * from uuidinfo order by id desc;";
        mCursor = mSqliteDatabase.rawQuery(sql,null);
        // With no rows, uuid stays the empty string, which callers treat as "nothing saved".
        if(mCursor != null && mCursor.moveToNext()){
            int uuidIndex = mCursor.getColumnIndex("uuid");
            uuid = mCursor.getString(uuidIndex);
        }
        mDbHelper.safeClose(mCursor, mSqliteDatabase);

        return uuid;
    }

    @Override
    public boolean delUuid(String uuid) {
        //检查文件
        mDbHelper.checkDBFileExsist();
        mSqliteDatabase = mDbHelper.getWritableDatabase();
        String sql = "delete from uuidinfo where uuid = ?;";
        // Removes every row holding this value, duplicates included; a value that is absent
        // changes nothing, and true is still returned.
        mSqliteDatabase.execSQL(sql, new Object[]{uuid});
        mDbHelper.safeClose(null, mSqliteDatabase);
        return true;
    }

}
