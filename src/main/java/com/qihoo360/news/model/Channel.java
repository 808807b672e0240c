/*
 * A channel whose identity is its id alone: equals and hashCode ignore title, type, icon and the
 * mutable flags. Two Channel objects with the same id therefore count as one in sets and in list
 * lookups.
 */
package com.qihoo360.news.model;

import java.io.Serializable;

/**
 * 频道
 */
public class Channel implements Serializable {

    private static final long serialVersionUID = 1L;
    private String title;
    private String id;
    private int res_ic_id;
    private int type;
    private String op;
    private int position;
    private boolean netOp;
    private boolean selected;
    private String url;

    /**
     * Builds a channel with an icon and leaves type at 0, while the other constructor leaves
     * res_ic_id at 0 instead.
     */
    public Channel(String title, String id, int res_ic_id) {
        this.title = title;
        this.id = id;
        this.res_ic_id = res_ic_id;
    }

    public Channel(String title, int type, String id) {
        this.title = title;
        this.type = type;
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public String getId() {
        return id;
    }

    public int getRes_ic_id() {
        return res_ic_id;
    }

    public int getType() {
        return type;
    }

    public String getOp() {
        return op;
    }

    public int getPosition() {
        return position;
    }

    public String getUrl() {
        return url;
    }

    public boolean isNetOp() {
        return netOp;
    }

    public void setNetOp(boolean netOp) {
        this.netOp = netOp;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * Null ids compare equal to each other, so all channels that lack an id match one another.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Channel)) {
            return false;
        }
        String oid = ((Channel) o).id;
        return id == null ? oid == null : id.equals(oid);
    }

    /**
     * Because netOp and selected are left out, calling their setters never changes the hash of a
     * channel already stored in a HashSet or HashMap.
     */
    @Override
    public int hashCode() {
        return id == null ? 0 : id.hashCode();
    }
}
