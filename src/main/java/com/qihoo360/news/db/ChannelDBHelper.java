/*
 * Creates channels.db with one table for Channel, whose columns are built by reflection. onUpgrade
 * does nothing, so a schema change here takes effect only on a fresh install.
 */
package com.qihoo360.news.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.qihoo360.news.model.Channel;

import java.lang.reflect.Field;

public class ChannelDBHelper extends SQLiteOpenHelper {
	
	private static final String dbName = "channels.db";
	
	private static final int version = 1;

	public ChannelDBHelper(Context context) {
		super(context, dbName, null, version);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTable(db, Channel.class);

	}

	/**
	 * Names the table after the class and adds an autoincrement _id column plus one text column
	 * for each declared field. For example, declared fields a and b give "CREATE TABLE Channel (
	 * _id ... , a text , b text )".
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
	}
}
