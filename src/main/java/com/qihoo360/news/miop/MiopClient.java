/*
 * Holds one push connection, and connect() must run first because it fetches the server list,
 * opens the socket and creates the in and out streams the other methods use. receiveMessage()
 * keeps the frame it read in lastMessage, and sendAckMessage() answers with that frame's ids, so
 * an ack should follow the receive it confirms. writeFrame is synchronized so that frames written
 * from different threads are not interleaved.
 */
package com.qihoo360.news.miop;

import com.qihoo360.news.message.Message;
import com.qihoo360.news.message.MessageData;
import com.qihoo360.news.message.MessageInputStream;
import com.qihoo360.news.utils.miop.HttpClient;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.List;
import java.util.Random;

/**
 * Push connection. Frames both ways as MessageInputStream reads them: short version 0, short proplen, int datalen
 * (big-endian), "key:value" lines, then per message long id, int bodylen, body. connect() sends the properties
 * userId and keepalive (s); an ack repeats the ids of the last frame received, with empty bodies.
 */
public class MiopClient {
    private static final String IP_LIST_URL = "http://list.example/list/get";
    private static final int DEFAULT_PORT = 8222;
    private static final int CONNECT_TIMEOUT = 20 * 1000;

    private String userId;
    private int keepaliveTimeout;
    private Socket socket;
    private MessageInputStream in;
    private DataOutputStream out;
    private Message lastMessage;

    public MiopClient(String userId, int keepaliveTimeout) {
        this.userId = userId;
        this.keepaliveTimeout = keepaliveTimeout;
    }

    public void connect() throws Exception {
        // Picks one line of the list at random; an empty reply trims to an empty string, splits
        // into a single empty entry and fails the check below.
        String[] ips = HttpClient.get(IP_LIST_URL).trim().split("\n");
        String ip = ips[new Random().nextInt(ips.length)].trim();
        if (ip.length() == 0) {
            throw new IOException("No push server.");
        }
        String host = ip;
        int port = DEFAULT_PORT;
        // A line such as host:9000 splits into host and port 9000; with no colon, or with the
        // colon first, the whole line is the host and port 8222 is used.
        int colon = ip.lastIndexOf(':');
        if (colon > 0) {
            host = ip.substring(0, colon);
            port = Integer.parseInt(ip.substring(colon + 1));
        }
        socket = new Socket();
        socket.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
        if (keepaliveTimeout > 0) {
            // Reads fail with a timeout after two keepalive periods of silence, so keepalive 60
            // gives 120000 ms; zero or less leaves reads unbounded.
            socket.setSoTimeout(keepaliveTimeout * 2 * 1000);
        }
        in = new MessageInputStream(socket.getInputStream());
        out = new DataOutputStream(socket.getOutputStream());
        writeFrame("userId:" + userId + "\nkeepalive:" + keepaliveTimeout, null);
    }

    public Message receiveMessage() throws IOException {
        lastMessage = in.Read();
        return lastMessage;
    }

    public void sendAckMessage() throws IOException {
        // Before any receive, this sends a header-only frame with both lengths zero.
        writeFrame(null, lastMessage == null ? null : lastMessage.getMessageDatas());
    }

    private synchronized void writeFrame(String prop, List<MessageData> messageDatas) throws IOException {
        byte[] propBytes = prop == null ? new byte[0] : prop.getBytes(Charset.defaultCharset());
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream dataOut = new DataOutputStream(data);
        // Each acked message takes 12 bytes, an 8-byte id plus a zero body length, so three
        // messages give a datalen of 36.
        if (messageDatas != null) {
            for (MessageData md : messageDatas) {
                dataOut.writeLong(md.getMessageId());
                dataOut.writeInt(0);
            }
        }
        out.writeShort(0);
        // writeShort keeps only the low 16 bits, so the property text must stay within 65535 bytes
        // for this length to be right.
        out.writeShort(propBytes.length);
        out.writeInt(data.size());
        out.write(propBytes);
        data.writeTo(out);
        out.flush();
    }

    /**
     * Only the socket is closed, which also closes its streams; connect() must run again before
     * the client is used further.
     */
    public void close() {
        try {
            if (socket != null) {
                socket.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
