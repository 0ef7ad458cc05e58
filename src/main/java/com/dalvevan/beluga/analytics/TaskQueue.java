/*
 * Runs queued Runnables in order on one worker thread, with a pause between them. put appends
 * under the queue's own monitor and calls notify, and the worker waits on that same monitor while
 * the list is empty. Each task runs outside the lock, so put is not blocked by a running task.
 * stop interrupts the worker and clears what is pending. Nothing runs until start has been called.
 */
package com.dalvevan.beluga.analytics;

import com.dalvevan.beluga.analytics.util.LogHelper;

import java.util.LinkedList;

/**
 * Runs the tasks put into it one after another, first in first out, on one background thread,
 * pausing the given delay (ms) between two tasks.
 */
public class TaskQueue {

	private static final String TAG = "TaskQueue";

	private final LinkedList<Runnable> mTasks = new LinkedList<Runnable>();
	private final int mDelay;
	private Thread mThread;

	public TaskQueue(int delay) {
		this.mDelay = delay;
	}

	public synchronized void start() {
		if (mThread != null) {
			return;
		}
		mThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						Runnable task;
						synchronized (TaskQueue.this) {
							// A loop rather than an if, because wait can return without a put;
							// without the recheck, removeFirst could throw on an empty list.
							while (mTasks.isEmpty()) {
								TaskQueue.this.wait();
							}
							task = mTasks.removeFirst();
						}
						try {
							task.run();
						} catch (Exception e) {
							LogHelper.e(TAG, "task failed : " + e.getMessage());
						}
						Thread.sleep(mDelay);
					}
				} catch (InterruptedException e) {
					LogHelper.d(TAG, "stopped");
				}
			}
		}, TAG);
		mThread.start();
	}

	public synchronized void stop() {
		if (mThread != null) {
			mThread.interrupt();
			mThread = null;
		}
		mTasks.clear();
	}

	public synchronized void put(Runnable task) {
		mTasks.addLast(task);
		// A single notify is enough because only one worker thread waits on this monitor.
		notify();
	}
}
