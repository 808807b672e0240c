/*
 * Replacement for the outside web services (360 news API, passport, Weibo API), for tests and the start command:
 * a plain HTTP/1.1 server on a server socket (TLS when the socket is an SSLServerSocket), one thread a connection,
 * keep-alive, "Expect: 100-continue". It is written out instead of using com.sun.net.httpserver because that one
 * rewrites response header names ("sc" goes out as "Sc"), and the accounts client reads the captcha key from a
 * header map by the exact name "sc".
 */
package replacement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

class Http implements Runnable {
    interface Handler {
        void handle(Req req) throws Exception;
    }

    private final ServerSocket server;
    private final boolean https;
    private final Handler handler;
    private final Set<Socket> open = new HashSet<Socket>();

    Http(ServerSocket server, boolean https, Handler handler) {
        this.server = server;
        this.https = https;
        this.handler = handler;
        Thread t = new Thread(this, "replacement-http-" + server.getLocalPort());
        t.setDaemon(true);
        t.start();
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Socket s = server.accept();
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        serve(s);
                    }
                }, "replacement-conn");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    /** Closes the server socket and the connections kept alive. */
    void close() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        synchronized (open) {
            for (Socket s : open) {
                try {
                    s.close();
                } catch (IOException e) {
                    // ignore
                }
            }
        }
    }

    private void serve(Socket s) {
        synchronized (open) {
            open.add(s);
        }
        try {
            s.setSoTimeout(60000);
            InputStream in = new BufferedInputStream(s.getInputStream());
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            String line;
            while ((line = readLine(in)) != null) {
                if (line.isEmpty()) {
                    continue;
                }
                String[] first = line.split(" ");
                // A request line without three space-separated parts closes the connection with no
                // reply, where an HTTP/1.1 server would answer 400.
                if (first.length < 3) {
                    break;
                }
                Map<String, String> headers = new LinkedHashMap<String, String>();
                String h;
                while ((h = readLine(in)) != null && !h.isEmpty()) {
                    int c = h.indexOf(':');
                    if (c > 0) {
                        String name = h.substring(0, c).trim().toLowerCase(Locale.ROOT);
                        String value = h.substring(c + 1).trim();
                        String old = headers.get(name);
                        headers.put(name, old == null ? value : old + ("cookie".equals(name) ? "; " : ", ") + value);
                    }
                }
                // 100 Continue is sent for every request that asks for it, before the body is
                // read; no request is ever refused with 417.
                if ("100-continue".equalsIgnoreCase(headers.get("expect"))) {
                    out.write("HTTP/1.1 100 Continue\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                    out.flush();
                }
                Req req = new Req(first[0], first[1], https, headers, readBody(in, headers));
                try {
                    handler.handle(req);
                } catch (Exception e) {
                    e.printStackTrace();
                    req.answer(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
                }
                String connection = headers.containsKey("connection") ? headers.get("connection") : "";
                boolean close = "close".equalsIgnoreCase(connection)
                        || ("HTTP/1.0".equals(first[2]) && !"keep-alive".equalsIgnoreCase(connection));
                StringBuilder head = new StringBuilder();
                // Every status other than 200 carries the reason phrase Error (404 Error, 500
                // Error) instead of its standard phrase. Clients that read only the status code
                // see no difference.
                head.append("HTTP/1.1 ").append(req.status).append(req.status == 200 ? " OK" : " Error").append("\r\n");
                for (String[] kv : req.outHeaders) {
                    head.append(kv[0]).append(": ").append(kv[1]).append("\r\n");
                }
                head.append("Content-Type: ").append(req.type).append("\r\n");
                head.append("Content-Length: ").append(req.out.length).append("\r\n");
                head.append("Connection: ").append(close ? "close" : "keep-alive").append("\r\n\r\n");
                out.write(head.toString().getBytes(StandardCharsets.UTF_8));
                if (!"HEAD".equals(first[0])) {
                    out.write(req.out);
                }
                out.flush();
                if (close) {
                    break;
                }
            }
        } catch (IOException e) {
            // the client went away
        } finally {
            synchronized (open) {
                open.remove(s);
            }
            try {
                s.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            b.write(c);
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        String s = new String(b.toByteArray(), StandardCharsets.UTF_8);
        return s.endsWith("\r") ? s.substring(0, s.length() - 1) : s;
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            String size;
            while ((size = readLine(in)) != null) {
                int semi = size.indexOf(';');
                int n = Integer.parseInt((semi >= 0 ? size.substring(0, semi) : size).trim(), 16);
                if (n == 0) {
                    while ((size = readLine(in)) != null && !size.isEmpty()) {
                        // trailer
                    }
                    break;
                }
                copy(in, b, n);
                readLine(in);
            }
        } else if (headers.containsKey("content-length")) {
            copy(in, b, Integer.parseInt(headers.get("content-length").trim()));
        }
        return b.toByteArray();
    }

    private static void copy(InputStream in, ByteArrayOutputStream b, int n) throws IOException {
        byte[] buf = new byte[8192];
        while (n > 0) {
            int r = in.read(buf, 0, Math.min(buf.length, n));
            if (r < 0) {
                throw new IOException("body cut short");
            }
            b.write(buf, 0, r);
            n -= r;
        }
    }
}
