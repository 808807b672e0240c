/*
 * Stores the app's settings, login records and cached server JSON in two private SharedPreferences
 * files, and reads them back with fixed defaults. Every method is static and stateless; data
 * passes from caller to a named key and back through the same key, so each getter only sees what
 * its matching saver wrote. Small flags, tokens, user JSON and generic getJson entries go to the
 * SETING file, while larger news, favorite, keyword and comment JSON goes to DATA. Most getters
 * return a default when the context is null, and writers use commit(), which writes synchronously
 * before returning. Some getters turn stored JSON into objects with Gson and return null or a
 * default when parsing fails.
 */
package com.qihoo360.news.sharepreferenceUtil;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo360.news.model.AccessToken;
import com.qihoo360.news.model.Channel;
import com.qihoo360.news.model.City;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.Subscribe;
import com.qihoo360.news.model.User;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Queue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * 保存到系统的SharePreference,系统崩溃再启动，这些数据还在。
 */
public class SharePreferenceUtil {

    /**
     * Name of the preferences file for flags, tokens, user records, cached sizes and every key
     * written through saveJson, so all of these share one key namespace.
     */
    public final static String SETING = "SETING";
    /**
     * Name of the second preferences file, used only for bulk JSON: channel news, favorites,
     * keywords and the user's comments.
     */
    public final static String DATA = "DATA";

    /**
     * Key of the sync flag read by getNeddSyn and written by saveNeedSyn.
     */
    private static final String NEED_SYN = "need_syn";

    /**
     * Returns false both for a null context and when the flag was never saved.
     */
    public static boolean isShortcutCreated(Context context) {
        boolean isCreated = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            isCreated = sp.getBoolean("isShortcutCreated", false);
        }
        return isCreated;
    }

    public static void saveIsShortcutCreated(Context context, boolean isShortcutCreated) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isShortcutCreated", isShortcutCreated);
        editor.commit();
    }


    /**
     * The key is built per channel, so channel "sport" is stored under "refresh_timesport"; a null
     * channelID gives "refresh_timenull". Returns the commit() result, or false without writing
     * when the context is null.
     */
    public static boolean saveRefreshTime(Context context, long currentTime, String channelID) {

        boolean isSuccess = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putLong("refresh_time" + channelID, currentTime);
            isSuccess = editor.commit();
        }
        return isSuccess;

    }

    /**
     * Reads the key saveRefreshTime builds for the same channelID; 0 means never saved or no
     * context.
     */
    public static long getRefreshTime(Context context, String channelID) {
        long refreshTime = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            refreshTime = sp.getLong("refresh_time" + channelID, 0);
        }
        return refreshTime;
    }

    /**
     * An absent key yields the empty string, which Gson turns into null, so callers get null both
     * for no saved user and for a null context; malformed JSON throws inside the try and also
     * leaves null.
     */
    public static User getUserInfo4wb(Context context) {
        User user = null;
        if (context != null) {
            try {
                SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
                String userJson = sp.getString("userJson4wb", "");
                Gson g = new Gson();
                Type type = new TypeToken<User>() {
                }.getType();
                user = g.fromJson(userJson, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    /**
     * Stores the string unchanged; getUserInfo4wb later parses it as a User, so it must be User
     * JSON. clearSinaWeiboInfo removes this key together with the matching token keys.
     */
    public static void saveUserInfo4wb(Context context, String userJson) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userJson4wb", userJson);
        editor.commit();
    }

    /**
     * 获取用户360账号的信息
     *
     * @param context
     */
    public static LoginUser getUserInfo4Qihoo(Context context) {
        // Same read path as getUserInfo4wb but parsed as a LoginUser; the result is null when
        // nothing is saved, the JSON is malformed or the context is null.
        LoginUser user = null;
        if (context != null) {
            try {
                SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
                String userJson = sp.getString("userJson4Qihoo", "");
                Gson g = new Gson();
                Type type = new TypeToken<LoginUser>() {
                }.getType();
                user = g.fromJson(userJson, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return user;
    }

    /**
     * 保存用户360账号的相关信息
     *
     * @param context
     * @param userJson
     */
    public static void saveUserInfo4Qihoo(Context context, String userJson) {
        // Stores the raw JSON that getUserInfo4Qihoo parses into a LoginUser; clearQihooInfo
        // removes only this key.
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("userJson4Qihoo", userJson);
        editor.commit();
    }

    /**
     * 清除用户信息
     *
     * @param context
     */
    public static void clearQihooInfo(Context context) {
        // Removes just this one user record; token keys and the other user record stay in place.
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("userJson4Qihoo");
        editor.commit();

    }

    /**
     * Returns null only for a null context; otherwise a token object is always returned, holding
     * empty strings and the default expiry when nothing was saved.
     */
    public static Oauth2AccessToken getAccessToken4wb(Context context) {
        Oauth2AccessToken token = null;
        if (context == null) {
            return null;
        }
        token = new Oauth2AccessToken();
        SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
        try {
            token.setToken(sp.getString("accessToken4wb", ""));
            token.setUid(sp.getString("openId4wb", ""));

            // -1 marks that the long-valued expiry key is absent, since saveAccessToken4wb writes
            // that key whenever it stores a token.
            long expiredAt = sp.getLong("expiredAt4wb2", -1);

            // Without the long key the expiry comes from the string-valued key, defaulting to "0"
            // when that one is also absent.
            if (expiredAt == -1) {
                //没有expiredAt4wb2时读取旧的expiredAt4wb
                token.setExpiresIn(sp.getString("expiredAt4wb", "0"));
            } else {
                token.setExpiresTime(expiredAt);
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
        return token;

    }

    /**
     * Writes the expiry only as a long, so the next getAccessToken4wb takes the setExpiresTime
     * branch rather than the string fallback.
     */
    public static void saveAccessToken4wb(Context context, String accessToken, long expiredAt, String openId) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("accessToken4wb", accessToken);
        editor.putLong("expiredAt4wb2", expiredAt);
        editor.putString("openId4wb", openId);
        editor.commit();
    }

    /**
     * Removes both expiry keys, so after clearing, getAccessToken4wb finds neither and falls back
     * to the "0" default instead of a stale expiry.
     */
    public static void clearSinaWeiboInfo(Context context) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove("accessToken4wb");
        editor.remove("expiredAt4wb");
        editor.remove("expiredAt4wb2");
        editor.remove("openId4wb");
        editor.remove("userJson4wb");
        editor.commit();
    }


    /**
     * 获取QQ登录时的accesstoken
     */
    public static AccessToken getAccessToken4qq(Context context) {
        // Never returns null: with a null context the caller gets an empty AccessToken with no
        // fields set.
        AccessToken accessToken = new AccessToken();

        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);

            accessToken.setAccessToken(sp.getString("accessToken4qq", ""));
            accessToken.setOpenId(sp.getString("openid4qq", ""));
            try {
                // The expiry is kept as a string and parsed here; an absent key parses "0" to 0,
                // and a non-numeric value such as "abc" throws NumberFormatException, which also
                // gives 0.
                accessToken.setExpiredAt(Long.valueOf(sp.getString("expiredAt4qq", "0")));
            } catch (Exception e) {
                accessToken.setExpiredAt(0L);
            }
        }
        return accessToken;
    }

    /**
     * Stores the expiry string exactly as passed; it is only validated when getAccessToken4qq
     * parses it.
     */
    public static void saveAccessToken4qq(Context context, String accessToken, String expiredAt, String openid) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("accessToken4qq", accessToken);
        editor.putString("expiredAt4qq", expiredAt);
        editor.putString("openid4qq", openid);
        editor.commit();
    }

    /**
     * 保持用户是否选择 2G/3G下不显示图片
     */
    public static void saveIs2G3GnoImage(Context context, boolean Is2G3GnoImage) {
        // Stored in SETING and read by is2G3GnoImage, which defaults to false.
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("Is2G3GnoImage", Is2G3GnoImage);
        editor.commit();
    }

    /**
     * False for a null context and when the user never chose the option.
     */
    public static boolean is2G3GnoImage(Context context) {
        boolean Is2G3GnoImage = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            Is2G3GnoImage = sp.getBoolean("Is2G3GnoImage", false);
        }
        return Is2G3GnoImage;
    }


    /**
     * 保持用户是否开启了 wify连接情况下自动离线下载
     */
    public static boolean isAutoOfflineWithWify(Context context) {
        // Defaults to true both for a null context and for an absent key, so automatic offline
        // download is on until explicitly saved as false.
        boolean Is2G3GnoImage = true;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            Is2G3GnoImage = sp.getBoolean("isAutoOfflineWithWify", true);
        }
        return Is2G3GnoImage;
    }

    /**
     * Overrides the true default read by isAutoOfflineWithWify.
     */
    public static void saveIsAutoOfflineWithWify(Context context, boolean isAutoOfflineWithWify) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isAutoOfflineWithWify", isAutoOfflineWithWify);
        editor.commit();
    }


    /**
     * 用户是否接收push消息
     */
    public static boolean isReceivePushMsg(Context context) {
        // Push messages count as enabled until saveIsReceivePushMsg stores false; a null context
        // also yields true.
        boolean isReceivePushMsg = true;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            isReceivePushMsg = sp.getBoolean("isReceivePushMsg", true);
        }
        return isReceivePushMsg;
    }

    public static void saveIsReceivePushMsg(Context context, boolean isReceivePushMsg) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isReceivePushMsg", isReceivePushMsg);
        editor.commit();
    }

    /**
     * 用户是否允许听见push的铃声
     */
    public static boolean isReceivePushWithRing(Context context) {
        // The ring setting also defaults to true for both an absent key and a null context.
        boolean isReceivePushWithRing = true;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            isReceivePushWithRing = sp.getBoolean("isReceivePushWithRing", true);
        }
        return isReceivePushWithRing;
    }

    public static void saveIsReceivePushWithRing(Context context, boolean isReceivePushWithRing) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isReceivePushWithRing", isReceivePushWithRing);
        editor.commit();
    }

    /**
     * Unlike ring, vibration defaults to false.
     */
    public static boolean isReceivePushWithViberate(Context context) {
        boolean isReceivePushWithViberate = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            isReceivePushWithViberate = sp.getBoolean("isReceivePushWithViberate", false);
        }
        return isReceivePushWithViberate;
    }

    public static void saveIsReceivePushWithViberate(Context context, boolean isReceivePushWithViberate) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isReceivePushWithViberate", isReceivePushWithViberate);
        editor.commit();
    }

    /**
     * Returns null only for a null context; an absent key yields the semicolon-separated default
     * channel list, while a stored value, even an empty string, is returned as saved.
     */
    public static String getOfflineChannels(Context context) {
        String channels = null;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            channels = sp.getString("offlineChannels", null);
            // 如果没有数据就用默认的推荐的频道
            if (channels == null) {
                //本地,图片,娱乐,社会,女人,体育,军事,科技
                channels = "local;img;fun;social;women;sport;militery;science";
            }
        }
        return channels;
    }

    /**
     * Passing null makes putString remove the key, so the next getOfflineChannels returns the
     * default list again.
     */
    public static void saveOfflineChannels(Context context, String channels) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("offlineChannels", channels);
        editor.commit();
    }


    /**
     * Reads both dimensions once so they are measured and cached before later calls need them.
     */
    public static void initScreenSize(Context context) {
        if (context != null) {
            getScreenWidth(context);
            getScreenHeight(context);
        }
    }

    /**
     * Returns 0 for a null context; otherwise a cached positive width, or a freshly measured one.
     */
    public static int getScreenWidth(Context context) {
        int width = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            width = sp.getInt("widthPixels", 0);
            // 0 is the "not cached" marker, since only positive widths are ever stored.
            if (width == 0) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                width = displayMetrics.widthPixels;
                // Only a positive measurement is cached; if the display reports 0, 720 is returned
                // without storing it, so a later call measures again. Once cached, the stored
                // width is returned on every later call without measuring.
                if (width > 0) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("widthPixels", width);
                    editor.commit();
                } else {
                    width = 720;
                }

            }
        }

        return width;

    }

    /**
     * Works like getScreenWidth with its own key: 0 for a null context, the cached value when
     * present, else a fresh measurement.
     */
    public static int getScreenHeight(Context context) {
        int height = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            height = sp.getInt("heightPixels", 0);

            if (height == 0) {
                WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                height = displayMetrics.heightPixels;
                if (height > 0) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putInt("heightPixels", height);
                    editor.commit();
                } else {
                    // Fallback height, returned but never stored, so the next call measures again.
                    height = 1280;
                }
            }
        }
        return height;
    }

    /**
     * 保存用户搜索的关键字
     */
    public static void addSearchKey(Activity context, String searchKey) {
        // Keeps the history most-recent-first. Example: with "b,a" stored, adding "a" first
        // removes it, leaving "b", then prepends it to give "a,b"; adding "c" to "a,b" gives
        // "c,a,b".
        if (!TextUtils.isEmpty(searchKey) && context != null) {
            // Removal uses the untrimmed key, so " a " does not match a stored "a"; the isContain
            // check below then finds the trimmed "a" and nothing is written.
            removeSearchKey(context, searchKey);
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            searchKey = searchKey.trim();
            // Read after the removal, so the list no longer holds an exact match of the untrimmed
            // key.
            String[] searchKeys = getSearchKeys(context);
            //判断关键字是否已经存在，有就不再加入
            if (!isContain(searchKeys, searchKey)) {
                SharedPreferences.Editor editor = sp.edit();
                // An empty history is stored as the bare key, with no trailing comma.
                if (searchKeys == null || searchKeys.length == 0) {
                    editor.putString("searchKeys", searchKey);
                } else {
                    // New key goes in front of the stored string; entries are separated by commas
                    // only.
                    searchKey = searchKey + "," + sp.getString("searchKeys", "");
                    editor.putString("searchKeys", searchKey);
                }
                editor.commit();
            }
        }
    }

    /**
     * 获取用户搜索过的关键字
     */
    public static String[] getSearchKeys(Context context) {
        // Returns null for a null context and for an absent or empty string; otherwise splits on
        // commas, so a keyword that itself contains a comma reads back as several entries.
        String[] keys = null;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            String keysStr = sp.getString("searchKeys", null);
            if (!TextUtils.isEmpty(keysStr)) {
                keys = keysStr.split(",");
            }
        }
        return keys;

    }

    /**
     * 清除用户的搜索记录
     */
    public static void clearSearchKeys(Context context) {
        SharedPreferences sp = getSettingSp(context);
        // A null value passed to putString removes the key, so getSearchKeys returns null
        // afterwards.
        sp.edit().putString("searchKeys", null).commit();
    }

    /**
     * 移除用户搜索过的关键字
     *
     * @param key
     */
    public static void removeSearchKey(Context context, String key) {
        // Rebuilds the stored string without entries equal to key (exact, case-sensitive match).
        // When every entry is removed, an empty string is written, which getSearchKeys treats as
        // no history.
        if (!TextUtils.isEmpty(key) && context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            String[] keys = getSearchKeys(context);
            StringBuilder searchKeys = new StringBuilder();
            if (keys != null) {
                for (String searchKey : keys) {
                    if (!key.equals(searchKey)) {
                        // A comma is added only before the second and later kept entries, so the
                        // rebuilt string never starts or ends with one.
                        int len = searchKeys.length();
                        if (len > 0) {
                            searchKeys.append(",");
                        }
                        searchKeys.append(searchKey);
                    }
                }
            }
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("searchKeys", searchKeys.toString());
            editor.commit();
        }

    }

    /**
     * False for a null or empty list or an empty key; otherwise an exact equals match against each
     * entry.
     */
    private static boolean isContain(String[] keys, String searchKey) {
        if (keys == null || keys.length == 0 || TextUtils.isEmpty(searchKey)) {
            return false;
        }
        for (String key : keys) {
            if (searchKey.equals(key)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查用户是否第一次收到了推送
     *
     * @param context
     */
    public static boolean hasRemind(Context context) {
        // False until saveHasRemind is called, and false for a null context.
        boolean hasRemind = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            hasRemind = sp.getBoolean("hasRemind", false);
        }
        return hasRemind;
    }

    /**
     * 保存用户已经收到了推送的信息
     *
     * @param context
     */
    public static void saveHasRemind(Context context) {
        // The flag is only ever written as true in this class, so once set it stays set.
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("hasRemind", true);
        editor.commit();
    }

    /**
     * 保存用户设置的城市
     */
    public static void saveCity(Context context, City city) {
        // Stores the city as Gson JSON under "local"; a null city or context writes nothing, and a
        // serialization failure is printed and skipped.
        if (city != null && context != null) {
            try {
                //把对象转成json串
                Gson g = new Gson();
                String json = g.toJson(city);
                SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("local", json);
                editor.commit();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 获取用户设置的城市
     *
     * @param context
     */
    public static City getCity(Context context) {

        // Default city, returned when there is no context, no saved JSON, or the saved JSON fails
        // to parse.
        City city = new City();

        //默认北京
        city.setProvince("北京");
        city.setCity("北京");
        city.setDistrict("朝阳");
        city.setCode("101010100");
        city.setCitySpell("beijing");
        city.setProvinceSpell("beijing");
        city.setAuto(true);

        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            String json = sp.getString("local", null);
            // The default is replaced only when JSON exists; a parse exception leaves the default
            // object in place.
            if (json != null) {
                try {
                    Gson g = new Gson();
                    city = g.fromJson(json, City.class);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return city;
    }


    /**
     * 本地化存储新闻服务器返回的json字符串
     *
     * @param json
     * @param channelID
     */
    public static void saveChannelNewsJson(Context context, String json, String channelID) {
        // Stored in DATA under "channel_news" plus the channel id, for example
        // "channel_newslocal"; nothing is written if any argument is null.
        if (context != null && channelID != null && json != null) {
            SharedPreferences sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("channel_news" + channelID, json);
            editor.commit();
        }
    }

    /**
     * Reads the key built by saveChannelNewsJson; null when absent or when the context is null.
     */
    public static String getChannelNewsJson(Context context, String channelID) {
        String chanelNewsJson = null;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
            chanelNewsJson = sp.getString("channel_news" + channelID, null);
        }
        return chanelNewsJson;

    }

    /**
     * Overwrites the single favorites entry in DATA; a null json removes it.
     */
    public static void saveFavorNewsJson(Context context, String json) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("favorNews", json);
            editor.commit();
        }
    }

    /**
     * Null when nothing was saved or the context is null.
     */
    public static String getFavorNewsJson(Context context) {
        String chanelNewsJson = null;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
            chanelNewsJson = sp.getString("favorNews", null);
        }
        return chanelNewsJson;
    }

    /**
     * Removes only the favorites entry; other DATA keys are kept.
     */
    public static void clearFavorNews(Context context) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.remove("favorNews");
            editor.commit();
        }
    }

    /**
     * -1 stands for no saved version code, both for an absent key and a null context.
     */
    public static int getLastVersionCode(Context context) {
        int lastVersionCode = -1;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            lastVersionCode = sp.getInt("lastversionCode", -1);// 默认为-1
        }
        return lastVersionCode;
    }

    public static void saveLastVersionCode(Context context, int mVersionCode) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("lastversionCode", mVersionCode);
        editor.commit();
    }

    /**
     * Read back by getTextSizeType, which assumes 2 when nothing is stored.
     */
    public static void saveTextSizeType(Context context, int textSizeType) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("textSizeType", textSizeType);
        editor.commit();

    }

    /**
     * 2 is returned for a null context and for an absent key.
     */
    public static int getTextSizeType(Context context) {
        int textSizeType = 2;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            textSizeType = sp.getInt("textSizeType", 2);// 默认为2
        }
        return textSizeType;
    }

    /**
     * A null context yields false, but an absent key yields true, so the first real call reports
     * true until saveFirstFavor runs.
     */
    public static boolean isFirstFavor(Context context) {

        boolean isFirst = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            isFirst = sp.getBoolean("isFirstFavor", true);
        }
        return isFirst;
    }

    /**
     * Only ever writes false, turning isFirstFavor's default true off for good.
     */
    public static void saveFirstFavor(Context context) {


        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirstFavor", false);
        editor.commit();

    }

    /**
     * Stores the flag under "hasGesOpen" in SETING.
     */
    public static void saveHasGesOpen(Context context, boolean hasSet) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("hasGesOpen", hasSet);
        editor.commit();
    }

    /**
     * 保存网络日志
     */
    public static void saveNetLog(Context context, String jsonMsg) {
        // Keeps one log entry only; each call replaces the previous string.
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("netLog", jsonMsg);
        editor.commit();
    }

    /**
     * Null when no log is stored or the context is null.
     */
    public static String getNetLog(Context context) {
        String jsonMsg = null;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            jsonMsg = sp.getString("netLog", null);
        }
        return jsonMsg;
    }

    /**
     * 保存当前用户定位的城市
     */
    public static void saveCityPinyin(Context context, String loc) {
        // Read back by getCityPinyin, which defaults to an empty string.
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("citypinyin", loc);
        editor.commit();
    }


    /**
     * 获取当前用户所在定位的城市
     */
    public static String getCityPinyin(Context context) {
        // Returns an empty string rather than null, both for a null context and for an absent key.
        String loc = "";
        if (context == null) {
            return loc;
        }
        SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
        loc = sp.getString("citypinyin", "");
        return loc;
    }


    /**
     * 保存当前用户定位的城市
     */
    public static void saveLocation(Context context, String loc) {
        // Stored separately from the pinyin value under the "location" key.
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("location", loc);
        editor.commit();
    }


    /**
     * 获取当前用户所在定位的城市
     */
    public static String getLocation(Context context) {
        // Unlike getCityPinyin, this returns null when nothing is stored.
        String loc = null;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            loc = sp.getString("location", null);
        }
        return loc;
    }

    /**
     * Stores the string unchanged; getPushMsgQueue later parses it as a JSON array of strings.
     */
    public static void savePushMsgQueue(Context context, String msgQueue) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("pushMsgQueue", msgQueue);
        editor.commit();
    }

    /**
     * Returns null only for a null context; otherwise parses the stored JSON, with empty or
     * malformed data falling through to a new empty queue.
     */
    public static Queue<String> getPushMsgQueue(Context context) {
        Queue<String> newsIdsQueue = null;
        if (context != null) {
            try {
                SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
                String json = sp.getString("pushMsgQueue", "");

                Gson gson = new Gson();
                Type type = new TypeToken<Queue<String>>() {
                }.getType();
                newsIdsQueue = gson.fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // A queue bounded to 10 entries is used when nothing could be parsed.
            if (newsIdsQueue == null) {
                newsIdsQueue = new LinkedBlockingQueue<String>(10);
            }
        }


        return newsIdsQueue;

    }

    /**
     * The value is stored under the "macAddress" key, which getGuid reads.
     */
    public static void saveGuid(Context context, String guid) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("macAddress", guid);
        editor.commit();
    }


    /**
     * A null context gives "", but an absent key gives null, so callers must handle both.
     */
    public static String getGuid(Context context) {
        if (context == null) {
            return "";
        }
        SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);

        String macAddress = sp.getString("macAddress", null);
        return macAddress;

    }


    /**
     * Stored under "guidType" and read by getGuidType.
     */
    public static void saveGuidType(Context context, int which) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt("guidType", which);
        editor.commit();
    }

    /**
     * A null context returns 500, while an absent key returns -1.
     */
    public static int getGuidType(Context context) {
        if (context == null) {
            return 500;
        }
        SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);

        int guidType = sp.getInt("guidType", -1);

        return guidType;

    }


    /**
     * Kept in DATA, not in SETING.
     */
    public static void saveKeywordsJson(Context context, String json) {
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("keywords", json);
            editor.commit();
        }
    }

    /**
     * Null when no keywords are stored or the context is null.
     */
    public static String getKeywordsJson(Context context) {
        String jsonKeywords = null;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
            jsonKeywords = sp.getString("keywords", null);
        }
        return jsonKeywords;
    }

    /**
     * Stored in SETING under "channels", a key that saveJson callers could also overwrite.
     */
    public static void saveChannelsJson(Context context, String json) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("channels", json);
        editor.commit();
    }

    /**
     * Null when nothing is stored or the context is null.
     */
    public static String getChannelsJson(Context context) {
        String channelJson = null;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            channelJson = sp.getString("channels", null);
        }
        return channelJson;
    }


    /**
     * Generic writer into SETING: any key passed here shares a namespace with the fixed keys of
     * this class, so a caller using "channels" would overwrite saveChannelsJson's data.
     */
    public static void saveJson(Context context, String key, String json) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString(key, json);
        editor.commit();
    }

    /**
     * Returns null for an absent key or a null context; getSubscribesByClass reads through this
     * method.
     */
    public static String getJson(Context context, String key) {
        String json = null;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            json = sp.getString(key, null);
        }
        return json;
    }


    /**
     * Overrides the true default returned by isFirstInstall.
     */
    public static void saveFirstInstall(Context context, boolean isFirst) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isFirstInstall", isFirst);
        editor.commit();
    }


    /**
     * A null context yields false, while an absent key yields true.
     */
    public static boolean isFirstInstall(Context context) {

        boolean isFirstInstall = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            isFirstInstall = sp.getBoolean("isFirstInstall", true);
        }

        return isFirstInstall;
    }


    /**
     * 是否是夜间模式
     */
    public static boolean isNightmMode(Context context) {
        // False for a null context and until saveNightMode stores true.
        boolean isNightMode = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            if (sp != null) {
                isNightMode = sp.getBoolean("isNightMode", false);
            }
        }
        return isNightMode;
    }

    /**
     * 保存夜间模式或者是自动调节
     *
     * @param context
     * @param isNightMode
     */
    public static void saveNightMode(Context context, boolean isNightMode) {
        // Stores the mode read back by isNightmMode.
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isNightMode", isNightMode);
        editor.commit();

    }

    /**
     * False until saveNewChannelsAdded runs, and false for a null context.
     */
    public static boolean isNewChannelsAdded(Context context) {
        boolean isNewChannelsAdded = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            if (sp != null) {
                isNewChannelsAdded = sp.getBoolean("isNewChannelsAdded", false);
            }
        }
        return isNewChannelsAdded;
    }


    /**
     * Only writes true; no method in this class resets the flag.
     */
    public static void saveNewChannelsAdded(Context context) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isNewChannelsAdded", true);
        editor.commit();

    }

    /**
     * Read back by getCacheSize, where -1 stands for no value.
     */
    public static void saveCacheSize(Context context, long length) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("cacheSize", length);
        editor.commit();
    }

    /**
     * -1 is returned both for a null context and for an absent key.
     */
    public static long getCacheSize(Context context) {

        long length = -1;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            length = sp.getLong("cacheSize", -1);
        }

        return length;

    }


    /**
     * Stores the URL string unchanged under "splashImageUrl".
     */
    public static void saveSplashImageUrl(Context context, String imageUrl) {

        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("splashImageUrl", imageUrl);
        editor.commit();
    }


    /**
     * Null when no URL is stored or the context is null.
     */
    public static String getSplashImageUrl(Context context) {
        String imageUrl = null;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            imageUrl = sp.getString("splashImageUrl", null);
        }
        return imageUrl;
    }


    /**
     * Reads the "AppChannel" key written by saveAppChannel; null when absent.
     */
    public static String getAppChannel(Context context) {
        String appChannel = null;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            appChannel = sp.getString("AppChannel", null);
        }
        return appChannel;
    }

    /**
     * Overwrites the single stored app channel value.
     */
    public static void saveAppChannel(Context context, String appChannel) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("AppChannel", appChannel);
        editor.commit();
    }


    /**
     * The stored key is "AppSource", matching saveAppSrc.
     */
    public static String getAppSrc(Context context) {
        String appSrc = null;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            appSrc = sp.getString("AppSource", null);
        }
        return appSrc;
    }

    /**
     * Writes the same key getAppSrc reads.
     */
    public static void saveAppSrc(Context context, String appSrc) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("AppSource", appSrc);
        editor.commit();
    }

    /**
     * 保存当前应用是否在user present状态
     */
    public static void saveIsAppRunning(Context context, boolean isAppRunning) {
        // The flag persists in the file, so it holds whatever value was saved last, whether or not
        // the process is still alive.
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean("isAppRunning", isAppRunning);
        editor.commit();
    }

    /**
     * False for a null context and before any value is saved.
     */
    public static boolean isAppRunning(Context context) {
        boolean isAppRunning = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            isAppRunning = sp.getBoolean("isAppRunning", false);
        }
        return isAppRunning;
    }

    /**
     * 获取应用在线时长
     */
    public static long getAppRunningTime(Context context) {
        // 0 when nothing is stored or the context is null.
        long appRunningTime = 0;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            appRunningTime = sp.getLong("appRunningTime", 0);
        }
        return appRunningTime;
    }

    /**
     * Replaces the stored value; accumulating across runs is left to the caller.
     */
    public static void saveAppRunningTime(Context context, long appRunningTime) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putLong("appRunningTime", appRunningTime);
        editor.commit();
    }


    /**
     * Writes the key that getBrowserApkPath reads.
     */
    public static void setBrowserPath(Context context, String path) {
        SharedPreferences sp = getSettingSp(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("browserPath", path);
        editor.commit();
    }

    /**
     * Null when no path is stored or the context is null.
     */
    public static String getBrowserApkPath(Context context) {
        String path = null;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            path = sp.getString("browserPath", null);
        }
        return path;
    }

    /**
     * Read-and-set: the first call returns false and stores true, so every later call returns
     * true; a null context returns false without writing.
     */
    public static boolean hasTishi(Context context) {
        boolean hasTishi = false;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            if (sp != null) {
                hasTishi = sp.getBoolean("hasTishi", false);
                if (!hasTishi) {
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putBoolean("hasTishi", true);
                    editor.commit();
                }
            }
        }
        return hasTishi;
    }

    /**
     * A null context gives -1, while an absent key gives 0, so callers can tell the two apart.
     */
    public static int getChannelVersion(Context context) {
        int newestVersion = -1;
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
            if (sp != null) {
                newestVersion = sp.getInt("channelVersion", 0);
            }
        }
        return newestVersion;
    }

    /**
     * Writes only when a preferences object is available, skipping a null context.
     */
    public static void saveChannelVersion(Context context, int newestVersion) {
        SharedPreferences sp = getSettingSp(context);
        if (sp != null) {
            SharedPreferences.Editor editor = sp.edit();
            editor.putInt("channelVersion", newestVersion);
            editor.commit();
        }
    }

    /**
     * Shared accessor for the SETING file; returns null for a null context, which callers such as
     * saveUsrAccount check before writing.
     */
    private static SharedPreferences getSettingSp(Context context) {
        if (context == null) {
            return null;
        }
        return context.getSharedPreferences(SETING, Context.MODE_PRIVATE);
    }





    /**
     * Key of the stored account name.
     */
    private static final String USER_ACCOUNT = "usr";

    /**
     * Skips the write when the context is null.
     */
    public static void saveUsrAccount(Context context, String usr) {
        SharedPreferences sharedPreferences = getSettingSp(context);
        if (sharedPreferences != null) {
            SharedPreferences.Editor edit = sharedPreferences.edit();
            edit.putString(USER_ACCOUNT, usr);
            edit.commit();
        }
    }

    /**
     * Returns null for a null context but an empty string when no account is stored.
     */
    public static String getUsrAccount(Context context) {
        SharedPreferences sharedPreferences = getSettingSp(context);
        if (sharedPreferences == null) {
            return null;
        }
        return sharedPreferences.getString(USER_ACCOUNT, "");
    }
    /**
     * Stored under "crashAt"; nothing is written for a null context.
     */
    public static void saveCrashTime(Context context, long time) {
		SharedPreferences sharedPreferences = getSettingSp(context);
		if (sharedPreferences != null) {
			SharedPreferences.Editor edit = sharedPreferences.edit();
			edit.putLong("crashAt", time);
			edit.commit();
		}
	}

	/**
	 * 0 when nothing is stored or the context is null.
	 */
	public static long getCrashTime(Context context) {
		SharedPreferences sharedPreferences = getSettingSp(context);
		long time = 0L;
		if (sharedPreferences != null) {
			time = sharedPreferences.getLong("crashAt", 0L);
		}
		return time;
	}

    public static void saveInterests(Context context, String json) {
    }


	/**
	 * Stored in DATA under "mycomment"; nothing is written for a null context.
	 */
	public static void saveMyCmtsJson(Context context, String json) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("mycomment", json);
			editor.commit();
		}
	}

	/**
	 * Null when no comments are stored or the context is null.
	 */
	public static String getMyCmtsJson(Context context) {
		String jsonNews = null;
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
			jsonNews = sp.getString("mycomment", null);
		}
		return jsonNews;
	}
	/**
	 * Removes only the comments entry from DATA.
	 */
	public static void clearMyCmtsJson(Context context) {
		if (context != null) {
			SharedPreferences sp = context.getSharedPreferences(DATA, Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = sp.edit();
			editor.remove("mycomment");
			editor.commit();
		}
	}

	/**
	 * Writes the flag that getNeddSyn reads through the NEED_SYN key.
	 */
	public static void saveNeedSyn(Context context,boolean b) {
		SharedPreferences settingSp = getSettingSp(context);
		SharedPreferences.Editor edit = settingSp.edit();
		edit.putBoolean(NEED_SYN, b);
		edit.commit();
	}

	/**
	 * False when the flag was never saved.
	 */
	public static boolean getNeddSyn(Context context) {
		return getSettingSp(context).getBoolean(NEED_SYN, false);
	}

    /**
     * Null when channel is null; otherwise the lookup uses the channel's id as the class string.
     */
    public static ArrayList<Subscribe> getSubscribesByClass(Context context, Channel channel) {
        ArrayList<Subscribe> res = null;
        if (channel != null) {
            res = getSubscribesByClass(context,channel.getId());
        }
        return res;
    }

    /**
     * Returns null for an empty class string, for no saved JSON, and for JSON that fails to parse.
     */
    public static ArrayList<Subscribe> getSubscribesByClass(Context context, String clz) {
        ArrayList<Subscribe> res = null;
        if (!TextUtils.isEmpty(clz)) {
            Gson g = new Gson();
            Type type = new TypeToken<ArrayList<Subscribe>>() {
            }.getType();

            // The key is the prefix plus the class, so class "tech" reads "subscribes_by_tech"
            // from SETING through getJson.
            String json = getJson(context, "subscribes_by_" + clz);

            try {
                // A null json string makes Gson return null, so an absent key yields null without
                // throwing.
                res = g.fromJson(json, type);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }


    /**
     * Opens any private preferences file by name; unlike getSettingSp it does not check the
     * context for null.
     */
    private static SharedPreferences getSPByName(Context context, String name) {
        SharedPreferences sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
        return sp;
    }

    /**
     * Key of the last weather update time.
     */
    private static final String LAST_UPDATE_TIANQI_TIME = "last_update_time_tianqi";

    /**
     * Stores the time passed in, for getLastUpdateTianqiTime to read.
     */
    public static void saveTianqiUpdateTime(Context context, long currentTimeMillis) {
        SharedPreferences settingSp = getSettingSp(context);
        SharedPreferences.Editor edit = settingSp.edit();
        edit.putLong(LAST_UPDATE_TIANQI_TIME, currentTimeMillis);
        edit.commit();
    }

    /**
     * -1 means no update time has been saved.
     */
    public static long getLastUpdateTianqiTime(Context context) {
        return getSettingSp(context).getLong(LAST_UPDATE_TIANQI_TIME, -1);
    }


}
