/*
 * Replacement for the 360 news API, for tests and the start command: answers the jk./zm./fk./dd. + news.test hosts
 * (and mtjapi.news.so.com topic links), the suggestion service sug.so.360.cn, the weather service
 * cdn.weather.hao.360.cn, the push server list at list.example, the web channel pages and the news items' original
 * pages at portal.example and the search result pages of m.so.com and m.news.so.com, from NewsState and the request.
 */
package replacement;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import static replacement.NewsState.JK;
import static replacement.NewsState.SALT;
import static replacement.NewsState.str;
import static replacement.NewsState.time;
import static replacement.NewsState.out;

class NewsServer implements Http.Handler {
    private static final int FEED_PAGE = 10;
    private static final byte[] GIF = {71, 73, 70, 56, 57, 97, 1, 0, 1, 0, -128, 0, 0, -1, -1, -1, 0, 0, 0, 33, -7, 4,
            1, 0, 0, 0, 0, 44, 0, 0, 0, 0, 1, 0, 1, 0, 0, 2, 2, 68, 1, 0, 59};

    private final Servers servers;
    private final NewsState state;

    NewsServer(Servers servers) {
        this.servers = servers;
        this.state = servers.news;
    }

    public void handle(Req r) throws Exception {
        if (r.path.startsWith("/img/")) {
            picture(r, r.path, r.param("size"));
            return;
        }
        if (r.path.matches("/dmfd/\\d+_\\d+_\\d+/img/.*")) {
            // the image host's resized copy: /dmfd/<w>_<h>_<quality>/img/...
            String[] p = r.path.split("/", 4);
            String[] wh = p[2].split("_");
            picture(r, "/" + p[3], wh[0] + "x" + wh[1]);
            return;
        }
        synchronized (state) {
            String h = r.host;
            if (h.startsWith("jk.") || h.equals("mtjapi.news.so.com")) {
                jk(r);
            } else if (h.startsWith("zm.") && r.path.equals("/newsTrans")) {
                detail(r);
            } else if (h.startsWith("fk.") && r.path.equals("/index.php") && "newsapppost".equals(r.param("a"))) {
                feedback(r);
            } else if (h.startsWith("dd.") && r.path.equals("/so/click.gif")) {
                r.answer(200, "image/gif", GIF);
            } else if (h.equals("sug.so.360.cn") && r.path.equals("/suggest/word")) {
                suggest(r);
            } else if (h.equals("cdn.weather.hao.360.cn") && r.path.equals("/sed_api_weather_info.php")) {
                weather(r);
            } else if (h.equals("portal.example") && r.path.startsWith("/app/") && r.path.endsWith("/index.html")) {
                webChannel(r, r.path.substring(5, r.path.length() - 11));
            } else if (h.equals("portal.example")) {
                article(r, state.by("_source", "http://" + h + r.path));
            } else if (h.equals("m.so.com") && r.path.equals("/s")
                    || h.equals("m.news.so.com") && r.path.equals("/ns")) {
                results(r);
            } else if (h.equals("list.example") && r.path.equals("/list/get")) {
                r.text("text/plain", servers.push.address() + "\n");
            } else {
                r.notFound();
            }
        }
    }

    private void jk(Req r) throws IOException {
        String p = r.path;
        if (p.equals("/youlike")) {
            youlike(r);
        } else if (p.equals("/mystars")) {
            mystars(r);
        } else if (p.equals("/star")) {
            star(r);
        } else if (p.equals("/isstar")) {
            isstar(r);
        } else if (p.equals("/logback")) {
            r.json(result(0, "", "ok"));
        } else if (p.equals("/cmtshow")) {
            cmtshow(r);
        } else if (p.equals("/cmtadd")) {
            cmtadd(r, false);
        } else if (p.equals("/cmtdigg")) {
            cmtdigg(r);
        } else if (p.equals("/api/app_subscribe.json")) {
            classes(r);
        } else if (p.equals("/api/sub_recommend.json")) {
            subscribes(r, "rec", "");
        } else if (p.equals("/api/hot_m.json")) {
            topics(r);
        } else if (p.equals("/api/hot_new.json")) {
            keywords(r);
        } else if (p.equals("/api/newsreader/version.json")) {
            r.json(state.version);
        } else if (p.equals("/api/channel.php")) {
            channels(r);
        } else if (p.startsWith("/newsreader/") && p.endsWith(".html")) {
            page(r, p.substring("/newsreader/".length(), p.length() - 5));
        } else if (p.startsWith("/a/") && p.endsWith(".html")) {
            article(r, state.byUrl(JK + p));
        } else if (p.startsWith("/download/")) {
            apk(r);
        } else if (p.equals("/index.php")) {
            index(r, r.param("ro"), r.param("ra"));
        } else {
            r.notFound();
        }
    }

    private void index(Req r, String ro, String ra) {
        String call = ro + "/" + ra;
        if (call.equals("topic/view")) {
            topicPage(r);
        } else if (call.equals("topic/list")) {
            topicList(r);
        } else if (call.equals("related/related")) {
            related(r);
        } else if (call.equals("comment/reply")) {
            cmtadd(r, true);
        } else if (ro.equals("interests")) {
            interests(r, ra.equals("index"));
        } else if (call.equals("subscribe/getlist")) {
            subscribes(r, "recommend".equals(r.param("cls")) ? "rec" : "cls", r.param("cls"));
        } else if (call.equals("subscribe/s")) {
            subscribes(r, "q", r.param("q"));
        } else if (call.equals("subscribe/news")) {
            siteNews(r);
        } else if (call.equals("subscribe/subs")) {
            subscribe(r);
        } else if (call.equals("subscribe/mysubs")) {
            mysubs(r);
        } else if (call.equals("feed/show")) {
            feedShow(r);
        } else if (call.equals("feed/del")) {
            feedDel(r);
        } else if (call.equals("user/count")) {
            count(r);
        } else if (call.equals("user/check")) {
            check(r);
        } else if (call.equals("share/add")) {
            share(r);
        } else if (call.equals("news/getext")) {
            getext(r);
        } else if (call.equals("news/support")) {
            support(r);
        } else if (call.equals("rank/rank")) {
            rank(r);
        } else {
            r.notFound();
        }
    }

    // ---- who asks ---------------------------------------------------------------------------------------------

    /** The reader a request speaks for: tp 4 = 360 qid, tp 1 or a Weibo id (wbid) = Weibo uid, else the guid. */
    static String userKey(Req r) {
        String tp = r.param("tp");
        if ("4".equals(tp)) {
            return "4:" + r.param("uid");
        }
        if ("1".equals(tp)) {
            return "1:" + r.param("uid");
        }
        if (!r.param("wbid").isEmpty()) {
            return "1:" + r.param("wbid");
        }
        return "0:" + r.param("uid");
    }

    /** Whether the request shows a login: a Weibo token, or for 360 the passport's Q/T cookies when the app sends them. */
    private boolean loggedIn(Req r, String key, boolean cookies) {
        if (key.startsWith("1:")) {
            return key.length() > 2 && !r.param("t").isEmpty();
        }
        if (key.startsWith("4:")) {
            return key.length() > 2 && (!cookies || key.substring(2).equals(servers.passport.qidFor(r.cookie("Q"), r.cookie("T"))));
        }
        return false;
    }

    static JsonObject result(int status, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        if (data instanceof JsonElement) {
            o.add("data", (JsonElement) data);
        } else if (data != null) {
            o.addProperty("data", data.toString());
        } else {
            o.add("data", JsonNull.INSTANCE);
        }
        return o;
    }

    private static JsonObject notLoggedIn() {
        return result(103, "请先登录", null);
    }

    private static JsonObject badSign() {
        return result(102, "校验失败", null);
    }

    // ---- news lists -------------------------------------------------------------------------------------------

    private JsonObject listItem(JsonObject item, NewsState.User user, boolean nopic) {
        JsonObject o = out(item);
        o.addProperty("c_pos", str(item, "p"));
        if (nopic) {
            o.addProperty("i", "");
        }
        if (user != null) {
            Integer vote = user.votes.get(str(item, "u"));
            o.addProperty("dingType", vote == null ? 0 : vote);
            o.addProperty("isCollected", user.mark(user.favorites, str(item, "u")) != null ? "1" : "0");
        }
        return o;
    }

    /**
     * Channel news. With c_t or c_pos (GetChannelNewsTask) a plain list: the newest n, or those older than c_pos.
     * Otherwise (GetYouLikeTask) recommendations: the newest n the reader was not given yet in this channel, and with
     * down=1 only those published between t_from and t_to (seconds).
     */
    private void youlike(Req r) {
        String ch = r.has("c_c") ? r.param("c_c") : r.param("c");
        int n = r.intParam("n", r.intParam("c_n", 10));
        boolean nopic = "1".equals(r.param("nopic"));
        NewsState.User user = state.user(userKey(r));
        JsonArray list = new JsonArray();
        if (r.has("c_t") || r.has("c_pos")) {
            long before = r.param("c_pos").isEmpty() ? Long.MAX_VALUE : cursor(r.param("c_pos"));
            for (JsonObject item : state.channel(ch, r.param("city"))) {
                if (list.size() < n && time(item) < before) {
                    list.add(listItem(item, user, nopic));
                }
            }
        } else {
            long from = 0;
            long to = Long.MAX_VALUE;
            if ("1".equals(r.param("down"))) {
                from = r.longParam("t_from", 0) * 1000L;
                to = r.longParam("t_to", 0) * 1000L;
            }
            for (JsonObject item : state.channel(ch, r.param("city"))) {
                String seen = ch + "\n" + str(item, "u");
                long t = time(item);
                if (list.size() < n && t >= from && t < to && !user.delivered.contains(seen)) {
                    user.delivered.add(seen);
                    list.add(listItem(item, user, nopic));
                }
            }
        }
        r.json(list);
    }

    /** A c_pos cursor: unix seconds, or the "yyyy-MM-dd HH:mm:ss" time the list gave. */
    private static long cursor(String pos) {
        if (pos.matches("\\d+")) {
            long v = Long.parseLong(pos);
            return v < 100000000000L ? v * 1000L : v;
        }
        return NewsState.parse(pos);
    }

    private JsonObject favor(JsonObject item, int pos, long time) {
        JsonObject f = new JsonObject();
        f.addProperty("idx", str(item, "nid"));
        f.addProperty("summary", str(item, "s"));
        f.addProperty("imgurl", NewsState.firstImage(item));
        f.addProperty("keywords", str(item, "k"));
        f.addProperty("domain", str(item, "d"));
        f.addProperty("rptid", "");
        f.addProperty("md5", str(item, "id"));
        f.addProperty("pos", String.valueOf(pos));
        f.addProperty("create_time", NewsState.format(time));
        f.addProperty("nid", str(item, "nid"));
        f.addProperty("muti_img", str(item, "muti_img"));
        f.addProperty("n_t", item.get("n_t").getAsInt());
        f.addProperty("cmt_cnt", NewsState.num(item, "cmt_cnt"));
        f.addProperty("title", str(item, "t"));
        f.addProperty("src", str(item, "f"));
        f.addProperty("url", str(item, "u"));
        if (item.has("wurl")) {
            f.addProperty("wurl", str(item, "wurl"));
        }
        f.addProperty("m", str(item, "m"));
        return f;
    }

    // ---- favourites ---------------------------------------------------------------------------------------------

    private void mystars(Req r) {
        NewsState.User user = state.user(userKey(r));
        int before = r.intParam("pos", 0) > 0 ? r.intParam("pos", 0) : Integer.MAX_VALUE;
        int cn = r.intParam("cn", 10);
        JsonArray list = new JsonArray();
        for (int i = user.favorites.size() - 1; i >= 0 && list.size() < cn; i--) {
            NewsState.Mark m = user.favorites.get(i);
            JsonObject item = state.byUrl(m.ref);
            if (m.pos < before && item != null) {
                list.add(favor(item, m.pos, m.time));
            }
        }
        r.json(result(0, "", list));
    }

    private void star(Req r) {
        String key = userKey(r);
        if (!loggedIn(r, key, false)) {
            r.json(notLoggedIn());
            return;
        }
        String ids = r.has("nids") ? r.param("nids") : "0";
        if (!NewsState.signed(r.param("s_code"), r.param("uid") + ids + SALT)) {
            r.json(badSign());
            return;
        }
        NewsState.User user = state.user(key);
        JsonArray changed = new JsonArray();
        for (String md5 : ids.split(",")) {
            JsonObject item = state.byMd5(md5);
            if (item == null) {
                continue;
            }
            String u = str(item, "u");
            NewsState.Mark m = user.mark(user.favorites, u);
            if ("1".equals(r.param("op")) && m == null) {
                user.favorites.add(new NewsState.Mark(u, ++state.seq, System.currentTimeMillis()));
                state.addFeed(key, 2, u, "", "", "");
            } else if ("2".equals(r.param("op")) && m != null) {
                user.favorites.remove(m);
                state.removeFeeds(key, 2, u);
            }
            changed.add(md5);
        }
        r.json(changed.size() > 0 ? result(0, "", changed) : result(101, "新闻不存在", null));
    }

    private void isstar(Req r) {
        NewsState.User user = state.user(userKey(r));
        JsonArray list = new JsonArray();
        for (String md5 : r.param("nids").split(",")) {
            JsonObject item = state.byMd5(md5);
            JsonObject s = new JsonObject();
            s.addProperty("md5", md5);
            s.addProperty("stat", item != null && user.mark(user.favorites, str(item, "u")) != null ? 1 : 0);
            list.add(s);
        }
        r.json(result(0, "", list));
    }

    // ---- comments -------------------------------------------------------------------------------------------

    private static boolean closed(JsonObject item) {
        return item != null && ("1".equals(str(item, "nocmt")) || "2".equals(str(item, "nocmt")));
    }

    private static String thread(JsonObject item, Req r) {
        return item != null ? str(item, "u") : !r.param("url").isEmpty() ? r.param("url") : r.param("nid");
    }

    private JsonObject comment(NewsState.Comment c, NewsState.User viewer) {
        JsonObject o = new JsonObject();
        o.addProperty("cid", c.cid);
        o.addProperty("uid", c.user.substring(c.user.indexOf(':') + 1));
        o.addProperty("name", c.name);
        o.addProperty("head", c.head);
        o.addProperty("content", c.content);
        o.addProperty("pdate", NewsState.format(c.time));
        o.addProperty("digg", String.valueOf(c.digg));
        o.addProperty("diggok", viewer != null && viewer.liked.contains("c" + c.cid) ? 1 : 0);
        o.addProperty("pos", String.valueOf(c.pos));
        return o;
    }

    private void cmtshow(Req r) {
        JsonObject item = state.find(r.param("url"), r.param("nid"));
        if (closed(item)) {
            r.json(result(110, "评论已关闭", null));
            return;
        }
        NewsState.User viewer = r.param("uid").isEmpty() ? null : state.user(userKey(r));
        List<NewsState.Comment> all = state.thread(thread(item, r));
        int tpos = r.intParam("tpos", 0);
        int tn = r.intParam("tn", 10);
        JsonArray time = new JsonArray();
        for (NewsState.Comment c : all) {
            if (time.size() < tn && (tpos <= 0 || c.pos < tpos)) {
                time.add(comment(c, viewer));
            }
        }
        JsonArray hot = new JsonArray();
        if ("1".equals(r.param("ish"))) {
            List<NewsState.Comment> liked = new ArrayList<NewsState.Comment>(all);
            Collections.sort(liked, new Comparator<NewsState.Comment>() {
                public int compare(NewsState.Comment a, NewsState.Comment b) {
                    return b.digg - a.digg;
                }
            });
            for (NewsState.Comment c : liked) {
                if (hot.size() < 3 && c.digg >= 3) {
                    hot.add(comment(c, viewer));
                }
            }
        }
        JsonObject data = new JsonObject();
        data.add("time", time);
        data.add("hot", hot);
        data.addProperty("total", String.valueOf(all.size()));
        r.json(result(0, "", data));
    }

    /** cmtadd (a comment on a news item) and comment/reply (a reply to a feed entry, fp + rfid). */
    private void cmtadd(Req r, boolean reply) {
        String key = userKey(r);
        if (!loggedIn(r, key, true)) {
            r.json(notLoggedIn());
            return;
        }
        String content = r.param("content");
        String url = r.param("url");
        String signed = reply ? r.param("uid") + r.param("rfid") + content + SALT
                : r.param("uid") + (r.has("nid") ? r.param("nid") : "0") + url + SALT;
        if (!NewsState.signed(r.param("s_code"), signed)) {
            r.json(badSign());
            return;
        }
        if (content.trim().isEmpty()) {
            r.json(result(101, "评论内容不能为空", null));
            return;
        }
        JsonObject item = state.find(url, r.param("nid"));
        if (closed(item)) {
            r.json(result(110, "评论已关闭", null));
            return;
        }
        NewsState.User user = state.user(key);
        String name = !r.param("name").isEmpty() ? r.param("name") : user.name;
        if (user.name.isEmpty()) {
            user.name = name;
        }
        NewsState.Comment c = state.addComment(thread(item, r), key, name, user.head, content, System.currentTimeMillis());
        state.addFeed(key, 1, c.url, "", c.cid, content);
        JsonArray ids = new JsonArray();
        ids.add(c.cid);
        r.json(result(0, "", ids));
    }

    /**
     * Likes a comment (cid) or a feed entry (fid, nid, fp; the entry of a comment shares the comment's likes); a
     * second like by the same reader gives 108.
     */
    private void cmtdigg(Req r) {
        NewsState.User user = state.user(userKey(r));
        if (r.has("cid")) {
            NewsState.Comment c = state.comment(r.param("cid"));
            if (c == null) {
                r.json(result(101, "评论不存在", null));
            } else if (!user.liked.add("c" + c.cid)) {
                r.json(result(108, "已经赞过了", null));
            } else {
                c.digg++;
                r.json(result(0, "", String.valueOf(c.digg)));
            }
            return;
        }
        NewsState.Feed f = state.feed(r.param("fid"));
        NewsState.Comment c = f == null || f.cid.isEmpty() ? null : state.comment(f.cid);
        if (f == null) {
            r.json(result(101, "动态不存在", null));
        } else if (!user.liked.add(c != null ? "c" + c.cid : "f" + f.fid)) {
            r.json(result(108, "已经赞过了", null));
        } else {
            if (c != null) {
                c.digg++;
            } else {
                f.digg++;
            }
            JsonArray data = new JsonArray();
            data.add(String.valueOf(c != null ? c.digg : f.digg));
            r.json(result(0, "", data));
        }
    }

    // ---- likes and counters ------------------------------------------------------------------------------------

    /** Likes (type 1) or dislikes (type 2) a news item (url, or nid); one vote a reader, a second one gives 108. */
    private void support(Req r) {
        JsonObject item = state.find(r.param("url"), r.param("nid"));
        if (item == null) {
            r.json(result(101, "新闻不存在", null));
            return;
        }
        NewsState.User user = state.user(userKey(r));
        String u = str(item, "u");
        int type = r.intParam("type", 1) == 2 ? 2 : 1;
        if (user.votes.containsKey(u)) {
            r.json(result(108, user.votes.get(u) == 2 ? "您已经踩过" : "您已经顶过", null));
            return;
        }
        user.votes.put(u, type);
        NewsState.add(item, type == 1 ? "digg" : "bury", 1);
        JsonObject data = new JsonObject();
        data.addProperty("digg", str(item, "digg"));
        data.addProperty("bury", str(item, "bury"));
        r.json(result(0, "", data));
    }

    private void getext(Req r) {
        JsonArray list = new JsonArray();
        for (String u : r.param("urls").split(",")) {
            JsonObject item = state.byUrl(u);
            JsonObject o = new JsonObject();
            o.addProperty("nid", item == null ? "" : str(item, "nid"));
            o.addProperty("url", u);
            o.addProperty("digg", item == null ? "0" : str(item, "digg"));
            o.addProperty("bury", item == null ? "0" : str(item, "bury"));
            o.addProperty("dingType", 0);
            o.addProperty("cmt_cnt", item == null ? "0" : str(item, "cmt_cnt"));
            list.add(o);
        }
        r.json(result(0, "", list));
    }

    /** Ranking: type 0 most commented, 1 most liked, 2 most disliked; each entry has the keys of a news item. */
    private void rank(Req r) {
        final String k = r.param("type").equals("1") ? "digg" : r.param("type").equals("2") ? "bury" : "cmt_cnt";
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonObject item : state.news) {
            if (NewsState.num(item, k) > 0) {
                list.add(item);
            }
        }
        Collections.sort(list, new Comparator<JsonObject>() {
            public int compare(JsonObject a, JsonObject b) {
                return NewsState.num(b, k) - NewsState.num(a, k);
            }
        });
        JsonArray data = new JsonArray();
        for (JsonObject item : list.subList(0, Math.min(20, list.size()))) {
            JsonObject o = out(item);
            o.addProperty("rank", data.size() + 1);
            data.add(o);
        }
        r.json(result(0, "", data));
    }

    private void related(Req r) {
        JsonObject item = state.find(r.param("url"), r.param("nid"));
        NewsState.User user = state.user(userKey(r));
        String u = item != null ? str(item, "u") : r.param("url");
        JsonArray related = new JsonArray();
        if (item != null) {
            int skip = Math.max(0, r.intParam("page", 0)) * 5;
            for (JsonObject o : state.channel(str(item, "c"), "")) {
                if (o != item && skip-- <= 0 && related.size() < 5) {
                    JsonObject rel = new JsonObject();
                    rel.addProperty("url", str(o, "u"));
                    rel.addProperty("title", str(o, "t"));
                    rel.addProperty("nid", str(o, "nid"));
                    rel.addProperty("m", str(o, "m"));
                    rel.addProperty("muti_img", str(o, "muti_img"));
                    rel.addProperty("image_url", NewsState.firstImage(o));
                    rel.addProperty("n_t", o.get("n_t").getAsInt());
                    related.add(rel);
                }
            }
        }
        JsonArray collected = new JsonArray();
        JsonObject stat = new JsonObject();
        stat.addProperty("md5", NewsState.md5(u));
        stat.addProperty("stat", user.mark(user.favorites, u) != null ? 1 : 0);
        collected.add(stat);
        JsonObject supp = new JsonObject();
        supp.addProperty("digg", item == null ? "0" : str(item, "digg"));
        supp.addProperty("bury", item == null ? "0" : str(item, "bury"));
        supp.addProperty("dingType", user.votes.containsKey(u) ? user.votes.get(u) : 0);
        JsonObject data = new JsonObject();
        data.add("related", related);
        data.add("isCollected", collected);
        data.add("supp", supp);
        data.addProperty("summary", item == null ? "" : str(item, "s"));
        r.json(result(0, "", data));
    }

    /** Interests of a device: the keywords of the news it opened (dd click records with f+a+k = guid). */
    private void interests(Req r, boolean signedCall) {
        String uid = r.param("uid");
        if (signedCall && !NewsState.signed(r.param("sn"), uid + SALT)) {
            r.json(badSign());
            return;
        }
        final Map<String, Integer> counts = new HashMap<String, Integer>();
        for (Map<String, String> click : servers.requests("dd.news.test/so/click.gif")) {
            String guid = click.get("f") + click.get("a") + click.get("k");
            JsonObject item = click.containsKey("link") ? state.byUrl(click.get("link")) : null;
            if (guid.equals(uid) && item != null && !str(item, "k").isEmpty()) {
                Integer c = counts.get(str(item, "k"));
                counts.put(str(item, "k"), c == null ? 1 : c + 1);
            }
        }
        List<String> words = new ArrayList<String>(counts.keySet());
        Collections.sort(words, new Comparator<String>() {
            public int compare(String a, String b) {
                return counts.get(b) - counts.get(a);
            }
        });
        JsonArray data = new JsonArray();
        for (String w : words) {
            data.add(w);
        }
        r.json(result(0, "", data));
    }

    // ---- subscriptions --------------------------------------------------------------------------------------

    private void classes(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.seed.getAsJsonArray("subscribe_classes")) {
            list.add(e.deepCopy());
        }
        r.json(result(0, "", list));
    }

    private JsonObject subscribeJson(JsonObject s, NewsState.User user) {
        JsonObject o = out(s);
        o.addProperty("isSub", user.mark(user.subs, str(s, "domain")) != null ? str(s, "domain") : "");
        return o;
    }

    /** Subscription accounts: recommended (rec, also the class "recommend"), of a class (cls) or found by name or summary (q). */
    private void subscribes(Req r, String by, String value) {
        NewsState.User user = state.user(userKey(r));
        JsonArray list = new JsonArray();
        for (JsonObject s : state.subscribes) {
            boolean in = by.equals("rec") ? s.get("_rec").getAsBoolean()
                    : by.equals("cls") ? str(s, "_cls").equals(value)
                    : !value.isEmpty() && (str(s, "name").contains(value) || str(s, "summary").contains(value));
            if (in) {
                list.add(subscribeJson(s, user));
            }
        }
        r.json(result(0, "", list));
    }

    private void siteNews(Req r) {
        NewsState.User user = state.user(userKey(r));
        long before = r.intParam("pos", 0) > 0 ? r.intParam("pos", 0) * 1000L : Long.MAX_VALUE;
        int n = r.intParam("n", 10);
        JsonArray list = new JsonArray();
        for (JsonObject item : state.siteNews(r.param("site"))) {
            if (list.size() < n && time(item) < before) {
                JsonObject o = out(item);
                o.addProperty("pos", String.valueOf(time(item) / 1000));
                list.add(o);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("isSubed", user.mark(user.subs, r.param("site")) != null ? 1 : 0);
        data.add("list", list);
        r.json(result(0, "", data));
    }

    private void subscribe(Req r) {
        String key = userKey(r);
        if (!loggedIn(r, key, true)) {
            r.json(notLoggedIn());
            return;
        }
        String site = r.param("site");
        if (!NewsState.signed(r.param("s_code"), r.param("uid") + site + SALT)) {
            r.json(badSign());
            return;
        }
        JsonObject s = state.subscribe(site);
        if (s == null) {
            r.json(result(101, "订阅号不存在", null));
            return;
        }
        NewsState.User user = state.user(key);
        NewsState.Mark m = user.mark(user.subs, site);
        JsonArray data = new JsonArray();
        if ("2".equals(r.param("act"))) {
            if (m != null) {
                user.subs.remove(m);
                NewsState.add(s, "subnum", -1);
                state.removeFeeds(key, 3, site);
            }
        } else {
            if (m == null) {
                user.subs.add(new NewsState.Mark(site, ++state.seq, System.currentTimeMillis()));
                NewsState.add(s, "subnum", 1);
                state.addFeed(key, 3, "", site, "", "");
            }
            for (JsonObject item : state.siteNews(site)) {
                if (data.size() < 3) {
                    data.add(out(item));
                }
            }
        }
        r.json(result(0, "", data));
    }

    private void mysubs(Req r) {
        NewsState.User user = state.user(userKey(r));
        int before = r.intParam("pos", 0) > 0 ? r.intParam("pos", 0) : Integer.MAX_VALUE;
        int n = r.intParam("n", 10);
        JsonArray list = new JsonArray();
        for (int i = user.subs.size() - 1; i >= 0 && list.size() < n; i--) {
            NewsState.Mark m = user.subs.get(i);
            JsonObject s = state.subscribe(m.ref);
            if (m.pos < before && s != null) {
                JsonObject o = subscribeJson(s, user);
                o.addProperty("pos", String.valueOf(m.pos));
                o.addProperty("ctime", NewsState.format(m.time));
                JsonArray latest = new JsonArray();
                for (JsonObject item : state.siteNews(m.ref)) {
                    if (latest.size() < 1) {
                        latest.add(out(item));
                    }
                }
                o.add("news", latest);
                list.add(o);
            }
        }
        r.json(result(0, "", list));
    }

    // ---- feed, counters, sign-in record -------------------------------------------------------------------------

    private void feedShow(Req r) {
        String mtp = r.param("mtp");
        String owner = ("4".equals(mtp) || "1".equals(mtp) ? mtp : "0") + ":" + r.param("muid");
        NewsState.User viewer = state.user(userKey(r));
        NewsState.User ownerUser = state.user(owner);
        int before = r.intParam("pos", 0) > 0 ? r.intParam("pos", 0) : Integer.MAX_VALUE;
        boolean onlyComments = "1".equals(r.param("fp"));
        JsonArray list = new JsonArray();
        for (NewsState.Feed f : state.feeds) {
            if (list.size() >= FEED_PAGE || !f.user.equals(owner) || f.pos >= before || (onlyComments && f.fp != 1)) {
                continue;
            }
            JsonObject d = new JsonObject();
            d.addProperty("fid", f.fid);
            d.addProperty("uid", ownerUser.uid());
            d.addProperty("tp", ownerUser.tp());
            d.addProperty("name", ownerUser.name);
            d.addProperty("head", ownerUser.head);
            d.addProperty("pdate", NewsState.format(f.time));
            NewsState.Comment c = f.cid.isEmpty() ? null : state.comment(f.cid);
            d.addProperty("digg", c != null ? c.digg : f.digg);
            d.addProperty("pos", String.valueOf(f.pos));
            d.addProperty("fp", f.fp);
            d.addProperty("content", f.content);
            JsonObject item = state.byUrl(f.url);
            d.addProperty("nid", item == null ? "" : str(item, "nid"));
            d.addProperty("stat", 0);
            if (item != null) {
                d.add("news", favor(item, f.pos, f.time));
            }
            JsonObject s = state.subscribe(f.site);
            if (s != null) {
                d.add("subscribe", subscribeJson(s, viewer));
            }
            d.addProperty("dingType", viewer.liked.contains(c != null ? "c" + c.cid : "f" + f.fid) ? 1 : 0);
            list.add(d);
        }
        r.json(result(0, "", list));
    }

    /** Deletes the reader's own feed entries (fids); a deleted comment entry takes its comment with it. */
    private void feedDel(Req r) {
        String key = userKey(r);
        if (!loggedIn(r, key, true)) {
            r.json(notLoggedIn());
            return;
        }
        List<String> fids = java.util.Arrays.asList(r.param("fids").split(","));
        for (Iterator<NewsState.Feed> it = state.feeds.iterator(); it.hasNext();) {
            NewsState.Feed f = it.next();
            if (f.user.equals(key) && fids.contains(f.fid)) {
                it.remove();
                NewsState.Comment c = f.cid.isEmpty() ? null : state.comment(f.cid);
                if (c != null) {
                    state.removeComment(c);
                }
            }
        }
        r.json(result(0, "", null));
    }

    private void count(Req r) {
        NewsState.User user = state.user(userKey(r));
        int comments = 0;
        for (NewsState.Feed f : state.feeds) {
            if (f.user.equals(user.key) && f.fp == 1) {
                comments++;
            }
        }
        JsonObject count = new JsonObject();
        count.addProperty("share", String.valueOf(user.shares.size()));
        count.addProperty("cmt", String.valueOf(comments));
        count.addProperty("col", String.valueOf(user.favorites.size()));
        count.addProperty("sub", String.valueOf(user.subs.size()));
        JsonObject data = new JsonObject();
        data.add("count", count);
        r.json(result(0, "", data));
    }

    private void share(Req r) {
        String key = userKey(r);
        if (!key.startsWith("0:") && !loggedIn(r, key, true)) {
            r.json(notLoggedIn());
            return;
        }
        state.user(key).shares.add(r.param("url"));
        r.json(result(0, "", null));
    }

    /** After a sign-in the app reports the reader's name, picture and sex; syn=1 moves the device's (mid) records over. */
    private void check(Req r) {
        String key = userKey(r);
        if (!loggedIn(r, key, true)) {
            r.json(notLoggedIn());
            return;
        }
        NewsState.User user = state.user(key);
        user.name = r.param("name");
        user.head = r.param("img");
        user.sex = r.param("sex");
        if ("1".equals(r.param("syn")) && !r.param("mid").isEmpty()) {
            state.merge("0:" + r.param("mid"), key);
        }
        r.json(result(0, "", null));
    }

    // ---- topics, keywords, channels ---------------------------------------------------------------------------

    private JsonObject hotNews(JsonObject t) {
        int id = t.get("id").getAsInt();
        JsonObject o = new JsonObject();
        o.addProperty("id", (long) id);
        o.addProperty("flag", "0");
        o.addProperty("title", str(t, "title"));
        o.addProperty("ltitle", str(t, "ltitle"));
        o.addProperty("img", JK + "/img/topic_" + id + ".png?size=640x320");
        o.addProperty("keyword", str(t, "title"));
        o.addProperty("show", str(t, "show"));
        o.addProperty("uptime", NewsState.format(state.start - t.get("ago").getAsLong() * 60000L));
        o.addProperty("url", NewsState.topicUrl(id));
        o.addProperty("n_t", 3);
        return o;
    }

    private void topics(Req r) {
        JsonArray list = new JsonArray();
        for (JsonElement e : state.seed.getAsJsonArray("topics")) {
            list.add(hotNews(e.getAsJsonObject()));
        }
        r.json(list);
    }

    private void keywords(Req r) {
        JsonArray list = new JsonArray();
        int id = 0;
        for (JsonElement e : state.seed.getAsJsonArray("keywords")) {
            JsonArray kw = e.getAsJsonArray();
            JsonObject o = new JsonObject();
            o.addProperty("id", (long) ++id);
            o.addProperty("title", kw.get(0).getAsString());
            o.addProperty("keyword", kw.get(0).getAsString());
            o.addProperty("show", kw.get(1).getAsString());
            o.addProperty("uptime", NewsState.format(state.start));
            o.addProperty("url", "");
            list.add(o);
        }
        r.json(list);
    }

    private JsonObject unit(JsonObject item) {
        JsonObject o = new JsonObject();
        o.addProperty("url", str(item, "u"));
        o.addProperty("title", str(item, "t"));
        o.addProperty("summary", str(item, "s"));
        o.addProperty("src", str(item, "f"));
        o.addProperty("pdate", str(item, "p"));
        o.addProperty("imgurl", NewsState.firstImage(item));
        o.addProperty("m", str(item, "m"));
        o.addProperty("flag", item.has("wurl") ? "1" : "0");
        o.addProperty("n_t", item.get("n_t").getAsInt());
        return o;
    }

    private List<JsonObject> units(JsonObject topic) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : topic.getAsJsonArray("units")) {
            JsonObject item = state.find("", e.getAsString());
            if (item != null) {
                list.add(item);
            }
        }
        return list;
    }

    private void topicList(Req r) {
        JsonObject t = state.topic(r.param("tid"));
        JsonArray groups = new JsonArray();
        if (t != null) {
            JsonObject g = new JsonObject();
            g.addProperty("title", str(t, "title"));
            JsonArray list = new JsonArray();
            for (JsonObject item : units(t)) {
                list.add(unit(item));
            }
            g.add("list", list);
            groups.add(g);
        }
        r.json(result(t == null ? 101 : 0, t == null ? "专题不存在" : "", groups));
    }

    /** The topic page: its news (page JS calls news360.onClick(unit json)) and the other topics (onClickLink). */
    private void topicPage(Req r) {
        String tid = r.param("tid");
        JsonObject t = state.topic(tid);
        if (t == null || !NewsState.sha1(NewsState.TOPIC_SALT + tid).equals(r.param("sn"))) {
            r.notFound();
            return;
        }
        String title = r.param("title").isEmpty() ? str(t, "title") : r.param("title");
        JsonArray units = new JsonArray();
        JsonArray links = new JsonArray();
        StringBuilder b = new StringBuilder();
        b.append("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">");
        b.append("<title>").append(esc(title)).append("</title></head><body>");
        b.append("<h2>").append(esc(title)).append("</h2>");
        b.append("<p class=\"summary\">").append(esc(str(t, "summary"))).append("</p><ul>");
        for (JsonObject item : units(t)) {
            b.append("<li><a href=\"javascript:void(0)\" onclick=\"unit(").append(units.size()).append(")\">");
            String img = NewsState.firstImage(item);
            if (!img.isEmpty()) {
                b.append("<img src=\"").append(esc(img)).append("\" width=\"100\"/>");
            }
            b.append(esc(str(item, "t"))).append("</a><p>").append(esc(str(item, "s"))).append("</p></li>");
            units.add(unit(item));
        }
        b.append("</ul><p>相关专题：");
        for (JsonElement e : state.seed.getAsJsonArray("topics")) {
            JsonObject other = e.getAsJsonObject();
            if (other != t) {
                JsonObject link = new JsonObject();
                link.addProperty("url", NewsState.topicUrl(other.get("id").getAsInt()));
                link.addProperty("title", str(other, "title"));
                b.append("<a href=\"javascript:void(0)\" onclick=\"link(").append(links.size()).append(")\">")
                        .append(esc(str(other, "title"))).append("</a> ");
                links.add(link);
            }
        }
        b.append("</p><script>var units = ").append(units).append(";\nvar links = ").append(links).append(";\n");
        b.append("function unit(i) { window.news360.onClick(JSON.stringify(units[i])); }\n");
        b.append("function link(i) { window.news360.onClickLink(links[i].url, links[i].title); }\n");
        b.append("</script></body></html>");
        r.text("text/html", b.toString());
    }

    /** api/channel.php: the service's changes to the channel tabs (op add/del, position, type, web page url). */
    private void channels(Req r) {
        r.json(state.seed.getAsJsonArray("channels"));
    }

    // ---- pages, pictures, download --------------------------------------------------------------------------

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private void page(Req r, String name) {
        JsonObject pages = state.seed.getAsJsonObject("pages");
        if (!pages.has(name)) {
            r.notFound();
            return;
        }
        JsonArray text = pages.getAsJsonArray(name);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        b.append(esc(text.get(0).getAsString())).append("</title></head><body><h2>").append(esc(text.get(0).getAsString()))
                .append("</h2>");
        for (int i = 1; i < text.size(); i++) {
            b.append("<p>").append(esc(text.get(i).getAsString())).append("</p>");
        }
        r.text("text/html; charset=utf-8", b.append("</body></html>").toString());
    }

    /** The web page of a news item (its URL u, or its original page, the detail's wapurl when it has one). */
    private void article(Req r, JsonObject item) {
        if (item == null) {
            r.notFound();
            return;
        }
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        b.append(esc(str(item, "t"))).append("</title></head><body><h2>").append(esc(str(item, "t"))).append("</h2><p>")
                .append(esc(str(item, "f"))).append(" ").append(str(item, "p")).append("</p>");
        for (JsonElement c : content(item)) {
            JsonObject o = c.getAsJsonObject();
            if ("img".equals(str(o, "type"))) {
                b.append("<p><img src=\"").append(esc(str(o, "value"))).append("\"/></p>");
            } else {
                b.append("<p>").append(esc(str(o, "value"))).append("</p>");
            }
        }
        r.text("text/html; charset=utf-8", b.append("</body></html>").toString());
    }

    private static JsonObject piece(String type, String subtype, String value) {
        JsonObject o = new JsonObject();
        o.addProperty("type", type);
        if (subtype != null) {
            o.addProperty("subtype", subtype);
        }
        o.addProperty("value", value);
        return o;
    }

    /** Detail content: an atlas is its pictures each with a caption; news is a picture, the text, the other pictures. */
    private static JsonArray content(JsonObject item) {
        JsonArray content = new JsonArray();
        String i = str(item, "i");
        String[] pictures = i.isEmpty() ? new String[0] : i.split("\\|");
        if (item.has("_caps")) {
            JsonArray caps = item.getAsJsonArray("_caps");
            for (int k = 0; k < pictures.length; k++) {
                content.add(piece("img", null, pictures[k]));
                content.add(piece("txt", "img_title", caps.get(k).getAsString()));
            }
            return content;
        }
        if (pictures.length > 0) {
            content.add(piece("img", null, pictures[0]));
        }
        if (item.has("_body")) {
            for (JsonElement p : item.getAsJsonArray("_body")) {
                content.add(piece("txt", null, p.getAsString()));
            }
        } else {
            content.add(piece("txt", null, str(item, "s")));
        }
        for (int k = 1; k < pictures.length; k++) {
            content.add(piece("img", null, pictures[k]));
        }
        return content;
    }

    /** zm newsTrans: the detail of u when m is its code; otherwise errno with wapurl, which the app then opens. */
    private void detail(Req r) {
        String u = r.param("u");
        JsonObject item = state.byUrl(u);
        JsonObject o = new JsonObject();
        o.addProperty("wapurl", u);
        if (item == null || item.has("wurl") || "topic".equals(str(item, "c"))) {
            o.addProperty("errno", 1);
        } else if (!NewsState.sha1(u + NewsState.MCODE_SALT).equals(r.param("m"))) {
            o.addProperty("errno", 2);
        } else {
            o.addProperty("errno", 0);
            JsonObject d = new JsonObject();
            d.addProperty("title", str(item, "t"));
            d.add("content", content(item));
            d.addProperty("shorturl", u);
            d.addProperty("wapurl", item.has("_source") ? str(item, "_source") : u);
            d.addProperty("has_ori_url", item.has("_source"));
            d.addProperty("src", str(item, "f"));
            d.addProperty("time", str(item, "p"));
            o.add("data", d);
        }
        r.json(o);
    }

    private final Map<String, byte[]> pictures = new LinkedHashMap<String, byte[]>();

    /** /img/<name>.png?size=WxH: a picture the app uploaded there, else a generated one of that size. */
    private void picture(Req r, String path, String size) throws IOException {
        byte[] upload = state.uploads.get(path);
        if (upload != null) {
            r.answer(200, path.endsWith(".jpg") ? "image/jpeg" : "image/png", upload);
            return;
        }
        int w = 200;
        int h = 150;
        int x = size.indexOf('x');
        if (x > 0) {
            try {
                w = Math.max(1, Math.min(1600, Integer.parseInt(size.substring(0, x))));
                h = Math.max(1, Math.min(1600, Integer.parseInt(size.substring(x + 1))));
            } catch (NumberFormatException e) {
                // keep the default size
            }
        }
        byte[] png;
        synchronized (pictures) {
            String key = path + "?" + w + "x" + h;
            png = pictures.get(key);
            if (png == null) {
                png = png(w, h, path);
                pictures.put(key, png);
            }
        }
        r.answer(200, "image/png", png);
    }

    static byte[] png(int w, int h, String seed) throws IOException {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int c = seed.hashCode();
        Color base = new Color(0x50 + (c & 0x7f), 0x50 + ((c >> 8) & 0x7f), 0x50 + ((c >> 16) & 0x7f));
        Graphics2D g = img.createGraphics();
        g.setColor(base);
        g.fillRect(0, 0, w, h);
        g.setColor(base.brighter());
        g.fillOval(w / 4, h / 4, w / 2, h / 2);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    /** The update package version.json points at: a zip naming the offered version. */
    private void apk(Req r) throws IOException {
        if (!r.path.equals("/download/" + str(state.version, "saveFileName"))) {
            r.notFound();
            return;
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(b);
        zip.putNextEntry(new ZipEntry("version.txt"));
        zip.write(("versionCode=" + str(state.version, "versionCode") + "\n").getBytes(StandardCharsets.UTF_8));
        zip.closeEntry();
        zip.close();
        r.answer(200, "application/vnd.android.package-archive", b.toByteArray());
    }

    /**
     * A web channel page (WebFragment), /app/<category>/index.html ("wc" = sport): the category's news, each a link
     * that the page hands to the app (news360.link(url, 2) opens it as a web page).
     */
    private void webChannel(Req r, String category) {
        List<JsonObject> items = state.channel("wc".equals(category) ? "sport" : category, "");
        if (items.isEmpty()) {
            r.notFound();
            return;
        }
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\">");
        b.append("<meta name=\"viewport\" content=\"width=device-width\"></head><body><ul>");
        for (JsonObject item : items) {
            b.append("<li><a href=\"javascript:void(0)\" onclick=\"news360.link('").append(esc(str(item, "u")))
                    .append("', 2)\">").append(esc(str(item, "t"))).append("</a></li>");
        }
        r.text("text/html; charset=utf-8", b.append("</ul></body></html>").toString());
    }

    /** The web and news search result pages (MobileWebActivity): the news whose title or summary holds q. */
    private void results(Req r) {
        String q = r.param("q").trim().toLowerCase(Locale.ROOT);
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>");
        b.append(esc(r.param("q"))).append("</title></head><body><ul>");
        for (JsonObject item : state.news) {
            String text = (str(item, "t") + " " + str(item, "s")).toLowerCase(Locale.ROOT);
            if (!q.isEmpty() && text.contains(q)) {
                b.append("<li><a href=\"").append(esc(str(item, "u"))).append("\">").append(esc(str(item, "t")))
                        .append("</a><p>").append(esc(str(item, "s"))).append("</p></li>");
            }
        }
        r.text("text/html; charset=utf-8", b.append("</ul></body></html>").toString());
    }

    // ---- other hosts ----------------------------------------------------------------------------------------

    private void feedback(Req r) {
        JsonObject o = new JsonObject();
        boolean empty = r.param("content").trim().isEmpty();
        o.addProperty("code", empty ? 1 : 0);
        o.addProperty("msg", empty ? "反馈内容不能为空" : "感谢您的反馈");
        r.json(o);
    }

    /** JSONP suggestions: news titles, hot keywords and subscription names containing the word. */
    private void suggest(Req r) {
        String word = r.param("word").replace("(", "").replace(")", "");
        List<String> found = new ArrayList<String>();
        if (!word.isEmpty()) {
            for (JsonElement e : state.seed.getAsJsonArray("keywords")) {
                found.add(e.getAsJsonArray().get(0).getAsString());
            }
            for (JsonObject s : state.subscribes) {
                found.add(str(s, "name"));
            }
            for (JsonObject item : state.news) {
                found.add(str(item, "t"));
            }
        }
        JsonArray s = new JsonArray();
        for (String f : found) {
            String clean = f.replace("(", "").replace(")", "");
            if (s.size() < 10 && clean.toLowerCase(Locale.ROOT).contains(word.toLowerCase(Locale.ROOT)) && !s.contains(
                    new com.google.gson.JsonPrimitive(clean))) {
                s.add(clean);
            }
        }
        JsonObject o = new JsonObject();
        o.addProperty("q", word);
        o.add("s", s);
        o.addProperty("errno", 0);
        r.text("text/javascript; charset=utf-8", "suggest_so(" + o + ")");
    }

    private static String weatherCode(String info) {
        String[] names = {"晴", "多云", "阴", "阵雨", "雷阵雨", "小雨", "中雨", "大雨"};
        String[] codes = {"0", "1", "2", "3", "4", "7", "8", "9"};
        for (int i = 0; i < names.length; i++) {
            if (names[i].equals(info)) {
                return codes[i];
            }
        }
        return "1";
    }

    private static JsonArray period(String info, String temperature, String wind) {
        JsonArray a = new JsonArray();
        a.add(weatherCode(info));
        a.add(info);
        a.add(temperature);
        a.add(wind);
        a.add("3-4级");
        return a;
    }

    /** Weather of a city code: now, seven days from today (dawn/day/night: code, text, temperature, wind) and PM2.5. */
    private void weather(Req r) {
        JsonObject all = state.seed.getAsJsonObject("weather");
        if (!all.has(r.param("code"))) {
            r.notFound();
            return;
        }
        JsonObject city = all.getAsJsonObject(r.param("code"));
        JsonArray now = city.getAsJsonArray("now");
        String wind = now.get(2).getAsString();
        JsonObject realtime = new JsonObject();
        realtime.addProperty("city_name", str(city, "city"));
        realtime.addProperty("moon", str(city, "moon"));
        JsonObject w = new JsonObject();
        w.addProperty("temperature", now.get(1).getAsString());
        w.addProperty("info", now.get(0).getAsString());
        realtime.add("weather", w);
        JsonObject windObject = new JsonObject();
        windObject.addProperty("direct", wind);
        realtime.add("wind", windObject);
        JsonArray days = new JsonArray();
        Calendar day = Calendar.getInstance();
        for (JsonElement e : city.getAsJsonArray("days")) {
            JsonArray d = e.getAsJsonArray();
            JsonObject info = new JsonObject();
            info.add("dawn", period(d.get(2).getAsString(), d.get(3).getAsString(), wind));
            info.add("day", period(d.get(0).getAsString(), d.get(1).getAsString(), wind));
            info.add("night", period(d.get(2).getAsString(), d.get(3).getAsString(), wind));
            JsonObject o = new JsonObject();
            o.addProperty("date", String.format(Locale.ROOT, "%tF", day));
            o.add("info", info);
            days.add(o);
            day.add(Calendar.DAY_OF_MONTH, 1);
        }
        JsonObject pm = new JsonObject();
        JsonArray pmList = new JsonArray();
        pmList.add(str(city, "pm25"));
        pm.add("pm25", pmList);
        JsonObject o = new JsonObject();
        o.addProperty("time", System.currentTimeMillis() / 1000);
        o.add("realtime", realtime);
        o.add("weather", days);
        o.add("pm25", pm);
        r.json(o);
    }
}
