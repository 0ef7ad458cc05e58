/*
 * Holds one stored track row: an id, a type, a content string and a record time. Its column-name
 * constants match the tracks table that TrackDbHelper creates.
 */
package com.dalvevan.beluga.analytics.model;

/**
 * 这个类主要用来封装track在数据库中存储的字段
 *
 */
public class DBInfo {
    public static final String _ID = "_id";
    public static final String TYPE = "type";
    public static final String CONTENT = "content";
    public static final String RECORD_TIME = "recordtime";

    private final String mId;
    private final String mType;
    private final String mContent;
    /**
     * Stays -1 until setRecordTime is called; the synchronized accessors let one thread set it
     * while another reads it.
     */
    private long recordTime = -1;

    public DBInfo(String id, String type, String content) {
        this.mId = id;
        this.mType = type;
        this.mContent = content;
    }

    public String getId() {
        return mId;
    }

    public String getType() {
        return mType;
    }

    public String getContent() {
        return mContent;
    }

    public synchronized long getRecordTime() {
        return recordTime;
    }

    public synchronized void setRecordTime(long recordTime) {
        this.recordTime = recordTime;
    }

    public class Type {
        public static final String SYSTEM = "system";
        public static final String CUSTOM = "custom";
    }
}
