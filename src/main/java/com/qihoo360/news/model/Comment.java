/*
 * Holds one comment as a serializable bean. uid, head and pdate are write-only, pos is read-only,
 * and the remaining fields have both accessors.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 评论
 */
public class Comment implements Serializable {

    private static final long serialVersionUID = 1L;
    private String cid;
    private String uid;
    private String name;
    private String head;
    private String content;
    private String pdate;
    /**
     * The digg count is kept as a string, while diggok beside it is an int that defaults to 0.
     */
    private String digg;
    private int diggok;
    private String pos;

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setPdate(String pdate) {
        this.pdate = pdate;
    }

    public String getDigg() {
        return digg;
    }

    public void setDigg(String digg) {
        this.digg = digg;
    }

    public int getDiggok() {
        return diggok;
    }

    public void setDiggok(int diggok) {
        this.diggok = diggok;
    }

    /**
     * pos has no setter, so it stays null unless it is filled by deserialization or reflection.
     */
    public String getPos() {
        return pos;
    }
}
