/*
 * Stores pending track records in one SQLite table, tracks, whose columns follow the DBInfo
 * constants. It is a singleton: init must run once before getInstance, which otherwise throws.
 * Callers insert rows as ContentValues, read up to a limit with selectAll, and remove rows by id;
 * the public data methods are synchronized on the one shared instance.
 */
package com.dalvevan.beluga.analytics.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import com.dalvevan.beluga.analytics.util.LogHelper;

import java.util.List;
import java.util.Locale;

/**
 * track 信息数据库操作类
 *
 */
public class TrackDbHelper extends SQLiteOpenHelper {
    private static final String TAG = TrackDbHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "ztrack.db";
    private static final int DATABASE_VERSION = 1;
    private static final String TABLE_NAME = "tracks";
    private static final String TRACK_TABLE_CREATION = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (_id TEXT PRIMARY KEY, type TEXT, content TEXT, recordtime TEXT );";
    private static TrackDbHelper sInstance;

    public static void init(Context context) {
        LogHelper.d(TAG, "init ..");
        if (sInstance == null) {
            sInstance = new TrackDbHelper(context);
        }
    }

    private TrackDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening the writable database here creates the file eagerly and runs CREATE TABLE IF NOT
        // EXISTS. That statement is idempotent, so it does no harm when onCreate has already made
        // the table.
        getWritableDatabase().execSQL(TRACK_TABLE_CREATION);
        LogHelper.d(TAG, "ZTrackDbHelper ...");
    }

    public static TrackDbHelper getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("Instance should be initialzed first");
        }
        return sInstance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(TRACK_TABLE_CREATION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Every upgrade drops the table and recreates it, discarding all stored tracks.
        dropTable(db, TABLE_NAME);
        onCreate(db);
    }

    private static void dropTable(SQLiteDatabase db, String tablename) {
        String sql = "DROP TABLE IF EXISTS " + tablename;
        db.execSQL(sql);
    }

    /**
     * 插入track数据
     * @param cv ContentValues 包含了插入数据的 _id type content recordtime 信息
     */
    public synchronized boolean insert(ContentValues cv) {
        boolean success = false;
        LogHelper.d(TAG, "insert ....");
        // Null or empty values are skipped and report false. SQLite's insert returns -1 on
        // failure, for example when a duplicate _id violates the primary key.
        if (cv != null && cv.size() > 0) {
            long row = getWritableDatabase().insert(TABLE_NAME, null, cv);
            LogHelper.d(TAG, "effect row : " + row);
            if (row != -1) {
                success = true;
            }
        }
        return success;
    }

    /**
     * 查询track数据
     * @param maxCount 要查询的最大条数
     * @return 数据库查询结果游标
     */
    public synchronized Cursor selectAll(int maxCount) {
        SQLiteDatabase db = getReadableDatabase();
        // Passes maxCount as the LIMIT clause with no ORDER BY, so SQLite decides which rows come
        // back; the caller must close the returned cursor.
        return db.query(TABLE_NAME, null, null, null, null, null, null, Integer.toString(maxCount));
    }

    /**
     * 删除id为传入参数的track表的record
     * @param id 删除的id
     * @return 成功删除的条数
     */
    public synchronized int delete(String id) {
        int delete = 0;
        if (!TextUtils.isEmpty(id)) {
            LogHelper.d(TAG, "delete , id : " + id);
            SQLiteDatabase db = getWritableDatabase();
            // Formatting with an empty Locale keeps the clause independent of the device language;
            // it yields "_id=? AND _id is not null", bound to the given id.
            String where = neutralFormat("%s=? AND %s is not null", DBInfo._ID, DBInfo._ID);
            String[] ids = new String[]{id};
            delete = db.delete(TABLE_NAME, where, ids);
        }
        return delete;
    }

    /**
     * 删除db中的一系列track数据
     * @param tracks 要删除的DBInfo列表
     */
    public synchronized void delete(List<DBInfo> tracks) {
        // Each id is deleted in its own statement. An exception, including one from a null list,
        // is logged and stops the remaining deletes.
        try {
            for (DBInfo info : tracks) {
                String id = info.getId();
                delete(id);
            }
        } catch (Exception e) {
            LogHelper.e(TAG, e.getMessage());
            e.printStackTrace();
        }
    }

    private String neutralFormat(String format, Object... args) {
        return String.format(new Locale("", ""), format, args);
    }
}
