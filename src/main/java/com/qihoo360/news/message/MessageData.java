/*
 * Keeps the body array it is given and returns that same array, so changes made through either
 * reference are shared.
 */
package com.qihoo360.news.message;

/** One pushed message: its id and body. */
public class MessageData {
    private long messageId;
    private byte[] body;

    public MessageData(long messageId, byte[] body) {
        this.messageId = messageId;
        this.body = body;
    }

    public long getMessageId() {
        return messageId;
    }

    public byte[] getBody() {
        return body;
    }
}
