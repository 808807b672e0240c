/*
 * Builds the request URIs, plus one parameter list, that the app sends to its news, comment,
 * subscription, statistics, passport and Weibo endpoints. Most builders collect BasicNameValuePair
 * entries in order, form-encode them as UTF-8 with URLEncodedUtils and pass them to
 * URIUtils.createURI with a host formed from a prefix and the DOMAIN metadata. Most of them catch
 * failures, print them and return null. Shared helpers establish identity: getGuid creates and
 * caches a device id in SharePreferenceUtil, getTokenID hashes device identifiers, and a repeated
 * block picks tp and uid from the Weibo user info, then the getUserInfo4Qihoo login, then the
 * guid. Passport requests are signed with getSign, and the whole encoded list is then
 * DES-encrypted by getParad into a single parad value.
 */
package com.qihoo360.news.httpUtils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.qihoo360.news.model.City;
import com.qihoo360.news.model.LoginUser;
import com.qihoo360.news.model.News;
import com.qihoo360.news.model.User;
import com.qihoo360.news.sharepreferenceUtil.SharePreferenceUtil;
import com.qihoo360.news.utils.BaseUtil;
import com.qihoo360.news.utils.Constants;
import com.qihoo360.news.utils.MyLog;
import com.qihoo360.news.utils.miop.MD5Util;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * Every member is static and the class declares no fields. Everything persistent (guid, guid type,
 * app channel) lives in SharePreferenceUtil, so any builder can be called wherever a Context is
 * available.
 */
public class UriUtil {
    /**
     * Reads the SRC application metadata that most app-server builders send as apid. The literal
     * "__src__" counts as unset and becomes null, so a build whose metadata still holds that
     * marker sends a null apid rather than the marker text.
     */
    private static String getAppID() {
        String src = BaseUtil.getMetaDataValueByKey("SRC");
        if ("__src__".equals(src)) {
            src = null;
        }
        return src;
    }

    /**
     * Builds the youlike news-list request for a time window. u is the guid, and w and t carry the
     * Weibo uid and token when a token is saved. For tp and uid, Weibo user info gives tp 1 and
     * the token uid (the guid if there is no token). Failing that, a getUserInfo4Qihoo login gives
     * tp 4 and its qid; otherwise tp is 0 and uid is the guid. Any exception, including one from a
     * null City on the local channel, is printed and yields null.
     */
    public static URI getYoulikeUri(Context context, String channelId, int len, String down, long from,
            long to, boolean isOffline) {
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            String type = "0";
            // The same guid is the default uid, the u value and the input of s_code below, so all
            // three stay consistent because they come from this one call.
            String guid = getGuid(context);
            String uid = guid;
            params.add(new BasicNameValuePair("u", guid));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
            if (accessToken != null) {
                String sinaUid = accessToken.getUid();
                params.add(new BasicNameValuePair("w", sinaUid));
                params.add(new BasicNameValuePair("t", accessToken.getToken()));
            }
            User userInfo = SharePreferenceUtil.getUserInfo4wb(context);
            // Weibo user info decides tp, not the token. A saved token without user info still
            // falls through to the getUserInfo4Qihoo check, and user info without a token keeps
            // uid as the guid while reporting tp 1.
            if (userInfo == null) {
                LoginUser loginInfo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (loginInfo != null) {
                    type = "4";
                    uid = loginInfo.getQid();
                }
            } else {
                if (accessToken != null) {
                    uid = accessToken.getUid();
                }
                type = "1";
            }
            params.add(new BasicNameValuePair("tp", type));
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("n", String.valueOf(len)));
            // Channel parameters are sent only for a non-empty channel id. "img" is renamed "img2"
            // before anything else reads it, so c, c_c and the local test all see the new name.
            if (!TextUtils.isEmpty(channelId)) {
                if ("img".equals(channelId)) {
                    channelId = "img2";
                }
                // The local channel replaces c with city and prov spellings from the saved City.
                // getCity is used directly, so a null City raises an exception that the outer
                // catch turns into a null result.
                if ("local".equals(channelId)) {
                    City city = SharePreferenceUtil.getCity(context);
                    String citySpell = city.getCitySpell();
                    String provinceSpell = city.getProvinceSpell();
                    params.add(new BasicNameValuePair("city", citySpell));
                    params.add(new BasicNameValuePair("prov", provinceSpell));
                } else {
                    params.add(new BasicNameValuePair("c", channelId));
                }
                // c_c and c_n are added for every non-empty channel, local included, so the
                // channel name and count reach the server even when c is replaced by city and
                // prov.
                params.add(new BasicNameValuePair("c_c", channelId));
                params.add(new BasicNameValuePair("c_n", String.valueOf(len)));
            }
            // Any non-empty down string switches on window mode, but only down=1 is sent, never
            // the string itself. from and to are milliseconds truncated by integer division: a
            // from of 1234567 becomes a t_from of 1234.
            if (!TextUtils.isEmpty(down)) {
                params.add(new BasicNameValuePair("down", "1"));
                // server expects seconds
                long fromSeconds = from / 1000L;
                long toSeconds = to / 1000L;
                params.add(new BasicNameValuePair("t_from", String.valueOf(fromSeconds)));
                params.add(new BasicNameValuePair("t_to", String.valueOf(toSeconds)));
            }
            params.add(new BasicNameValuePair("fr", "app"));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            params.add(new BasicNameValuePair("loc", SharePreferenceUtil.getCityPinyin(context)));
            // guidtype tells the server how the guid was produced; getGuid stores it alongside the
            // guid, with 0, 1 or 2 for the wifi, IMEI or random source.
            int guidtype = SharePreferenceUtil.getGuidType(context);
            params.add(new BasicNameValuePair("guidtype", String.valueOf(guidtype)));
            // nopic is 1 only when the no-image-on-2G/3G preference is on and the current network
            // is mobile. On a non-mobile network images are requested even with the preference on.
            boolean is2g3gnoimage = SharePreferenceUtil.is2G3GnoImage(context);
            boolean isNetTypeMobile = BaseUtil.isNetTypeMobile(context);
            String nopic = "0";
            if (is2g3gnoimage && isNetTypeMobile) {
                nopic = "1";
            }
            params.add(new BasicNameValuePair("nopic", nopic));
            if (isOffline) {
                params.add(new BasicNameValuePair("offline_sid", "1"));
            } else {
                params.add(new BasicNameValuePair("offline_sid", "0"));
            }
            // net runs opposite to the flag name: 0 for a mobile network, 1 for anything else.
            String net = "1";
            if (isNetTypeMobile) {
                net = "0";
            }
            params.add(new BasicNameValuePair("net", net));
            // qudao is the install channel from getAppChannel, which may be the NAMENOTFOUND
            // marker or null when the metadata lookup fails.
            String appChannel = getAppChannel(context);
            params.add(new BasicNameValuePair("qudao", appChannel));
            params.add(new BasicNameValuePair("model", Build.MODEL));
            params.add(new BasicNameValuePair("release", Build.VERSION.RELEASE));
            int width = SharePreferenceUtil.getScreenWidth(context);
            int height = SharePreferenceUtil.getScreenHeight(context);
            // Screen size comes from saved preferences, not live display metrics, formatted as
            // width*height; a width of 720 and a height of 1280 give "720*1280".
            String screen = width + "*" + height;
            params.add(new BasicNameValuePair("screen", screen));
            // s_code is the MD5 of the guid followed by the fixed salt literal. It is computed
            // from the same guid sent as u, so changing one without the other breaks the pair.
            String s_code = BaseUtil.getMD5code(guid + "YOUR_SIGN_SALT");
            params.add(new BasicNameValuePair("s_code", s_code));
            params.add(new BasicNameValuePair("apid", getAppID()));
            // Port -1 leaves the port out of the URI, the encoded pairs become the query in the
            // order they were added, and no fragment is set.
            URI uri = URIUtils.createURI("http", getNewsListHost(), -1, "youlike", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Convenience overload that forwards posID and passes null as c_t to the position-based
     * youlike builder below.
     */
    public static URI getYoulikeUri(Context context, String channelId, int len, String posID,
            boolean isOffline) {
        return getYoulikeUri(context, channelId, len, posID, null, isOffline);
    }

    /**
     * Position-based youlike variant with the same identity, flag, device and s_code parameters as
     * the time-window version, but paged by c_pos instead of down, t_from and t_to. Unlike that
     * version, ordinary channels send only c_c and c_n, with no c pair, and c_t is appended last
     * whatever its value.
     */
    public static URI getYoulikeUri(Context context, String channelId, int len, String posID, String c_t,
            boolean isOffline) {
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // User info is read before the token here, but the tp/uid decision below is the same
            // as in the time-window builder.
            User userInfo = SharePreferenceUtil.getUserInfo4wb(context);
            String type = "0";
            String guid = getGuid(context);
            String uid = guid;
            params.add(new BasicNameValuePair("u", guid));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
            if (accessToken != null) {
                String sinaUid = accessToken.getUid();
                params.add(new BasicNameValuePair("w", sinaUid));
                params.add(new BasicNameValuePair("t", accessToken.getToken()));
            }
            if (userInfo == null) {
                LoginUser loginInfo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (loginInfo != null) {
                    type = "4";
                    uid = loginInfo.getQid();
                }
            } else {
                if (accessToken != null) {
                    uid = accessToken.getUid();
                }
                type = "1";
            }
            params.add(new BasicNameValuePair("tp", type));
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("n", String.valueOf(len)));
            if (!TextUtils.isEmpty(channelId)) {
                if ("img".equals(channelId)) {
                    channelId = "img2";
                }
                // The local channel still adds city and prov here, but because there is no else
                // branch, no other channel adds a c pair.
                if ("local".equals(channelId)) {
                    City city = SharePreferenceUtil.getCity(context);
                    String citySpell = city.getCitySpell();
                    String provinceSpell = city.getProvinceSpell();
                    params.add(new BasicNameValuePair("city", citySpell));
                    params.add(new BasicNameValuePair("prov", provinceSpell));
                }
                params.add(new BasicNameValuePair("c_c", channelId));
                params.add(new BasicNameValuePair("c_n", String.valueOf(len)));
            }
            // c_pos is sent only for a non-empty posID; an empty one requests the list without a
            // position.
            if (!TextUtils.isEmpty(posID)) {
                params.add(new BasicNameValuePair("c_pos", posID));
            }
            params.add(new BasicNameValuePair("fr", "app"));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            params.add(new BasicNameValuePair("loc", SharePreferenceUtil.getCityPinyin(context)));
            int guidtype = SharePreferenceUtil.getGuidType(context);
            params.add(new BasicNameValuePair("guidtype", String.valueOf(guidtype)));
            boolean is2g3gnoimage = SharePreferenceUtil.is2G3GnoImage(context);
            boolean isNetTypeMobile = BaseUtil.isNetTypeMobile(context);
            String nopic = "0";
            if (is2g3gnoimage && isNetTypeMobile) {
                nopic = "1";
            }
            params.add(new BasicNameValuePair("nopic", nopic));
            if (isOffline) {
                params.add(new BasicNameValuePair("offline_sid", "1"));
            } else {
                params.add(new BasicNameValuePair("offline_sid", "0"));
            }
            String net = "1";
            if (isNetTypeMobile) {
                net = "0";
            }
            params.add(new BasicNameValuePair("net", net));
            String appChannel = getAppChannel(context);
            params.add(new BasicNameValuePair("qudao", appChannel));
            params.add(new BasicNameValuePair("model", Build.MODEL));
            params.add(new BasicNameValuePair("release", Build.VERSION.RELEASE));
            int width = SharePreferenceUtil.getScreenWidth(context);
            int height = SharePreferenceUtil.getScreenHeight(context);
            String screen = width + "*" + height;
            params.add(new BasicNameValuePair("screen", screen));
            String s_code = BaseUtil.getMD5code(guid + "YOUR_SIGN_SALT");
            params.add(new BasicNameValuePair("s_code", s_code));
            params.add(new BasicNameValuePair("apid", getAppID()));
            // c_t is added unconditionally, so the null passed by the overload above still
            // produces a c_t pair.
            params.add(new BasicNameValuePair("c_t", c_t));
            URI uri = URIUtils.createURI("http", getNewsListHost(), -1, "youlike", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the favorites-list request paged by offset (sent as pos) and len (sent as cn). The
     * Weibo uid travels as wbid rather than w. tp stays empty unless there is no Weibo user info
     * and a getUserInfo4Qihoo login exists, in which case tp is 4 and uid is the qid; in every
     * other case uid is the guid.
     */
    public static URI getFavorListUri(Context context, int offset, int len) {
        try {
            Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            if (accessToken != null) {
                String sinaUid = accessToken.getUid();
                params.add(new BasicNameValuePair("wbid", sinaUid));
                params.add(new BasicNameValuePair("t", accessToken.getToken()));
            }
            User userInfo = SharePreferenceUtil.getUserInfo4wb(context);
            // Unlike the youlike builders, tp never takes the values 0 or 1 here: a Weibo user is
            // identified only by wbid and t, and tp is left empty.
            String type = "";
            LoginUser loginInfo = null;
            if (userInfo == null) {
                loginInfo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (loginInfo != null) {
                    type = "4";
                }
            }
            params.add(new BasicNameValuePair("tp", type));
            if (loginInfo != null) {
                params.add(new BasicNameValuePair("uid", loginInfo.getQid()));
            } else {
                params.add(new BasicNameValuePair("uid", getGuid(context)));
            }
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            params.add(new BasicNameValuePair("pos", String.valueOf(offset)));
            params.add(new BasicNameValuePair("cn", String.valueOf(len)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            URI uri = URIUtils.createURI("http", getNewsListHost(), -1, "mystars", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the add or remove favorite request for a batch of news ids. op and nt are passed
     * through as numbers. s_code signs uid plus the joined id list, so both must be the exact
     * values placed in the query.
     */
    public static URI getOpFavorUri(Context context, ArrayList<String> nids, int op, int nt) {
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
            if (accessToken != null) {
                String sinaUid = accessToken.getUid();
                params.add(new BasicNameValuePair("wbid", sinaUid));
                params.add(new BasicNameValuePair("t", accessToken.getToken()));
            }
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            User userInfo = SharePreferenceUtil.getUserInfo4wb(context);
            String type = "";
            LoginUser loginInfo = null;
            if (userInfo == null) {
                loginInfo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (loginInfo != null) {
                    type = "4";
                }
            }
            params.add(new BasicNameValuePair("tp", type));
            // uid is kept in a local because it feeds both the uid pair and the signature below,
            // unlike getFavorListUri, which adds it inline.
            String uid;
            if (loginInfo != null) {
                uid = loginInfo.getQid();
            } else {
                uid = getGuid(context);
            }
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            // comma separated id list
            StringBuilder builder = null;
            // Joins the ids with commas and no trailing separator: ["a","b","c"] gives "a,b,c",
            // and a single id gives just that id. A null or empty list leaves builder null.
            if (nids != null && nids.size() > 0) {
                builder = new StringBuilder();
                for (int i = 0; i < nids.size() - 1; i++) {
                    builder.append(nids.get(i)).append(",");
                }
                builder.append(nids.get(nids.size() - 1));
            }
            // With no ids the nids pair is left out of the query, but ids becomes "0", so the
            // signature below is still computed over uid followed by "0".
            String ids;
            if (builder != null) {
                ids = builder.toString();
                params.add(new BasicNameValuePair("nids", ids));
            } else {
                ids = "0";
            }
            params.add(new BasicNameValuePair("n_t", String.valueOf(nt)));
            // The signature input is uid, then ids, then the salt, joined with no separators; uid
            // "u1" and ids "a,b" hash the string "u1a,b" followed by the salt.
            params.add(new BasicNameValuePair("s_code", BaseUtil.getMD5code(uid + ids + "YOUR_SIGN_SALT")));
            params.add(new BasicNameValuePair("op", String.valueOf(op)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            URI uri = URIUtils.createURI("http", getNewsListHost(), -1, "star", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Asks which of the given news ids are favorites. Identity follows the favorites-list rules:
     * wbid and t for Weibo, tp 4 with the qid for a getUserInfo4Qihoo login, otherwise the guid.
     * No token or signature is sent, and an empty or null id list simply omits nids.
     */
    public static URI getIsFavorUri(Context context, ArrayList<String> nids) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
            if (accessToken != null) {
                String sinaUid = accessToken.getUid();
                params.add(new BasicNameValuePair("wbid", sinaUid));
                params.add(new BasicNameValuePair("t", accessToken.getToken()));
            }
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            User userInfo = SharePreferenceUtil.getUserInfo4wb(context);
            String type = "";
            LoginUser loginInfo = null;
            if (userInfo == null) {
                loginInfo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (loginInfo != null) {
                    type = "4";
                }
            }
            params.add(new BasicNameValuePair("tp", type));
            if (loginInfo != null) {
                params.add(new BasicNameValuePair("uid", loginInfo.getQid()));
            } else {
                params.add(new BasicNameValuePair("uid", getGuid(context)));
            }
            StringBuilder builder = null;
            // This is the same comma join as in getOpFavorUri. No "0" substitute is needed because
            // nothing here is signed.
            if (nids != null && nids.size() > 0) {
                builder = new StringBuilder();
                for (int i = 0; i < nids.size() - 1; i++) {
                    builder.append(nids.get(i)).append(",");
                }
                builder.append(nids.get(nids.size() - 1));
            }
            if (builder != null) {
                String ids = builder.toString();
                params.add(new BasicNameValuePair("nids", ids));
            }
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", getNewsListHost(), -1, "isstar", URLEncodedUtils
                    .format(params, "UTF-8"), null);
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
        }
        return uri;
    }

    /**
     * Public entry for article detail. isAtlas true adds cutStr=1; false passes null, which the
     * private builder skips as empty.
     */
    public static URI getNewsDetailUri(Context context, String m, String url, boolean isAtlas) {
        return isAtlas ? getNewsDetailUri(context, m, url, "1") : getNewsDetailUri(context, m, url, null);
    }

    /**
     * Builds the newsTrans request on the zm host with m and the article URL, asking for JSON
     * through ofmt. The u key holds the article URL here, not the guid as in the list builders.
     * The logging call converts the URI to a URL and can throw; the catch then resets the result
     * to null.
     */
    private static URI getNewsDetailUri(Context context, String m, String url, String cutStr) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("m", m));
            params.add(new BasicNameValuePair("u", url));
            if (!TextUtils.isEmpty(cutStr)) {
                params.add(new BasicNameValuePair("cutStr", cutStr));
            }
            params.add(new BasicNameValuePair("ofmt", "json"));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", getZMHost(), -1, "newsTrans", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
        }
        return uri;
    }

    /**
     * Builds a query-suggestion request against a fixed suggestion host rather than the
     * DOMAIN-based hosts, declaring UTF-8 for both input and output. A failure leaves uri null.
     */
    public static URI getSuggestUri(Context context, String word) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("encodein", "utf-8"));
            params.add(new BasicNameValuePair("encodeout", "utf-8"));
            params.add(new BasicNameValuePair("word", word));
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", "sug.so.360.cn", -1, "suggest/word", URLEncodedUtils.format(
                    params, "UTF-8"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * Returns a plain string rather than a URI. The word is appended after the fixed query prefix
     * exactly as given, with no form encoding applied here.
     */
    public static String getSearchUri(Context context, String word) {
        String uri = "http://m.so.com/s?src=newsapp&mso_app=1";
        uri += "&q=" + word;
        return uri;
    }

    /**
     * Requests the article list of one topic through index.php, routed by ro=topic and ra=list. If
     * logging fails after the URI is built, the URI is still returned because the catch does not
     * reset it.
     */
    public static URI getSpecficTopicUri(Context context, String tid) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("tid", tid));
            params.add(new BasicNameValuePair("ro", "topic"));
            params.add(new BasicNameValuePair("ra", "list"));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", getNewsListHost(), -1, "index.php", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Requests one topic's view page. flag and title are optional and skipped only when null, so
     * an empty string is still sent. tid is always sent, and sn is derived from it.
     */
    public static URI getSpecficTopicPageUri(Context context, String tid, String flag, String title) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            if (flag != null) {
                params.add(new BasicNameValuePair("flag", flag));
            }
            params.add(new BasicNameValuePair("ro", "topic"));

            params.add(new BasicNameValuePair("ra", "view"));

            params.add(new BasicNameValuePair("tid", tid));

            // Here the salt comes first, unlike the MD5 s_code values elsewhere that append it:
            // tid "42" hashes the topic salt literal followed by "42", using SHA-1 instead of MD5.
            String sn = BaseUtil.SHA1("YOUR_TOPIC_SIGN_SALT" + tid);
            params.add(new BasicNameValuePair("sn", sn));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            if (title != null) {
                params.add(new BasicNameValuePair("title", title));
            }
            params.add(new BasicNameValuePair("apid", getAppID()));

            uri = URIUtils.createURI("http", getNewsListHost(), -1, "index.php", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Returns the logback endpoint on the news-list host with no query string.
     */
    public static URI getCrashLogUri(Context context) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", getNewsListHost(), -1, "logback", null, null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Builds the related-news request for one article, with nid, page, n_t and the article url,
     * routed by ro=related and ra=related with star and supp set to 1. tp and uid follow the
     * shared order: Weibo user info gives tp 1 with the token uid if a token exists, a
     * getUserInfo4Qihoo login gives tp 4 with its qid, and otherwise tp is 0 with the guid.
     */
    public static URI getNewsRelatedUri(Context context, String nid, String url, int n_t, int page) {
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            String type = "0";
            String uid = getGuid(context);

            User userInfo = SharePreferenceUtil.getUserInfo4wb(context);
            if (userInfo == null) {
                LoginUser loginInfo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (loginInfo != null) {
                    type = "4";
                    uid = loginInfo.getQid();
                }
            } else {
                type = "1";
                // The token is read only in the Weibo branch and only to replace uid; unlike
                // youlike, no w or t pairs are sent.
                Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
                if (accessToken != null) {
                    uid = accessToken.getUid();
                }

            }
            params.add(new BasicNameValuePair("tp", type));
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("nid", nid));
            params.add(new BasicNameValuePair("page", "" + page));
            params.add(new BasicNameValuePair("n_t", String.valueOf(n_t)));
            params.add(new BasicNameValuePair("url", url));
            params.add(new BasicNameValuePair("ro", "related"));
            params.add(new BasicNameValuePair("ra", "related"));
            params.add(new BasicNameValuePair("star", "1"));
            params.add(new BasicNameValuePair("supp", "1"));
            params.add(new BasicNameValuePair("apid", getAppID()));
            URI uri = URIUtils.createURI("http", getNewsListHost(), -1, "index.php", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            MyLog.i(uri.toURL().toString());

            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Builds the comment-list request for an article. pos (sent as tpos) and len (sent as tn) are
     * strings passed through as given, and ist and newpage are fixed at 1.
     */
    public static URI getCommentsUri(Context context, String nid, String url, String pos,
            String len, int nt) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            params.add(new BasicNameValuePair("nid", nid));
            // ish=1 is added only when pos is exactly "0", the first position. Any other value,
            // including null or empty, omits it.
            if (!TextUtils.isEmpty(pos) && "0".equals(pos)) {
                params.add(new BasicNameValuePair("ish", "1"));
            }
            params.add(new BasicNameValuePair("tpos", pos));
            params.add(new BasicNameValuePair("url", url));
            params.add(new BasicNameValuePair("ist", "1"));
            params.add(new BasicNameValuePair("newpage", "1"));
            params.add(new BasicNameValuePair("tn", len));
            params.add(new BasicNameValuePair("n_t", String.valueOf(nt)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", getNewsListHost(), -1, "cmtshow", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            MyLog.i(uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Builds the post-comment request. When from is 1 it posts a reply to the comment fid, with
     * fp, through index.php using ro=comment and ra=reply. Any other value posts a comment on the
     * news item through cmtadd. The two paths sign different inputs, so callers must pass from to
     * match whether fid or nid and url are meaningful.
     */
    public static URI sendCommentUri(Context context, String nid, String url, String content,
            String replyCid, int nt, int from, String fid, int fp) {
        try {

            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("url", url));
            params.add(new BasicNameValuePair("content", content));
            params.add(new BasicNameValuePair("rcid", replyCid));
            params.add(new BasicNameValuePair("n_t", String.valueOf(nt)));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));

            // uid and t start from the Weibo token when one is saved and stay empty strings when
            // it is not.
            String tvalue = "";
            String uid = "";
            Oauth2AccessToken aToken = SharePreferenceUtil.getAccessToken4wb(context);
            if (aToken != null) {
                uid = aToken.getUid();
                tvalue = aToken.getToken();
            }
            params.add(new BasicNameValuePair("t", tvalue));

            // The display name is the Weibo user info name when present. Without Weibo user info,
            // a getUserInfo4Qihoo login overrides uid with its qid, sets tp 4 and supplies its
            // nickname, falling back to the username when the nickname is empty.
            String author = "";
            User userInfo4wb = SharePreferenceUtil.getUserInfo4wb(context);
            if (userInfo4wb != null) {
                author = userInfo4wb.getName();
            }
            // With neither login, tp stays empty while uid may still hold a token uid, if a token
            // was saved without user info.
            String tp = "";
            if (userInfo4wb == null) { // 微博未登录并且360登录
                LoginUser userInfo4Qihoo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (userInfo4Qihoo != null) {
                    tp = "4";
                    uid = userInfo4Qihoo.getQid();
                    if (TextUtils.isEmpty(author)) {
                        if (!TextUtils.isEmpty(userInfo4Qihoo.getNickname())) {
                            author = userInfo4Qihoo.getNickname();
                        } else {
                            author = userInfo4Qihoo.getUsername();
                        }
                    }
                }
            } else {
                tp = "1";
            }

            params.add(new BasicNameValuePair("tp", tp));
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("name", author));
            // The literal text "null" counts as a missing nid. The nid pair is then left out and
            // nid becomes "0", which only affects the news-comment signature.
            if (!TextUtils.isEmpty(nid) && !"null".equals(nid)) {
                params.add(new BasicNameValuePair("nid", nid));
            } else {
                nid = "0";
            }
            String s_code = "";
            if (from == 1) { // reply to comment
                String subcontent = "";
                // A null content is signed as the empty string, even though the content pair added
                // earlier carries the null itself.
                if (content == null) {
                    subcontent = "";
                } else {
                    subcontent = content;
                }
                params.add(new BasicNameValuePair("ro", "comment"));
                params.add(new BasicNameValuePair("ra", "reply"));
                params.add(new BasicNameValuePair("fp", String.valueOf(fp)));
                params.add(new BasicNameValuePair("rfid", fid));
                // The reply signature is the MD5 of uid, fid, content and the salt run together:
                // uid "u1", fid "f9" and content "hi" hash "u1f9hi" followed by the salt.
                s_code = BaseUtil.getMD5code(uid + fid + subcontent + "YOUR_SIGN_SALT");
            } else { // reply to news

                // The news-comment signature covers uid, nid (or "0") and url: uid "u1", a missing
                // nid and url "abc" hash "u10abc" followed by the salt. A null url contributes the
                // text "null".
                s_code = BaseUtil.getMD5code(uid + nid + url + "YOUR_SIGN_SALT");
            }

            params.add(new BasicNameValuePair("s_code", s_code));
            // u is the guid on both paths and is separate from uid, which can be the Weibo uid,
            // the qid or empty.
            params.add(new BasicNameValuePair("u", getGuid(context)));
            params.add(new BasicNameValuePair("apid", getAppID()));

            URI uri = null;

            // The path is chosen by the same from test as the signature, so reply requests go to
            // index.php and news comments go to cmtadd.
            if (from == 1) {
                uri = URIUtils.createURI("http", UriUtil.getNewsListHost(),
                        -1, "index.php", URLEncodedUtils.format(
                                params, "UTF-8"), null);
            } else {
                uri = URIUtils.createURI("http", UriUtil.getNewsListHost(), -1, "cmtadd",
                        URLEncodedUtils.format(params, "UTF-8"), null);
            }
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the comment upvote request for cid on cmtdigg, using the shared tp/uid resolution
     * plus the device token.
     */
    public static URI dingCommentUri(Context context, String cid) {
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("cid", cid));
            String type = "0";
            String uid = getGuid(context);
            User userInfo = SharePreferenceUtil.getUserInfo4wb(context);
            if (userInfo == null) {
                LoginUser loginInfo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (loginInfo != null) {
                    type = "4";
                    uid = loginInfo.getQid();
                }
            } else {
                type = "1";
                Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
                if (accessToken != null) {
                    uid = accessToken.getUid();
                }

            }
            params.add(new BasicNameValuePair("tp", type));
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            URI uri = URIUtils.createURI("http", getNewsListHost(), -1, "cmtdigg",
                    URLEncodedUtils.format(params, "UTF-8"), null);
            MyLog.i(uri.toString());
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the interests request on index.php with ro=interests and no ra. uid is always the
     * guid here, never a logged-in identity.
     */
    public static URI getChannelsUri(Context context) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

            params.add(new BasicNameValuePair("ro", "interests"));
            params.add(new BasicNameValuePair("uid", getGuid(context)));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", getNewsListHost(), -1, "index.php", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Fetches the subscription categories JSON, identifying the device only by guid and token.
     */
    public static URI getClassesUri(Context context) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid", getGuid(context)));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            params.add(new BasicNameValuePair("token", getTokenID(context)));

            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", getNewsListHost(), -1, "api/app_subscribe.json",
                    URLEncodedUtils.format(params, "UTF-8"), null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Sends the same parameters as getClassesUri, but to the recommended-subscriptions JSON.
     */
    public static URI getRecommendSubsUri(Context context) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid", getGuid(context)));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", getNewsListHost(), -1, "api/sub_recommend.json",
                    URLEncodedUtils.format(params, "UTF-8"), null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }
    
    /**
     * Builds a passport login request, and the order matters. The plain pairs are built with the
     * password already MD5-hashed, signed with getSign, and the sig pair is appended. The whole
     * list is then form-encoded and DES-encrypted by getParad, cleared and reused, so the outgoing
     * query carries only parad and from. isHttps chooses the scheme; host and path stay the same.
     */
    public static URI getQihooLoginUri(Context context, String usr, String pwd, boolean isHttps) {
        try {
            ArrayList<NameValuePair> params = getSigPairsWhenLogin(context, usr, pwd);
            // The signature covers every pair built so far but not sig itself, which is appended
            // only after it is computed.
            String md5_sign = BaseUtil.getSign(params, "YOUR_PASSPORT_SIGN_KEY");
            params.add(new BasicNameValuePair("sig", md5_sign));
            String para = getParad(params);
            // Clearing must follow getParad, which reads the full list; clearing first would
            // encrypt the encoding of an empty list.
            params.clear();
            params.add(new BasicNameValuePair("parad", para));
            params.add(new BasicNameValuePair("from", "mpc_so_news_and"));
            URI uri;
            if (!isHttps) {
                uri = URIUtils.createURI("http", "passport.360.cn", -1, "api.php", URLEncodedUtils.format(
                        params, "UTF-8"), null);
            } else {
                uri = URIUtils.createURI("https", "passport.360.cn", -1,
                        "api.php", URLEncodedUtils.format(params, "UTF-8"), null);
            }
            MyLog.i(uri.toURL().toString());
            return uri;
        } catch (Exception e)

        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Overload for registration without an SMS code; it passes null, which the pair builder uses
     * only when type is "2".
     */
    public static URI getQihooRegisterUri(Context context, String account, String pwd,
            String type, boolean isHttps) {
        return getQihooRegisterUri(context, account, pwd, null, type, isHttps);
    }

    /**
     * Registration counterpart of getQihooLoginUri, repeating the sign, append sig, encrypt, clear
     * and resend sequence with the CommonAccount.register pairs.
     */
    public static URI getQihooRegisterUri(Context context, String account, String pwd,
            String smscode, String type, boolean isHttps) {
        try {

            ArrayList<NameValuePair> params = getSigPairsWhenRegister(context, account, pwd,
                    smscode, type);
            String md5_sign = BaseUtil.getSign(params, "YOUR_PASSPORT_SIGN_KEY");
            params.add(new BasicNameValuePair("sig", md5_sign));
            String para = getParad(params);
            params.clear();
            params.add(new BasicNameValuePair("parad", para));
            params.add(new BasicNameValuePair("from", "mpc_so_news_and"));
            URI uri;
            if (!isHttps) {
                uri = URIUtils.createURI("http", "passport.360.cn", -1, "api.php", URLEncodedUtils.format(
                        params, "UTF-8"), null);
            } else {
                uri = URIUtils.createURI("https", "passport.360.cn", -1,
                        "api.php", URLEncodedUtils.format(params, "UTF-8"), null);
            }
            MyLog.i(uri.toURL().toString());
            return uri;
        } catch (Exception e)

        {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Plain login pairs in the order they are signed: fields, format, head_type, from,
     * ignore_captcha, is_keep_alive, the UserIntf.login method, username, the MD5 of the password
     * and the app version. Only the password hash enters the list, never the password text.
     */
    private static ArrayList<NameValuePair> getSigPairsWhenLogin(Context context, String usr,
            String pwd) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("fields", "qid,username,nickname,loginemail,head_pic,sex,sign"));
        params.add(new BasicNameValuePair("format", "json"));
        params.add(new BasicNameValuePair("head_type", "b"));
        params.add(new BasicNameValuePair("from", "mpc_so_news_and"));
        params.add(new BasicNameValuePair("ignore_captcha", "1"));
        params.add(new BasicNameValuePair("is_keep_alive", "1"));
        params.add(new BasicNameValuePair("method", "UserIntf.login"));
        params.add(new BasicNameValuePair("username", usr));
        params.add(new BasicNameValuePair("password", BaseUtil.getMD5code(pwd)));
        params.add(new BasicNameValuePair("v", BaseUtil.getVersionName(context)));
        return params;
    }

    /**
     * Registration pairs follow the login set, but the fields list has no sign, the method is
     * CommonAccount.register, and account and type are sent. smscode is included only when type is
     * "2"; for any other type a supplied code is dropped.
     */
    private static ArrayList<NameValuePair> getSigPairsWhenRegister(Context context, String account,
            String pwd, String smscode, String type) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("fields",
                "qid,username,nickname,loginemail,head_pic,sex"));
        params.add(new BasicNameValuePair("format", "json"));
        params.add(new BasicNameValuePair("head_type", "b"));
        params.add(new BasicNameValuePair("from", "mpc_so_news_and"));
        params.add(new BasicNameValuePair("ignore_captcha", "1"));
        params.add(new BasicNameValuePair("is_keep_alive", "1"));
        params.add(new BasicNameValuePair("method", "CommonAccount.register"));
        params.add(new BasicNameValuePair("account", account));
        params.add(new BasicNameValuePair("type", type));
        params.add(new BasicNameValuePair("password", BaseUtil.getMD5code(pwd)));
        if ("2".equals(type)) {
            params.add(new BasicNameValuePair("smscode", smscode));
        }
        params.add(new BasicNameValuePair("v", BaseUtil.getVersionName(context)));
        return params;
    }

    /**
     * Form-encodes the pairs as UTF-8 and encrypts the result with qucDesEncryptStr and the
     * passport DES key literal. A null list yields "" and skips encryption.
     */
    private static String getParad(List<NameValuePair> params) {
        String para = "";
        if (params != null) {
            para = URLEncodedUtils.format(params, "UTF-8");
            para = BaseUtil.qucDesEncryptStr(para, "YOUR_PASSPORT_DES_KEY");
        }
        return para;
    }
    
    /**
     * SMS-code request built with the same sign-then-encrypt sequence, with mid set to the guid
     * and condition fixed at 2. Signing and encryption run outside the try, so any exception they
     * throw reaches the caller; only URI creation is caught.
     */
    public static URI getSmsUri(Context context, String account, boolean isHttps) {

        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("account", account));
        params.add(new BasicNameValuePair("condition", "2"));
        params.add(new BasicNameValuePair("mid", getGuid(context)));
        params.add(new BasicNameValuePair("token", getTokenID(context)));
        params.add(new BasicNameValuePair("method", "CommonAccount.sendSmsCode"));
        params.add(new BasicNameValuePair("v", BaseUtil.getVersionName(context)));
        params.add(new BasicNameValuePair("from", "mpc_so_news_and"));
        params.add(new BasicNameValuePair("format", "json"));
        String md5_sign = BaseUtil.getSign(params, "YOUR_PASSPORT_SIGN_KEY");
        params.add(new BasicNameValuePair("sig", md5_sign));
        String para = getParad(params);
        params.clear();
        params.add(new BasicNameValuePair("parad", para));
        params.add(new BasicNameValuePair("from", "mpc_so_news_and"));
        URI uri = null;
        try {
            if (!isHttps) {
                uri = URIUtils.createURI("http", "passport.360.cn", -1, "api.php", URLEncodedUtils.format(
                        params, "UTF-8"), null);
            } else {
                uri = URIUtils.createURI("https", "passport.360.cn", -1,
                        "api.php", URLEncodedUtils.format(params, "UTF-8"), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Lists the subscribable sources of category cls through index.php with ro=subscribe and
     * ra=getlist, plus the shared tp/uid resolution and the token.
     */
    public static URI getSubscribeByCategoryUri(Context context, String cls) {
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ro", "subscribe"));
            params.add(new BasicNameValuePair("ra", "getlist"));
            params.add(new BasicNameValuePair("cls", cls));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            String type = "0";
            String uid = getGuid(context);
            User userInfo = SharePreferenceUtil.getUserInfo4wb(context);
            if (userInfo == null) {
                LoginUser loginInfo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (loginInfo != null) {
                    type = "4";
                    uid = loginInfo.getQid();
                }
            } else {
                type = "1";
                Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
                if (accessToken != null) {
                    uid = accessToken.getUid();
                }

            }
            params.add(new BasicNameValuePair("tp", type));
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            URI uri = URIUtils.createURI("http", getNewsListHost(), -1, "index.php", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            MyLog.i(uri.toString());
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Searches subscribable sources by keyword q with ra=s; the identity parameters match
     * getSubscribeByCategoryUri.
     */
    public static URI getSubscribeByKeywordUri(Context context, String q) {
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ro", "subscribe"));
            params.add(new BasicNameValuePair("ra", "s"));
            params.add(new BasicNameValuePair("q", q));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            String type = "0";
            String uid = getGuid(context);
            User userInfo = SharePreferenceUtil.getUserInfo4wb(context);
            if (userInfo == null) {
                LoginUser loginInfo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (loginInfo != null) {
                    type = "4";
                    uid = loginInfo.getQid();
                }
            } else {
                type = "1";
                Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
                if (accessToken != null) {
                    uid = accessToken.getUid();
                }

            }
            params.add(new BasicNameValuePair("tp", type));
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            URI uri = URIUtils.createURI("http", getNewsListHost(), -1, "index.php", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pages the news of one subscribed site, sending p as pos and n as the page size. Unlike the
     * other subscribe requests, no token is sent.
     */
    public static URI getSpecificSubscribeUri(Context context, int p, int n, String site) {
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ro", "subscribe"));
            params.add(new BasicNameValuePair("ra", "news"));
            params.add(new BasicNameValuePair("pos", String.valueOf(p)));
            params.add(new BasicNameValuePair("n", String.valueOf(n)));
            params.add(new BasicNameValuePair("site", site));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            String type = "0";
            String uid = getGuid(context);
            User userInfo = SharePreferenceUtil.getUserInfo4wb(context);
            if (userInfo == null) {
                LoginUser loginInfo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (loginInfo != null) {
                    type = "4";
                    uid = loginInfo.getQid();
                }
            } else {
                type = "1";
                Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
                if (accessToken != null) {
                    uid = accessToken.getUid();
                }

            }
            params.add(new BasicNameValuePair("tp", type));
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("apid", getAppID()));
            URI uri = URIUtils.createURI("http", getNewsListHost(), -1, "index.php", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Subscribes to or unsubscribes from site according to act, with ra=subs. The Weibo token is
     * sent as t only on the Weibo branch when a token exists.
     */
    public static URI getOpSubscribeUri(Context context, String site, String act) {
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ro", "subscribe"));
            params.add(new BasicNameValuePair("ra", "subs"));
            params.add(new BasicNameValuePair("site", site));
            params.add(new BasicNameValuePair("act", act));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            String type = "0";
            String uid = getGuid(context);
            User userInfo = SharePreferenceUtil.getUserInfo4wb(context);
            if (userInfo == null) {
                LoginUser loginInfo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (loginInfo != null) {
                    type = "4";
                    uid = loginInfo.getQid();
                }
            } else {
                type = "1";
                Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
                if (accessToken != null) {
                    params.add(new BasicNameValuePair("t", accessToken.getToken()));
                    uid = accessToken.getUid();
                }

            }
            params.add(new BasicNameValuePair("tp", type));
            params.add(new BasicNameValuePair("uid", uid));
            // s_code signs uid plus site, with a null site counted as "", then the salt: uid "u1"
            // and site "s" hash "u1s" followed by the salt. It uses uid after the tp branch, so it
            // matches the uid sent.
            String s_code = BaseUtil.getMD5code(uid + (site == null ? "" : site) + "YOUR_SIGN_SALT");
            params.add(new BasicNameValuePair("s_code", s_code));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            URI uri = URIUtils.createURI("http", getNewsListHost(), -1, "index.php", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Pages the user's own subscriptions with ra=mysubs, pos and n, plus the shared identity and
     * the token.
     */
    public static URI getMySubscribeUri(Context context, int pos, int n) {
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ro", "subscribe"));
            params.add(new BasicNameValuePair("ra", "mysubs"));
            params.add(new BasicNameValuePair("pos", String.valueOf(pos)));
            params.add(new BasicNameValuePair("n", String.valueOf(n)));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            String type = "0";
            String uid = getGuid(context);
            User userInfo = SharePreferenceUtil.getUserInfo4wb(context);
            if (userInfo == null) {
                LoginUser loginInfo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (loginInfo != null) {
                    type = "4";
                    uid = loginInfo.getQid();
                }
            } else {
                type = "1";
                Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
                if (accessToken != null) {
                    uid = accessToken.getUid();
                }

            }
            params.add(new BasicNameValuePair("tp", type));
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            URI uri = URIUtils.createURI("http", getNewsListHost(), -1, "index.php", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            MyLog.i(uri.toString());
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Derives the token parameter as MD5Util.encode of the IMEI, Android ID and serial number run
     * together. Java string concatenation turns any null piece into the text "null", so the result
     * changes whenever a piece becomes available or unavailable. The result does not depend on
     * login state.
     */
    public static String getTokenID(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);
        // getDeviceId requires the platform's phone-state permission; its result feeds the hash
        // directly.
        String imei = tm.getDeviceId();
        String AndroidID = Settings.System.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        String serialNo = getDeviceSerial();

        String tokenID = MD5Util.encode(imei + AndroidID + serialNo);
        return tokenID;
    }

    /**
     * Reads the ro.serialno system property by reflection on the hidden
     * android.os.SystemProperties.get(String). Any failure, such as a missing class or method or
     * denied access, leaves the result as "".
     */
    private static String getDeviceSerial() {
        String serial = "";
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // The Class object is passed as the receiver, and invoke ignores it because get is
            // static.
            serial = (String) get.invoke(c, "ro.serialno");
        } catch (Exception ignored) {
        }
        return serial;
    }

    /**
     * Builds the activity-feed request with ro=feed and ra=show, starting at pos and passing re
     * and fp through. muid and mtp choose whose feed is shown.
     */
    public static URI getDynamicUri(Context context, String pos, int re, String muid, String mtp,
            String fp) {
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ro", "feed"));
            params.add(new BasicNameValuePair("ra", "show"));
            params.add(new BasicNameValuePair("pos", pos));
            params.add(new BasicNameValuePair("re", String.valueOf(re)));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));

            params.add(new BasicNameValuePair("fp", fp));
            String type = "0";
            String uid = getGuid(context);
            User userInfo = SharePreferenceUtil.getUserInfo4wb(context);
            if (userInfo == null) {
                LoginUser loginInfo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (loginInfo != null) {
                    type = "4";
                    uid = loginInfo.getQid();
                }
            } else {
                type = "1";
                Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
                if (accessToken != null) {
                    uid = accessToken.getUid();
                }

            }
            params.add(new BasicNameValuePair("tp", type));
            params.add(new BasicNameValuePair("uid", uid));

            // Both must be null for the viewer's own tp and uid to be copied in. If only one is
            // set, both are sent exactly as given, so one of them can go out as null.
            if (muid == null && mtp == null) {
                params.add(new BasicNameValuePair("mtp", type));
                params.add(new BasicNameValuePair("muid", uid));
            } else {
                params.add(new BasicNameValuePair("mtp", mtp));
                params.add(new BasicNameValuePair("muid", muid));
            }

            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            URI uri = URIUtils.createURI("http", getNewsListHost(), -1, "index.php", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            MyLog.i(uri.toString());
            return uri;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Upvotes feed entry fid of news nid through cmtdigg, the same endpoint as dingCommentUri but
     * keyed by fid, nid and fp instead of cid, and without a token.
     */
    public static URI getDiggDynamicUri(Context context, String fid, String nid, int fp) {
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("fid", fid));
            params.add(new BasicNameValuePair("nid", nid));
            params.add(new BasicNameValuePair("fp", String.valueOf(fp)));
            String type = "0";
            String uid = getGuid(context);
            User userInfo = SharePreferenceUtil.getUserInfo4wb(context);
            if (userInfo == null) {
                LoginUser loginInfo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (loginInfo != null) {
                    type = "4";
                    uid = loginInfo.getQid();
                }
            } else {
                type = "1";
                Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
                if (accessToken != null) {
                    uid = accessToken.getUid();
                }

            }
            params.add(new BasicNameValuePair("tp", type));
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            URI uri = URIUtils.createURI("http", getNewsListHost(), -1, "cmtdigg",
                    URLEncodedUtils.format(params, "UTF-8"), null);
            MyLog.i(uri.toString());
            return uri;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Interests index request keyed by the guid. sn is the MD5 of the guid plus the salt, the same
     * formula other builders send as s_code.
     */
    public static URI getInterestsUri(Context context) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            String uid = getGuid(context);
            String sn = BaseUtil.getMD5code(uid + "YOUR_SIGN_SALT");

            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("sn", sn));
            params.add(new BasicNameValuePair("ro", "interests"));
            params.add(new BasicNameValuePair("ra", "index"));
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", getNewsListHost(), -1, "index.php", URLEncodedUtils
                    .format(params, "UTF-8"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;

    }

    /**
     * Passport profile update that sends fields_data_json as given inside the signed and encrypted
     * payload. Signing and encryption run outside the try, and the catch handles only
     * URISyntaxException, so other exceptions reach the caller.
     */
    public static URI getChangeProfileUri(Context context, String qid, String fields_data_json,
            boolean isHttps) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("qid", qid));
        params.add(new BasicNameValuePair("from", "mpc_so_news_and"));
        params.add(new BasicNameValuePair("v", BaseUtil.getVersionName(context)));
        params.add(new BasicNameValuePair("method", "CommonAccount.modifyUserCustomInfo"));
        params.add(new BasicNameValuePair("fields_data", fields_data_json));
        params.add(new BasicNameValuePair("format", "json"));

        String md5_sign = BaseUtil.getSign(params, "YOUR_PASSPORT_SIGN_KEY");
        params.add(new BasicNameValuePair("sig", md5_sign));
        String para = getParad(params);
        params.clear();
        params.add(new BasicNameValuePair("parad", para));
        params.add(new BasicNameValuePair("from", "mpc_so_news_and"));
        try {
            URI uri;
            if (!isHttps) {
                uri = URIUtils.createURI("http", "passport.360.cn", -1, "api.php", URLEncodedUtils
                        .format(params, "UTF-8"), null);
            } else {
                uri = URIUtils.createURI("https", "passport.360.cn", -1, "api.php", URLEncodedUtils
                        .format(params, "UTF-8"), null);
            }
            MyLog.i(uri.toString());
            return uri;
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Passport nickname change over http only, with no isHttps choice. Only the nickname and the
     * common pairs are signed.
     */
    public static URI getChangeNickNameUri(Context context, String nickName) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("nickname", nickName));
        params.add(new BasicNameValuePair("from", "mpc_so_news_and"));
        params.add(new BasicNameValuePair("v", BaseUtil.getVersionName(context)));
        params.add(new BasicNameValuePair("method", "UserIntf.modifyNickName"));
        params.add(new BasicNameValuePair("format", "json"));
        String md5_sign = BaseUtil.getSign(params, "YOUR_PASSPORT_SIGN_KEY");
        params.add(new BasicNameValuePair("sig", md5_sign));
        String para = getParad(params);
        params.clear();
        params.add(new BasicNameValuePair("parad", para));
        params.add(new BasicNameValuePair("from", "mpc_so_news_and"));
        URI uri = null;
        try {
            uri = URIUtils.createURI("http", "passport.360.cn", -1, "api.php", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            MyLog.i(uri.toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Passport head-image change; an empty or null head_type defaults to "q".
     */
    public static URI getChangePhotoUri(Context context, String head_type) {
        URI uri = null;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        if (TextUtils.isEmpty(head_type)) {
            params.add(new BasicNameValuePair("head_type", "q"));
        } else {
            params.add(new BasicNameValuePair("head_type", head_type));
        }

        // getChangeParams fills, signs, encrypts and refills this same list, which afterwards
        // holds only parad and from.
        params = getChangeParams(context, params, "UserIntf.modifyUserHeadShot");
        try {
            uri = URIUtils
                    .createURI("http", "passport.360.cn", -1, "api.php", URLEncodedUtils.format(
                            params, "UTF-8"), null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Shared tail for passport requests. It appends from, v, method and format after the caller's
     * pairs, signs them and appends sig, encrypts everything into parad, then clears and refills
     * the caller's list. The list passed in is changed in place and returned, so the caller's
     * original pairs are gone afterwards.
     */
    private static ArrayList<NameValuePair> getChangeParams(Context context,
            ArrayList<NameValuePair> params, String method) {
        params.add(new BasicNameValuePair("from", "mpc_so_news_and"));
        params.add(new BasicNameValuePair("v", BaseUtil.getVersionName(context)));
        params.add(new BasicNameValuePair("method", method));
        params.add(new BasicNameValuePair("format", "json"));
        String md5_sign = BaseUtil.getSign(params, "YOUR_PASSPORT_SIGN_KEY");
        params.add(new BasicNameValuePair("sig", md5_sign));
        String para = getParad(params);
        params.clear();
        params.add(new BasicNameValuePair("parad", para));
        params.add(new BasicNameValuePair("from", "mpc_so_news_and"));
        return params;
    }

    /**
     * Feed deletion request routed by ro=feed and ra=del, carrying version, token and apid.
     */
    public static URI getDeleteCmtsUri(Context context, String fid) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ro", "feed"));
            params.add(new BasicNameValuePair("ra", "del"));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", getNewsListHost(), -1, "index.php", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            MyLog.i(uri.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Count request for a given user with ro=user and ra=count. uid and tp come from the caller
     * rather than being resolved here.
     */
    public static URI getCCS(Context context, String uid, String tp) {
        URI uri = null;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
        params.add(new BasicNameValuePair("uid", uid));
        params.add(new BasicNameValuePair("tp", tp));
        params.add(new BasicNameValuePair("ro", "user"));
        params.add(new BasicNameValuePair("ra", "count"));
        params.add(new BasicNameValuePair("apid", getAppID()));
        try {
            uri = URIUtils.createURI("http", getNewsListHost(), -1, "index.php", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            MyLog.i(uri.toString());
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Generic callback whose single method receives a result of type T.
     */
    public interface OnNetRequestListener<T> {
        void onNetRequest(T result);
    }

    /**
     * Returns the share-recording pairs themselves, without a URI, for the caller to send. type is
     * the login type: 0 uses the guid as uid and adds no t, 1 adds the saved Weibo token, and 4
     * adds the getUserInfo4Qihoo login's T value. Any other nonzero type sends the caller's uid
     * without t. mNews is dereferenced, so it must not be null.
     */
    public static List<NameValuePair> postShareTagParams(Context context, News mNews, String uid,
            int type) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        if (type != 0) {
            params.add(new BasicNameValuePair("uid", uid));
        } else {
            params.add(new BasicNameValuePair("uid", getGuid(context)));
        }

        params.add(new BasicNameValuePair("tp", type + ""));
        params.add(new BasicNameValuePair("nid", mNews.getNid()));
        params.add(new BasicNameValuePair("url", mNews.getU()));

        if (type == 1) { // sina
            Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
            if (accessToken != null) {
                params.add(new BasicNameValuePair("t", accessToken.getToken()));
            }
        }
        if (type == 4) { // 360
            LoginUser userInfo4Qihoo = SharePreferenceUtil.getUserInfo4Qihoo(context);
            if (userInfo4Qihoo != null) {
                params.add(new BasicNameValuePair("t", userInfo4Qihoo.getT()));
            }
        }
        return params;
    }

    /**
     * Builds the same pairs as postShareTagParams, sent in the query of index.php with ro=share
     * and ra=add. The two builders have to change together if the pair rules change.
     */
    public static URI getShareTagParams(Context context, News mNews, String uid, int type) {
        URI uri = null;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        if (type != 0) {
            params.add(new BasicNameValuePair("uid", uid));
        } else {
            params.add(new BasicNameValuePair("uid", getGuid(context)));

        }
        params.add(new BasicNameValuePair("tp", type + ""));
        params.add(new BasicNameValuePair("nid", mNews.getNid()));
        params.add(new BasicNameValuePair("url", mNews.getU()));

        if (type == 1) { // sina
            Oauth2AccessToken accessToken = SharePreferenceUtil.getAccessToken4wb(context);
            if (accessToken != null) {
                params.add(new BasicNameValuePair("t", accessToken.getToken()));
            }
        }
        if (type == 4) { // 360
            LoginUser userInfo4Qihoo = SharePreferenceUtil.getUserInfo4Qihoo(context);
            if (userInfo4Qihoo != null) {
                params.add(new BasicNameValuePair("t", userInfo4Qihoo.getT()));
            }
        }

        params.add(new BasicNameValuePair("ro", "share"));
        params.add(new BasicNameValuePair("ra", "add"));
        params.add(new BasicNameValuePair("apid", getAppID()));
        try {
            uri = URIUtils.createURI("http", getNewsListHost(), -1, "index.php", URLEncodedUtils
                    .format(params, "UTF-8"), null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Statistics click on the dd host's so/click.gif. The guid is cut into three parts: characters
     * 0-11 as f, 12-23 as a and the rest as k. t is the current time in milliseconds, and event is
     * added only when non-empty.
     */
    public static URI getEventUri(Context context, String u, String event) {
        URI uri = null;
        
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("p", "n"));
            params.add(new BasicNameValuePair("u", u));
            String mac = getGuid(context);
            // A 32-character guid splits into 12, 12 and 8 characters, and a 36-character UUID
            // into 12, 12 and 12. A guid shorter than 24 characters makes substring throw, and the
            // method returns null.
            String f = mac.substring(0, 12);
            params.add(new BasicNameValuePair("f", f));
            String a = mac.substring(12, 24);
            params.add(new BasicNameValuePair("a", a));
            String k = mac.substring(24, mac.length());
            params.add(new BasicNameValuePair("k", k));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("t", System.currentTimeMillis() + ""));
            
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            if (!TextUtils.isEmpty(event)) {
                params.add(new BasicNameValuePair("event", event));
            }

            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", UriUtil.getDDHost(), -1, "so/click.gif",
                    URLEncodedUtils.format(params, "UTF-8"), null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }
    
    
    /**
     * Requests extra info for a batch of news urls with ro=news and ra=getext. digg_bury and
     * cmt_cnt each add a flag set to 1 only when true. urls is passed as given, in whatever joined
     * form the caller uses.
     */
    public static URI getNewListInfo(Context context, String urls, boolean digg_bury,
            boolean cmt_cnt) {

        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ro", "news"));
            params.add(new BasicNameValuePair("ra", "getext"));

            if (digg_bury) {
                params.add(new BasicNameValuePair("digg_bury", "1"));
            }
            if (cmt_cnt) {
                params.add(new BasicNameValuePair("cmt_cnt", "1"));
            }

            params.add(new BasicNameValuePair("urls", urls));
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", UriUtil.getNewsListHost(), -1, "index.php",
                    URLEncodedUtils.format(params, "UTF-8"), null);

        } catch (URISyntaxException e) {
            e.printStackTrace();

        }
        return uri;
    }
    
    /**
     * Ranking request for the given numeric type, with ro=rank and ra=rank.
     */
    public static URI getRankUri(Context context, int type) {

        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ro", "rank"));
            params.add(new BasicNameValuePair("ra", "rank"));

            params.add(new BasicNameValuePair("type", String.valueOf(type)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", UriUtil.getNewsListHost(), -1, "index.php",
                    URLEncodedUtils.format(params, "UTF-8"), null);

        } catch (URISyntaxException e) {
            e.printStackTrace();

        }
        return uri;
    }
    
    /**
     * Channel list request that carries only apid.
     */
    public static URI getChannelListUri(Context context){
     
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", UriUtil.getNewsListHost(), -1,
                    "api/channel.php", URLEncodedUtils.format(params, "UTF-8"), null);
        } catch (URISyntaxException e) {
            e.printStackTrace();

        }
        return uri;

    }
    /**
     * Returns the license page URL as a string, or null if building fails, and adds no parameters.
     * The privacy and experience builders below differ only in the page path.
     */
    public static String getAboutUrl() {
        String uri = null;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            uri = URIUtils.createURI("http", getNewsListHost(), -1, "newsreader/license.html",
                    URLEncodedUtils.format(params, "UTF-8"), null).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    public static String getAboutPrivacyUrl() {
        String uri = null;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            uri = URIUtils.createURI("http", getNewsListHost(), -1, "newsreader/privacy.html",
                    URLEncodedUtils.format(params, "UTF-8"), null).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }
    
    public static String getAboutExperienceUrl() {
        String uri = null;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            uri = URIUtils.createURI("http", getNewsListHost(), -1, "newsreader/experience.html",
                    URLEncodedUtils.format(params, "UTF-8"), null).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }
    
    /**
     * Splash image API request with no parameters.
     */
    public static URI getSplashImageUri() {
        URI uri = null;
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        try {
            uri = URIUtils.createURI("http", getNewsListHost(), -1, 
                    "api/app_cover1.api", URLEncodedUtils.format(params, "UTF-8"), null);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Host names are a prefix plus the DOMAIN application metadata: jk for news lists, zm for
     * details, fk for feedback and dd for statistics. A DOMAIN of "d" gives "jk.d", and a null
     * metadata value gives "jk.null" through string concatenation.
     */
    public static String getNewsListHost() {
        String host = "jk." + BaseUtil.getMetaDataValueByKey("DOMAIN");
        return host;
    }
    
    public static String getZMHost() {
        String host = "zm." + BaseUtil.getMetaDataValueByKey("DOMAIN");
        return host;
    }
    
    public static String getFKHost() {
        String host = "fk." + BaseUtil.getMetaDataValueByKey("DOMAIN");
        return host;
    }
    
    public static String getDDHost() {
        String host = "dd." + BaseUtil.getMetaDataValueByKey("DOMAIN");
        return host;
    }
    
 
    /**
     * Feedback request on the fk host. It takes an Activity because getDeviceInfo needs its window
     * manager; info holds density and pixel size, such as "2.0,720,1280".
     */
    public static URI getFeedbackUri(Activity context) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("g", "Feed"));
            params.add(new BasicNameValuePair("m", "Index"));
            params.add(new BasicNameValuePair("a", "newsapppost"));
            params.add(new BasicNameValuePair("uid", UriUtil.getGuid(context)));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("osver", android.os.Build.VERSION.RELEASE));
            params.add(new BasicNameValuePair("appver", BaseUtil.getVersionName(context)));
            params.add(new BasicNameValuePair("info", getDeviceInfo(context)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", getFKHost(), -1,
                    "index.php", URLEncodedUtils.format(params, "UTF-8"), null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Measures the default display at call time, unlike the youlike builders, which read saved
     * screen sizes.
     */
    private static String getDeviceInfo(Activity context) {
        DisplayMetrics dm = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(dm);

        return dm.density + "," + dm.widthPixels + "," + dm.heightPixels;
    }

    /**
     * Weibo status-update endpoint with no query string; parameters and the access token go in the
     * caller's request.
     */
    public static URI getShareToWeiboUri() {
        URI uri = null;
        try {
            uri = URIUtils.createURI("https", "api.weibo.com", -1, "2/statuses/update.json", null,
                    null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {

            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Weibo user-profile request for uid, authorized by the access_token query parameter.
     */
    public static URI getUserInfoUri(String uid, String token) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("uid", uid));
            params.add(new BasicNameValuePair("access_token", token));
            uri = URIUtils.createURI("https", "api.weibo.com", -1, "2/users/show.json", URLEncodedUtils.format(
                    params, "UTF-8"), null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Login check request with ro=user and ra=check, carrying only apid.
     */
    public static URI getAfterLoginUri(Context context) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("ro", "user"));
            params.add(new BasicNameValuePair("ra", "check"));
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", getNewsListHost(), -1, "index.php", URLEncodedUtils
                    .format(params, "UTF-8"), null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }

    /**
     * News search on a fixed search host, with offset and limit passed as given.
     */
    public static URI getSearchNewsUri(String word, String offset, String limit) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("a", "apisearch"));
            params.add(new BasicNameValuePair("offset", offset));
            params.add(new BasicNameValuePair("limit", limit));
            params.add(new BasicNameValuePair("q", word));
            uri = URIUtils.createURI("http",
                    "m.news.so.com", -1, "ns", URLEncodedUtils.format(
                            params, "UTF-8"), null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {

            e.printStackTrace();
        }
        return uri;
    }

    /**
     * Statistics click for a recommended article on so/click.gif, splitting the guid into f, a and
     * k as getEventUri does. u is the fixed stat app id literal.
     */
    public static URI getRecommentNewsInfoTaskUri(Context context, String url, String nt,
            String from, String c, String title) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("p", "n"));
            params.add(new BasicNameValuePair("u", "YOUR_STAT_APP_ID"));

            String mac = getGuid(context);
            String f = mac.substring(0, 12);
            params.add(new BasicNameValuePair("f", f));
            String a = mac.substring(12, 24);
            params.add(new BasicNameValuePair("a", a));
            String k = mac.substring(24, mac.length());
            params.add(new BasicNameValuePair("k", k));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("link", url));
            params.add(new BasicNameValuePair("nt", nt));
            // from is renamed from "img" to "img2" to match the renaming in the youlike builders;
            // any other value, including null, passes unchanged.
            String temp = "img".equals(from) ? "img2" : from;
            params.add(new BasicNameValuePair("c_c", temp));
            params.add(new BasicNameValuePair("c", c));
            params.add(new BasicNameValuePair("t", System.currentTimeMillis() + ""));
            params.add(new BasicNameValuePair("title", title));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            // col, the encoded location, is added only when getLocEncode returns a non-empty
            // string, so a missing or malformed location leaves it out.
            String col = getLocEncode(context);
            if (!TextUtils.isEmpty(col)) {
                params.add(new BasicNameValuePair("col", col));
            }
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", getDDHost(), -1,
                    "so/click.gif", URLEncodedUtils.format(params, "UTF-8"),
                    null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }
        
    /**
     * Encodes a saved "lat,lon" location. Each coordinate splits on "." into integer and fraction
     * parts, which are encoded separately and rejoined with "." and ",". For "39.9,116.41" the
     * pairs are (3,9) . (9,0) , (0,1)(1,6) . (4,1), and each pair is replaced by its nihilist
     * entry. Input without a comma returns null. A coordinate without a fraction, or with a minus
     * sign, throws inside the try and also returns null.
     */
    private static String getLocEncode(Context context) {
        try {
            String location = SharePreferenceUtil.getLocation(context);
            if (!TextUtils.isEmpty(location) && location.contains(",")) {
                String[] loc = location.split(",");
                String[] lat = loc[0].split("\\.");
                String latCodePre = getPreEncodeString(lat[0]);
                String latCodeAfter = getAfterEncodeString(lat[1]);
                String[] lon = loc[1].split("\\.");
                String lonCodePre = getPreEncodeString(lon[0]);
                String lonCodeAfter = getAfterEncodeString(lon[1]);
                return latCodePre + "." + latCodeAfter + "," + lonCodePre + "." + lonCodeAfter;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * 奇数位前补0， 然后 数字对 对应 加密字符
     */
    private static String getPreEncodeString(String str) {
        // Padding at the front to an even length keeps the numeric value: "116" becomes "0116" and
        // is read as the pairs 01 and 16.
        int len = str.length();
        int yu = len % 2;
        if (yu != 0) {
            str = "0" + str;
            len += 1;
        }
        String res = "";
        // A pair's first digit selects the row of Constants.nihilist and the second its column, so
        // each digit 0-9 must be a valid index. A non-digit character, such as a minus sign, makes
        // Integer.valueOf throw.
        for (int i = 0; i + 1 < len; i += 2) {
            int o = Integer.valueOf(str.charAt(i) + "");
            int t = Integer.valueOf(str.charAt(i + 1) + "");
            res = res + Constants.nihilist[o][t];
        }
        return res;
    }
    /**
     * 奇数位末尾补0， 然后 数字对 对应 加密字符
     */
    private static String getAfterEncodeString(String str) {
        // Fraction digits are padded at the end instead, which also keeps their value: "9" becomes
        // "90" and is read as the single pair (9,0). An empty string yields "".
        int len = str.length();
        int yu = len % 2;
        if (yu != 0) {
            str = str + "0";
            len += 1;
        }
        String res = "";
        for (int i = 0; i + 1 < len; i += 2) {
            int o = Integer.valueOf(str.charAt(i) + "");
            int t = Integer.valueOf(str.charAt(i + 1) + "");
            res = res + Constants.nihilist[o][t];
        }
        return res;
    }
    
    /**
     * General statistics event on so/click.gif with the caller's u, the guid split into f, a and
     * k, the token and a millisecond timestamp. duration, msgID and link are each added only when
     * non-empty.
     */
    public static URI getTongjiUri(Context context, String u, String duration, String msgID, String url) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("p", "n"));
            params.add(new BasicNameValuePair("u", u));
            
            String mac = getGuid(context);
            String f = mac.substring(0, 12);
            params.add(new BasicNameValuePair("f", f));
            String a = mac.substring(12, 24);
            params.add(new BasicNameValuePair("a", a));
            String k = mac.substring(24, mac.length());
            params.add(new BasicNameValuePair("k", k));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("t", System.currentTimeMillis() + ""));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            if (!TextUtils.isEmpty(duration)) {
                params.add(new BasicNameValuePair("duration", duration));
            }
            if (!TextUtils.isEmpty(msgID)) {
                params.add(new BasicNameValuePair("msgID", msgID));
            }
            if (!TextUtils.isEmpty(url)) {
                params.add(new BasicNameValuePair("link", url));
            }
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", getDDHost(), -1,
                    "so/click.gif", URLEncodedUtils.format(params, "UTF-8"),
                    null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }
    
    /**
     * Records a dislike as a click statistic: link is the article url prefixed with "dislike:", so
     * "abc" becomes "dislike:abc", and u is the fixed stat app id literal.
     */
    public static URI getDislikeUri(Context context, String url, String nt) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("p", "n"));
            params.add(new BasicNameValuePair("u", "YOUR_STAT_APP_ID"));
            
            String mac = getGuid(context);
            String f = mac.substring(0, 12);
            params.add(new BasicNameValuePair("f", f));
            String a = mac.substring(12, 24);
            params.add(new BasicNameValuePair("a", a));
            String k = mac.substring(24, mac.length());
            params.add(new BasicNameValuePair("k", k));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("link", "dislike:" + url));
            params.add(new BasicNameValuePair("nt", nt));
            params.add(new BasicNameValuePair("t", System.currentTimeMillis() + ""));
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", getDDHost(), -1,
                    "so/click.gif", URLEncodedUtils.format(params, "UTF-8"),
                    null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }
    
    /**
     * Hot-topic JSON request with c_c=topic. It follows the same nopic and net rules as youlike:
     * nopic is 1 only with the preference on and a mobile network, and net is 0 on mobile.
     */
    public static URI getHotNewsUri(Context context) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            params.add(new BasicNameValuePair("u", getGuid(context)));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("fr", "app"));
            params.add(new BasicNameValuePair("c_c", "topic"));
        
            boolean is2g3gnoimage = SharePreferenceUtil.is2G3GnoImage(context);
            boolean isNetTypeMobile = BaseUtil.isNetTypeMobile(context);
            String nopic = "0";
            if (is2g3gnoimage && isNetTypeMobile) {
                nopic = "1";
            }
            params.add(new BasicNameValuePair("nopic", nopic));
        
            String net = "1";
            if (isNetTypeMobile) {
                net = "0";
            }
            params.add(new BasicNameValuePair("net", net));
            params.add(new BasicNameValuePair("apid", getAppID()));
        
            uri = URIUtils.createURI("http", UriUtil.getNewsListHost(), -1,
                    "api/hot_m.json", URLEncodedUtils.format(params, "UTF-8"), null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }   
    
    /**
     * Daily keyword JSON request with type=day0; sign is sent only when non-empty.
     */
    public static URI getKeywordsUri(Context context, String sign) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("type", "day0"));
            if (!TextUtils.isEmpty(sign)) {
                params.add(new BasicNameValuePair("sign", sign));
            }
            params.add(new BasicNameValuePair("_cv", BaseUtil.getVersionName(context)));
            params.add(new BasicNameValuePair("u", getGuid(context)));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", UriUtil.getNewsListHost(), -1,
                    "api/hot_new.json", URLEncodedUtils.format(params, "UTF-8"), null);
            MyLog.i(uri.toURL().toString());
            
        } catch (Exception e) {

            e.printStackTrace();
        }
        return uri;
    }
    
    /**
     * Update check request in which v is the numeric version code and version the version name.
     * s_code signs the guid that is also sent as uid. f is 1 on first install, c is the install
     * channel, t, sv and s are the device model, OS release and saved screen size, and imei is the
     * MD5 of the device id.
     */
    public static URI getUpdateInfoUri(Context context) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("v", String.valueOf(BaseUtil.getVersionCode(context))));
            String uid = getGuid(context);
            params.add(new BasicNameValuePair("uid", uid));
            String s_code = BaseUtil.getMD5code(uid + "YOUR_SIGN_SALT");
            params.add(new BasicNameValuePair("s_code", s_code));
            params.add(new BasicNameValuePair("token", getTokenID(context)));
            params.add(new BasicNameValuePair("version", BaseUtil.getVersionName(context)));
            String f = "0";
            if (SharePreferenceUtil.isFirstInstall(context)) {
                f = "1";
            }
            
            params.add(new BasicNameValuePair("f", f));
            
            String c = getAppChannel(context);
            MyLog.i("appChannel:" + c);
            params.add(new BasicNameValuePair("c", c));
            
            params.add(new BasicNameValuePair("t", android.os.Build.MODEL));
            params.add(new BasicNameValuePair("sv", android.os.Build.VERSION.RELEASE));
            int width = SharePreferenceUtil.getScreenWidth(context);
            int height = SharePreferenceUtil.getScreenHeight(context);
            String s = width + "*" + height;
            params.add(new BasicNameValuePair("s", s));
            String imei = getImei(context);
            params.add(new BasicNameValuePair("imei", imei));
            // tp follows the login type, but uid stays the guid whatever the login.
            String type = "0";
            User userInfo = SharePreferenceUtil.getUserInfo4wb(context);
            if (userInfo == null) {
                LoginUser loginInfo = SharePreferenceUtil.getUserInfo4Qihoo(context);
                if (loginInfo != null) {
                    type = "4";
                }
            } else {
                type = "1";
            }
            params.add(new BasicNameValuePair("tp", type));
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http", getNewsListHost(), -1, 
                    "api/newsreader/version.json", URLEncodedUtils.format(params, "UTF-8"), null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {
            e.printStackTrace();
            uri = null;
        }
        return uri;
    }
    
    /**
     * Returns the install channel, cached in preferences. When the cache is empty it reads the
     * CHANNEL_VALUE metadata, and a lookup failure such as a missing metadata bundle leaves
     * "NAMENOTFOUND". Whatever results is saved, including null or the marker. A null or empty
     * result is looked up again on the next call, while the marker stays cached.
     */
    private static String getAppChannel(Context context) {
        String appChannel = SharePreferenceUtil.getAppChannel(context);
        if (TextUtils.isEmpty(appChannel)) {
            appChannel = "NAMENOTFOUND";
            try {
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                appChannel = appInfo.metaData.getString("CHANNEL_VALUE");
            } catch (Exception e) {
                e.printStackTrace();
            }
            SharePreferenceUtil.saveAppChannel(context, appChannel);
        }
        return appChannel;
    }
    
    /**
     * Weather request for an area code on a fixed weather host, asking for JSON.
     */
    public static URI getWeatherInfoUri(Context context, String area) {
        URI uri = null;
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            params.add(new BasicNameValuePair("fmt", "json"));
            params.add(new BasicNameValuePair("app", "clockWeather"));
            params.add(new BasicNameValuePair("code", area));
            params.add(new BasicNameValuePair("apid", getAppID()));
            uri = URIUtils.createURI("http",
                    "cdn.weather.hao.360.cn", -1, "sed_api_weather_info.php",
                    URLEncodedUtils.format(params, "UTF-8"), null);
            MyLog.i(uri.toURL().toString());
        } catch (Exception e) {          
            e.printStackTrace();
        }
        return uri;
    }
    
    /**
     * Returns the device guid, creating and caching it on first use. It tries, in order, the MD5
     * of the wifi MAC address (guid type 0), the MD5 of the IMEI (type 1) and a random UUID (type
     * 2). Type and guid are saved together, so the guidtype sent by youlike describes how this
     * guid was made. Once saved, later calls return the cached value without checking the sources
     * again.
     */
    public static String getGuid(Context context) {
        String guid = SharePreferenceUtil.getGuid(context);
        if (TextUtils.isEmpty(guid)) {
            WifiManager manager = (WifiManager) context.getSystemService(Activity.WIFI_SERVICE);
            String macAdress = null;
            if (manager != null) {
                WifiInfo info = manager.getConnectionInfo();
                if (info != null) {
                    macAdress = BaseUtil.getMD5code(info.getMacAddress());
                }
            }

            int type = 0;
            // Falls back when the wifi path gave nothing: no WifiManager, no connection info, or
            // an empty hash.
            if (TextUtils.isEmpty(macAdress)) {
                TelephonyManager tm = (TelephonyManager) context
                        .getSystemService(Activity.TELEPHONY_SERVICE);
                String imei = tm.getDeviceId();
                macAdress = BaseUtil.getMD5code(imei);
                if (TextUtils.isEmpty(macAdress)) {
                    // A random UUID cannot be reproduced, so clearing preferences after this
                    // branch yields a different guid on the next call.
                    macAdress = UUID.randomUUID().toString();
                    type = 2;
                } else {
                    type = 1;
                }

            }
            SharePreferenceUtil.saveGuidType(context, type);
            SharePreferenceUtil.saveGuid(context, macAdress);
            guid = macAdress;
        }
       
        return guid;
    }
 
    /**
     * Returns the MD5 of the raw device id for the update check's imei parameter, so the id is
     * sent only in hashed form.
     */
    private static String getImei(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Activity.TELEPHONY_SERVICE);
        String imei = tm.getDeviceId();
        return BaseUtil.getMD5code(imei);
    }
}
