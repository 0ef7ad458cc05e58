/*
 * A Handler that passes every message to the base Handler behaviour; its constructor takes a
 * CachedImageView but keeps no reference to it.
 */
package com.dalvevan.beluga.view;

import android.os.Handler;
import android.os.Message;

final class CachedImageViewHandler extends Handler {

	CachedImageViewHandler(CachedImageView view) {
		super();
	}

	@Override
	public final void handleMessage(Message msg) {
		super.handleMessage(msg);
	}

}
