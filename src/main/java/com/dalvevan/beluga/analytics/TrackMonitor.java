/*
 * Buffers tracking records in a local database and periodically uploads them as one JSON POST.
 * put() queues a database insert on a TaskQueue. start() creates a Handler that runs
 * mSendReportRunnable every ZTracker.sInterval ms; when the database holds rows, it queues
 * postTrack() on the same TaskQueue. postTrack reads up to 100 rows, deletes stored events that
 * are no longer available, and wraps the rest with LocalParams under header and body keys. The
 * rows it read are deleted only when the server answers 200 with result status 0. start() must run
 * before send(), because send() uses the Handler that start() creates.
 */
package com.dalvevan.beluga.analytics;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.dalvevan.beluga.analytics.model.DBInfo;
import com.dalvevan.beluga.analytics.model.Event;
import com.dalvevan.beluga.analytics.model.LocalParams;
import com.dalvevan.beluga.analytics.model.Result;
import com.dalvevan.beluga.analytics.model.TrackDbHelper;
import com.dalvevan.beluga.analytics.net.HttpRequester;
import com.dalvevan.beluga.analytics.net.HttpUtils;
import com.dalvevan.beluga.analytics.util.LogHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackMonitor {
	
	private static final String TAG = "TrackMonitor";
	
	/**
	 * Column indexes are resolved from the first cursor and cached statically for every instance,
	 * so every cursor from selectAll must share the same column layout.
	 */
	private static boolean sIndexInited;
	private static int sIndexId;
	private static int sIndexType;
	private static int sIndexContent;
	private static int sIndexRecordTime;
	
	private static final String ENCODING_GZIP = "gzip";
	
	/**
	 * Caps the rows read per upload and per emptiness check; it is passed to selectAll.
	 */
	private static final int MAX_COUNT = 100;
	
	private boolean mStarted;
	private Handler mHandler;
	private TaskQueue mTaskQueue = null;
	
	
	private static Header[] HEADERS = new Header[] { 
		new BasicHeader("Connection", "Close"),
		new BasicHeader("Content-Encoding", ENCODING_GZIP),
	};

	/**
	 * The task queue is started here, separately from start(), so inserts can be queued before the
	 * periodic upload is armed.
	 */
	public TrackMonitor(TaskQueue taskQueue) {
		this.mTaskQueue = taskQueue;
		mTaskQueue.start();
		isPostingTrack = false;
	}

	/**
	 * new Handler() binds to the calling thread's Looper, so this must be called on a Looper
	 * thread; the first upload check runs one full interval later.
	 */
	public synchronized void start() {
		if (!mStarted) {
			mHandler = new Handler();
			mStarted = true;
			isPostingTrack = false;
			mHandler.postDelayed(mSendReportRunnable, ZTracker.sInterval);
		}
	}
	
	/**
	 * Cancels the pending periodic run and runs it at once; because the runnable reposts itself,
	 * the next periodic check follows one interval after this one.
	 */
	public synchronized void send(){
		mHandler.removeCallbacks(mSendReportRunnable);
		mHandler.post(mSendReportRunnable);
	}
	
	/**
	 * Stops the queue and cancels the timer; a later start() builds a fresh Handler.
	 */
	public synchronized void stop() {
		if (mStarted) {
			if (mTaskQueue != null) {
				mTaskQueue.stop();
			}
			isPostingTrack = false;
			mHandler.removeCallbacks(mSendReportRunnable);
			mStarted = false;
		}
	}

	/**
	 * The insert is queued as a task rather than done here; cv is captured by reference, so
	 * changes made to it before the task runs would be written.
	 */
	public void put(String type, final ContentValues cv) {
		LogHelper.d(TAG, "put ...");
		final Runnable r = new Runnable() {
			@Override
			public void run() {
				LogHelper.d(TAG,"insert into db .");
				TrackDbHelper.getInstance().insert(cv);
			}
		};
		this.mTaskQueue.put(r);
	}
	
	/**
	 * A null cursor counts as empty, so no upload is queued for that tick.
	 */
	private boolean isDbEmpty(){
		boolean empty = true;
		Cursor cursor = TrackDbHelper.getInstance().selectAll(MAX_COUNT);
		if (cursor == null) {
			LogHelper.e(TAG, "cursor is null");
		} else {
			empty = (cursor.getCount() == 0);
			cursor.close();
		}
		return empty;
	}

	/**
	 * Keeps two postTrack runs from overlapping; it is cleared at the end of postTrack and reset
	 * by start and stop.
	 */
	private boolean isPostingTrack = false;

	/**
	 * Runs on the Handler's thread and only queues the upload; the network work happens in the
	 * queued task.
	 */
	private Runnable mSendReportRunnable = new Runnable() {
		@Override
		public void run() {
			if(mStarted && !isDbEmpty()){
				LogHelper.i(TAG,"[mSendReportRunnable] send report ...");
				sendReport();
			}
			// Reposting unconditionally keeps the cycle alive even when nothing is sent, until
			// stop() removes it; with a 120000 ms interval, a check happens every two minutes.
			mHandler.postDelayed(this, ZTracker.sInterval);
		}
	};
	
	private void sendReport() {
		Runnable r = new Runnable() {
			@Override
			public void run() {
				postTrack();
			}
		};
		this.mTaskQueue.put(r);
	}
	
	private void sendReport(final String data) {
		LogHelper.d(TAG, "send report : " + data);
		Runnable r = new Runnable() {
			@Override
			public void run() {
				postTrack(data);
			}
		};
		this.mTaskQueue.put(r);
	}
	
	/**
	 * When a run is already in progress this only logs, and the next timer tick tries again.
	 */
	private void postTrack() {
		LogHelper.i(TAG, "[postTrack] is posting track : " + isPostingTrack);
		if (isPostingTrack) {
				LogHelper.i(TAG, "[postTrack] try to post track in : " + ZTracker.sInterval);
		} else {
			isPostingTrack = true;
			LogHelper.e(TAG,"[postTrack] send track event ...");
			Cursor cursor = TrackDbHelper.getInstance().selectAll(MAX_COUNT);
			if (cursor == null) {
				LogHelper.e(TAG, "cursor is null");
			} else {
				ArrayList<DBInfo> trackInfos = parse(cursor);
				cursor.close();
				String uri = ZTracker.getTrackUrl();
				
				JSONArray trackInfoArray = new JSONArray();
				
				// Unavailable events are deleted by id at once so they are never retried; rows
				// that fail to parse are only logged here.
				for (DBInfo trackInfo : trackInfos) {
					try{
						Event event = Event.parse(trackInfo.getContent());
						if(null != event){
							if(event.available()){
								trackInfoArray.put(event.asJsonObject());
							} else {
								TrackDbHelper.getInstance().delete(trackInfo.getId());
							}
						}
					} catch (Exception e){
						e.printStackTrace();
					}
				}
				
				// If no row yields an available event, nothing is posted and the rows read stay in
				// the database.
				if(trackInfoArray.length() > 0){
					
					LocalParams params = LocalParams.getInstance();
					JSONObject paramsJsonObject = params.asJsonObject();
					LogHelper.d(TAG, "post track local params : " + paramsJsonObject.toString());
					
					
					// Payload shape: {"header": local params object, "body": [event objects]}.
					JSONObject trackObject = new JSONObject();
					try {
						trackObject.put(ZTracker.KEY_HEADER, paramsJsonObject);
						trackObject.put(ZTracker.KEY_BODY, trackInfoArray);
						LogHelper.d(TAG, "post self define track content : " + trackObject.toString());
						if(request(uri, trackObject.toString())) {
							LogHelper.d(TAG, "post track content successed .");
							// Deletes every row read in this pass, including rows that failed to
							// parse; on failure all rows remain and are retried on a later tick.
							TrackDbHelper.getInstance().delete(trackInfos);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			isPostingTrack = false;
		}
	}
	
	/**
	 * Posts a single serialized event; its row id is event.hashCode() as a string, the same _id
	 * ZTracker stores, so the deletes target that row.
	 */
	private void postTrack(final String data) {
		LogHelper.d(TAG, "post track : " + data);
		
		if(TextUtils.isEmpty(data)){
			LogHelper.e(TAG, "cursor is null");
		} else {
			Event event = Event.parse(data);
			if(null != event){
				if(!event.available()){
					TrackDbHelper.getInstance().delete(String.valueOf(event.hashCode()));
				} else {
					String uri = ZTracker.getTrackUrl();
					JSONArray trackInfoArray = new JSONArray();
					trackInfoArray.put(event.asJsonObject());
					
					LocalParams params = LocalParams.getInstance();
					JSONObject paramsJsonObject = params.asJsonObject();
					
					LogHelper.d(TAG, "post track local params : " + paramsJsonObject.toString());
					
					
					JSONObject trackObject = new JSONObject();
					try {
						trackObject.put(ZTracker.KEY_HEADER, paramsJsonObject);
						trackObject.put(ZTracker.KEY_BODY, trackInfoArray);
						LogHelper.d(TAG, "post track content : " + trackObject.toString());
						if(request(uri, trackObject.toString())) {
							LogHelper.d(TAG, "post track content successed .");
							TrackDbHelper.getInstance().delete(String.valueOf(event.hashCode()));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private ArrayList<DBInfo> parse(Cursor cursor) {
		initIndex(cursor);
		// Rewinds to before the first row so iteration covers every row whatever position the
		// cursor was left at.
		cursor.moveToPosition(-1);
		ArrayList<DBInfo> trackInfos = new ArrayList<DBInfo>();
		while (cursor.moveToNext()) {
			String id = cursor.getString(sIndexId);
			String type = cursor.getString(sIndexType);
			String content = cursor.getString(sIndexContent);
			String recordTime = cursor.getString(sIndexRecordTime);
			DBInfo trackInfo = new DBInfo(id, type, content);
			// Long.valueOf throws NumberFormatException for a null or non-numeric recordtime.
			trackInfo.setRecordTime(Long.valueOf(recordTime));
			trackInfos.add(trackInfo);
		}
		return trackInfos;
	}

	/**
	 * getColumnIndex returns -1 for a column the cursor lacks, and that -1 is cached as well.
	 */
	private static void initIndex(Cursor cursor) {
		if (!sIndexInited) {
			sIndexInited = true;
			sIndexId = cursor.getColumnIndex("_id");
			sIndexType = cursor.getColumnIndex("type");
			sIndexContent = cursor.getColumnIndex("content");
			sIndexRecordTime = cursor.getColumnIndex("recordtime");
		}
	}
	
	/**
	 * Success needs both HTTP 200 and a result status of 0; for example, 200 with status 1 returns
	 * false, so the rows are kept. A null result or any exception also gives false.
	 */
	private boolean request(String uri, String postContent) {
		boolean requestSuccessed = false;
		try {
			HttpUtils.HttpRequestResult httpRequestResult = postToUri(uri, postContent);
			if(null != httpRequestResult){
				StatusLine status = httpRequestResult.getStatus();
				int responseCode = status.getStatusCode();
				LogHelper.d(TAG, "responseCode : " + responseCode);
				Result result = httpRequestResult.getResult();
				LogHelper.d(TAG, "result status : " + result.getStatus());
				LogHelper.d(TAG, "result data : " + result.getData());
				if ((responseCode == HttpStatus.SC_OK) && (result.getStatus() == 0)) {
					requestSuccessed = true;
				} else {
					requestSuccessed = false;
				}
			}
		} catch (Exception e) {
			LogHelper.e(TAG, e.getMessage());
			e.printStackTrace();
		}
		return requestSuccessed;
	}

	private HttpUtils.HttpRequestResult postToUri(String uriString, String content) throws IOException {
		LogHelper.d(TAG, "post to url " + uriString );
		// The body is the UTF-8 bytes of the JSON text; keep-alive is turned off for this request.
		HttpEntity postBody = new ByteArrayEntity(content.getBytes("UTF-8"));
		HttpRequester requester = new HttpRequester.Builder(uriString)
		.Entity(postBody)
		.Method("POST")
		.KeepAlive(false)
		.build(); 
		return requester.request();
	}
}
