/*
 * Replacement for the 360 news API (jk./zm./fk./dd. hosts), for tests and the start command: what the news server
 * keeps in memory. Seeded from stubs/data/sample.json (news, comments, subscription accounts, topics, keywords,
 * weather); users, favourites, likes, comments, subscriptions, shares and the feed grow from the requests.
 * News items are kept as the JSON the app reads (keys of model.News); keys starting with "_" stay on the server.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class NewsState {
    public static final String JK = "http://jk.news.test";
    static final String SALT = "YOUR_SIGN_SALT";
    static final String TOPIC_SALT = "YOUR_TOPIC_SIGN_SALT";
    static final String MCODE_SALT = "YOUR_MCODE_SALT";

    final long start = System.currentTimeMillis() / 1000 * 1000;
    final JsonObject seed;
    /** News items, newest first. */
    final List<JsonObject> news = new ArrayList<JsonObject>();
    final List<JsonObject> subscribes = new ArrayList<JsonObject>();
    final Map<String, User> users = new HashMap<String, User>();
    /** Comments by news URL, newest first. */
    final Map<String, List<Comment>> comments = new HashMap<String, List<Comment>>();
    /** Feed (dynamics) of all users, newest first. */
    final List<Feed> feeds = new ArrayList<Feed>();
    /** Pictures uploaded by users, by path on the jk host. */
    final Map<String, byte[]> uploads = Collections.synchronizedMap(new HashMap<String, byte[]>());
    JsonObject version;
    /** Positions, comment and feed ids. */
    int seq = 1000;
    /** Ids of news added by tests (the sample data uses 1001-3999). */
    int nextNewsId = 5000;

    /** A reader of the news service: an anonymous device (0:guid), a Weibo user (1:uid) or a 360 user (4:qid). */
    public static class User {
        public final String key;
        public String name = "";
        public String head = "";
        public String sex = "0";
        final List<Mark> favorites = new ArrayList<Mark>();
        final List<Mark> subs = new ArrayList<Mark>();
        final List<String> shares = new ArrayList<String>();
        final Map<String, Integer> votes = new HashMap<String, Integer>();
        final Set<String> liked = new HashSet<String>();
        final Set<String> delivered = new HashSet<String>();

        User(String key) {
            this.key = key;
        }

        String uid() {
            return key.substring(key.indexOf(':') + 1);
        }

        int tp() {
            return Integer.parseInt(key.substring(0, key.indexOf(':')));
        }

        Mark mark(List<Mark> list, String ref) {
            for (Mark m : list) {
                if (m.ref.equals(ref)) {
                    return m;
                }
            }
            return null;
        }
    }

    /** A favourite (ref = news URL) or a subscription (ref = site); pos is the paging cursor. */
    static class Mark {
        final String ref;
        final int pos;
        final long time;

        Mark(String ref, int pos, long time) {
            this.ref = ref;
            this.pos = pos;
            this.time = time;
        }
    }

    static class Comment {
        String cid;
        int pos;
        String url;
        String user;
        String name;
        String head;
        String content;
        long time;
        int digg;
    }

    /** A feed entry: fp 1 comment, 2 favourite, 3 subscription. */
    static class Feed {
        String fid;
        int pos;
        String user;
        int fp;
        String url;
        String site;
        String cid;
        String content;
        long time;
        int digg;
    }

    NewsState(JsonObject seed) {
        this.seed = seed;
        for (JsonElement e : seed.getAsJsonArray("subscribes")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject s = new JsonObject();
            for (String k : new String[] {"id", "type", "name", "domain", "summary"}) {
                s.addProperty(k, str(d, k));
            }
            s.addProperty("logo", JK + "/img/logo_" + str(d, "domain") + ".png?size=100x100");
            s.addProperty("img", JK + "/img/cover_" + str(d, "domain") + ".png?size=640x240");
            s.addProperty("subnum", str(d, "subnum"));
            s.addProperty("_cls", str(d, "cls"));
            s.addProperty("_rec", d.get("rec").getAsBoolean());
            subscribes.add(s);
        }
        for (JsonElement e : seed.getAsJsonArray("news")) {
            JsonObject d = e.getAsJsonObject();
            JsonObject item = item(d.get("id").getAsInt(), str(d, "c"), start - d.get("ago").getAsLong() * 60000L, d);
            news.add(item);
            if (d.has("cmt")) {
                long t = time(item);
                JsonArray cmts = d.getAsJsonArray("cmt");
                for (int i = cmts.size() - 1; i >= 0; i--) {
                    JsonArray c = cmts.get(i).getAsJsonArray();
                    t += 60000L;
                    Comment cm = addComment(str(item, "u"), "0:" + md5(c.get(0).getAsString()), c.get(0).getAsString(), "",
                            c.get(1).getAsString(), Math.min(t, start));
                    cm.digg = c.get(2).getAsInt();
                }
            }
        }
        sortNews();
        JsonObject v = seed.getAsJsonObject("version");
        version = new JsonObject();
        version.addProperty("versionCode", v.get("versionCode").getAsInt());
        version.addProperty("title", str(v, "title"));
        version.add("updateContent", v.get("updateContent"));
        version.addProperty("apkURL", JK + "/download/" + str(v, "file"));
        version.addProperty("savePath", str(v, "savePath"));
        version.addProperty("saveFileName", str(v, "file"));
    }

    /** Builds a news item as the app reads it from the seed or test data d (keys t, s, k, site, city, img, ...). */
    JsonObject item(int id, String c, long time, JsonObject d) {
        time = time / 1000 * 1000;
        JsonObject n = new JsonObject();
        String u = "topic".equals(c) ? topicUrl(d.get("tid").getAsInt()) : JK + "/a/" + id + ".html";
        n.addProperty("u", u);
        n.addProperty("id", md5(u));
        n.addProperty("nid", String.valueOf(id));
        n.addProperty("t", str(d, "t"));
        n.addProperty("s", str(d, "s"));
        n.addProperty("k", str(d, "k"));
        n.addProperty("c", c);
        JsonObject site = subscribe(str(d, "site"));
        n.addProperty("f", site != null ? str(site, "name") : "新闻客户端");
        n.addProperty("d", str(d, "site"));
        n.addProperty("p", format(time));
        n.addProperty("m", sha1(u + MCODE_SALT));
        n.addProperty("n_t", "funny".equals(c) ? 1 : "img".equals(c) ? 2 : "topic".equals(c) ? 3 : 0);
        n.addProperty("muti_img", "img".equals(c) ? "1" : "0");
        n.addProperty("cmt_cnt", "0");
        n.addProperty("digg", d.has("digg") ? str(d, "digg") : "0");
        n.addProperty("bury", d.has("bury") ? str(d, "bury") : "0");
        n.addProperty("a", d.has("a") ? str(d, "a") : "l");
        for (String k : new String[] {"nocmt", "gif", "topic"}) {
            if (d.has(k)) {
                n.addProperty(k, str(d, k));
            }
        }
        if (d.has("wurl")) {
            n.addProperty("wurl", u);
        }
        int pictures = d.has("caps") ? d.getAsJsonArray("caps").size() : d.has("img") ? d.get("img").getAsInt() : 0;
        String size = "img".equals(c) ? "640x480" : "funny".equals(c) ? "400x300" : "200x150";
        StringBuilder i = new StringBuilder();
        for (int k = 1; k <= pictures; k++) {
            i.append(k > 1 ? "|" : "").append(JK).append("/img/").append(id).append('_').append(k).append(".png?size=")
                    .append(size);
        }
        n.addProperty("i", i.toString());
        n.addProperty("_time", time);
        n.addProperty("_city", str(d, "city"));
        n.addProperty("_site", str(d, "site"));
        if (d.has("body")) {
            n.add("_body", d.get("body"));
        }
        if (d.has("caps")) {
            n.add("_caps", d.get("caps"));
        }
        if (d.has("source")) {
            n.addProperty("_source", str(d, "source"));
        }
        return n;
    }

    void sortNews() {
        Collections.sort(news, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(time(b), time(a));
            }
        });
    }

    // ---- look-ups -------------------------------------------------------------------------------------------

    static String str(JsonObject o, String k) {
        JsonElement e = o.get(k);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static long time(JsonObject item) {
        return item.get("_time").getAsLong();
    }

    static int num(JsonObject item, String k) {
        try {
            return Integer.parseInt(str(item, k));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static void add(JsonObject item, String k, int delta) {
        item.addProperty(k, String.valueOf(Math.max(0, num(item, k) + delta)));
    }

    /** The item as the app gets it: a copy without the server's own keys. */
    static JsonObject out(JsonObject item) {
        JsonObject o = new JsonObject();
        for (Map.Entry<String, JsonElement> e : item.entrySet()) {
            if (!e.getKey().startsWith("_")) {
                o.add(e.getKey(), e.getValue().deepCopy());
            }
        }
        return o;
    }

    static String firstImage(JsonObject item) {
        String i = str(item, "i");
        int bar = i.indexOf('|');
        return bar >= 0 ? i.substring(0, bar) : i;
    }

    JsonObject byUrl(String url) {
        return by("u", url);
    }

    /** The item whose key k (e.g. "_source", its original page) is this value. */
    JsonObject by(String k, String value) {
        for (JsonObject n : news) {
            if (str(n, k).equals(value)) {
                return n;
            }
        }
        return null;
    }

    JsonObject find(String url, String nid) {
        JsonObject n = url.isEmpty() ? null : byUrl(url);
        if (n == null && !nid.isEmpty()) {
            for (JsonObject o : news) {
                if (str(o, "nid").equals(nid)) {
                    return o;
                }
            }
        }
        return n;
    }

    JsonObject byMd5(String md5) {
        for (JsonObject n : news) {
            if (str(n, "id").equals(md5)) {
                return n;
            }
        }
        return null;
    }

    JsonObject subscribe(String domain) {
        for (JsonObject s : subscribes) {
            if (str(s, "domain").equals(domain)) {
                return s;
            }
        }
        return null;
    }

    JsonObject topic(String tid) {
        for (JsonElement e : seed.getAsJsonArray("topics")) {
            if (str(e.getAsJsonObject(), "id").equals(tid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String topicUrl(int tid) {
        return "http://mtjapi.news.so.com/index.php?ro=topic&ra=view&tid=" + tid + "&sn=" + sha1(TOPIC_SALT + tid);
    }

    /** The items of a channel as the app names it ("" recommend, "local" + city pinyin, "img2", "_custom", ...). */
    List<JsonObject> channel(String ch, String city) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        JsonObject custom = seed.getAsJsonObject("custom_channels");
        for (JsonObject n : news) {
            String c = str(n, "c");
            boolean in;
            if (ch.isEmpty() || "recommend".equals(ch)) {
                in = !"funny".equals(c) && !"img".equals(c);
            } else if ("local".equals(ch)) {
                in = city.equals(str(n, "_city"));
            } else if ("img2".equals(ch)) {
                in = "img".equals(c);
            } else if (custom.has(ch)) {
                in = false;
                for (JsonElement e : custom.getAsJsonArray(ch)) {
                    in |= e.getAsString().equals(c);
                }
            } else {
                in = c.equals(ch);
            }
            if (in) {
                list.add(n);
            }
        }
        return list;
    }

    List<JsonObject> siteNews(String site) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject n : news) {
            if (str(n, "_site").equals(site)) {
                list.add(n);
            }
        }
        return list;
    }

    User user(String key) {
        User u = users.get(key);
        if (u == null) {
            u = new User(key);
            users.put(key, u);
        }
        return u;
    }

    List<Comment> thread(String url) {
        List<Comment> list = comments.get(url);
        if (list == null) {
            list = new ArrayList<Comment>();
            comments.put(url, list);
        }
        return list;
    }

    Comment comment(String cid) {
        for (List<Comment> list : comments.values()) {
            for (Comment c : list) {
                if (c.cid.equals(cid)) {
                    return c;
                }
            }
        }
        return null;
    }

    Feed feed(String fid) {
        for (Feed f : feeds) {
            if (f.fid.equals(fid)) {
                return f;
            }
        }
        return null;
    }

    // ---- changes --------------------------------------------------------------------------------------------

    Comment addComment(String url, String userKey, String name, String head, String content, long time) {
        Comment c = new Comment();
        c.pos = ++seq;
        c.cid = String.valueOf(c.pos);
        c.url = url;
        c.user = userKey;
        c.name = name;
        c.head = head.isEmpty() ? JK + "/img/head_" + md5(userKey).substring(0, 8) + ".png?size=100x100" : head;
        c.content = content;
        c.time = time;
        thread(url).add(0, c);
        JsonObject item = byUrl(url);
        if (item != null) {
            add(item, "cmt_cnt", 1);
        }
        return c;
    }

    void removeComment(Comment c) {
        thread(c.url).remove(c);
        JsonObject item = byUrl(c.url);
        if (item != null) {
            add(item, "cmt_cnt", -1);
        }
    }

    Feed addFeed(String userKey, int fp, String url, String site, String cid, String content) {
        Feed f = new Feed();
        f.pos = ++seq;
        f.fid = String.valueOf(f.pos);
        f.user = userKey;
        f.fp = fp;
        f.url = url;
        f.site = site;
        f.cid = cid;
        f.content = content;
        f.time = System.currentTimeMillis();
        feeds.add(0, f);
        return f;
    }

    void removeFeeds(String userKey, int fp, String ref) {
        for (Iterator<Feed> it = feeds.iterator(); it.hasNext();) {
            Feed f = it.next();
            if (f.user.equals(userKey) && f.fp == fp && (ref.equals(f.url) || ref.equals(f.site))) {
                it.remove();
            }
        }
    }

    /** Moves what an anonymous device did to the account it signs in with. */
    void merge(String fromKey, String toKey) {
        User from = users.remove(fromKey);
        if (from == null || fromKey.equals(toKey)) {
            return;
        }
        User to = user(toKey);
        for (Mark m : from.favorites) {
            if (to.mark(to.favorites, m.ref) == null) {
                to.favorites.add(m);
            }
        }
        to.shares.addAll(from.shares);
        to.liked.addAll(from.liked);
        to.delivered.addAll(from.delivered);
        for (Map.Entry<String, Integer> e : from.votes.entrySet()) {
            if (!to.votes.containsKey(e.getKey())) {
                to.votes.put(e.getKey(), e.getValue());
            }
        }
        for (List<Comment> list : comments.values()) {
            for (Comment c : list) {
                if (c.user.equals(fromKey)) {
                    c.user = toKey;
                }
            }
        }
        for (Feed f : feeds) {
            if (f.user.equals(fromKey)) {
                f.user = toKey;
            }
        }
    }

    // ---- calls for tests ------------------------------------------------------------------------------------

    /** Adds a news item published now (newer than every other) to a category (domestic, social, funny, img, ...). */
    public synchronized JsonObject addNews(String category, String title, String summary) {
        return addNews(category, title, summary, "");
    }

    /** As addNews, also listed in the local channel of a city (pinyin, e.g. "beijing"). */
    public synchronized JsonObject addNews(String category, String title, String summary, String city) {
        JsonObject d = new JsonObject();
        d.addProperty("t", title);
        d.addProperty("s", summary);
        d.addProperty("city", city);
        d.addProperty("img", 1);
        JsonObject item = item(++nextNewsId, category, System.currentTimeMillis(), d);
        news.add(item);
        sortNews();
        return out(item);
    }

    /** Takes a news item off the server, as when it is withdrawn: lists, detail and page no longer have it. */
    public synchronized void removeNews(String url) {
        news.remove(byUrl(url));
    }

    /** The news item with this URL as the app would get it now (counters cmt_cnt, digg, bury), or null. */
    public synchronized JsonObject news(String url) {
        JsonObject n = byUrl(url);
        return n == null ? null : out(n);
    }

    /** All items of a channel, newest first, as the app names the channel ("" is recommend, "img2", "_科技头条", ...). */
    public synchronized List<JsonObject> channelNews(String channel, String city) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject n : channel(channel, city)) {
            list.add(out(n));
        }
        return list;
    }

    /** The comment texts on a news URL, newest first. */
    public synchronized List<String> comments(String url) {
        List<String> list = new ArrayList<String>();
        for (Comment c : thread(url)) {
            list.add(c.content);
        }
        return list;
    }

    /** Favourite news URLs of a user, newest first; tp 0 device guid, 1 Weibo uid, 4 360 qid. */
    public synchronized List<String> favorites(int tp, String uid) {
        List<String> list = new ArrayList<String>();
        for (Mark m : user(tp + ":" + uid).favorites) {
            list.add(0, m.ref);
        }
        return list;
    }

    /** Adds a news URL to a user's favourites, as the star call does; tp 0 device guid, 1 Weibo uid, 4 360 qid. */
    public synchronized void addFavorite(int tp, String uid, String url) {
        User u = user(tp + ":" + uid);
        if (u.mark(u.favorites, url) == null) {
            u.favorites.add(new Mark(url, ++seq, System.currentTimeMillis()));
        }
    }

    /** Subscribed sites of a user, newest first. */
    public synchronized List<String> subscriptions(int tp, String uid) {
        List<String> list = new ArrayList<String>();
        for (Mark m : user(tp + ":" + uid).subs) {
            list.add(0, m.ref);
        }
        return list;
    }

    /** Subscribes a user to an account (its domain) as ro=subscribe&ra=subs does; tp 0 device guid, 1 Weibo uid, 4 360 qid. */
    public synchronized void subscribe(int tp, String uid, String site) {
        String key = tp + ":" + uid;
        User user = user(key);
        JsonObject s = subscribe(site);
        if (s != null && user.mark(user.subs, site) == null) {
            user.subs.add(new Mark(site, ++seq, System.currentTimeMillis()));
            add(s, "subnum", 1);
            addFeed(key, 3, "", site, "", "");
        }
    }

    /** News URLs a user shared. */
    public synchronized List<String> shares(int tp, String uid) {
        return new ArrayList<String>(user(tp + ":" + uid).shares);
    }

    /** Adds a hot search keyword (hot_new.json) with its heat (show). */
    public synchronized void addKeyword(String word, int show) {
        JsonArray kw = new JsonArray();
        kw.add(word);
        kw.add(show);
        seed.getAsJsonArray("keywords").add(kw);
    }

    /** Makes version.json offer this version code (the app's own is 1). */
    public synchronized void setVersion(int versionCode) {
        version.addProperty("versionCode", versionCode);
    }

    // ---- helpers --------------------------------------------------------------------------------------------

    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(time));
    }

    static long parse(String s) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(s).getTime();
        } catch (Exception e) {
            return 0;
        }
    }

    static String md5(String s) {
        return hex("MD5", s);
    }

    static String sha1(String s) {
        return hex("SHA-1", s);
    }

    /**
     * Whether code is the md5 of s; the app hashes with the JVM's default charset (String.getBytes()), which
     * differs from UTF-8 when s holds Chinese text, so both are taken.
     */
    static boolean signed(String code, String s) {
        return code.equals(md5(s)) || code.equals(hex("MD5", s.getBytes()));
    }

    static String hex(String algorithm, String s) {
        return hex(algorithm, s.getBytes(StandardCharsets.UTF_8));
    }

    static String hex(String algorithm, byte[] data) {
        try {
            byte[] b = MessageDigest.getInstance(algorithm).digest(data);
            StringBuilder sb = new StringBuilder();
            for (byte x : b) {
                sb.append(String.format("%02x", x & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
