package com.qihoo360.news.model;

import java.io.Serializable;

/** An answer that its callers pass on without reading any field. */
public class TopicGroupNews implements Serializable {
    private static final long serialVersionUID = 1L;
}
