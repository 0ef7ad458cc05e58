/*
 * Re-runs startLoadImage on the view with the URL fixed at construction, so a delayed reload uses
 * the URL current when it was scheduled, whatever the view holds later.
 */
package com.dalvevan.beluga.view;

import com.dalvevan.beluga.util.LogHelper;

final class ReloadImageRunnable implements Runnable {
	
	private CachedImageView view;
	private final String imageUrl;

	ReloadImageRunnable(CachedImageView view, String imageUrl) {
		this.view = view;
		this.imageUrl = imageUrl;
	}

	@Override
	public final void run() {
		LogHelper.d("CachedImageView", " reload image after : " + 500);
		view.startLoadImage(imageUrl);
	}
}
