package com.qihoo360.news.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.qihoo360.news.R;
import com.qihoo360.news.model.City;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * 城市数据库（天气代码、省市区、拼音、热门），首次使用时由raw/cities建立
 */
public class CityDBHelper extends SQLiteOpenHelper {

    private static final String dbName = "cities.db";
    private static final int version = 1;
    private static final String TABLE = "city";

    private Context context;

    public CityDBHelper(Context context) {
        super(context, dbName, null, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (_id integer primary key autoincrement, code text, province text,"
                + " city text, district text, citySpell text, provinceSpell text, hot integer, sort integer)");
        InputStream in = context.getResources().openRawResource(R.raw.cities);
        try {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] items = line.trim().split(",");
                if (items.length < 7) {
                    continue;
                }
                ContentValues values = new ContentValues();
                values.put("code", items[0]);
                values.put("province", items[1]);
                values.put("city", items[2]);
                values.put("district", items[3]);
                values.put("citySpell", items[4]);
                values.put("provinceSpell", items[5]);
                values.put("hot", Integer.parseInt(items[6]));
                values.put("sort", 0);
                db.insert(TABLE, null, values);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * 由定位得到的省、市、区（已去掉省/市/区/县）查天气代码：先按区，再按市
     */
    public String getCityCode(String province, String city, String district) {
        String code = null;
        if (TextUtils.isEmpty(city)) {
            city = province;
        }
        if (!TextUtils.isEmpty(district)) {
            if (!TextUtils.isEmpty(city)) {
                code = queryCode("district = ? and city = ?", new String[] {district, city});
            } else {
                code = queryCode("district = ?", new String[] {district});
            }
        }
        if (code == null && !TextUtils.isEmpty(city)) {
            code = queryCode("city = ?", new String[] {city});
        }
        return code;
    }

    private String queryCode(String selection, String[] args) {
        String code = null;
        Cursor cursor = getWritableDatabase().query(TABLE, new String[] {"code"}, selection, args, null, null,
                "_id", "1");
        if (cursor.moveToFirst()) {
            code = cursor.getString(0);
        }
        cursor.close();
        return code;
    }

    public ArrayList<City> getHotCities() {
        return queryList("hot = 1", null);
    }

    /**
     * 按城市名、省名或拼音的开头查找
     */
    public List<City> queryCities(String query) {
        if (TextUtils.isEmpty(query)) {
            return new ArrayList<City>();
        }
        String like = query.trim() + "%";
        return queryList("city like ? or province like ? or citySpell like ?", new String[] {like, like, like});
    }

    /**
     * 把选中的城市排到最前
     */
    public void resortCities(City city) {
        if (city != null && city.getCode() != null) {
            getWritableDatabase().execSQL("update " + TABLE + " set sort = (select max(sort) from " + TABLE
                    + ") + 1 where code = ?", new Object[] {city.getCode()});
        }
    }

    public City getCityByCode(String code) {
        if (code == null) {
            return null;
        }
        ArrayList<City> cities = queryList("code = ?", new String[] {code});
        return cities.size() > 0 ? cities.get(0) : null;
    }

    private ArrayList<City> queryList(String selection, String[] args) {
        ArrayList<City> cities = new ArrayList<City>();
        Cursor cursor = getWritableDatabase().query(TABLE, new String[] {"code", "province", "city", "district",
                "citySpell", "provinceSpell"}, selection, args, null, null, "sort desc, _id");
        while (cursor.moveToNext()) {
            City city = new City();
            city.setCode(cursor.getString(0));
            city.setProvince(cursor.getString(1));
            city.setCity(cursor.getString(2));
            city.setDistrict(cursor.getString(3));
            city.setCitySpell(cursor.getString(4));
            city.setProvinceSpell(cursor.getString(5));
            cities.add(city);
        }
        cursor.close();
        return cities;
    }
}
