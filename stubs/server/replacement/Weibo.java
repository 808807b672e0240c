/*
 * Replacement (stand-in) for the Sina Weibo API at https://api.weibo.com, for tests and the start command:
 * /2/users/show.json (uid, access_token) gives the user, /2/statuses/update.json (status, access_token) posts a
 * status that tests can read back. Users come from the sample data; an unknown uid with a token is a user too.
 */
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Weibo implements Http.Handler {
    private final Map<String, JsonObject> users = new LinkedHashMap<String, JsonObject>();
    private final List<String[]> statuses = new ArrayList<String[]>();
    private final Map<String, String> tokens = new LinkedHashMap<String, String>();
    private long nextStatus = 3600000000000000L;

    Weibo(JsonObject seed) {
        for (JsonElement e : seed.getAsJsonArray("weibo_users")) {
            JsonObject u = e.getAsJsonObject();
            addUser(u.get("id").getAsLong(), NewsState.str(u, "name"), NewsState.str(u, "gender"));
        }
    }

    public synchronized void handle(Req r) {
        String token = r.param("access_token");
        if (token.isEmpty()) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_access_token");
            error.addProperty("error_code", 21332);
            error.addProperty("request", r.path);
            r.json(error);
            r.status = 403;
            return;
        }
        if (r.path.equals("/2/users/show.json")) {
            String uid = r.param("uid");
            JsonObject u = users.get(uid);
            if (u == null && uid.matches("\\d+")) {
                u = addUser(Long.parseLong(uid), "微博用户" + uid.substring(Math.max(0, uid.length() - 4)), "m");
            }
            if (u == null) {
                r.notFound();
                return;
            }
            tokens.put(token, uid);
            r.json(u);
        } else if (r.path.equals("/2/statuses/update.json") && "POST".equals(r.method)) {
            String uid = tokens.get(token);
            statuses.add(new String[] {uid, r.param("status")});
            JsonObject s = new JsonObject();
            s.addProperty("id", ++nextStatus);
            s.addProperty("idstr", String.valueOf(nextStatus));
            s.addProperty("text", r.param("status"));
            s.addProperty("created_at", new java.util.Date().toString());
            if (uid != null && users.containsKey(uid)) {
                s.add("user", users.get(uid).deepCopy());
            }
            r.json(s);
        } else {
            r.notFound();
        }
    }

    /** Adds a Weibo user; gender "m" or "f". */
    public synchronized JsonObject addUser(long id, String name, String gender) {
        JsonObject u = new JsonObject();
        u.addProperty("id", id);
        u.addProperty("idstr", String.valueOf(id));
        u.addProperty("name", name);
        u.addProperty("screen_name", name);
        u.addProperty("gender", gender);
        u.addProperty("avatar_large", NewsState.JK + "/img/wb_" + id + ".png?size=180x180");
        users.put(String.valueOf(id), u);
        return u;
    }

    /** Texts of the statuses posted so far, oldest first. */
    public synchronized List<String> statuses() {
        List<String> list = new ArrayList<String>();
        for (String[] s : statuses) {
            list.add(s[1]);
        }
        return list;
    }
}
