/*
 * Records analytics events in a local database and uploads them in batches. trackEvent turns each
 * event into a row and queues the insert on the task queue. start schedules a repeating Handler
 * runnable that checks every sInterval milliseconds for rows and queues postTrack. postTrack reads
 * up to 100 rows, deletes those whose content is not a usable event, wraps the rest under the
 * local params header and POSTs them, deleting the batch only when the server answers 200 with
 * status 0. The isPostingTrack flag makes a postTrack that starts during another one skip its
 * turn.
 */
package com.lorviren.analytics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.text.TextUtils;

import com.dalvevan.beluga.analytics.TaskQueue;
import com.lorviren.LorviRen;
import com.lorviren.util.HttpClientLite;
import com.lorviren.util.LogHelper;

import java.io.IOException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.StatusLine;
import org.apache.http.entity.ByteArrayEntity;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackMonitor {
	private static final String TAG = "TrackMonitor";
	private static final int TASKQUEUE_DELAY = 1;
	private static final int MAX_COUNT = 100;
	
	public static final String KEY_HEADER = "header";
	public static final String KEY_BODY = "body";
	
	public static final String TRACK_URL = "http://a.tracker.example/track/1/logs";
	
	/**
	 * Column positions are cached statically from the first cursor parsed and reused for every
	 * later cursor.
	 */
	private static int sIndexId;
	private static int sIndexType;
	private static int sIndexContent;
	private static int sIndexRecordTime;
	
	private static boolean sIndexInited;
	private static String sTrackUrl = TRACK_URL;
	
	/**
	 * Milliseconds between report attempts, passed to Handler.postDelayed.
	 */
	private int sInterval;
	
	private TaskQueue mTaskQueue = null;
	private LocalParams mLocalParams = null;
	private TrackDbHelper mTrackDbHelper = null;
	private Handler mHandler;
    private boolean mStarted;
    private boolean isPostingTrack = false;
	
	public TrackMonitor(Context context, String trackUrl, int interval) {
		if(!TextUtils.isEmpty(trackUrl)) {
			sTrackUrl = trackUrl;
		}
		
		sInterval = interval;
		
		mTaskQueue = new TaskQueue(TASKQUEUE_DELAY);
		mTaskQueue.start();
		
		mLocalParams = new LocalParams(context);
		mTrackDbHelper = new TrackDbHelper(context);
		
		isPostingTrack = false;
	}
	
	public synchronized void start() {
		if (!mStarted) {
			// The Handler binds to the Looper of the thread calling start, so start needs a thread
			// with a Looper, and the report runnable runs there.
			mHandler = new Handler();
			mTaskQueue.start();
            mStarted = true;
            isPostingTrack = false;
            
            // The first attempt waits one full interval; send can trigger one sooner.
            mHandler.postDelayed(mSendReportRunnable, sInterval);
        }
	}
	
	public synchronized void send() {
		if (mStarted) {
			// Removing the pending callback before posting keeps a single chain of reports instead
			// of two.
			mHandler.removeCallbacks(mSendReportRunnable);
			mHandler.post(mSendReportRunnable);
		}
	}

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
	
    public void trackEvent(String category, String action, String label, int value, String eventType) {
    	long t = System.currentTimeMillis();
    	
    	// The constructor throws IllegalArgumentException for an empty category or action, so such
    	// input never reaches the database.
    	TrackEvent event = new TrackEvent(category, action);
    	event.setLabel(label);
    	event.setValue(value);
    	event.setTime(t);
    	
    	if(event.available()) {
    		
	    	ContentValues values = new ContentValues();
	    	// The row id is this event object's identity hash code as decimal text.
	    	values.put(LocalDbInfo._ID, String.valueOf(event.hashCode()));
	    	values.put(LocalDbInfo.TYPE, eventType);
	    	values.put(LocalDbInfo.CONTENT, event.asString());
	    	values.put(LocalDbInfo.RECORD_TIME, String.valueOf(t));
	    	
	    	put(values);
    	}
    }
    
    private void put(final ContentValues values) {
    	LogHelper.d(TAG, "put ...");
    	
    	Runnable runnable = new Runnable() {
			@Override
			public void run() {
				LogHelper.d(TAG, "[put] insert into db .");
		    	mTrackDbHelper.insert(values);
			}
		};
		// The insert is only queued here, so trackEvent returns without touching the database.
		mTaskQueue.put(runnable);
    }

    private Runnable mSendReportRunnable = new Runnable() {
        public void run() {
        	if (mStarted && !isDbEmpty()) {
        		LogHelper.d(TAG, "[mSendReportRunnable] send report ...");
        		sendReport();
            }

            // Rescheduling after every run keeps the cycle going while there are no rows; stop
            // ends it by removing the callback.
            mHandler.postDelayed(mSendReportRunnable, sInterval);
        }
    };
    
    private boolean isDbEmpty() {
    	boolean ret = true;
    	
    	// Reads up to MAX_COUNT rows only to learn whether any exist; a null cursor counts as
    	// empty.
    	Cursor cursor = mTrackDbHelper.selectAll(MAX_COUNT);
    	if(cursor == null) {
    		LogHelper.e(TAG, "cursor is null");
    	} else {
    		if(cursor.getCount() != 0) {
        		ret = false;
        	}
        	
        	cursor.close();
    	}
    	
    	return ret;
    }

    private void sendReport() {
    	Runnable runnable = new Runnable() {
			@Override
			public void run() {
				postTrack();
			}
		};
		mTaskQueue.put(runnable);
    }
    
    private void postTrack() {
    	LogHelper.d(TAG, "[postTrack] is posting track : " + isPostingTrack);
    	// A run that finds an upload in progress skips this attempt and leaves the rows for a
    	// later cycle.
    	if(isPostingTrack) {
    		LogHelper.d(TAG, "[postTrack] try to post track in : " + sInterval);
    	} else {
    		
    		isPostingTrack = true;
    		
    		LogHelper.e(TAG, "[postTrack] send track event ...");
        	
        	Cursor cursor = mTrackDbHelper.selectAll(MAX_COUNT);
        	if(cursor == null) {
        		LogHelper.e(TAG, "[postTrack] cursor is null");
        	} else {
        		ArrayList<LocalDbInfo> infos = parse(cursor);
            	cursor.close();
            	
            	String url = sTrackUrl;
            	
            	JSONArray bodyJson = new JSONArray();
            	try {
            		for (LocalDbInfo info : infos) {
            			// parse never returns null, so rows with empty or malformed content reach
            			// the else branch and are deleted.
            			TrackEvent event = TrackEvent.parse(info.getContent());
            			
            			if(event != null) {
            				if(event.available()) {
	            				bodyJson.put(event.asJsonObject());
            				} else {
            					mTrackDbHelper.delete(info.getId());
            				}
            			}
            			
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
            	
            	// If every row was invalid, nothing is sent and those rows are already gone.
            	if(bodyJson.length() > 0) {
            		// post local params 
                	JSONObject headerJson = mLocalParams.asJsonObject();
                	LogHelper.d(TAG, "[postTrack] post track local params : " + headerJson.toString());
                		
                	JSONObject content = new JSONObject();
                	try {
    					// Payload shape is {"header": local params, "body": [events]}; for example
    					// two valid rows give a body array of length 2.
    					content.put(KEY_HEADER, headerJson);
    					content.put(KEY_BODY, bodyJson);
                	
                		LogHelper.d(TAG, "[postTrack] post self define track content : " + content.toString());
                		
                		boolean ret = request(url, content.toString());
                		if(ret) {
        					// remove the posted records
                			LogHelper.d(TAG, "[postTrack] post track content successed .");
        					// Deleting only after a confirmed success means a failed post leaves
        					// the whole batch to be resent on a later cycle.
        					mTrackDbHelper.delete(infos);
        				}
                	} catch (JSONException e) {
    					e.printStackTrace();
    				}
            	}
        	}
    		
    		// Cleared once the attempt ends, so the next cycle can post again.
    		isPostingTrack = false;
    	}
    }
    
    private ArrayList<LocalDbInfo> parse(Cursor cursor) {
    	initIndex(cursor);

		// Rewinding to -1 makes the first moveToNext land on row 0, whatever position the cursor
		// had.
		cursor.moveToPosition(-1);
		ArrayList<LocalDbInfo> infos = new ArrayList<LocalDbInfo>();
		while (cursor.moveToNext()) {
			String id = cursor.getString(sIndexId);
			String type = cursor.getString(sIndexType);
			String content = cursor.getString(sIndexContent);
			String recordTime = cursor.getString(sIndexRecordTime);
			
			LocalDbInfo info = new LocalDbInfo(id, type, content);
			// The recordtime text written by trackEvent is parsed back into a long.
			info.setRecordTime(Long.valueOf(recordTime));

			infos.add(info);
		}

		return infos;
	}
    
    private static void initIndex(Cursor cursor) {
		if (!sIndexInited) {
			sIndexInited = true;

			sIndexId = cursor.getColumnIndex(LocalDbInfo._ID);
			sIndexType = cursor.getColumnIndex(LocalDbInfo.TYPE);
			sIndexContent = cursor.getColumnIndex(LocalDbInfo.CONTENT);
			sIndexRecordTime = cursor.getColumnIndex(LocalDbInfo.RECORD_TIME);
		}
	}
    
    private boolean request(String url, String content) {
    	boolean ret = false;

		try {
			HttpResponse response = postToUri(url, content);
			if (response != null) {
				StatusLine statusLine = response.getStatusLine();
				if (statusLine != null) {
					int responseCode = statusLine.getStatusCode();
					
					LogHelper.d(TAG, "[request] responseCode : " + responseCode);
					
					HttpEntity httpEntity = response.getEntity();
					if (httpEntity != null) {
						String resultContent = HttpClientLite.decodeEntityAsString(httpEntity);
						
						TrackResult result = TrackResult.parse(resultContent);
						
						LogHelper.d(TAG, "[request] result status : " + result.getStatus());
						LogHelper.d(TAG, "[request] result data : " + result.getData());
						
						// Success needs both HTTP 200 and a body whose status is 0; any other
						// code, a missing body or an unparsable body counts as failure.
						if(responseCode == HttpStatus.SC_OK) {
							if(result.getStatus() == TrackResult.OK) {
								ret = true;
							}
						}
					}
					
				}
			}
			
		} catch (Exception e) {
			LogHelper.e(TAG, "[request] " + e.getMessage());
			e.printStackTrace();
		}
		
		return ret;
	}
    
    private HttpResponse postToUri(String url, String content) throws IOException {
        LogHelper.d(TAG, "[postToUri] post to url " + url);
        // The JSON text is sent as UTF-8 bytes; a failed post leaves response null, which request
        // treats as failure.
        HttpEntity postContent = new ByteArrayEntity(content.getBytes("UTF-8"));
        HttpClientLite httpClient = HttpClientLite.createHttpClient(LorviRen.getUserAgent());
        
        HttpResponse response = null;
        try {
            response = httpClient.post(url, postContent, null);
        } catch (Exception e) {
        	e.printStackTrace();
        }
        
		return response;
    }
}
