/*
 * Static helpers for a news app, grouped around a file cache. Server responses are written to
 * external storage under directories in Constants.SD_APP_DIR, each file named by the MD5 of its
 * request URL, and read back later, often parsed with Gson into model types. A save and a get that
 * use the same URL and directory therefore meet on the same file. Channel lists, subscriptions,
 * favourites and comments are kept as JSON in shared preferences through SharePreferenceUtil. The
 * rest covers relative time formatting, network type checks, hashing and request signing, DES
 * encryption, cookie extraction from HTTP responses, and sending the user back to login. The class
 * keeps no per-instance state; RELOGIN_REQUEST_CODE is its only static field.
 */
package com.qihoo360.news.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.R;
import com.qihoo360.news.activity.Application;
import com.qihoo360.news.activity.LoginListActivity;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.model.Dynamic;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.NewsDetail;
import com.qihoo360.news.model.ResponseBean;
import com.qihoo360.news.model.Result;
import com.qihoo360.news.model.SpecficSubscrbe;
import com.qihoo360.news.model.Subscribed;
import com.qihoo360.news.model.TopicGroupNews;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;

public class BaseUtil {
    
    /**
     * Request code that goLoginActivity passes to startActivityForResult, so the calling
     * activity's onActivityResult can recognise the relogin result. The field is not final, so
     * assigning it changes the code used by every later goLoginActivity call.
     */
    public static int RELOGIN_REQUEST_CODE = 103;
    
    /**
     * True only in the MEDIA_MOUNTED state, which is read-write; MEDIA_MOUNTED_READ_ONLY and
     * unmounted storage give false. Every cache read and write below checks this first and quietly
     * does nothing when it is false.
     */
    public static boolean isMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    // 获取sd卡路径
    private static String getSDCardPath() {
        // The trailing separator lets callers append a name directly, as getAppSdRootPath does.
        return Environment.getExternalStorageDirectory().getPath() + File.separator;
    }

    public static String getAppSdRootPath() {
        // If the manifest has no SRC meta-data, appCode is null and string concatenation inserts
        // the literal text null as the directory segment.
        String appCode = getMetaDataValueByKey("SRC");
        return getSDCardPath() + appCode + File.separator;
    }

    /**
     * 根据key获取meta-data值
     */
    public static String getMetaDataValueByKey(String key) {

        // Reads application-level meta-data through the Application singleton, so no Context has
        // to be passed in. A non-string value, such as an integer, is turned into text with
        // String.valueOf. Any failure returns null, including the NullPointerException thrown when
        // the application has no metaData bundle at all.
        String value = null;
        try {
            Context context = Application.getInstance();
            ApplicationInfo info = context
                    .getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Object obj = info.metaData.get(key);
            if (obj != null) {
                value = String.valueOf(obj);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return value;
    }
    
    /**
     * Appends a fixed salt to the input, hashes the UTF-8 bytes with SHA-1 and returns 40
     * lowercase hex characters. Null or empty input skips hashing and returns an empty string, and
     * so does any exception during hashing.
     */
    public static String getMCode(String string) {
        String reString = "";
        if (!TextUtils.isEmpty(string)) {
            String mcdeKey = "YOUR_MCODE_SALT";
            String s = string + mcdeKey;
            
            try {
                MessageDigest crypt = MessageDigest.getInstance("SHA-1");// Here the
                // "SHA-1"can be of
                // any case
                crypt.reset();
                crypt.update(s.getBytes("UTF-8"));
                reString = byteToHex(crypt.digest());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return reString;
    }

    /**
     * Formatter's %02x prints a negative byte as its unsigned value, so each byte always takes
     * exactly two lowercase hex digits; for example, byte -1 becomes ff and byte 10 becomes 0a.
     */
    private static String byteToHex(final byte[] hash) {
        Formatter formatter = new Formatter();
        for (byte b : hash) {
            formatter.format("%02x", b);
        }
        String result = formatter.toString();
        formatter.close();
        return result;
    }
    
    /** 
     * MD5加码 生成32位md5码 
     */  
    public static String getMD5code(String string) {  
        // Produces the 32-character lowercase MD5 hex string that names every cache file in this
        // class. getBytes() uses the platform default charset, so the same text hashes the same
        // way on one device. A null argument throws inside the try block, and the method then
        // returns null.
        String MD5Code = null;  
        try {  
            MessageDigest md5 = MessageDigest.getInstance("MD5");  
            md5.update((string).getBytes());
            byte[] b = md5.digest();  
      
            StringBuffer buf = new StringBuffer("");  
            int offset = 0;  
            int i;  
            // Java bytes are signed, so adding 256 maps -128..-1 onto 128..255. Values below 16
            // get a leading zero so each byte stays two digits; for example, byte -16 becomes 240,
            // which prints as f0, and byte 5 prints as 05.
            for (offset = 0; offset < b.length; offset++) {  
                i = b[offset];  
                if (i < 0) {  
                    i += 256;
                }
                if (i < 16) {  
                    buf.append("0");  
                } 
                buf.append(Integer.toHexString(i));  
            }  
      
            MD5Code = buf.toString();  
        } catch (Exception e) {  
            e.printStackTrace();  
        }        
        return MD5Code;  
    }  
    
    /**
     * Hashes the default-charset bytes with SHA-1 and returns lowercase hex through
     * byte2hexString. resultString holds a copy of the input before hashing, so if getInstance or
     * digest throws, that copy is returned unchanged. A null input throws in the String
     * constructor before any assignment, and the result is then null.
     */
    public static String SHA1(String sourceString) {
        String resultString = null;
        try {
            resultString = new String(sourceString);
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            resultString = byte2hexString(md.digest(resultString.getBytes()));
        } catch (Exception ex) {
        }
        return resultString;
    }

    /**
     * Masking with 0xff turns each signed byte into 0..255 before printing it in radix 16, with a
     * leading zero below 0x10; for example, 0x0f becomes 0f. A null array throws
     * NullPointerException.
     */
    public final static String byte2hexString(byte[] bytes) {
        StringBuffer buf = new StringBuffer(bytes.length * 2);
        for (int i = 0; i < bytes.length; i++) {
            if (((int) bytes[i] & 0xff) < 0x10) {
                buf.append("0");
            }
            buf.append(Long.toString((int) bytes[i] & 0xff, 16));
        }
        return buf.toString().toLowerCase(Locale.US);
    }
    
    public static String formatTime(long time) {        
        // Elapsed whole seconds, clamped to at least 1. A timestamp in the future therefore counts
        // as 1 second and falls into the first branch.
        int seconds = Math.max(1, (int)((System.currentTimeMillis() - time) / 1000));
        
        String displayTime = "";
        
        // Thresholds: up to 60 seconds gives the just-now text; up to 3600 seconds gives minutes,
        // for example 150 s gives 2分钟前 and exactly 3600 s gives 60分钟前; below 86400 seconds gives
        // whole hours, for example 7200 s gives 2小时前. From 86400 seconds on, the absolute month,
        // day and time are shown.
        if (seconds <= 60) {
            displayTime = "刚刚";
        } else if (seconds <= 60 * 60 && seconds > 60) {
            // seconds/60 is already integer division, so Math.floor leaves the value unchanged and
            // 119 seconds still shows as 1 minute.
            int minute = (int)Math.max(1, Math.floor(seconds/60));
            displayTime = minute + "分钟前";
        } else if (seconds < 24 * 60 * 60) {
            int hour = (int) Math.floor(seconds /3600);
            displayTime = hour + "小时前";
        } else {
            SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日 HH:mm", Locale.getDefault());
            displayTime = dateFormat.format(time);
        }
        
        return displayTime;
    }
    
    /**
     * A string that cannot be parsed gives time 0 from parseTime, which is more than a day in the
     * past, so the result is the absolute date of epoch 0 in the local time zone.
     */
    public static String formatTime(String timeString) {
        long time = parseTime(timeString);
        return formatTime(time);
    }
    
    /**
     * Full date and time in the same pattern that parseTime reads, so passing this output back to
     * parseTime recovers the time to the second.
     */
    public static String formatToFormatTime(long time) {        
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        return dateFormat.format(time);
    }
    
    /**
     * Month and day, then the year; the separator is a full-width ideographic space, not an ASCII
     * one.
     */
    public static String formatToTianqiTime(long time) {        
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月dd日　yyyy", Locale.getDefault());
        return dateFormat.format(time);
    }
    
    /**
     * Only the two-digit month with its suffix; the day and year are dropped.
     */
    public static String formatToTongzhiMonth(long time) {        
        SimpleDateFormat dateFormat = new SimpleDateFormat("MM月", Locale.getDefault());
        return dateFormat.format(time);
    }
    
    /**
     * Returns null when the text is empty or unparseable, because parseTime returns 0 in those
     * cases. Otherwise it prints the date with dots, two spaces and the weekday name in the
     * default locale.
     */
    public static String formatToFormatTimeForPinned(String timeString) {
        long time = parseTime(timeString);
        if (time == 0) {
            return null;
        }
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy.MM.dd  E", Locale.getDefault());
        return dateFormat.format(time);
    }
    
    /**
     * Parses yyyy-MM-dd HH:mm:ss in the device's default time zone and returns epoch milliseconds.
     * Null, empty or unparseable text returns 0, which callers such as formatToFormatTimeForPinned
     * treat as a failure marker.
     */
    public static long parseTime(String timeString) {
        long time = 0;
        
        if (!TextUtils.isEmpty(timeString)) {
            try {
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                Date date = dateFormat.parse(timeString);
                time = date.getTime();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return time;
    }
    
    /**
     * True only when there is an active network and its type is TYPE_MOBILE. A null context, a
     * missing ConnectivityManager and no active connection all give false, so being offline counts
     * as not mobile.
     */
    public static boolean isNetTypeMobile(Context ctx) {
        boolean isMobile = false;
        
        if (ctx != null) {
            ConnectivityManager conManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
    
            if (null != conManager) {
                NetworkInfo network = conManager.getActiveNetworkInfo();
                if (network != null) {
                    int type  = network.getType();
                    if (type == ConnectivityManager.TYPE_MOBILE) {
                        isMobile = true;
                    }
                }
            }
        }

        return isMobile;
    }

    /**
     * Returns the ConnectivityManager type constant of the active network, or -1 when nothing is
     * connected. Unlike isNetTypeMobile it does not check for a null context, which is why
     * isWifiConnected checks first.
     */
    public static int getNetType(Context context) {
        int type = -1;
        ConnectivityManager conManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (null != conManager) {
            NetworkInfo network = conManager.getActiveNetworkInfo();
            if (network != null) {
                type = network.getType();
            }
        }
        return type;
    }

    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            // Wi-Fi is reported only when the active network is TYPE_WIFI; -1 for no connection
            // never matches.
            return ConnectivityManager.TYPE_WIFI == getNetType(context);
        } else {
            return false;
        }
    }
    
    /**
     * Builds a fresh lookup table from the names used in the CHANNELS manifest value to Channel
     * objects on every call. Most keys equal the second constructor argument, but recommend maps
     * to a channel whose second argument is empty, and finance maps to one whose second argument
     * is economy. getDefaultChannels resolves names only through these keys.
     */
    private static HashMap<String, Channel> getAllNewsChannels(final Context context) {
        HashMap<String, Channel> channels = new HashMap<String, Channel>();
        Channel recommend = new Channel("推荐", "", R.drawable.selector_channel_head_bg);
        Channel rank = new Channel("榜单", "rank", 0);
        Channel local = new Channel("", "local", R.drawable.selector_channel_local_bg);
        Channel funny = new Channel("段子", "funny", R.drawable.selector_channel_funny_bg);
        Channel img = new Channel("图集", "img", R.drawable.selector_channel_img_bg);
        Channel topic = new Channel("专题", "topic", R.drawable.selector_channel_head_bg);
        Channel domestic = new Channel("国内", "domestic", R.drawable.selector_channel_china_bg);
        Channel international = new Channel("国际", "international", R.drawable.selector_channel_world_bg);
        Channel social = new Channel("社会", "social", R.drawable.selector_channel_society_bg);
        Channel it = new Channel("互联网", "it", R.drawable.selector_channel_internet_bg);
        Channel fun = new Channel("娱乐", "fun", R.drawable.selector_channel_ent_bg);
        Channel militery = new Channel("军事", "militery", R.drawable.selector_channel_mil_bg);
        Channel car = new Channel("汽车", "car", R.drawable.selector_channel_auto_bg);
        Channel women = new Channel("女性", "women", R.drawable.selector_channel_lady_bg);
        Channel sport = new Channel("体育", "sport", R.drawable.selector_channel_sports_bg);
        Channel science = new Channel("科技", "science", R.drawable.selector_channel_tech_bg);
        Channel economy = new Channel("财经", "economy", R.drawable.selector_channel_finance_bg);
        Channel health = new Channel("健康", "health", R.drawable.selector_channel_health_bg);
        Channel estate = new Channel("房产", "estate", R.drawable.selector_channel_house_bg);
        Channel education = new Channel("教育", "education", R.drawable.selector_channel_edu_bg);
        Channel game = new Channel("游戏", "game", R.drawable.selector_channel_game_bg);
        Channel lishi = new Channel("历史", "lishi", R.drawable.selector_channel_history_bg);
        Channel baby = new Channel("育儿", "baby", R.drawable.selector_channel_baby_bg);
        Channel travel = new Channel("旅游", "travel", R.drawable.selector_channel_travel_bg);

        channels.put("recommend", recommend);
        channels.put("rank", rank);
        channels.put("local", local);
        channels.put("funny", funny);
        channels.put("img", img);
        channels.put("topic", topic);
        channels.put("domestic", domestic);
        channels.put("international", international);
        channels.put("social", social);
        channels.put("it", it);
        channels.put("fun", fun);
        channels.put("militery", militery);
        channels.put("car", car);
        channels.put("women", women);
        channels.put("sport", sport);
        channels.put("science", science);
        channels.put("finance", economy);
        channels.put("health", health);
        channels.put("estate", estate);
        channels.put("education", education);
        channels.put("game", game);
        channels.put("lishi", lishi);
        channels.put("baby", baby);
        channels.put("travel", travel);

        return channels;
    }
    
    /**
     * Turns the comma-separated CHANNELS meta-data into a channel list. An item starting with an
     * underscore becomes a new Channel with the rest of the item as title, 2, and the whole item.
     * Any other item is looked up in getAllNewsChannels, and names that are not found are dropped.
     * For example, recommend,_X,bogus,finance yields the recommend channel, a channel titled X,
     * and the economy channel. Missing or empty meta-data returns null rather than an empty list.
     */
    private static ArrayList<Channel> getDefaultChannels(final Context context) {
        ArrayList<Channel> channels = null;
        
        String srcChannels = getMetaDataValueByKey("CHANNELS");
        
        if (!TextUtils.isEmpty(srcChannels)) {
            HashMap<String, Channel> map = getAllNewsChannels(context);
            channels = new ArrayList<Channel>();
            
            String[] items = srcChannels.split(",");
            if (items != null && items.length > 0) {
                for (String item : items) {
                    // Empty items from doubled commas, as in a,,b, are skipped here. String.split
                    // already drops trailing empty items.
                    if (!TextUtils.isEmpty(item) && item.length() > 0) {
                        String tag = item.substring(0, 1);
                        if ("_".equals(tag)) {//以"_"开始的频道，其余部分为标题
                            String title = item.substring(1);
                            Channel channel = new Channel(title, 2, item);
                            channels.add(channel);
                        } else {
                            Channel channel = map.get(item);
                            if (channel != null) {
                                channels.add(channel);
                            }
                        }
                    }
                }
            }
        }
        
        return channels;
    }
    
    /**
     * Returns the chosen channel list saved under dChannels. If nothing is stored, or the JSON
     * cannot be parsed (or parses to null), it builds the manifest defaults and writes them back,
     * so the next call reads the stored list. When the defaults are null too, gson.toJson stores
     * the text null, which parses back to null, so every call repeats the fallback and returns
     * null.
     */
    public static ArrayList<Channel> getCheckedChannels(final Context context) {
        ArrayList<Channel> channels = null;
        
        String cChannels = SharePreferenceUtil.getJson(context, "dChannels");
        
        if (!TextUtils.isEmpty(cChannels)) {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<ArrayList<Channel>>(){}.getType();
            try {
                channels = gson.fromJson(cChannels, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (channels == null) {
            channels = getDefaultChannels(context);
            Gson gson = new Gson();
            String json = gson.toJson(channels);
            SharePreferenceUtil.saveJson(context, "dChannels", json);
        }
            
        return channels;
    }
    
    /**
     * Unlike getCheckedChannels there is no fallback: nothing stored or JSON that fails to parse
     * gives null.
     */
    public static ArrayList<Channel> getUnCheckedChannels(final Context context) {
        ArrayList<Channel> channels = null;
        
        String uChannels = SharePreferenceUtil.getJson(context, "uChannels");        
        if (!TextUtils.isEmpty(uChannels)) {
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<ArrayList<Channel>>(){}.getType();
            try {
                channels = gson.fromJson(uChannels, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
            
        return channels;
    }
    
    /**
     * Each call returns a new list of new Channel objects, so callers may reorder or edit it
     * without affecting later calls. The first two entries use icon 0. Here finance is built with
     * economy as its second argument, the same value the finance key maps to in
     * getAllNewsChannels.
     */
    public static ArrayList<Channel> getDefaultClasses() {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        Channel recommond = new Channel("推荐", "recommend", 0);
        Channel news = new Channel("资讯", "news", 0);
        Channel tech = new Channel("科技", "science", R.drawable.selector_channel_tech_bg);
        Channel finance = new Channel("财经", "economy", R.drawable.selector_channel_finance_bg);
        Channel mil = new Channel("军事", "militery", R.drawable.selector_channel_mil_bg);
        Channel sports = new Channel("体育", "sport", R.drawable.selector_channel_sports_bg);
        Channel ent = new Channel("娱乐", "fun", R.drawable.selector_channel_ent_bg);
        Channel auto = new Channel("汽车", "car", R.drawable.selector_channel_auto_bg);
        Channel house = new Channel("房产", "estate", R.drawable.selector_channel_house_bg);
        Channel travel = new Channel("旅游", "travel", R.drawable.selector_channel_travel_bg);
        Channel history = new Channel("历史", "lishi", R.drawable.selector_channel_history_bg);
        Channel lady = new Channel("女性", "women", R.drawable.selector_channel_lady_bg);
        Channel health = new Channel("健康", "health", R.drawable.selector_channel_health_bg);
        Channel baby = new Channel("育儿", "baby", R.drawable.selector_channel_baby_bg);
        Channel game = new Channel("游戏", "game", R.drawable.selector_channel_game_bg);
        
        channels.add(recommond);
        channels.add(news);
        channels.add(tech);
        channels.add(finance);
        channels.add(mil);
        channels.add(sports);
        channels.add(ent);
        channels.add(auto);
        channels.add(house);
        channels.add(travel);
        channels.add(history);
        channels.add(lady);
        channels.add(health);
        channels.add(baby);
        channels.add(game);
        
        return channels;
    }
    
    /**
     * The list order follows the add calls, not the declarations; women is added first.
     */
    public static ArrayList<Channel> getUnDefaultChannels() {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        Channel sports = new Channel("体育", "sport", R.drawable.selector_channel_sports_bg);
        Channel tech = new Channel("科技", "science", R.drawable.selector_channel_tech_bg);
        Channel finance = new Channel("财经", "economy", R.drawable.selector_channel_finance_bg);
        Channel lady = new Channel("女性", "women", R.drawable.selector_channel_lady_bg);
        Channel health = new Channel("健康", "health", R.drawable.selector_channel_health_bg);
        Channel house = new Channel("房产", "estate", R.drawable.selector_channel_house_bg);
        Channel edu = new Channel("教育", "education", R.drawable.selector_channel_edu_bg);
        Channel game = new Channel("游戏", "game", R.drawable.selector_channel_game_bg);
        Channel history = new Channel("历史", "lishi", R.drawable.selector_channel_history_bg);
        Channel baby = new Channel("育儿", "baby", R.drawable.selector_channel_baby_bg);
        Channel travel = new Channel("旅游", "travel", R.drawable.selector_channel_travel_bg);
        
        channels.add(lady);
        channels.add(sports);
        channels.add(tech);
        channels.add(finance);
        channels.add(health);
        channels.add(house);
        channels.add(edu);
        channels.add(game);
        channels.add(history);
        channels.add(baby);
        channels.add(travel);
        
        return channels;
    }
    
    /**
     * The two entries use icon 0; their second arguments are mysubs and subcenter.
     */
    public static ArrayList<Channel> getSubTabChannels() {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        Channel mysubs = new Channel("我的订阅", "mysubs", 0);
        Channel subcenter = new Channel("马上订阅", "subcenter", 0);
                
        channels.add(mysubs);
        channels.add(subcenter);
        
        return channels;
    }
    
    /**
     * Fixed full channel list in display order, built fresh each call. It contains the channels of
     * getAllNewsChannels except rank and topic, and the first entry has an empty second argument,
     * the same as getHeadChannel.
     */
    public static ArrayList<Channel> getChannels() {
        ArrayList<Channel> channels = new ArrayList<Channel>();
        
        Channel head = new Channel("推荐", "", R.drawable.selector_channel_head_bg);
        Channel local = new Channel("", "local", R.drawable.selector_channel_local_bg);
        Channel funny = new Channel("段子", "funny", R.drawable.selector_channel_funny_bg);
        Channel img = new Channel("图集", "img", R.drawable.selector_channel_img_bg);
        Channel ent = new Channel("娱乐", "fun", R.drawable.selector_channel_ent_bg);
        Channel society = new Channel("社会", "social", R.drawable.selector_channel_society_bg);
        Channel lady = new Channel("女性", "women", R.drawable.selector_channel_lady_bg);
        Channel sports = new Channel("体育", "sport", R.drawable.selector_channel_sports_bg);
        Channel mil = new Channel("军事", "militery", R.drawable.selector_channel_mil_bg);
        Channel tech = new Channel("科技", "science", R.drawable.selector_channel_tech_bg);
        Channel internet = new Channel("互联网", "it", R.drawable.selector_channel_internet_bg);
        Channel china = new Channel("国内", "domestic", R.drawable.selector_channel_china_bg);
        Channel world = new Channel("国际", "international", R.drawable.selector_channel_world_bg);
        Channel auto = new Channel("汽车", "car", R.drawable.selector_channel_auto_bg);
        Channel finance = new Channel("财经", "economy", R.drawable.selector_channel_finance_bg);
        Channel health = new Channel("健康", "health", R.drawable.selector_channel_health_bg);
        Channel house = new Channel("房产", "estate", R.drawable.selector_channel_house_bg);
        Channel edu = new Channel("教育", "education", R.drawable.selector_channel_edu_bg);
        Channel game = new Channel("游戏", "game", R.drawable.selector_channel_game_bg);
        Channel history = new Channel("历史", "lishi", R.drawable.selector_channel_history_bg);
        Channel baby = new Channel("育儿", "baby", R.drawable.selector_channel_baby_bg);
        Channel travel = new Channel("旅游", "travel", R.drawable.selector_channel_travel_bg);
        
        channels.add(head);
        channels.add(local);
        channels.add(funny);
        channels.add(img);
        channels.add(ent);
        channels.add(society);
        channels.add(lady);
        channels.add(sports);
        channels.add(mil);
        channels.add(tech);
        channels.add(internet);
        channels.add(china);
        channels.add(world);
        channels.add(auto);
        channels.add(finance);
        channels.add(health);
        channels.add(house);
        channels.add(edu);
        channels.add(game);
        channels.add(history);
        channels.add(baby);
        channels.add(travel);
        
        return channels;
    }
    
    /**
     * A new instance on every call, with the same values as the first entry of getChannels;
     * equality with that entry depends on Channel's own equals.
     */
    public static Channel getHeadChannel(){
        return new Channel("推荐", "", R.drawable.selector_channel_head_bg);
    }

    /**
     * Linear scan that returns the title of the first channel whose getId equals id. It returns
     * null when the list is null or nothing matches, and null entries are skipped. id itself must
     * not be null, because id.equals would throw.
     */
    public static String getChannelNameFromID(final ArrayList<Channel> channels, final Context ctx, String id) {
        String channelString = null;
        
        if (channels != null) {
            for (Channel channel : channels) {
                if (channel != null && id.equals(channel.getId())) {
                    channelString = channel.getTitle();
                    break;
                }
            }
        }
        return channelString;
    }
    
    /**
     * Starts from true and returns false only when storage is mounted, the id is not empty and no
     * file named by its MD5 exists in the files directory. Unmounted storage or an empty id
     * therefore report true. The directory and naming are the same as saveNewsResult's, so passing
     * the same URL string checks that saved response.
     */
    public static boolean isNewsExist(final Context ctx, String newID) {
        boolean exist = true;
        
        if (isMounted()) {
            if (!TextUtils.isEmpty(newID)) {
                String fileName = getMD5code(newID);
                if (!TextUtils.isEmpty(fileName)) {
                    String path = getFileDir(ctx);
                    File f = new File(path, fileName);
                    exist = f.exists();
                }
            }
        }
        
        return exist;
    }
    
    /**
     * Writes the response text as default-charset bytes into files/ under the MD5 of the URL,
     * creating the directory if needed. Returns false when either argument is empty, storage is
     * not mounted or the write throws. success is set once write returns, so a later failure in
     * flush or close still reports true.
     */
    public static boolean saveNewsResult(final Context ctx, String requestUrl, String newsResult) {
        boolean success = false;
        if (!TextUtils.isEmpty(requestUrl) && !TextUtils.isEmpty(newsResult)) {
            String fileName = getMD5code(requestUrl);
            if (!TextUtils.isEmpty(fileName) && isMounted()) {
                String path = getFileDir(ctx);
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File f = new File(path, fileName);
    
                FileOutputStream fos = null;
                try {
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    // FileOutputStream without the append flag truncates, so each save replaces
                    // the previous content for that URL.
                    fos = new FileOutputStream(f);
                    fos.write(newsResult.getBytes());
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        return success;
    }
    
    /**
     * Reads back what saveNewsResult stored for the same URL, decoding it with the default
     * charset. When the file is missing it is created empty first, so after this call isNewsExist
     * for the same string reports true even though nothing was saved. Empty URL or unmounted
     * storage returns null.
     */
    public static String getNewsStringResult(final Context ctx, String newUrl) {
        String result = null;
        
        if (!TextUtils.isEmpty(newUrl)) {            
            String fileName = getMD5code(newUrl);
            if (!TextUtils.isEmpty(fileName)) {
                if (isMounted()) {
                    String path = getFileDir(ctx);
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File f = new File(path, fileName);
        
                    FileInputStream fis = null;
                    try {
                        if (!f.exists()) {
                            f.createNewFile();
                        }
                        fis = new FileInputStream(f);
                        byte[] data = StreamTool.readStream(fis);
                        if (data != null) {
                            result = new String(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Same read as getNewsStringResult but in a directory chosen by the caller, which is created
     * if missing, and a missing file is again created empty before reading. Both the URL and dir
     * must be non-empty, or the result is null.
     */
    public static String getStringResultByDir(final Context ctx, String newUrl, String dir) {
        String result = null;
        
        if (!TextUtils.isEmpty(newUrl) && !TextUtils.isEmpty(dir)) {            
            String fileName = getMD5code(newUrl);

            if (!TextUtils.isEmpty(fileName)) {
                if (isMounted()) {
                    File f0 = new File(dir);
                    if (!f0.exists()) {
                        f0.mkdirs();
                    }
                    File f = new File(dir, fileName);
        
                    FileInputStream fis = null;
                    try {
                        if (!f.exists()) {
                            f.createNewFile();
                        }
                        fis = new FileInputStream(f);
                        byte[] data = StreamTool.readStream(fis);
                        if (data != null) {
                            result = new String(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Write counterpart of getStringResultByDir: same MD5 file name, same caller-supplied
     * directory, and the content is overwritten on every call. saveSubscribeResult calls this with
     * the subscribe directory.
     */
    public static boolean saveStringResultByDir(final Context ctx, String requestUrl, String result, String dir) {
        boolean success = false;
        if (!TextUtils.isEmpty(requestUrl) && !TextUtils.isEmpty(result) && !TextUtils.isEmpty(dir)) {
            String fileName = getMD5code(requestUrl);

            if (!TextUtils.isEmpty(fileName) && isMounted()) {
                File path = new File(dir);
                if (!path.exists()) {
                    path.mkdirs();
                }

                File f = new File(dir, fileName);
    
                FileOutputStream fos = null;
                try {
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    fos = new FileOutputStream(f);
                    fos.write(result.getBytes());
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        return success;
    }
    
    public static ResponseBean<NewsDetail> getNewsResult(final Context ctx, String newUrl) {
        // Reads the files/ cache for this URL and parses it as ResponseBean of NewsDetail. The
        // anonymous TypeToken subclass keeps the generic arguments available to Gson at runtime.
        // An empty or missing cache, malformed JSON or any exception all give null.
        try {
            String result = getNewsStringResult(ctx, newUrl);
            
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken< ResponseBean<NewsDetail> >(){}.getType();
            ResponseBean<NewsDetail> bean = gson.fromJson(result, type);
            if (bean != null) {
                return bean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
            
        return null;
    }
    
    public static Result<ArrayList<TopicGroupNews>> getTopicResult(final Context ctx, String newUrl) {
        try {
            // The topic directory is also written by saveTopicResult and saveTopicPage, so all
            // three use the same file for a given URL.
            String result = getStringResultByDir(ctx, newUrl, Constants.SD_APP_DIR + "topic/");
            
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken< Result<ArrayList<TopicGroupNews>> >(){}.getType();
            Result<ArrayList<TopicGroupNews>> bean = gson.fromJson(result, type);
            if (bean != null) {
                return bean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
            
        return null;
    }
    
    /**
     * Delegates to saveResult with the dynamic directory that getDynamics reads from; ctx is not
     * passed on.
     */
    public static boolean saveDynamicResult(final Context ctx, String requestUrl, String result) {
        String dir = Constants.SD_APP_DIR + "dynamic/";
        return saveResult(requestUrl, result, dir);
    }
    
    public static Result<List<Dynamic>> getDynamics(final Context ctx, String newUrl) {
        try {
            // Parses the text saved by saveDynamicResult for the same URL as Result of a Dynamic
            // list, returning null when the cache is empty or the JSON fails.
            String result = getStringResultByDir(ctx, newUrl, Constants.SD_APP_DIR + "dynamic/");
            
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken<Result<List<Dynamic>>>(){}.getType();
            Result<List<Dynamic>> bean = gson.fromJson(result, type);
            if (bean != null) {
                return bean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
            
        return null;
    }
    
    /**
     * Same write steps as saveStringResultByDir, except that dir is not checked for emptiness; the
     * file content is replaced on every call.
     */
    private static boolean saveResult(String requestUrl, String newsResult, String dir) {
        boolean success = false;
        if (!TextUtils.isEmpty(requestUrl) && !TextUtils.isEmpty(newsResult)) {
            String fileName = getMD5code(requestUrl);
            if (!TextUtils.isEmpty(fileName) && isMounted()) {
                File path = new File(dir);
                if (!path.exists()) {
                    path.mkdirs();
                }

                File f = new File(dir, fileName);
    
                FileOutputStream fos = null;
                try {
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    fos = new FileOutputStream(f);
                    fos.write(newsResult.getBytes());
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        return success;
    }
    
    /**
     * Writes into topic/ with the same naming as saveTopicPage, so a result and a page saved under
     * the same URL overwrite each other. getTopicResult and getTopicPage both read whichever was
     * written last.
     */
    public static boolean saveTopicResult(final Context ctx, String requestUrl, String newsResult) {
        boolean success = false;
        if (!TextUtils.isEmpty(requestUrl) && !TextUtils.isEmpty(newsResult)) {
            String fileName = getMD5code(requestUrl);
            if (!TextUtils.isEmpty(fileName) && isMounted()) {
                String p = Constants.SD_APP_DIR + "topic/";
                File path = new File(p);
                if (!path.exists()) {
                    path.mkdirs();
                }

                File f = new File(p, fileName);
    
                FileOutputStream fos = null;
                try {
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    fos = new FileOutputStream(f);
                    fos.write(newsResult.getBytes());
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        return success;
    }
    
    
    /**
     * Returns the raw cached topic text without parsing, creating an empty file when none exists,
     * as getStringResultByDir does.
     */
    public static String getTopicPage(final Context ctx, String url) {
        return getStringResultByDir(ctx, url, Constants.SD_APP_DIR + "topic/");
    }

    /**
     * Same rule as isNewsExist but for topic/: it defaults to true and reports false only when
     * storage is mounted, the key is not empty and no file named by its MD5 exists. It does not
     * create the directory.
     */
    public static boolean isTopicPageExist(final Context ctx, String newID) {
        boolean exist = true;
        
        if (isMounted()) {
            if (!TextUtils.isEmpty(newID)) {
                String fileName = getMD5code(newID);
                if (!TextUtils.isEmpty(fileName)) {
                    String path = Constants.SD_APP_DIR + "topic/";
                    File f = new File(path, fileName);
                    exist = f.exists();
                }
            }
        }
        
        return exist;
    }
    
    /**
     * Writes the same file as saveTopicResult; the two methods differ only in name.
     */
    public static boolean saveTopicPage(final Context ctx, String requestUrl, String newsResult) {
        boolean success = false;
        if (!TextUtils.isEmpty(requestUrl) && !TextUtils.isEmpty(newsResult)) {
            String fileName = getMD5code(requestUrl);
            if (!TextUtils.isEmpty(fileName) && isMounted()) {
                String p = Constants.SD_APP_DIR + "topic/";
                File path = new File(p);
                if (!path.exists()) {
                    path.mkdirs();
                }

                File f = new File(p, fileName);
    
                FileOutputStream fos = null;
                try {
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    fos = new FileOutputStream(f);
                    fos.write(newsResult.getBytes());
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        return success;
    }
    
    public static SpecficSubscrbe getSubscribeNewsResult(final Context ctx, String newUrl) {
        try {
            // Reads the subscribe directory filled by saveSubscribeResult. A plain class inside
            // the TypeToken behaves like passing the class itself.
            String result = getStringResultByDir(ctx, newUrl, Constants.SD_APP_DIR + "subscribe/");
            
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken< SpecficSubscrbe >(){}.getType();
            SpecficSubscrbe bean = gson.fromJson(result, type);
            if (bean != null) {
                return bean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
            
        return null;
    }
    
    public static ArrayList<Subscribed> getMySubscribedResult(final Context ctx, String newUrl) {
        try {
            // The list comes from shared preferences under mysubs_list, not from a file cache;
            // addToMySubscribed and removeFromMySubscribed keep that key up to date. Missing data
            // or parse failure returns null.
            String result = SharePreferenceUtil.getJson(ctx, "mysubs_list");
            
            if (TextUtils.isEmpty(result)) {
                return null;
            }
            
            Gson gson = new Gson();
            java.lang.reflect.Type type = new TypeToken< ArrayList<Subscribed> >(){}.getType();
            ArrayList<Subscribed> bean = gson.fromJson(result, type);
            if (bean != null) {
                return bean;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
            
        return null;
    }
    
    /**
     * Removes the first stored subscription whose domain equals site and saves the list again. If
     * nothing matched, or the stored JSON parsed to null, the list, or the text null, is still
     * written back. An entry with a null domain throws, and the exception handler then skips
     * saving.
     */
    public static void removeFromMySubscribed(final Context ctx, String site) {
        try {
            if (!TextUtils.isEmpty(site)) {
                String result = SharePreferenceUtil.getJson(ctx, "mysubs_list");
                
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken< ArrayList<Subscribed> >(){}.getType();
                    ArrayList<Subscribed> bean = gson.fromJson(result, type);
                    
                    if (bean != null) {
                        for (Subscribed subscribed : bean) {
                            if (subscribed.getDomain().equals(site)) {
                                bean.remove(subscribed);
                                // Leaving the for-each right after remove keeps the iterator from
                                // calling next on a modified list, which would throw
                                // ConcurrentModificationException.
                                break;
                            }
                        }
                    }
                    
                    SharePreferenceUtil.saveJson(ctx, "mysubs_list", gson.toJson(bean));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } 
    }
    
    public static void addToMySubscribed(final Context ctx, Subscribed object) {
        if (object != null) {
            try {
                String result = SharePreferenceUtil.getJson(ctx, "mysubs_list");
                // Nothing stored is treated as an empty JSON array, so the first subscription goes
                // through the normal path.
                if (TextUtils.isEmpty(result)) {
                    result = "[]";
                }
                if (!TextUtils.isEmpty(result)) {
                    Gson gson = new Gson();
                    java.lang.reflect.Type type = new TypeToken< ArrayList<Subscribed> >(){}.getType();
                    ArrayList<Subscribed> bean = gson.fromJson(result, type);
                    boolean contained = false;
                    if (bean != null) {
                        // Duplicates are detected by domain only. A new entry is inserted at index
                        // 0, so the list runs newest first, and a duplicate leaves the list
                        // unchanged although it is still written back.
                        for (Subscribed subscribed : bean) {
                            if (subscribed.getDomain().equals(object.getDomain())) {
                                contained = true;
                                break;
                            }
                        }
                        if (!contained) {
                            bean.add(0, object);
                        }
                    } else {
                        bean = new ArrayList<Subscribed>();
                        bean.add(object);
                    }
                    SharePreferenceUtil.saveJson(ctx, "mysubs_list", gson.toJson(bean));
                }
            } catch (Exception e) {
                e.printStackTrace();
            } 
        }
    }
    
    /**
     * Needs a non-null context and non-empty URL and result; otherwise it returns false without
     * touching storage.
     */
    public static boolean saveSubscribeResult(final Context context, String requestUrl, String result) {
        boolean success = false;
        if (context != null && !TextUtils.isEmpty(requestUrl) && !TextUtils.isEmpty(result)) {
            success = saveStringResultByDir(context, requestUrl, result, Constants.SD_APP_DIR + "subscribe/");
        }
        return success;
    }
    
    /**
     * Shared by saveNewsResult, getNewsStringResult and isNewsExist; those three must keep using
     * this path for cached news to be found.
     */
    private static String getFileDir(final Context ctx) {
        return Constants.SD_APP_DIR + "files/";
    }
    
    /**
     * Shared by saveRelatedResult and getRelatedStringResult.
     */
    private static String getRelatedFileDir(final Context ctx) {
        return Constants.SD_APP_DIR + "related/";
    }
    
    /**
     * Shared by saveCommentResult and getCommentStringResult.
     */
    private static String getCommentFileDir(final Context ctx) {
        return Constants.SD_APP_DIR + "comment/";
    }
    
    /**
     * Same write steps as saveNewsResult, but into the related directory; getRelatedStringResult
     * reads it back with the same URL.
     */
    public static boolean saveRelatedResult(final Context ctx, String requestUrl, String newsResult) {
        boolean success = false;
        if (!TextUtils.isEmpty(requestUrl) && !TextUtils.isEmpty(newsResult)) {
            String fileName = getMD5code(requestUrl);
            if (!TextUtils.isEmpty(fileName) && isMounted()) {
                String path = getRelatedFileDir(ctx);
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File f = new File(path, fileName);
    
                FileOutputStream fos = null;
                try {
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    fos = new FileOutputStream(f);
                    fos.write(newsResult.getBytes());
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        return success;
    }
    
    /**
     * Same read steps as getNewsStringResult but from the related directory; a missing file is
     * created empty before reading.
     */
    public static String getRelatedStringResult(final Context ctx, String newUrl) {
        String result = null;
        
        if (!TextUtils.isEmpty(newUrl)) {            
            String fileName = getMD5code(newUrl);
            if (!TextUtils.isEmpty(fileName)) {
                if (isMounted()) {
                    String path = getRelatedFileDir(ctx);
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File f = new File(path, fileName);
        
                    FileInputStream fis = null;
                    try {
                        if (!f.exists()) {
                            f.createNewFile();
                        }
                        fis = new FileInputStream(f);
                        byte[] data = StreamTool.readStream(fis);
                        if (data != null) {
                            result = new String(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Same write steps as saveNewsResult, but into the comment directory that
     * getCommentStringResult reads.
     */
    public static boolean saveCommentResult(final Context ctx, String requestUrl, String result) {
        boolean success = false;
        if (!TextUtils.isEmpty(requestUrl) && !TextUtils.isEmpty(result)) {
            String fileName = getMD5code(requestUrl);
            if (!TextUtils.isEmpty(fileName) && isMounted()) {
                String path = getCommentFileDir(ctx);
                File dir = new File(path);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File f = new File(path, fileName);
    
                FileOutputStream fos = null;
                try {
                    if (!f.exists()) {
                        f.createNewFile();
                    }
                    fos = new FileOutputStream(f);
                    fos.write(result.getBytes());
                    success = true;
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (fos != null) {
                        try {
                            fos.flush();
                            fos.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        
        return success;
    }
    
    /**
     * Same read steps as getNewsStringResult but from the comment directory, with the same side
     * effect of creating an empty file when none exists.
     */
    public static String getCommentStringResult(final Context ctx, String newUrl) {
        String result = null;
        
        if (!TextUtils.isEmpty(newUrl)) {            
            String fileName = getMD5code(newUrl);
            if (!TextUtils.isEmpty(fileName)) {
                if (isMounted()) {
                    String path = getCommentFileDir(ctx);
                    File dir = new File(path);
                    if (!dir.exists()) {
                        dir.mkdirs();
                    }
                    File f = new File(path, fileName);
        
                    FileInputStream fis = null;
                    try {
                        if (!f.exists()) {
                            f.createNewFile();
                        }
                        fis = new FileInputStream(f);
                        byte[] data = StreamTool.readStream(fis);
                        if (data != null) {
                            result = new String(data);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (fis != null) {
                            try {
                                fis.close();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        
        return result;
    }
    
    /**
     * Exact, case-sensitive match: m gives 1, f gives 2, and anything else, including null, empty
     * or M, gives 0.
     */
    public static int getGender(String sGender) {
        int gender = 0;
        if (!TextUtils.isEmpty(sGender)) {
            if (sGender.equals("m")) {
                gender = 1;
            } else if (sGender.equals("f")) {
                gender = 2;
            }
        }
        return gender;
    }
    
    /**
     * Compresses to JPEG at quality 65. Recycling happens only after compress has read the pixels,
     * and once needRecycle is true the caller must not draw or reuse the bitmap. A null bitmap
     * returns null.
     */
    public static byte[] bmpToByteArray(final Bitmap bmp, final boolean needRecycle) {

        if (bmp == null) {
            return null;
        }
        
        ByteArrayOutputStream output = new ByteArrayOutputStream(); 

        int quality = 65;
        
        bmp.compress(Bitmap.CompressFormat.JPEG, quality, output);        

        if (needRecycle) {
            bmp.recycle();
        }
        
        byte[] result = output.toByteArray();  
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }        

        return result;
    }
    
    public static byte[] bmp2ByteArray100(final Bitmap bmp, final boolean needRecycle) {
        
        if (bmp == null) {
            return null;
        }
        
        ByteArrayOutputStream output = new ByteArrayOutputStream();  
        // Uses JPEG quality 65, the same as bmpToByteArray; null input returns null, and the
        // recycle rule is the same.
        bmp.compress(Bitmap.CompressFormat.JPEG, 65, output);        

        if (needRecycle) {
            bmp.recycle();
        }
        
        byte[] result = output.toByteArray();  
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return result;
    }
    
    public static boolean isLoadImage(final Context ctx) {
        // Off mobile data, including no connection at all, images always load; on mobile data they
        // load unless the 2G/3G no-image preference is set.
        return !isNetTypeMobile(ctx) ? true : !SharePreferenceUtil.is2G3GnoImage(ctx);
    }
    
    public static boolean isShow2G3G(final Context context) {
        // True only when on mobile data, images are not disabled for mobile, and hasRemind is
        // false; all three must hold.
        return isNetTypeMobile(context) && !SharePreferenceUtil.is2G3GnoImage(context) && !SharePreferenceUtil.hasRemind(context) ? true : false; 
    }
    
    /**
     * Strips one trailing 省 or 市 from names longer than two characters; for example, 广东省 becomes
     * 广东 and 北京市 becomes 北京, while 北京 is returned as is. Null, empty and other suffixes come back
     * unchanged.
     */
    public static String getProvince(String p) {
        String province = p;
        if (!TextUtils.isEmpty(p)) {
            int length = p.length();
            if (length <= 2) {
                province = p;
            } else {
                try {
                    if (p.endsWith("省") || p.endsWith("市")) {
                        province = p.substring(0, length - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return province;
    }
    
    /**
     * Strips a trailing 市 only when the name is longer than two characters, so 深圳市 becomes 深圳
     * while a two-character name is kept whole.
     */
    public static String getCity(String c) {
        String city = c;
        if (!TextUtils.isEmpty(c)) {
            int length = c.length();
            if (length <= 2) {
                city = c;
            } else {
                try {
                    if (c.endsWith("市")) {
                        city = c.substring(0, length - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return city;
    }
    
    /**
     * Strips one trailing 区 or 县 from names longer than two characters; for example, 朝阳区 becomes
     * 朝阳, while a two-character name such as 东区 stays intact.
     */
    public static String getDistrict(String d) {
        String district = d;
        if (!TextUtils.isEmpty(d)) {
            int length = d.length();
            if (length <= 2) {
                district = d;
            } else {
                try {
                    if (d.endsWith("区") || d.endsWith("县")) {
                        district = d.substring(0, length - 1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return district;
    }
    
    /**
     * 判断时间是否超时 当出现系统手动时间校正发生时间错乱情况下,默认超时
     */
    public static boolean isTimeUp(final long before, final long duration) {
        boolean timeup = false;
        long current = System.currentTimeMillis();

        // A before value later than now always counts as expired, whatever the duration.
        if (before > current) {
            timeup = true;
        } else {
            // Expired when elapsed time is at least duration; for example, before = now - 5000
            // with duration 3000 gives true, and an elapsed time exactly equal to duration is also
            // true.
            timeup = (current - before) < duration ? false : true;
        }

        return timeup;

    }
    
    /**
     * Collects every getU value into a set and tests url against it. An empty url or a null or
     * empty list gives false.
     */
    public static boolean isNewsFavored(final ArrayList<News> newsList, final String url) {
        boolean favored = false;
        
        if (!TextUtils.isEmpty(url) && newsList != null && newsList.size() > 0) {
            HashSet<String> urlSet = new HashSet<String>();
            for (News news : newsList) {
                urlSet.add(news.getU());
            }
            favored = urlSet.contains(url);
        }
        
        return favored;
    }
    
    /**
     * Favourites are stored as a JSON array in preferences; nothing stored or JSON that fails to
     * parse returns null rather than an empty list.
     */
    public static ArrayList<News> getFavorList(final Context context) {
        String json = SharePreferenceUtil.getFavorNewsJson(context);
        ArrayList<News> favors = null;
        
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<ArrayList<News>>(){}.getType();
                favors = gson.fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return favors;
    }
    
    /**
     * Same pattern as getFavorList over the comments JSON; returns null when nothing is stored or
     * parsing fails.
     */
    public static ArrayList<Dynamic> getMyCmtsList(final Context context) {
        String json = SharePreferenceUtil.getMyCmtsJson(context);
        ArrayList<Dynamic> cmts = null;
        
        if (!TextUtils.isEmpty(json)) {
            try {
                Gson gson = new Gson();
                java.lang.reflect.Type type = new TypeToken<ArrayList<Dynamic>>(){}.getType();
                cmts = gson.fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return cmts;
    }
    
    /**
     * Overwrites the whole stored favourites list. A null list is stored as the text null, which
     * getFavorList then parses back to null.
     */
    public static void saveFavorList(final Context context, ArrayList<News> favorList) {
        Gson gson = new Gson();
        String json = gson.toJson(favorList);
        SharePreferenceUtil.saveFavorNewsJson(context, json);
    }
    
    /**
     * Returns an empty string for a null context or when the package lookup fails.
     */
    public static String getVersionName(Context ctx) {
        String versionName = "";
               
        if (ctx != null) {
            try {
                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return versionName;
    }
    
    /**
     * Returns -1 for a null context or when the package lookup fails, so callers can tell that
     * case from a real version code.
     */
    public static int getVersionCode(Context ctx) {
        int versionCode = -1;
               
        if (ctx != null) {
            try {
                PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
                versionCode = packageInfo.versionCode;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        return versionCode;
    }
    
    public static String provinceNameToPinyin(String name, String city) {
        String pinyin = null;
        
        // An empty province falls back to the city, and null is returned only when both are empty.
        if (TextUtils.isEmpty(name)) {
            name = city;
            if (TextUtils.isEmpty(name)) {
                return pinyin;
            }
        }
        
        // Prefix matching accepts full names such as 广东省 or 北京市. 陕西 maps to shaanxi and 山西 to
        // shanxi, keeping the two spellings apart. A name that matches none of the prefixes
        // returns null.
        if (name.startsWith("北京")) {
            pinyin = "beijing";
        } else if (name.startsWith("上海")) {
            pinyin = "shanghai";
        } else if (name.startsWith("重庆")) {
            pinyin = "chongqing";
        } else if (name.startsWith("香港")) {
            pinyin = "xianggang";
        } else if (name.startsWith("澳门")) {
            pinyin = "aomen";
        } else if (name.startsWith("宁夏")) {
            pinyin = "ningxia";
        } else if (name.startsWith("福建")) {
            pinyin = "fujian";
        } else if (name.startsWith("河北")) {
            pinyin = "hebei";
        } else if (name.startsWith("河南")) {
            pinyin = "henan";
        } else if (name.startsWith("湖北")) {
            pinyin = "hubei";
        } else if (name.startsWith("湖南")) {
            pinyin = "hunan";
        } else if (name.startsWith("广东")) {
            pinyin = "guangdong";
        } else if (name.startsWith("广西")) {
            pinyin = "guangxi";
        } else if (name.startsWith("山西")) {
            pinyin = "shanxi";
        } else if (name.startsWith("山东")) {
            pinyin = "shandong";
        } else if (name.startsWith("黑龙江")) {
            pinyin = "heilongjiang";
        } else if (name.startsWith("吉林")) {
            pinyin = "jilin";
        } else if (name.startsWith("辽宁")) {
            pinyin = "liaoning";
        } else if (name.startsWith("江苏")) {
            pinyin = "jiangsu";
        } else if (name.startsWith("浙江")) {
            pinyin = "zhejiang";
        } else if (name.startsWith("天津")) {
            pinyin = "tianjin";
        } else if (name.startsWith("海南")) {
            pinyin = "hainan";
        } else if (name.startsWith("四川")) {
            pinyin = "sichuan";
        } else if (name.startsWith("贵州")) {
            pinyin = "guizhou";
        } else if (name.startsWith("陕西")) {
            pinyin = "shaanxi";
        } else if (name.startsWith("云南")) {
            pinyin = "yunnan";
        } else if (name.startsWith("内蒙古")) {
            pinyin = "neimenggu";
        } else if (name.startsWith("新疆")) {
            pinyin = "xinjiang";
        } else if (name.startsWith("西藏")) {
            pinyin = "xizang";
        } else if (name.startsWith("台湾")) {
            pinyin = "taiwan";
        } else if (name.startsWith("青海")) {
            pinyin = "qinghai";
        } else if (name.startsWith("甘肃")) {
            pinyin = "gansu";
        } else if (name.startsWith("江西")) {
            pinyin = "jiangxi";
        } else if (name.startsWith("安徽")) {
            pinyin = "anhui";
        }
        
        return pinyin;
    }
    
    /**
     * Encrypts with DES in CBC mode with PKCS5 padding. DESKeySpec takes the first 8 bytes of the
     * default-charset key, and the IV is those same first 8 key bytes. A key shorter than 8 bytes,
     * a null argument or any cipher failure makes the method return an empty string.
     * Base64.DEFAULT wraps the output with line breaks and a trailing newline.
     */
    public static String qucDesEncryptStr(String source, String key) {
        String encryptedStr = "";
        try {
            DESKeySpec dks = new DESKeySpec(key.getBytes());
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            SecretKey secretKey = keyFactory.generateSecret(dks);
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            IvParameterSpec iv = new IvParameterSpec(key.getBytes(), 0, 8);
            cipher.init(Cipher.ENCRYPT_MODE, secretKey, iv);
            byte[] encryptedData = cipher.doFinal(source.getBytes());
            encryptedStr = new String(Base64.encodeToString(encryptedData, Base64.DEFAULT));
        } catch (Exception e) {
        }

        return encryptedStr;
    }
    
    /**
     * Sorts name=value pairs by natural String order of the whole pair text, joins them with no
     * separator, appends the secret and returns the MD5 hex. For example, b=2 and a=1 with secret
     * s hash the text a=1b=2s. A null value appears as the word null in the hashed text.
     */
    public static String getSign(ArrayList<NameValuePair> params, String secretKey) {
        ArrayList<String> sortList = new ArrayList<String>();
        for (NameValuePair valuePair : params) {
            sortList.add(valuePair.getName() + "=" + valuePair.getValue());            
        }
        Collections.sort(sortList);
        
        StringBuilder sb = new StringBuilder();
        for (String param : sortList) {
            sb.append(param);
        }
        sb.append(secretKey);
        
        return getMD5code(sb.toString());
    }
    
    /**
     * Walks every Set-Cookie header and takes the first semicolon-separated part starting with Q,
     * dropping its first two characters, so Q=abc; path=/ yields abc. A later header that also
     * matches overwrites the value, so the last match wins. A part that is only Q makes substring
     * throw, and the handler moves on to the next header.
     */
    public static String retrieveQFromResponse(HttpResponse response) {
        String q = "";
        
        if (response != null && response.getHeaders("Set-Cookie") != null) {
            Header[] headers = response.getHeaders("Set-Cookie");
            for (Header h : headers) {
                String[] vals = h.getValue().split(";");
                
                try {
                    for (String val : vals) {
                        String tmp = val.trim();
                        if (tmp.startsWith("Q")) {
                            q = tmp.substring(2);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return q;
    }
    
    /**
     * Same scan as retrieveQFromResponse for parts starting with T. The last matching header wins,
     * and an empty string is returned when no header matches.
     */
    public static String retrieveTFromResponse(HttpResponse response) {
        String t = "";
        
        if (response != null && response.getHeaders("Set-Cookie") != null) {
            Header[] headers = response.getHeaders("Set-Cookie");
            for (Header h : headers) {
                String[] vals = h.getValue().split(";");
                
                try {
                    for (String val : vals) {
                        String tmp = val.trim();
                        if (tmp.startsWith("T")) {
                            t = tmp.substring(2);
                            break;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        
        return t;
    }
    
    /**
     * Returns the display density scale, for example 1.5 or 2.0, taken from the activity's default
     * display.
     */
    public static float getDensity(final Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);
        return dm.density;
    }
    
    public static boolean isConSpeCharacters(String string) {
        // Each group in the pattern may match zero characters and replaceAll repeats the match at
        // every position, so any mix of CJK ideographs, ASCII letters, digits, hyphens,
        // underscores and whitespace is removed. The method therefore returns true exactly when
        // some other character remains; for example, abc中文_1 gives false and a@b gives true. A
        // null string throws.
        String regex = "[\u4e00-\u9fa5]*[a-z]*[A-Z]*\\d*-*_*\\s*";
        
        String newString = string.replaceAll(regex, "");
        if (newString.length() != 0) {
            return true;
        } else {
            return false;
        }
    }
    
    public static String toJson(Object object) {
        Gson gson = new Gson();
        String json = gson.toJson(object);
        return json;
    }
    
    /**
     * Returns null when parsing fails; Gson also returns null for a null or empty json string.
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        T t = null;
        Gson gson = new Gson();
        
        try {
            t = gson.fromJson(json, clazz);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return t;
    }

    public static <T> T fromJson(String json, T t) {
        T rsl = null;
        Gson gson = new Gson();
        java.lang.reflect.Type type = new TypeToken<T>(){}.getType();
        
        try {
            rsl = gson.fromJson(json, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        
        return rsl;
    }
    
    /**
     * Compresses at JPEG quality 100 and does not recycle the bitmap. Closing a
     * ByteArrayOutputStream has no effect on its buffer, so toByteArray after close still returns
     * the data. A null bitmap returns null.
     */
    public static byte[] bitmapToBytes(final Bitmap bitmap) {
        ByteArrayOutputStream baos = null;
        byte[] bytes = null;
        try {
            if (bitmap != null) {
                baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                baos.flush();
                baos.close();
                bytes = baos.toByteArray();
            }

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (baos != null) {
                try {
                    baos.flush();
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }
    
    /**将sFile文件内容拷贝到dFile文件
     * @return 拷贝成功返回true，否则返回false
     */
    public static boolean copyFile(File sFile, File dFile){
    	// Returns false when either file is null or the source is missing.
    	boolean copyed = false;
    	if(sFile != null && dFile != null && sFile.exists()){
    		// mkdirs on dFile creates any missing parent directories, and dFile itself as a
    		// directory; the delete then removes that leaf, or any existing file, so createNewFile
    		// can make an empty regular file for the copy.
    		if(!dFile.exists()){
    			dFile.mkdirs();
    		}
    		if(dFile.exists()){
    			dFile.delete();
    		}
    		try {
				dFile.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
    		
    		int len =0;
    		byte[] buffer = new byte[1024];
     		FileInputStream inputStream = null;
     		FileOutputStream outputStream = null;
    		try {
				inputStream = new FileInputStream(sFile);
				outputStream = new FileOutputStream(dFile);
				
				// Copies in 1 KB chunks until read returns -1. copyed becomes true only if the
				// whole loop finishes without an IOException.
				while((len = inputStream.read(buffer))!= -1){
					outputStream.write(buffer,0,len);
				}
				copyed = true;
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch(IOException e){
				e.printStackTrace();
			}finally{
				try {
					if(outputStream != null){
						outputStream.flush();
						outputStream.close();
					}
					if(inputStream != null){
						inputStream.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
    	}
    	
    	return copyed;
    }
    
    /** 判断是否同一天
     */
    public static boolean isSamaDay(long day, long currentTimeMillis) {
    	GregorianCalendar cal1 = new GregorianCalendar();
    	cal1.setTimeInMillis(day);
    	
    	GregorianCalendar cal2 = new GregorianCalendar();
    	cal2.setTimeInMillis(currentTimeMillis);
    	
    	return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR)
    			&& cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
    }
    
    /**
     * Clears both stored login records and the managed account before showing the invalid-account
     * toast, then opens LoginListActivity for a result with RELOGIN_REQUEST_CODE. The login screen
     * therefore opens after the stored credentials have been removed.
     */
    public static void goLoginActivity(Activity activity) {
        SharePreferenceUtil.clearSinaWeiboInfo(activity);
        SharePreferenceUtil.clearQihooInfo(activity);
        ManagerLoginAccount.clear(activity);
        
        ToastHelper.getInstance(activity).toast(R.string.erro_invalid_account);
        
        activity.startActivityForResult(new Intent(activity, LoginListActivity.class), RELOGIN_REQUEST_CODE);
    }
    
}
