/*
 * Replacement (stand-in) for the 360 passport sign-in service passport.360.cn/api.php, for tests and the start
 * command. Keeps the accounts it registers (one seeded from the sample data), sets Q/T cookies on sign-in.
 * Two request forms, both DES/CBC/PKCS5Padding (key and IV = 8 characters) + Base64 of the url-encoded parameters,
 * signed with sig = md5(sorted "name=value" pairs + sign key):
 * - the news app: GET ?parad=..&from=mpc_so_news_and, key "YOUR_PAS", sign key YOUR_PASSPORT_SIGN_KEY, plain JSON answers;
 * - the accounts library: POST form parad + from (the avatar upload: in the query, body multipart), key = the
 *   client's crypt key (first 8 characters, padded with '0'),
 *   answers encrypted the same way, except UserIntf.getCaptcha (image bytes and a header "sc").
 */
package replacement;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class Passport implements Http.Handler {
    static final String[] NEWS_KEYS = {"mpc_so_news_and", "YOUR_PASSPORT_SIGN_KEY", "YOUR_PASSPORT_DES_KEY"};
    static final String[][] CLIENTS = {
            {"SSO_CLIENT_ID", "SSO_SIGN_KEY", "SSO_CRYPT_KEY"},
            {"CLIENT_AUTH_FROM", "CLIENT_SIGN_KEY", "CLIENT_CRYPT_KEY"},
            {"YOUR_CLIENT_ID", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY"},
            {"mpc_so_news_and", "YOUR_SIGN_KEY", "YOUR_CRYPT_KEY"}};

    /** A passport account; password is the md5 the clients send. */
    public static class Account {
        public String qid;
        public String username = "";
        public String loginemail = "";
        public String mobile = "";
        public String nickname = "";
        public String password = "";
        public String headPic = "";
        public int headFlag;
        public int sex;
        public String sign = "";
        public boolean active = true;
        int wrong;
    }

    private final Servers servers;
    private final List<Account> accounts = new ArrayList<Account>();
    /** Sessions: "Q\nT" to qid. */
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, String> smsCodes = new LinkedHashMap<String, String>();
    /** Up-link SMS received, by the random code they carry: {phone, password md5 or "auto"}. */
    private final Map<String, String[]> upSms = new HashMap<String, String[]>();
    private final Map<String, String> captchas = new LinkedHashMap<String, String>();
    private final Map<String, Integer> clients = new HashMap<String, Integer>();
    private final SecureRandom random = new SecureRandom();
    private int nextQid = 20140100;
    private String lastCaptcha;

    Passport(Servers servers, JsonObject seed) {
        this.servers = servers;
        for (JsonElement e : seed.getAsJsonArray("accounts")) {
            JsonObject d = e.getAsJsonObject();
            Account a = new Account();
            a.qid = NewsState.str(d, "qid");
            a.username = NewsState.str(d, "username");
            a.loginemail = NewsState.str(d, "loginemail");
            a.mobile = NewsState.str(d, "mobile");
            a.nickname = NewsState.str(d, "nickname");
            a.password = NewsState.md5(NewsState.str(d, "password"));
            a.sex = d.get("sex").getAsInt();
            a.sign = NewsState.str(d, "sign");
            accounts.add(a);
        }
    }

    public synchronized void handle(Req r) throws Exception {
        if (!r.path.equals("/api.php")) {
            r.notFound();
            return;
        }
        boolean news = r.query.containsKey("parad") && NEWS_KEYS[0].equals(r.query.get("from"));
        String from = news ? r.query.get("from") : r.param("from");
        String[] keys = news ? NEWS_KEYS : null;
        for (String[] c : CLIENTS) {
            if (!news && c[0].equals(from)) {
                keys = c;
            }
        }
        if (keys == null) {
            r.json(error(1001, "未知的应用"));
            return;
        }
        String key8 = (keys[2] + "00000000").substring(0, 8);
        Map<String, String> p = new LinkedHashMap<String, String>();
        List<String> pairs = new ArrayList<String>();
        try {
            byte[] plain = des(Cipher.DECRYPT_MODE, key8, Base64.getMimeDecoder().decode(news ? r.query.get("parad") : r.param("parad")));
            for (String pair : new String(plain, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                String name = Req.decode(eq >= 0 ? pair.substring(0, eq) : pair);
                String value = eq >= 0 ? Req.decode(pair.substring(eq + 1)) : "";
                p.put(name, value);
                if (!name.equals("sig")) {
                    pairs.add(name + "=" + value);
                }
            }
        } catch (Exception e) {
            answer(r, news, key8, error(1002, "参数解密失败"));
            return;
        }
        Collections.sort(pairs);
        StringBuilder signed = new StringBuilder();
        for (String pair : pairs) {
            signed.append(pair);
        }
        String method = p.containsKey("method") ? p.get("method") : "";
        Map<String, String> recorded = new LinkedHashMap<String, String>(p);
        recorded.put("_cookie", r.header("cookie"));
        servers.record("passport.360.cn/" + method, recorded);
        if (!NewsState.signed(p.containsKey("sig") ? p.get("sig") : "", signed.append(keys[1]).toString())) {
            answer(r, news, key8, error(1003, "签名错误"));
            return;
        }
        if (method.equals("UserIntf.getCaptcha")) {
            String sc = hex(8);
            lastCaptcha = String.valueOf(1000 + random.nextInt(9000));
            captchas.put(sc, lastCaptcha);
            r.header("sc", sc);
            r.answer(200, "image/png", NewsServer.png(100, 40, sc));
            return;
        }
        answer(r, news, key8, call(method, p, r));
    }

    private JsonObject call(String method, Map<String, String> p, Req r) {
        if (method.equals("UserIntf.login")) {
            return login(p, r);
        } else if (method.equals("CommonAccount.register")) {
            return register(p, r);
        } else if (method.equals("CommonAccount.sendActiveEmail")) {
            // Only checks that the account exists and answers success. No activation mail is sent,
            // unlike the real passport service, so an account registered with is_need_active stays
            // inactive until a test calls activateEmail.
            return find(get(p, "account")) == null ? error(1036, "账号不存在") : ok();
        } else if (method.equals("CommonAccount.sendSmsCode")) {
            return sendSmsCode(p);
        } else if (method.equals("CommonAccount.checkSmsReg")) {
            return checkSmsReg(p, r);
        } else if (method.equals("CommonAccount.authClient")) {
            return authClient(p);
        }
        Account a = signedIn(r);
        if (a == null && method.equals("CommonAccount.modifyAccountPwd")) {
            a = find(get(p, "account")); // the accounts library names the account and proves it with the old password
        }
        if (a == null) {
            return error(1042, "登录状态已失效，请重新登录");
        }
        if (method.equals("UserIntf.modifyNickName")) {
            String nick = get(p, "nickname");
            for (Account other : accounts) {
                if (other != a && other.nickname.equals(nick)) {
                    return error(260, "昵称已被占用");
                }
            }
            a.nickname = nick;
            return ok();
        } else if (method.equals("CommonAccount.getUserInfo")) {
            JsonObject o = ok();
            o.add("user", user(a, r.cookie("Q"), r.cookie("T")));
            return o;
        } else if (method.equals("CommonAccount.modifyAccountPwd")) {
            if (!a.password.equals(get(p, "oldpwd"))) {
                return error(5009, "原密码错误");
            }
            a.password = get(p, "newpwd");
            return ok();
        } else if (method.equals("CommonAccount.modifyUserCustomInfo")) {
            if (!a.qid.equals(get(p, "qid"))) {
                return error(1042, "登录状态已失效，请重新登录");
            }
            JsonObject fields = JsonParser.parseString(get(p, "fields_data")).getAsJsonObject();
            if (fields.has("sex")) {
                a.sex = fields.get("sex").getAsInt();
            }
            if (fields.has("sign")) {
                a.sign = NewsState.str(fields, "sign");
            }
            return ok();
        } else if (method.equals("UserIntf.modifyUserHeadShot")) {
            byte[] picture = Multipart.file(r);
            if (picture == null) {
                return error(1004, "没有收到图片");
            }
            boolean jpeg = picture.length > 1 && picture[0] == (byte) 0xff && picture[1] == (byte) 0xd8;
            String path = "/img/head_" + a.qid + "_" + hex(4) + (jpeg ? ".jpg" : ".png");
            servers.news.uploads.put(path, picture);
            a.headPic = NewsState.JK + path;
            a.headFlag = 1;
            JsonObject o = ok();
            o.addProperty("head_shot", a.headPic);
            return o;
        }
        return error(1005, "未知的方法");
    }

    private JsonObject login(Map<String, String> p, Req r) {
        Account a = find(get(p, "username"));
        if (a != null && a.wrong >= 2 && !"1".equals(get(p, "ignore_captcha"))) {
            if (get(p, "sc").isEmpty() || get(p, "uc").isEmpty()) {
                return error(5010, "请输入验证码");
            }
            String code = captchas.remove(get(p, "sc"));
            if (code == null || !code.equalsIgnoreCase(get(p, "uc"))) {
                return error(5011, "验证码错误");
            }
        }
        if (a == null || !a.password.equals(get(p, "password"))) {
            if (a != null) {
                a.wrong++;
            }
            return error(5009, "用户名或密码错误");
        }
        if (!a.active) {
            JsonObject o = error(20000, "邮箱未激活");
            JsonObject detail = new JsonObject();
            detail.addProperty("loginEmail", a.loginemail);
            detail.addProperty("mailHostUrl", mailHost(a.loginemail));
            o.add("errdetail", detail);
            return o;
        }
        a.wrong = 0;
        JsonObject o = ok();
        o.add("user", signIn(a, r));
        return o;
    }

    private JsonObject register(Map<String, String> p, Req r) {
        String account = get(p, "account");
        String type = get(p, "type");
        if (account.isEmpty() || find(account) != null) {
            return error(1037, "账号已存在");
        }
        if (!get(p, "sc").isEmpty()) {
            String code = captchas.remove(get(p, "sc"));
            if (code == null || !code.equalsIgnoreCase(get(p, "uc"))) {
                return error(5011, "验证码错误");
            }
        }
        if ("2".equals(type)) {
            String code = smsCodes.get(account);
            if (code == null || !code.equals(get(p, "smscode"))) {
                return error(1350, "短信验证码错误");
            }
            smsCodes.remove(account);
        }
        Account a = new Account();
        a.qid = String.valueOf(++nextQid);
        a.username = "4".equals(type) ? account : !get(p, "userName").isEmpty() ? get(p, "userName") : "360U" + a.qid;
        a.loginemail = "1".equals(type) ? account : "";
        a.mobile = "2".equals(type) ? account : "";
        a.password = get(p, "password");
        accounts.add(a);
        JsonObject o = ok();
        if ("1".equals(type) && "1".equals(get(p, "is_need_active"))) {
            a.active = false;
            o.addProperty("data", mailHost(account));
        } else {
            o.add("data", signIn(a, r));
        }
        return o;
    }

    private JsonObject sendSmsCode(Map<String, String> p) {
        String phone = get(p, "account");
        if (!phone.matches("1\\d{10}")) {
            return error(1020, "手机号格式不正确");
        }
        if ("2".equals(get(p, "condition")) && find(phone) != null) {
            return error(1037, "该手机号已注册");
        }
        // The code is only stored for smsCode to read back and for register to compare against. No
        // text message goes to the phone, unlike the real passport service. A second request for
        // the same phone replaces the earlier code.
        smsCodes.put(phone, String.valueOf(100000 + random.nextInt(900000)));
        JsonObject o = ok();
        o.addProperty("data", true);
        o.addProperty("head_shot", "");
        return o;
    }

    /** Whether the up-link SMS with this random code was received; registers (or signs in) its phone when it was. */
    private JsonObject checkSmsReg(Map<String, String> p, Req r) {
        String randcode = get(p, "randcode");
        String[] sms = upSms.get(randcode);
        JsonObject data = new JsonObject();
        data.addProperty("randcode", randcode);
        if (sms == null) {
            data.addProperty("isregsucc", "no");
            data.addProperty("errno", 1020302);
            data.addProperty("errmsg", "尚未收到短信");
        } else {
            Account a = find(sms[0]);
            String randpwd = "";
            if (a == null) {
                a = new Account();
                a.qid = String.valueOf(++nextQid);
                a.username = "360U" + a.qid;
                a.mobile = sms[0];
                if ("auto".equals(sms[1])) {
                    randpwd = hex(4);
                    a.password = NewsState.md5(randpwd);
                } else {
                    a.password = sms[1];
                }
                accounts.add(a);
            }
            JsonObject user = signIn(a, r);
            data.addProperty("isregsucc", "yes");
            data.addProperty("bizparams", "");
            data.addProperty("mobile", a.mobile);
            data.addProperty("qid", a.qid);
            data.addProperty("randpwd", randpwd);
            data.addProperty("q", NewsState.str(user, "q"));
            data.addProperty("t", NewsState.str(user, "t"));
            data.addProperty("errno", 0);
            data.addProperty("errmsg", "");
        }
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    /** aids: [{id, sig, pkg, ver}]; each client gets the flags a test allowed it (by pkg or id), else 0 (refused). */
    private JsonObject authClient(Map<String, String> p) {
        JsonObject data = new JsonObject();
        for (JsonElement e : JsonParser.parseString(get(p, "aids")).getAsJsonArray()) {
            JsonObject aid = e.getAsJsonObject();
            String id = NewsState.str(aid, "id");
            Integer flags = clients.containsKey(NewsState.str(aid, "pkg")) ? clients.get(NewsState.str(aid, "pkg")) : clients.get(id);
            JsonObject o = new JsonObject();
            o.addProperty("id", Integer.parseInt(id));
            o.addProperty("flags", flags == null ? 0 : flags);
            o.addProperty("values", 0);
            o.addProperty("body", "");
            data.add(id, o);
        }
        JsonObject o = ok();
        o.add("data", data);
        return o;
    }

    // ---- helpers ---------------------------------------------------------------------------------------------

    private static String get(Map<String, String> p, String k) {
        String v = p.get(k);
        return v == null ? "" : v;
    }

    private static JsonObject error(int errno, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("errno", errno);
        o.addProperty("errmsg", msg);
        o.addProperty("consume", 1);
        return o;
    }

    private static JsonObject ok() {
        return error(0, "");
    }

    private void answer(Req r, boolean news, String key8, JsonObject o) throws Exception {
        if (news) {
            r.json(o);
            return;
        }
        StringBuilder ascii = new StringBuilder();
        for (char c : o.toString().toCharArray()) {
            ascii.append(c < 0x80 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        byte[] secret = des(Cipher.ENCRYPT_MODE, key8, ascii.toString().getBytes(StandardCharsets.UTF_8));
        r.text("text/plain; charset=utf-8", Base64.getEncoder().encodeToString(secret));
    }

    static byte[] des(int mode, String key8, byte[] data) throws Exception {
        byte[] key = key8.getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(key, 0, 8));
        return c.doFinal(data);
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    private static String mailHost(String email) {
        String domain = email.substring(email.indexOf('@') + 1);
        return "http://" + (domain.startsWith("mail.") ? domain : "mail." + domain);
    }

    private Account find(String name) {
        for (Account a : accounts) {
            if (!name.isEmpty() && (name.equals(a.username) || name.equalsIgnoreCase(a.loginemail) || name.equals(a.mobile))) {
                return a;
            }
        }
        return null;
    }

    private Account signedIn(Req r) {
        String qid = qidFor(r.cookie("Q"), r.cookie("T"));
        for (Account a : accounts) {
            if (a.qid.equals(qid)) {
                return a;
            }
        }
        return null;
    }

    /** Opens a session: Q/T cookies on the answer, and the user object (with q, t) the clients read. */
    private JsonObject signIn(Account a, Req r) {
        String q = "u" + hex(16);
        String t = "s" + hex(16);
        sessions.put(q + "\n" + t, a.qid);
        r.header("Set-Cookie", "Q=" + q + "; path=/");
        r.header("Set-Cookie", "T=" + t + "; path=/");
        return user(a, q, t);
    }

    private static JsonObject user(Account a, String q, String t) {
        JsonObject u = new JsonObject();
        u.addProperty("qid", a.qid);
        u.addProperty("username", a.username);
        u.addProperty("loginemail", a.loginemail);
        u.addProperty("loginemail_status", a.loginemail.isEmpty() ? 0 : 1);
        u.addProperty("nickname", a.nickname);
        u.addProperty("head_pic", a.headPic);
        u.addProperty("head_flag", a.headFlag);
        u.addProperty("sex", a.sex);
        u.addProperty("sign", a.sign);
        JsonObject mobile = new JsonObject();
        mobile.addProperty("zone", a.mobile.isEmpty() ? "" : "86");
        mobile.addProperty("number", a.mobile);
        u.add("secmobile", mobile);
        u.addProperty("secmobile_status", a.mobile.isEmpty() ? 0 : 1);
        u.addProperty("secemail", "");
        u.addProperty("q", q);
        u.addProperty("t", t);
        return u;
    }

    // ---- calls for the news server and tests -----------------------------------------------------------------

    /** The qid whose session these Q/T cookies are, or null. */
    public synchronized String qidFor(String q, String t) {
        return sessions.get(q + "\n" + t);
    }

    /** The last SMS code sent to a phone (CommonAccount.sendSmsCode), or null. */
    public synchronized String smsCode(String phone) {
        return smsCodes.get(phone);
    }

    /** Delivers an up-link SMS as the client sends it: "<password md5 or auto>##<randCode>##<from>##no". */
    public synchronized void receiveUpSms(String phone, String text) {
        String[] parts = text.split("##");
        upSms.put(parts[1], new String[] {phone, parts[0]});
    }

    /** The code drawn on the last captcha given out. */
    public synchronized String lastCaptcha() {
        return lastCaptcha;
    }

    /** Marks an e-mail account as activated (the link in the activation mail). */
    public synchronized void activateEmail(String email) {
        Account a = find(email);
        if (a != null) {
            a.active = true;
        }
    }

    /** Lets a client (package name or id) pass CommonAccount.authClient with these flags. */
    public synchronized void allowClient(String pkgOrId, int flags) {
        clients.put(pkgOrId, flags);
    }

    /** The account with this user name, e-mail or phone, or null. */
    public synchronized Account account(String name) {
        return find(name);
    }

    /** Adds an account (plain password), e.g. a second user. */
    public synchronized Account addAccount(String username, String password, String nickname) {
        Account a = new Account();
        a.qid = String.valueOf(++nextQid);
        a.username = username;
        a.password = NewsState.md5(password);
        a.nickname = nickname;
        accounts.add(a);
        return a;
    }

    /** Opens a session for an account as a sign-in does: the user object (with its q, t) the app stores, or null. */
    public synchronized JsonObject signIn(String name) {
        Account a = find(name);
        if (a == null) {
            return null;
        }
        String q = "u" + hex(16);
        String t = "s" + hex(16);
        sessions.put(q + "\n" + t, a.qid);
        return user(a, q, t);
    }

    /** Parts of a multipart/form-data body (UserIntf.modifyUserHeadShot). */
    static class Multipart {
        /** The content of the first part that is a file (has a filename), else of the largest part. */
        static byte[] file(Req r) {
            String ct = r.header("content-type");
            int b = ct.toLowerCase(Locale.ROOT).indexOf("boundary=");
            if (b < 0) {
                return null;
            }
            String boundary = ct.substring(b + 9).replace("\"", "").split(";")[0].trim();
            byte[] sep = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            byte[] body = r.body;
            byte[] best = null;
            int start = indexOf(body, sep, 0);
            while (start >= 0) {
                int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                int next = indexOf(body, sep, start + sep.length);
                if (headersEnd < 0 || next < 0 || headersEnd > next) {
                    break;
                }
                String headers = new String(body, start, headersEnd - start, StandardCharsets.ISO_8859_1);
                int from = headersEnd + 4;
                int to = next - 2;
                byte[] part = new byte[Math.max(0, to - from)];
                System.arraycopy(body, from, part, 0, part.length);
                if (headers.contains("filename=")) {
                    return part;
                }
                if (best == null || part.length > best.length) {
                    best = part;
                }
                start = next;
            }
            return best == null || best.length == 0 ? null : best;
        }

        static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }
    }
}
