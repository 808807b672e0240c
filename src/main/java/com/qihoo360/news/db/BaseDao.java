/*
 * Shares one writable 360news.db connection through a single BaseDao instance with an open
 * counter. Synchronized openDatabase and closeDatabase adjust the count and close the database
 * only when it drops to zero.
 */
package com.qihoo360.news.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Dao父类
 */
public class BaseDao {


    /**
     * Dao实例
     */
    private static BaseDao baseDao;

    /**
     * 上下文
     */
    private Context context;

    private BaseDao(Context context) {
        this.context = context;
    }

    /**
     * 数据库
     */
    private SQLiteDatabase db;
    /**
     * 数据库打开的次数
     */
    private int dbCount;

    protected synchronized SQLiteDatabase openDatabase() {
        if (db == null || !db.isOpen()) {
            // A fresh open sets the count to 1, and the increment below raises it to 2.
            db = new DataBaseHelper(context).getWritableDatabase();
            dbCount = 1; // 开启数据库连接
        }
        dbCount++; // 开启数据库连接自增
        return db;
    }

    /**
     * 关闭数据库
     */
    protected synchronized void closeDatabase() {
        if (db != null && db.isOpen()) {
            if (--dbCount <= 0) {
                dbCount = 0;
                db.close();
            }
        }
    }

    public static BaseDao newInstance(Context context) {
        if (baseDao == null) {
            baseDao = new BaseDao(context);
        }

        return baseDao;
    }

}
