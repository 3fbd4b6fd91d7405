/*
 * Supplies one shared SQLiteOpenHelper for the app database file, created on first request;
 * onCreate and onUpgrade are empty.
 */
package com.elmetec.student.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 本地数据库（单例），目前不建表
 */
public class DBHelper extends SQLiteOpenHelper {

    private static final String DB_NAME = "elmetec.db";
    private static final int DB_VERSION = 1;

    private static DBHelper instance;

    private DBHelper(Context context) {
        // The application context is kept instead of the caller's, so the long-lived singleton
        // does not hold on to an activity.
        super(context.getApplicationContext(), DB_NAME, null, DB_VERSION);
    }

    /**
     * synchronized so two threads arriving first together still create one instance; later calls
     * ignore the context they pass.
     */
    public static synchronized DBHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DBHelper(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 关闭数据库
     */
    public synchronized void closeDatabase() {
        // After close, a later getReadableDatabase or getWritableDatabase on this instance opens
        // the database again.
        close();
    }
}
