/*
 * Stores model objects as SQLite rows through reflection: each declared field of an object maps to
 * a column with the same name, and the table is named after the class's simple name. Writes turn
 * the fields into text through setFieldValues, then call insert or update. Reads build a SELECT
 * with buildQueryString, run it through rawQuery, and rebuild one object per row through
 * setValueByReflect. Each public method gets a database from BaseDao.newInstance(context), opens
 * it, does its work and calls closeDatabase, either directly or through query. Most of them catch
 * exceptions and only print them, so a failure shows up as no change, an empty list, false or
 * zero.
 */
package com.qihoo360.news.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.qihoo360.news.model.News;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * 数据库操作类 普遍性实现，通过反射读写模型类的字段
 */
public class NewsDao<T> {
    /**
     * Kept only so each operation can ask BaseDao for a database instance; no database is held
     * between calls.
     */
    private Context context;
    
    /**
     * Stores the context; nothing is opened until an operation runs.
     */
    public NewsDao(Context context){
        this.context = context;
    }
    
    /**
     * @Description: 判断是否已存入
     * @param clazz 对应的模型类
     * @param columeNames 对应查询的列名
     * @param columeValues 对应查询的值
     * @return 返回是否判断结果
     */
    public boolean isContain(Class<T> clazz,String[] columeNames,String[] columeValues){
        // Asks for at most one row (offset 0, limit 1, ordered by _id), so a single match is
        // enough to return true. A failed query returns an empty list, which gives false.
        List<T> query = query(clazz, columeNames, columeValues, 0, 1, "_id");
        if (query != null && query.size() > 0) {
            return true;
        } else {
            return false;
        }
        
    }
    
    /**
     * Deletes from the fixed News table rather than a table derived from T. Only SQLException is
     * caught here.
     */
    public void removeOldNews() {
        try {
            BaseDao newInstance = BaseDao.newInstance(context);
            SQLiteDatabase openDatabase = newInstance.openDatabase();
            // Removes rows whose p value is at or before the current local time minus 604800
            // seconds (seven days). SQLite's datetime gives text, so p is compared with it as
            // text.
            String sql = "delete from News where p <= datetime('now', '-604800 seconds', 'localtime')";
            openDatabase.execSQL(sql);
            newInstance.closeDatabase();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * A null object is ignored. Otherwise this opens the database, hands it to the private insert,
     * and closes it afterwards.
     */
    public void insert(T t) {
        if (t != null) {
            try {
                BaseDao newInstance = BaseDao.newInstance(context);
                SQLiteDatabase openDatabase = newInstance.openDatabase();
                insert(t, openDatabase);
                newInstance.closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }
    
    /**
     * Takes an already opened database, so insertList can write many objects with one open and
     * close. Nothing is written if the database is null or closed.
     */
    private void insert(T t,SQLiteDatabase database) {
        try {
            // getDeclaredFields returns only the fields declared on the runtime class itself, so
            // fields inherited from a superclass are never stored.
            Field[] fields = t.getClass().getDeclaredFields();
            if (database != null && database.isOpen()) {
                if (fields != null) {
                    ContentValues values = new ContentValues();
                    for (Field field : fields) {
                        try {
                            // An access failure on one field is printed and that column is left
                            // out, while the remaining fields are still collected.
                            setFieldValues(t, values, field);
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                    // The table name comes from the runtime class name, so a News object goes into
                    // the News table. This call has no column fallback, so a row is always
                    // inserted with the collected values.
                    database.insert(t.getClass().getSimpleName(), null, values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        
    }
    
    /**
     * @Description: 删除记录
     * @param colume 列名
     * @param value 对应字段数据
     */
    public void remove(String colume,String value) {
        try {
            BaseDao newInstance = BaseDao.newInstance(context);
            SQLiteDatabase openDatabase = newInstance.openDatabase();
            // The column name is put straight into the clause, while the value is bound through
            // the ? placeholder. For example, colume "url" and value "x" delete every row where
            // url = 'x'.
            String whereClause = colume + " = ?";
            String[] whereArgs = new String[1];
            whereArgs[0] = value;
            // Always targets the News table, whatever T is.
            openDatabase.delete(News.class.getSimpleName(), whereClause, whereArgs);
            newInstance.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Rewrites every stored field of the matching rows with the values held in t, not only the
     * changed ones.
     */
    public void update(T t, String colume, String value) {
        if (t != null) {
            try {
                BaseDao newInstance = BaseDao.newInstance(context);
                SQLiteDatabase openDatabase = newInstance.openDatabase();
                Field[] fields = t.getClass().getDeclaredFields();
                ContentValues values = new ContentValues();
                for (Field field : fields) {
                    try {
                        setFieldValues(t, values, field);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                // Builds the single-column condition colume = ? and binds value as its only
                // argument.
                String whereClause = colume + " = ?";
                String[] whereArgs = new String[1];
                whereArgs[0] = value;
                openDatabase.update(t.getClass().getSimpleName(), values, whereClause, whereArgs);
                newInstance.closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }
    
    /**
     * Matches on several columns joined with and. The value array must hold one entry per column,
     * in the same order.
     */
    public void update(T t, String[] colume, String[] value) {
        if (t != null) {
            try {
                BaseDao newInstance = BaseDao.newInstance(context);
                SQLiteDatabase openDatabase = newInstance.openDatabase();
                Field[] fields = t.getClass().getDeclaredFields();
                ContentValues values = new ContentValues();
                for (Field field : fields) {
                    try {
                        setFieldValues(t, values, field);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                }
                // For columns {"channelID","url"} the loop yields "channelID = ?  and url = ? ".
                String whereClause = "";
                if (colume != null) {
                    int leng = colume.length;
                    for (int i = 0; i < leng; i++) {
                        String c = colume[i];
                        if (i != 0) {
                            whereClause = new StringBuilder()
                                    .append(whereClause)
                                    .append(" and ")
                                    .toString();
                        }
                        whereClause = new StringBuilder().append(whereClause)
                                .append(c)
                                .append(" = ? ")
                                .toString();
                    }
                }
                // The array is passed as is, so value[i] fills the i-th placeholder.
                String[] whereArgs = value;
                openDatabase.update(t.getClass().getSimpleName(), values, whereClause, whereArgs);
                newInstance.closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
    }    
    
    /**
     * Stores every supported field as text: the value is joined with an empty string. So 5 becomes
     * "5", true becomes "true", and a null reference becomes the text "null".
     */
    private void setFieldValues(Object bean, ContentValues values, Field field)
            throws IllegalAccessException {
        field.setAccessible(true);
        // field.get boxes primitive values, and the string join then calls their toString.
        String value = field.get(bean) + "";
        Class<?> type = field.getType();
        String key = field.getName();
        // Each type branch stores the same string, so the chain only decides which field types get
        // a column. Field types not listed here, such as lists or other objects, are skipped.
        if (String.class.equals(type)) {
            values.put(key, value);
        } else if (Integer.class.equals(type)) {
            values.put(key, value);
        } else if (int.class.equals(type)) {
            values.put(key, value);
        } else if (Long.class.equals(type)) {
            values.put(key, value);
        } else if (long.class.equals(type)) {
            values.put(key, value);
        } else if (Double.class.equals(type)) {
            values.put(key, value);
        } else if (double.class.equals(type)) {
            values.put(key, value);
        } else if (Float.class.equals(type)) {
            values.put(key, value);
        } else if (float.class.equals(type)) {
            values.put(key, value);
        } else if (Short.class.equals(type)) {
            values.put(key, value);
        } else if (short.class.equals(type)) {
            values.put(key, value);
        } else if (Boolean.class.equals(type)) {
            values.put(key, value);
        } else if (boolean.class.equals(type)) {
            values.put(key, value);
        }
    }
    /**
     * A null list is ignored; an empty list only opens and closes the database.
     */
    public void insertList(List<T> list) {
        if (list != null) {
            try {
                BaseDao dao = BaseDao.newInstance(context);
                SQLiteDatabase openDatabase = dao.openDatabase();
                int len = list.size();
                for (int i = 0; i < len; i++) {    
                    // Walks the list from the end. For three items it inserts index 2, then 1,
                    // then 0, so the list's first element is written last.
                    T type = list.get(len - i - 1);
                    insert(type, openDatabase);
                }
                dao.closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * @param clazz 对应的model
     * @param colume 对应要查询的列名
     * @param value 对应要查询的值
     */
    public List<T> query(Class<T> clazz, String[] colume, String[] value, int offset, int limit,
            String orderBy) {
        // The list is created before the try, so the caller gets an empty list rather than null if
        // anything fails.
        List<T> list = new ArrayList<T>();
        try {
            BaseDao baseDao = BaseDao.newInstance(context);
            final SQLiteDatabase sqLiteDatabase = baseDao.openDatabase();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                // Uses SQLite's "offset,count" form. Offset 20 and limit 10 give "20,10", which
                // skips 20 rows and returns the next 10. A negative number does not match
                // sLimitPattern, and the resulting exception leaves the list empty.
                String lim = offset + "," + limit;
                String col = "";
                if (colume != null) {
                    int len = colume.length;
                    for (int i = 0; i < len; i++) {
                        String column = colume[i];
                        if (i != 0) {
                            col = col + " and ";
                        }
                        // For columns {"a","b"} this builds "a = ?  and b = ? ", with one
                        // placeholder per column that value fills in order. A null column array
                        // leaves col empty, so no WHERE is added.
                        col = col + column + " = ? ";
                    }
                }
                String[] val = value;
                // Passes distinct as true and isDesc as true, so rows are unique across all
                // columns and the orderBy column is sorted from high to low.
                final String sql = buildQueryString(true, clazz.getSimpleName(), null, col, null,
                        null, orderBy, true, lim);
                final Cursor cursor = sqLiteDatabase.rawQuery(sql, val);
                Field[] fields = clazz.getDeclaredFields();
                if (cursor != null && fields != null) {
                    while (cursor.moveToNext()) {
                        T t = null;
                        try {
                            // Needs a no-argument constructor that can be reached. If creation
                            // fails, the exception is printed, t stays null and the row is
                            // skipped.
                            t = (T)clazz.newInstance();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        if (t != null) {
                            for (Field field : fields) {
                                // Columns are matched to fields by name. A field with no matching
                                // column (index -1) keeps the value set by the constructor.
                                final int columnIndex = cursor.getColumnIndex(field.getName());
                                if (columnIndex != -1) {
                                    // Every column is read as text and converted back to the
                                    // field's type in setValueByReflect.
                                    String string = cursor.getString(columnIndex);
                                    try {
                                        // A conversion error on one field is printed and only that
                                        // field is skipped, so the object is still added.
                                        setValueByReflect(t, field, string);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            list.add(t);
                        }
                    }
                }
                // Closes the cursor before the database is released.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            baseDao.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * @param clazz 对应的model
     * @param colume 对应要查询的列名
     * @param value 对应要查询的值
     */
    public List<T> query(Class<T> clazz, String colume, String value, int offset, int limit,
            String orderBy) {
        // Same steps as the array form, but with exactly one condition colume = ? and one bound
        // value.
        List<T> list = new ArrayList<T>();
        try {
            BaseDao baseDao = BaseDao.newInstance(context);
            final SQLiteDatabase sqLiteDatabase = baseDao.openDatabase();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                String lim = offset + "," + limit;
                String col = colume + " = ?";
                String[] val = new String[1];
                val[0] = value;
                final String sql = buildQueryString(true, clazz.getSimpleName(), null, col, null,
                        null, orderBy, true, lim);
                final Cursor cursor = sqLiteDatabase.rawQuery(sql, val);
                Field[] fields = clazz.getDeclaredFields();
                if (cursor != null && fields != null) {
                    while (cursor.moveToNext()) {
                        T t = null;
                        try {
                            t = (T)clazz.newInstance();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        if (t != null) {
                            for (Field field : fields) {
                                final int columnIndex = cursor.getColumnIndex(field.getName());
                                if (columnIndex != -1) {
                                    String string = cursor.getString(columnIndex);
                                    try {
                                        setValueByReflect(t, field, string);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            list.add(t);
                        }
                    }
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            baseDao.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Same steps, with the condition fixed to channelID = ?, for paging through one channel.
     */
    public List<T> query(Class<T> clazz,String channelID,int offset, int limit,
            String orderBy) {
        List<T> list = new ArrayList<T>();
        try {
            BaseDao baseDao = BaseDao.newInstance(context);
            final SQLiteDatabase sqLiteDatabase = baseDao.openDatabase();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                String lim = offset + "," + limit;
                String col = "channelID = ?";
                String[] val = new String[1];
                val[0] = channelID;
                final String sql = buildQueryString(true, clazz.getSimpleName(), null, col, null,
                        null, orderBy, true, lim);
                final Cursor cursor = sqLiteDatabase.rawQuery(sql, val);
                Field[] fields = clazz.getDeclaredFields();
                if (cursor != null && fields != null) {
                    while (cursor.moveToNext()) {
                        T t = null;
                        try {
                            t = (T)clazz.newInstance();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        if (t != null) {
                            for (Field field : fields) {
                                final int columnIndex = cursor.getColumnIndex(field.getName());
                                if (columnIndex != -1) {
                                    String string = cursor.getString(columnIndex);
                                    try {
                                        setValueByReflect(t, field, string);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            list.add(t);
                        }
                    }
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            baseDao.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Pages through a channel using the orderBy column as a cursor. For example, orderBy "orderID"
     * and maxOrderID 500 add "orderID<500", which gives the next rows below 500 in descending
     * order. A value of 0 or less leaves that bound out.
     */
    public List<T> query(Class<T> clazz,String channelID,int offset, int limit,
            String orderBy,long maxOrderID,long minOrderID) {
        List<T> list = new ArrayList<T>();
        try {
            BaseDao baseDao = BaseDao.newInstance(context);
            final SQLiteDatabase sqLiteDatabase = baseDao.openDatabase();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                String lim = offset + "," + limit;
                StringBuilder col = new StringBuilder();
                col.append("channelID = ?");
                // The bounds are joined into the SQL as numbers rather than bound as arguments, so
                // the only placeholder left is channelID. That is why val has a single entry.
                if (maxOrderID > 0) {
                    col.append(" and " + orderBy + "<" + maxOrderID);
                }
                if (minOrderID > 0) {
                    col.append(" and " + orderBy + ">" + minOrderID);
                }
                String[] val = new String[1];
                val[0] = channelID;
                // The ORDER BY column is the same one used in the bounds, so results and bounds
                // follow the same sequence.
                final String sql = buildQueryString(true, clazz.getSimpleName(), null, col.toString(), null,
                        null, orderBy, true, lim);
                final Cursor cursor = sqLiteDatabase.rawQuery(sql, val);
                Field[] fields = clazz.getDeclaredFields();
                if (cursor != null && fields != null) {
                    while (cursor.moveToNext()) {
                        T t = null;
                        try {
                            t = (T)clazz.newInstance();
                        } catch (InstantiationException e) {
                            e.printStackTrace();
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        if (t != null) {
                            for (Field field : fields) {
                                final int columnIndex = cursor.getColumnIndex(field.getName());
                                if (columnIndex != -1) {
                                    String string = cursor.getString(columnIndex);
                                    try {
                                        setValueByReflect(t, field, string);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                            list.add(t);
                        }
                    }
                }
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
            baseDao.closeDatabase();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
    
    
    
    /**
     * Counts by fetching every matching row and reading getCount. Any exception is swallowed
     * without printing and the count stays 0.
     */
    public int countByChannerlId(Class clazz, String channelId) {
        int i = 0;
        try {
            BaseDao baseDao = BaseDao.newInstance(context);
            final SQLiteDatabase sqLiteDatabase = baseDao.openDatabase();
            if (sqLiteDatabase != null && sqLiteDatabase.isOpen()) {
                // The table name comes from the class passed in, which is not tied to T. The
                // channel id is bound as an argument.
                final Cursor cursor = sqLiteDatabase.rawQuery("select * from "
                        + clazz.getSimpleName() + " where channelID = ?",
                        new String[] {String.valueOf(channelId)});
                if (cursor != null) {
                    i = cursor.getCount();
                    cursor.close();
                }
            }
            baseDao.closeDatabase();
        } catch (Exception e) {//禁止因为查询问题而崩溃
        }
        return i;
    }
    
    /**
     * Turns a column's text back into the field's type. A null value leaves the field untouched. A
     * field type that is not listed also leaves the field untouched, so it keeps its default
     * value.
     */
    private void setValueByReflect(Object bean, Field field, String value) throws Exception {
        if (value != null) {
            field.setAccessible(true);
            // Checks String first because it needs no parsing; the other branches parse the text
            // and may throw NumberFormatException, which the caller catches.
            Class<?> fieldType = String.class;
            Class type = field.getType();
            if (fieldType.equals(type)) {
                field.set(bean, value);
            } else if (Integer.class.equals(type)) {
                field.set(bean, Integer.valueOf(value));
            } else if (int.class.equals(type)) {
                field.set(bean, Integer.parseInt(value));
            } else if (Long.class.equals(type)) {
                field.set(bean, Long.valueOf(value));
            } else if (long.class.equals(type)) {
                field.set(bean, Long.parseLong(value));
            } else if (Float.class.equals(type)) {
                field.set(bean, Float.valueOf(value));
            } else if (float.class.equals(type)) {
                field.set(bean, Float.parseFloat(value));
            } else if (Double.class.equals(type)) {
                field.set(bean, Double.valueOf(value));
            } else if (double.class.equals(type)) {
                field.set(bean, Double.parseDouble(value));
            } else if (Boolean.class.equals(type)) {
                // Boolean.valueOf and parseBoolean give true only for "true" in any letter case.
                // This matches the "true" or "false" text written by setFieldValues.
                field.set(bean, Boolean.valueOf(value));
            } else if (boolean.class.equals(type)) {
                field.set(bean, Boolean.parseBoolean(value));
            }
        }
    }
    
    /**
     * Accepts one number, or two numbers joined by a comma, with optional spaces: "10" and "20,
     * 10" match, while "-1,10" or "10 offset 5" do not.
     */
    private static final Pattern sLimitPattern = Pattern.compile("\\s*\\d+\\s*(,\\s*\\d+\\s*)?");
    
    /**
     * Puts a SELECT together in clause order: columns or *, FROM, WHERE, GROUP BY, HAVING, ORDER
     * BY, then desc, then LIMIT. An empty or null clause is left out.
     */
    private String buildQueryString(boolean distinct, String tables, String[] columns, String where,
            String groupBy, String having, String orderBy, boolean isDesc, String limit) {
        // HAVING is refused without GROUP BY because SQL applies HAVING to grouped rows.
        if (TextUtils.isEmpty(groupBy)) {
            if (!TextUtils.isEmpty(having)) {
                throw new IllegalArgumentException("HAVING clauses are only permitted when using a groupBy clause");
            }
        }
        // The limit is checked against the pattern before it is joined into the SQL, because it is
        // not bound as an argument.
        if (!TextUtils.isEmpty(limit) && !sLimitPattern.matcher(limit).matches()) {
            throw new IllegalArgumentException("invalid LIMIT clauses:" + limit);
        }
        StringBuilder query = new StringBuilder(120);
        query.append("SELECT ");
        // With distinct true, rows that are equal in every column come back once.
        if (distinct) {
            query.append("DISTINCT ");
        }
        if (columns != null && columns.length != 0) {
            appendColumns(query, columns);
        } else {
            query.append("* ");
        }
        query.append("FROM ");
        query.append(tables);
        appendClause(query, " WHERE ", where);
        if (!TextUtils.isEmpty(groupBy)) {
            appendClause(query, " GROUP BY ", groupBy);
        }
        if (!TextUtils.isEmpty(having)) {
            appendClause(query, " HAVING ", having);
        }
        if (!TextUtils.isEmpty(orderBy)) {
            appendClause(query, " ORDER BY ", orderBy);
        }
        // desc is appended right after the ORDER BY text. With orderBy "orderID" the query reads
        // "SELECT DISTINCT * FROM News WHERE channelID = ? ORDER BY orderID desc  LIMIT 0,20".
        if (isDesc) {
            query.append(" desc ");
        }
        // LIMIT comes last, as SQLite requires.
        appendClause(query, " LIMIT ", limit);
        return query.toString();
    }
    
    /**
     * Adds the keyword and clause only when the clause has text, so optional parts do not leave an
     * empty keyword behind.
     */
    private void appendClause(StringBuilder s, String name, String clause) {
        if (!TextUtils.isEmpty(clause)) {
            s.append(name);
            s.append(clause);
        }
    }
    
    /**
     * Joins column names with ", " and ends with a space so that FROM can follow directly.
     */
    private void appendColumns(StringBuilder s, String[] columns) {
        int n = columns.length;
        
        for (int i = 0; i < n; i++) {
            String column = columns[i];
            
            if (column != null) {
                // The separator depends on the position i, not on how many names were written, so
                // a null first entry still produces a leading ", " before the second name.
                if (i > 0) {
                    s.append(", ");
                }
                s.append(column);
            }
        }
        s.append(' ');
    }
   
}
