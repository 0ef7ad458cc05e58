/*
 * Value object for one row of the tracks table; its column-name constants are shared by the table
 * helper and by the monitor that fills ContentValues.
 */
package com.lorviren.analytics;

class LocalDbInfo {
	public static final String _ID = "_id";
	public static final String TYPE = "type";
	public static final String CONTENT = "content";
	public static final String RECORD_TIME = "recordtime";

	private final String mId;

	private final String mType;
	private final String mContent;
	/**
	 * Stays -1 until setRecordTime is called, which TrackMonitor.parse does with the row's
	 * recordtime column.
	 */
	private long recordTime = -1;

	public LocalDbInfo(String id, String type, String content) {
		mId = id;
		mType = type;
		mContent = content;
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
}
