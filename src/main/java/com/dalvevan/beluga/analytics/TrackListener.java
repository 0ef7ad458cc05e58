/*
 * Callback contract that receives a success flag and an action string.
 */
package com.dalvevan.beluga.analytics;

interface TrackListener {
	void OnFinished(boolean successed, String action);
}
