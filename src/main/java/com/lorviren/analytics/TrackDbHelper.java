/*
 * Wraps a single SQLite table that buffers tracked events until they are uploaded. Each row is
 * keyed by a text id and holds the type, the event JSON and the record time, all stored as TEXT.
 * Insert, the capped read and delete by id are synchronized on the helper, so calls from different
 * threads run one at a time.
 */
package com.lorviren.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.lorviren.util.LogHelper;

import java.util.List;
import java.util.Locale;

class TrackDbHelper extends SQLiteOpenHelper {
	private static final String TAG = TrackDbHelper.class.getSimpleName();

	private static final String DATABASE_NAME = "ztrack.db";
	private static final int DATABASE_VERSION = 1;

	private static final String TABLE_NAME = "tracks";

	private static final String TRACK_TABLE_CREATION = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_NAME
			+ " (_id TEXT PRIMARY KEY, type TEXT, content TEXT, recordtime TEXT );";


	public TrackDbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		
		// Opening a writable database here runs onCreate or onUpgrade at once, then repeats the
		// idempotent CREATE TABLE IF NOT EXISTS, so the table exists before the first insert.
		SQLiteDatabase db = getWritableDatabase();
		db.execSQL(TRACK_TABLE_CREATION);
		LogHelper.d(TAG, "ZTrackDbHelper ...");
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(TRACK_TABLE_CREATION);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Upgrading discards every buffered row instead of migrating it.
		dropTable(db, TABLE_NAME);
		onCreate(db);
	}

	private static void dropTable(SQLiteDatabase db, String name) {
		String sql = "DROP TABLE IF EXISTS " + name;
		db.execSQL(sql);
	}

	public synchronized boolean insert(ContentValues values) {
		LogHelper.d(TAG, "insert ....");

		boolean isSuccessed = false;

		if (values != null && values.size() > 0) {
			SQLiteDatabase db = getWritableDatabase();

			// insert returns -1 on any failure, including an _id that already exists, since it is
			// the primary key.
			long effectRow = db.insert(TABLE_NAME, null, values);
			LogHelper.d(TAG, "effect row : " + effectRow);
			if (effectRow != -1) {
				isSuccessed = true;
			}
		}

		return isSuccessed;
	}

	public synchronized Cursor selectAll(int maxCount) {
		SQLiteDatabase db = getReadableDatabase();

		// No ordering is given, so SQLite decides which rows fall within the maxCount limit.
		return db.query(TABLE_NAME, null, null, null, null, null,
				null, Integer.toString(maxCount));
	}

	public synchronized int delete(String id) {
		int effectRow = 0;

		if (!TextUtils.isEmpty(id)) {
			LogHelper.d(TAG, "delete , id : " + id);

			SQLiteDatabase db = getWritableDatabase();

			// Builds "_id=? AND _id is not null"; the id is bound as an argument, not concatenated
			// into the SQL.
			final String whereClause = neutralFormat(
					"%s=? AND %s is not null", LocalDbInfo._ID, LocalDbInfo._ID);
			String[] whereArgs = new String[] { id };

			effectRow = db.delete(TABLE_NAME, whereClause, whereArgs);
		}

		return effectRow;
	}

	public synchronized void delete(List<LocalDbInfo> list) {
		try {
			for (LocalDbInfo info : list) {
				String id = info.getId();
				delete(id);
			}
		} catch (Exception e) {
			LogHelper.e(TAG, e.getMessage());
			e.printStackTrace();
		}
	}

	private String neutralFormat(String format, Object... args) {
		// An empty locale keeps the formatting the same whatever the device language.
		return String.format(new Locale("", ""), format, args);
	}
}
