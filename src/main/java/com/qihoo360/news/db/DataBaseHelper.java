/*
 * Creates and upgrades 360news.db, which holds one News table whose columns are built by
 * reflection from the News class's declared fields, all stored as text. Upgrades add columns step
 * by step through a switch that runs every later step after its starting case.
 */
package com.qihoo360.news.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo360.news.model.News;

import java.lang.reflect.Field;

public class DataBaseHelper extends SQLiteOpenHelper {

    private static final String dbName = "360news.db";
    private static final int version = 14;

    public DataBaseHelper(Context context) {
        super(context, dbName, null, version);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db, News.class);
    }

    /**
     * Every declared field, whatever its Java type, becomes a text column after an autoincrement
     * _id.
     */
    private void createTable(SQLiteDatabase db, Class clazz) {
        String clazzName = clazz.getSimpleName();
        Field[] fields = clazz.getDeclaredFields();

        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE ");
        builder.append(clazzName);
        builder.append(" (");
        builder.append(" _id integer primary key autoincrement ");

        if (fields != null) {
            for (Field field : fields) {
                String fieldName = field.getName();
                builder.append(" ," + fieldName + " text ");
            }
        }

        builder.append(")");

        String sql = builder.toString();
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // The cases deliberately fall through. Starting at oldVersion runs every later step, so an
        // upgrade from version 9 adds muti_img, timeOder, n_t, gif and isCollected, and clears all
        // rows. Case 2 adds nothing and moves straight on to case 3.
        switch (oldVersion) {
        case 1:
            String sql = "Alter table 'News' add 'wurl' text";
            db.execSQL(sql);
        case 2:
        case 3:
            sql = "Alter table 'News' add 'nid' text";
            db.execSQL(sql);
        case 4:
            sql = "Alter table 'News' add 'cmt_cnt' text";
            db.execSQL(sql);
        case 5:
            sql = "Alter table 'News' add 'nocmt' text";
            db.execSQL(sql);
        case 6:
            sql = "Alter table 'News' add 'gk' text";
            db.execSQL(sql);
        case 7:
            sql = "Alter table 'News' add 'c_pos' text";
            db.execSQL(sql);
        case 8:
            sql = "Alter table 'News' add 'topic' text";
            db.execSQL(sql);
            sql = "Alter table 'News' add 'ori' text";
            db.execSQL(sql);
        case 9:
            sql = "Alter table 'News' add 'muti_img' text";
            db.execSQL(sql);
        case 10:
            sql = "Alter table 'News' add 'timeOder' text";
            db.execSQL(sql);
            // Upgrades from version 10 or lower delete every stored row after adding timeOder.
            sql = "DELETE FROM 'News'";
            db.execSQL(sql);
        case 11:
            sql = "Alter table 'News' add 'n_t' text";
            db.execSQL(sql);
        case 12:
            sql = "Alter table 'News' add 'gif' text";
            db.execSQL(sql);

        case 13:
            sql = "Alter table 'News' add 'isCollected' text";
            db.execSQL(sql);
        }

    }
}
