/*
 * Downloads queued files one at a time on an AsyncTask. Callers add DownloadTask objects through
 * appendDownloadTask, which keeps the queue sorted by priority, and then call start, which runs a
 * DownloadAsyncTask unless one is already pending or running. The background loop polls each task
 * and records it in currentTask. It writes the response body to the task's temp file, renames that
 * file to its final name on success and reports the outcome to the task's listener. onPostExecute
 * launches a new run if tasks arrived after the loop emptied the queue.
 */
package com.dalvevan.beluga.util.downloadhelper;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.dalvevan.beluga.util.CacheFileHelper;
import com.dalvevan.beluga.util.LogHelper;
import com.dalvevan.beluga.util.ResourceUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;

public class DownloadService {

	private static final String logTag = DownloadService.class.getSimpleName();
	
    /**
     * Created lazily by getInstance; asyncTask is static as well and holds the run that start
     * checks before launching another.
     */
    private static DownloadService instance;
    private static DownloadAsyncTask asyncTask;
    
    /**
     * Raw queue of DownloadTask objects, kept in descending priority order by enqueueByPriority
     * and consumed by pollNextTask.
     */
    private final Queue taskQueue = new LinkedList();
    /**
     * The task being downloaded now, or null between tasks; enqueueByPriority compares against it
     * so the task in flight is not queued again.
     */
    private DownloadTask currentTask = null;
    
    public class DownloadAsyncTask extends AsyncTask<Void, Void, Void>{
    	
    	private DownloadService service = null;
    	public DownloadAsyncTask(){
    		service = DownloadService.this;
    	}

		@Override
		protected Void doInBackground(Void... params) {
			// The loop ends only when the queue is empty, so tasks appended during a download are
			// picked up in the same run.
			while(!service.taskQueue.isEmpty()){
				LogHelper.d(logTag, "[doInBackground] task size : "+service.taskQueue.size());
				// currentTask is set before downloading, so an appendDownloadTask call for the
				// same task attaches its listener instead of queueing it again.
				DownloadTask task = service.currentTask = service.pollNextTask();
				downloadFile(task);
				// Cleared before the callback, so a listener that re-appends this task gets it
				// queued again.
				service.currentTask = null;
				if(task != null && task.getListener() != null){
					// Success is read from the state downloadFile left behind, which is
					// STATE_SUCCESS only after the temp file was renamed.
					task.getListener().onDownloadComplete(task, task.getState() == DownloadTask.STATE_SUCCESS);
				}
			}
			
			LogHelper.d(logTag, "[doInBackground] task is empty : " + service.taskQueue.isEmpty());
			LogHelper.d(logTag, "[doInBackground] stop download task ");
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// tasks appended while this one was finishing (start() saw it running)
			if(!service.taskQueue.isEmpty()){
				asyncTask = new DownloadAsyncTask();
				asyncTask.execute();
			}
		}
    	
    	
		private void downloadFile(final DownloadTask task) {
			
			LogHelper.d(logTag, "[downloadFile] ... start .");
			
			CacheFileHelper.confirmCacheFileDir();
			
			DownloadTask currentTask = task;
			if(currentTask == null){
				LogHelper.d(logTag, "[downloadFile] currentTask is null .");
				return;
			}else{
				if(task.getListener() != null){
					// The listener hears about the task change and the start before any file is
					// touched.
					task.getListener().onDownloadTaskChange(currentTask);
					task.getListener().onDownloadBegin(currentTask);
				}
				currentTask.setState(DownloadTask.STATE_ON_GOING);
				LogHelper.d(logTag, "[downloadFile] Url = "+currentTask.getUrl());
				LogHelper.d(logTag, "[downloadFile] saveFile= "+currentTask.getFile());
				// Any earlier final file and temp file are deleted first, so the body is written
				// into a fresh temp file and the old copy does not survive a failed run.
				if(currentTask.getFile() != null && currentTask.getFile().exists()){
					LogHelper.d(logTag, "[downloadFile] file is exists .");
					boolean result = CacheFileHelper.deleteFile(currentTask.getFile());
					LogHelper.d(logTag, "[downloadFile] delete file : successed : " + result);
					
				}
				
				if(currentTask.getTempFile() != null && currentTask.getTempFile().exists()){
					LogHelper.d(logTag, "[downloadFile] temp file is exists .");
					boolean result = CacheFileHelper.deleteFile(currentTask.getTempFile());
					LogHelper.d(logTag, "[downloadFile] delete temp file : successed : " + result);
				}
				
				HttpClient client  = HttpClient.createHttpClient();
				HttpResponse response = client.getResponse(currentTask.getUrl());
				
				LogHelper.d(logTag, "[downloadFile] http httpResponse is null:" + (response == null));
				
				if(response != null && response.getEntity() != null){
					
					try{
						HttpEntity entity = response.getEntity();
						// -1 when the server sends no Content-Length.
						currentTask.setTotalBytes(entity.getContentLength());
						
						LogHelper.d(logTag, "[downloadFile] total bytes : " + currentTask.getTotalBytes());
						
						// Depending on Content-Encoding, this may be a gunzip or inflate stream
						// over the body.
						InputStream stream = decodeEntityAsStream(entity);
						File saveFile = currentTask.getTempFile();
						LogHelper.d(logTag, "[downloadFile] open file : "+saveFile.getAbsolutePath());
						FileOutputStream fileOutput = new FileOutputStream(currentTask.getTempFile());
						// 100 KB read buffer; currentBytes grows by each read count, e.g. reads of
						// 102400 and then 3000 bytes give 105400.
						final int BUFFER_SIZE = 100 * 1024;
						byte[] buffer = new byte[BUFFER_SIZE];
						
						int count;
						while((count = stream.read(buffer, 0, buffer.length)) != -1){
							fileOutput.write(buffer, 0, count);
							currentTask.setCurrentBytes(currentTask.getCurrentBytes() + count);
							LogHelper.d(logTag, "[downloadFile] current byte : " + currentTask.getCurrentBytes());
						}
						
						fileOutput.close();
						stream.close();
						
						LogHelper.d(logTag, "[downloadFile] total bytes : " + currentTask.getTotalBytes());
						// The length check runs only when the length is known and the body is
						// uncompressed. GZIPInputStream extends InflaterInputStream, and decoded
						// bytes would exceed the compressed Content-Length. Example: a
						// Content-Length of 5000 with 4800 bytes read fails and deletes the temp
						// file; a length of -1 skips the check.
						if(currentTask.getTotalBytes() >= 0 && !(stream instanceof InflaterInputStream) && currentTask.getCurrentBytes() != currentTask.getTotalBytes()){
							currentTask.setState(DownloadTask.STATE_FAIL);
							CacheFileHelper.deleteFile(currentTask.getTempFile());
						}else{
							// Renames the temp file inside ResourceUtil.ALBUM_PATH to the final
							// file's name; a failed rename counts as a failed download.
							boolean rename = CacheFileHelper.reNameFile(ResourceUtil.ALBUM_PATH, currentTask.getTempFile().getName(), currentTask.getFile().getName());
							LogHelper.d(logTag, "[downloadFile] rename successed : " + rename);
							if(rename){
								currentTask.setState(DownloadTask.STATE_SUCCESS);
								
							}else{
								currentTask.setState(DownloadTask.STATE_FAIL);
								CacheFileHelper.deleteFile(currentTask.getTempFile());
							}
						}
					}catch(Exception e){
						e.printStackTrace();
						LogHelper.d(logTag, "download error : "+e.getMessage());
						// On any read or write error the partial temp file is removed, and the
						// HTTP status, if there is one, is recorded on the task.
						currentTask.setState(DownloadTask.STATE_FAIL);
						CacheFileHelper.deleteFile(currentTask.getTempFile());
						currentTask.getTempFile().delete();
						
						if(response.getStatusLine() != null){
							currentTask.setReuqestResultCode(response.getStatusLine().getStatusCode());
						}
					}
				}else{
					LogHelper.d(logTag, "[downloadFile] http httpResponse or entity is null:");
					// With no response or no body the task fails and no status code is recorded.
					currentTask.setState(DownloadTask.STATE_FAIL);
				}
			}
			
			
		}
    }
    
    public void start(){
    	LogHelper.d(logTag, "[start] ... ");
    	CacheFileHelper.confirmCacheFileDir();
    	
    	// A new run is created only when none exists or the previous one has finished; an
    	// AsyncTask instance can execute only once, so a finished one is replaced rather than
    	// reused.
    	if(asyncTask == null){
    		LogHelper.d(logTag, "[start] task is null , start a new one . ");
    		asyncTask = new DownloadAsyncTask();
    	}else{
    		AsyncTask.Status status = asyncTask.getStatus();
    		LogHelper.d(logTag, "[start] task's status : " + status.name());
    		if(status == AsyncTask.Status.RUNNING || status == AsyncTask.Status.PENDING){
    			LogHelper.d(logTag, "[start] task is pending or running .");
    			return;
    		}else {
    			LogHelper.d(logTag, "[start] task is finished start a new one .");
    			asyncTask = new DownloadAsyncTask();
    		}
    	}
    	
    	if(asyncTask != null){
    		LogHelper.d(logTag, "[start] task start .");
    		asyncTask.execute();
    	}
    }
    
    public static DownloadService getInstance(Context context){
        if(instance == null)
        	instance = new DownloadService();
        return instance;
    }

    
    protected static final String COMPRESS_FORMAT_GZIP = "gzip";
    protected static final String COMPRESS_FORMAT_DEFLATE = "deflate";
    
    /**
     * Picks the body stream by Content-Encoding, ignoring case. gzip wraps it in a GZIPInputStream
     * with a 102400-byte buffer, and deflate wraps it in an InflaterInputStream. Any other value
     * or a missing header returns the raw content, and an exception gives null.
     */
    public static InputStream decodeEntityAsStream(HttpEntity httpEntity) {
    	
    	LogHelper.d(logTag, "[decodeEntityAsStream] ... ");
    	
        InputStream is = null;
        HttpEntity entity = httpEntity;

        if (entity != null) {
            try {
                boolean isCompressed = false;
                String contentEncoding = null;

                Header contentEncodingHeader = entity.getContentEncoding();
                LogHelper.d(logTag, "Response encoding = " + contentEncodingHeader);

                if (contentEncodingHeader != null) {
                    contentEncoding = contentEncodingHeader.getValue();

                    if (COMPRESS_FORMAT_GZIP.equalsIgnoreCase(contentEncoding)) {
                        LogHelper.d(logTag, "Wrapping result with gzip encoding.");
                        is = new GZIPInputStream(entity.getContent(), 102400);
                        isCompressed = true;

                    } else if (COMPRESS_FORMAT_DEFLATE.equalsIgnoreCase(contentEncoding)) {
                        LogHelper.d(logTag, "Wrapping result with deflate encoding.");
                        is = new InflaterInputStream(entity.getContent());
                        isCompressed = true;
                    }
                }

                if (isCompressed) {
                    if (TextUtils.isEmpty(contentEncoding)) {
                        EntityUtils.getContentCharSet(entity);
                    }

                    LogHelper.d(logTag, "Decompressing result...");

                } else {
                    is = entity.getContent();
                }

            } catch (Exception e) {
                LogHelper.e(logTag, "request error " + e.toString());
                e.printStackTrace();
                is = null;
            }
        }
        return is;
    }
    
    public void appendDownloadTask(final DownloadTask task){
    	LogHelper.d(logTag, "[appendDownloadTask] ....");
    	if(task != null)
    		enqueueByPriority(task);
    }
    
	/**
	 * Synchronized like pollNextTask, so adding and polling on this instance do not interleave;
	 * matching uses DownloadTask.equals.
	 */
	private synchronized boolean enqueueByPriority(final DownloadTask task) {
		
		// the same file is downloading now: it reports to this task's listener too
		if(task != null && task.equals(currentTask) && currentTask.getListener() == null){
			currentTask.setListener(task.getListener());
		}
		// Returns false for null or for the task in flight, and true once the task is queued.
		if(task == null || task.equals(currentTask)){
			return false;
		}
		// A duplicate is removed before being added again, so each task appears once and takes its
		// new priority.
		if(taskQueue.contains(task)){
			taskQueue.remove(task);
		}
		
		taskQueue.add(task);
		LogHelper.d(logTag, "[sortDownloadTaskByPriority] ... start .");
		LogHelper.d(logTag, "[sortDownloadTaskByPriority] task size : " + taskQueue.size());
		if(!taskQueue.isEmpty()){
			synchronized (taskQueue) {
				try{
					List<DownloadTask> taskList = new ArrayList<DownloadTask>();
					taskList.addAll(taskQueue);
					// Collections.sort is stable, so tasks with equal priority keep their arrival
					// order; e.g. priorities 1, 5, 3 come out as 5, 3, 1.
					Collections.sort(taskList, new PriorityComparator());
					taskQueue.clear();
					taskQueue.addAll(taskList);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		}
		
		return true;
	}
	
	
	
	/**
	 * Returns null on an empty queue; downloadFile then returns without doing any work.
	 */
	private synchronized DownloadTask pollNextTask() {
		return (DownloadTask) taskQueue.poll();
	}
	
	private final class PriorityComparator implements Comparator<DownloadTask> {

		@Override
		public final int compare(DownloadTask lhs, DownloadTask rhs) {
			int result = 0;
			if(lhs != null && rhs != null){
				// Sorts in descending order: rhs 5 minus lhs 1 is positive, so the higher priority
				// goes first; a null on either side compares as equal.
				result = rhs.getPriority() - lhs.getPriority();
				return result;
			}else if(lhs == null && rhs == null){
				return 0;
			}else{
				return result;
			}
		}
	}
	
	/**
	 * The task in flight has already left the queue, so this returns false for it; check
	 * getCurrenDownloadTask as well.
	 */
	public boolean isTaskInTaskQueue(final DownloadTask task){
		return taskQueue.contains(task);
	}
	
	/**
	 * null when no task is being downloaded.
	 */
	public DownloadTask getCurrenDownloadTask(){
		return currentTask;
	}
	
	
}
