/*
 * Replacement for the push server (miop), for tests and the start command: a TCP server on a free loopback port
 * (list.example/list/get names it). Frames both ways are an 8-byte big-endian header (short version 0, short proplen,
 * int datalen), "key:value" property lines, then data = repeated {long messageId, int bodyLen, body}. A client logs
 * in with a frame whose properties hold userId:<id> (miop.MiopClient; uid:<id> is taken too); every other frame it
 * sends is an ack (property type:ack, or the ids of the frame it received, with empty bodies). The server keeps the
 * connected clients and sends nothing until a test pushes a message.
 */
package replacement;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Push implements Runnable {
    private static class Client {
        final Socket socket;
        String uid;
        int acks;
        final List<Long> acked = new ArrayList<Long>();
        final List<Map<String, String>> frames = new ArrayList<Map<String, String>>();

        Client(Socket socket) {
            this.socket = socket;
        }
    }

    private final ServerSocket server;
    private final Map<String, Client> clients = new LinkedHashMap<String, Client>();
    private long nextId = 1;

    Push() throws IOException {
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        Thread t = new Thread(this, "replacement-push");
        t.setDaemon(true);
        t.start();
    }

    int port() {
        return server.getLocalPort();
    }

    /** host:port as the server list gives it. */
    String address() {
        return server.getInetAddress().getHostAddress() + ":" + server.getLocalPort();
    }

    void close() {
        try {
            server.close();
        } catch (IOException e) {
            // already closed
        }
        synchronized (this) {
            for (Client c : clients.values()) {
                try {
                    c.socket.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            clients.clear();
        }
    }

    public void run() {
        while (!server.isClosed()) {
            try {
                final Client c = new Client(server.accept());
                Thread t = new Thread(new Runnable() {
                    public void run() {
                        read(c);
                    }
                }, "replacement-push-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!server.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    private void read(Client c) {
        try {
            DataInputStream in = new DataInputStream(c.socket.getInputStream());
            while (true) {
                in.readShort();
                int proplen = in.readShort();
                int datalen = in.readInt();
                byte[] props = new byte[proplen];
                in.readFully(props);
                DataInputStream data = new DataInputStream(new ByteArrayInputStream(readFully(in, datalen)));
                List<Long> ids = new ArrayList<Long>();
                while (data.available() >= 12) {
                    ids.add(data.readLong());
                    data.skipBytes(data.readInt());
                }
                Map<String, String> p = new LinkedHashMap<String, String>();
                for (String line : new String(props, StandardCharsets.UTF_8).split("\n")) {
                    int colon = line.indexOf(':');
                    if (colon > 0) {
                        p.put(line.substring(0, colon).trim(), line.substring(colon + 1).trim());
                    }
                }
                String uid = p.containsKey("userId") ? p.get("userId") : p.get("uid");
                synchronized (this) {
                    c.frames.add(p);
                    if (uid != null) {
                        c.uid = uid;
                        clients.put(uid, c);
                    } else {
                        c.acks++;
                        c.acked.addAll(ids);
                    }
                    notifyAll();
                }
            }
        } catch (IOException e) {
            // the client left
        } finally {
            synchronized (this) {
                if (c.uid != null && clients.get(c.uid) == c) {
                    clients.remove(c.uid);
                }
                notifyAll();
            }
            try {
                c.socket.close();
            } catch (IOException e) {
                // ignore
            }
        }
    }

    private static byte[] readFully(DataInputStream in, int n) throws IOException {
        byte[] b = new byte[n];
        in.readFully(b);
        return b;
    }

    // ---- calls for tests ------------------------------------------------------------------------------------

    /** Pushes one message to the client logged in as uid; returns its message id. */
    public synchronized long send(String uid, String body) throws IOException {
        Client c = clients.get(uid);
        if (c == null) {
            throw new IllegalStateException("no push client logged in as " + uid);
        }
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        long id = nextId++;
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(frame);
        out.writeShort(0);
        out.writeShort(0);
        out.writeInt(12 + b.length);
        out.writeLong(id);
        out.writeInt(b.length);
        out.write(b);
        c.socket.getOutputStream().write(frame.toByteArray());
        c.socket.getOutputStream().flush();
        return id;
    }

    /** User ids of the connected, logged-in clients. */
    public synchronized List<String> clients() {
        return new ArrayList<String>(clients.keySet());
    }

    /** Ack frames received from the client logged in as uid. */
    public synchronized int acks(String uid) {
        Client c = clients.get(uid);
        return c == null ? 0 : c.acks;
    }

    /** Message ids the client logged in as uid acked, in order. */
    public synchronized List<Long> acked(String uid) {
        Client c = clients.get(uid);
        return c == null ? new ArrayList<Long>() : new ArrayList<Long>(c.acked);
    }

    /** Properties of every frame the client logged in as uid sent (the login frame first). */
    public synchronized List<Map<String, String>> frames(String uid) {
        Client c = clients.get(uid);
        return c == null ? new ArrayList<Map<String, String>>() : new ArrayList<Map<String, String>>(c.frames);
    }

    /** Waits until a client logs in as uid; false on timeout. */
    public synchronized boolean awaitClient(String uid, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!clients.containsKey(uid) && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return clients.containsKey(uid);
    }

    /** Waits until the client logged in as uid has sent this many acks; false on timeout. */
    public synchronized boolean awaitAcks(String uid, int count, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (acks(uid) < count && System.currentTimeMillis() < end) {
            wait(Math.max(1, end - System.currentTimeMillis()));
        }
        return acks(uid) >= count;
    }
}
