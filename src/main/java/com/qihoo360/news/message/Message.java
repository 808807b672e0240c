package com.qihoo360.news.message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** A push frame: its properties and the messages it carries (none for a heartbeat). */
public class Message {
    private Map<String, String> properties = new HashMap<String, String>();
    private List<MessageData> messageDatas = new ArrayList<MessageData>();

    public Message() {
    }

    public void addProperty(String key, String value) {
        properties.put(key, value);
    }

    public void addMessageData(MessageData messageData) {
        messageDatas.add(messageData);
    }

    public List<MessageData> getMessageDatas() {
        return messageDatas;
    }
}
