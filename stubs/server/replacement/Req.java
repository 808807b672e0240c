/*
 * Replacement for the outside web services (360 news API, passport, Weibo API), for tests and the start command:
 * one HTTP request as the replacement servers see it (query and form parameters, cookies, body) and the answer
 * the handler fills in.
 */
package replacement;

import com.google.gson.JsonElement;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class Req {
    public final String method;
    public final String host;
    public final String path;
    public final boolean https;
    /** Query parameters, then form parameters (a bare name gives ""). */
    public final Map<String, String> params = new LinkedHashMap<String, String>();
    final Map<String, String> query = new LinkedHashMap<String, String>();
    final Map<String, String> headers;
    final Map<String, String> cookies = new HashMap<String, String>();
    final byte[] body;

    int status = 200;
    String type = "text/plain; charset=utf-8";
    byte[] out = new byte[0];
    final List<String[]> outHeaders = new ArrayList<String[]>();

    Req(String method, String target, boolean https, Map<String, String> headers, byte[] body) {
        this.method = method;
        this.https = https;
        this.headers = headers;
        this.body = body;
        String h = headers.containsKey("host") ? headers.get("host") : "";
        int colon = h.indexOf(':');
        host = (colon >= 0 ? h.substring(0, colon) : h).toLowerCase(Locale.ROOT);
        int q = target.indexOf('?');
        path = q >= 0 ? target.substring(0, q) : target;
        if (q >= 0) {
            parse(target.substring(q + 1), query);
        }
        params.putAll(query);
        String ct = header("content-type");
        if (ct.startsWith("application/x-www-form-urlencoded")) {
            parse(new String(body, StandardCharsets.UTF_8), params);
        }
        for (String c : header("cookie").split(";")) {
            int eq = c.indexOf('=');
            if (eq > 0) {
                cookies.put(c.substring(0, eq).trim(), c.substring(eq + 1).trim());
            }
        }
    }

    static void parse(String s, Map<String, String> into) {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            into.put(decode(eq >= 0 ? pair.substring(0, eq) : pair), eq >= 0 ? decode(pair.substring(eq + 1)) : "");
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    public String header(String name) {
        String v = headers.get(name.toLowerCase(Locale.ROOT));
        return v == null ? "" : v;
    }

    public String param(String name) {
        String v = params.get(name);
        return v == null ? "" : v;
    }

    public boolean has(String name) {
        return params.containsKey(name);
    }

    public int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public long longParam(String name, long def) {
        try {
            return Long.parseLong(param(name).trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String cookie(String name) {
        String v = cookies.get(name);
        return v == null ? "" : v;
    }

    void answer(int status, String type, byte[] out) {
        this.status = status;
        this.type = type;
        this.out = out;
    }

    void json(JsonElement e) {
        answer(200, "application/json; charset=utf-8", e.toString().getBytes(StandardCharsets.UTF_8));
    }

    void text(String type, String s) {
        answer(200, type, s.getBytes(StandardCharsets.UTF_8));
    }

    void notFound() {
        answer(404, "text/plain; charset=utf-8", ("no such page: " + host + path).getBytes(StandardCharsets.UTF_8));
    }

    void header(String name, String value) {
        outHeaders.add(new String[] {name, value});
    }
}
