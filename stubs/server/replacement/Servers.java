/*
 * Replacement servers for the outside services the app's jobs talk to, for tests and the start command:
 * the 360 news API (NewsServer on NewsState), the 360 passport (Passport), the Weibo API (Weibo) and the push
 * server (Push). HTTP on the loopback address port 80, HTTPS on 443 with a certificate made for the run (under
 * target/replacement-tls, trusted by this JVM); requests are routed by their Host header.
 *
 *   Servers s = Servers.start();        // idempotent; the sample data is stubs/data/sample.json
 *   s.news.addNews("social", "标题", "摘要");
 *   s.requests("dd.news.test/so/click.gif");
 *
 * Run by hand: java -cp <test class path> replacement.Servers
 */
package replacement;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public class Servers {
    static final String[] TLS_HOSTS = {"api.weibo.com", "passport.360.cn", "passport.example", "jk.news.test",
            "zm.news.test", "fk.news.test", "dd.news.test", "m.so.com", "m.news.so.com", "localhost"};
    private static final char[] STORE_PASSWORD = "replacement".toCharArray();
    /**
     * System property holding a Runnable that stops the live servers. Robolectric loads these classes again in each
     * sandbox class loader; the copy that starts last takes the ports over from the one that ran before.
     */
    private static final String LIVE = "replacement.servers.stop";
    private static Servers running;

    public final NewsState news;
    public final Passport passport;
    public final Weibo weibo;
    public final Push push;
    private final Http http;
    private final Http https;
    private final Map<String, List<Map<String, String>>> recorded = new LinkedHashMap<String, List<Map<String, String>>>();

    /**
     * Starts the servers on the sample data, or returns the running ones. (Started from another class loader, e.g.
     * a second Robolectric sandbox, they stop the servers of the first one and begin again from the sample data.)
     */
    public static Servers start() {
        synchronized (System.getProperties()) {
            if (running != null && System.getProperties().get(LIVE) == running.stopper) {
                return running;
            }
            Object other = System.getProperties().get(LIVE);
            if (other instanceof Runnable) {
                ((Runnable) other).run();
            }
            try {
                running = new Servers();
            } catch (Exception e) {
                throw new IllegalStateException("replacement servers could not start", e);
            }
            System.getProperties().put(LIVE, running.stopper);
            return running;
        }
    }

    /** Stops the servers, whichever class loader started them; the next start() begins again from the sample data. */
    public static void stop() {
        synchronized (System.getProperties()) {
            Object live = System.getProperties().get(LIVE);
            if (live instanceof Runnable) {
                ((Runnable) live).run();
            }
            running = null;
        }
    }

    /** Stops and starts again: a fresh state from the sample data (readers, deliveries, records forgotten). */
    public static Servers restart() {
        synchronized (System.getProperties()) {
            stop();
            return start();
        }
    }

    private final Runnable stopper = new Runnable() {
        public void run() {
            http.close();
            https.close();
            push.close();
            if (System.getProperties().get(LIVE) == this) {
                System.getProperties().remove(LIVE);
            }
        }
    };

    public static void main(String[] args) throws Exception {
        Servers s = start();
        System.out.println("replacement servers: http 80, https 443, push " + s.push.address()
                + " (map the host names to the loopback address, see src/test/hosts)");
        Thread.currentThread().join();
    }

    private Servers() throws Exception {
        System.setProperty("java.awt.headless", "true");
        File data = new File(System.getProperty("replacement.data", "stubs/data/sample.json"));
        JsonObject seed;
        InputStreamReader in = new InputStreamReader(new FileInputStream(data), StandardCharsets.UTF_8);
        try {
            seed = JsonParser.parseReader(in).getAsJsonObject();
        } finally {
            in.close();
        }
        news = new NewsState(seed);
        passport = new Passport(this, seed);
        weibo = new Weibo(seed);
        push = new Push();
        final NewsServer newsServer = new NewsServer(this);
        Http.Handler route = new Http.Handler() {
            public void handle(Req r) throws Exception {
                record(r);
                if (r.host.equals("passport.360.cn") || r.host.equals("passport.example")) {
                    passport.handle(r);
                } else if (r.host.equals("api.weibo.com")) {
                    weibo.handle(r);
                } else {
                    newsServer.handle(r);
                }
            }
        };
        InetAddress loopback = InetAddress.getLoopbackAddress();
        SSLContext tls = tls();
        http = new Http(new ServerSocket(80, 50, loopback), false, route);
        https = new Http(tls.getServerSocketFactory().createServerSocket(443, 50, loopback), true, route);
    }

    /**
     * The server's TLS context. Makes (once) a key pair with a certificate for the https host names, and makes this
     * JVM trust it: trust store properties, the default SSLContext and HttpsURLConnection's default factory.
     */
    private static SSLContext tls() throws Exception {
        File dir = new File("target/replacement-tls");
        dir.mkdirs();
        File keys = new File(dir, "server.p12");
        if (!keys.exists()) {
            File tmp = new File(dir, "server-" + System.nanoTime() + ".p12");
            StringBuilder san = new StringBuilder("SAN=");
            for (String h : TLS_HOSTS) {
                san.append(san.length() > 4 ? "," : "").append("dns:").append(h);
            }
            Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-alias",
                    "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650", "-dname",
                    "CN=replacement servers", "-ext", san.toString(), "-keystore", tmp.getPath(), "-storetype", "PKCS12",
                    "-storepass", new String(STORE_PASSWORD), "-keypass", new String(STORE_PASSWORD))
                    .redirectErrorStream(true).start();
            InputStream out = p.getInputStream();
            while (out.read() != -1) {
                // keytool's output is not needed
            }
            if (p.waitFor() != 0) {
                throw new IllegalStateException("keytool failed");
            }
            Files.move(tmp.toPath(), keys.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        FileInputStream in = new FileInputStream(keys);
        try {
            ks.load(in, STORE_PASSWORD);
        } finally {
            in.close();
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("replacement", ks.getCertificate("server"));
        File trustFile = new File(dir, "trust.p12");
        File tmp = new File(dir, "trust-" + System.nanoTime() + ".p12");
        OutputStream o = new FileOutputStream(tmp);
        try {
            trust.store(o, STORE_PASSWORD);
        } finally {
            o.close();
        }
        Files.move(tmp.toPath(), trustFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(STORE_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);
        SSLContext.setDefault(client);
        HttpsURLConnection.setDefaultSSLSocketFactory(client.getSocketFactory());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, STORE_PASSWORD);
        SSLContext server = SSLContext.getInstance("TLS");
        server.init(kmf.getKeyManagers(), null, null);
        return server;
    }

    /** Keeps a request: host + path, with "?ro=..&ra=.." for the news API's index.php selector. */
    private void record(Req r) {
        String key = r.host + r.path;
        if (r.has("ro")) {
            key += "?ro=" + r.param("ro") + (r.has("ra") ? "&ra=" + r.param("ra") : "");
        }
        Map<String, String> p = new LinkedHashMap<String, String>(r.params);
        p.put("_method", r.method);
        p.put("_cookie", r.header("cookie"));
        record(key, p);
    }

    synchronized void record(String key, Map<String, String> params) {
        List<Map<String, String>> list = recorded.get(key);
        if (list == null) {
            list = new ArrayList<Map<String, String>>();
            recorded.put(key, list);
        }
        list.add(params);
    }

    /**
     * Parameters (query and form, plus _method and _cookie) of the requests received so far under a key:
     * host + path, e.g. "dd.news.test/so/click.gif", "fk.news.test/index.php", "jk.news.test/logback",
     * "jk.news.test/index.php?ro=share&ra=add", "api.weibo.com/2/statuses/update.json"; for the passport the
     * decrypted parameters by method, e.g. "passport.360.cn/CommonAccount.sendSmsCode".
     */
    public synchronized List<Map<String, String>> requests(String key) {
        List<Map<String, String>> list = recorded.get(key);
        return list == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(list);
    }

    /** Forgets the requests received so far. */
    public synchronized void clearRequests() {
        recorded.clear();
    }
}
