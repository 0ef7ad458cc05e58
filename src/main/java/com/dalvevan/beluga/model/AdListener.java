/*
 * Callback contract that reports local ad deletion, ad-info and spec sync results, and ad display
 * success or failure, mostly keyed by an ad type.
 */
package com.dalvevan.beluga.model;

public interface AdListener {

	public void onLocalAdsDeleted(int adType);

	public void syncAdInfoSuccessed(int adType, String response);

	public void syncAdInfoFailed(int adType, String reason);

	public void syncSpecSuccessed(String response);

	public void syncSpecFailed(String reason);

	public void showAdsSuccessed(int adType, String info);

	public void showAdsFailed(int adType, String reason);
}
