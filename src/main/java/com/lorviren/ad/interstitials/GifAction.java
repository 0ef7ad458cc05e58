package com.lorviren.ad.interstitials;

/**
 * GIF load callback
 */
interface GifAction {
	/**
	 * parse success
	 * @param parseStatus status
	 * @param frameIndex index
	 */
	void parseOk(boolean parseStatus, int frameIndex);
}
