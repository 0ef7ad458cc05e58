/*
 * Activity that shows the main layout and sends the same "onCreate()" message through all five
 * LogHelper levels, in the order e, w, d, i, v.
 */
package com.king.of.sex.ui;

import android.app.Activity;
import android.os.Bundle;

import com.king.of.sex.utils.LogHelper;
import com.mopub.mobileads.R;

public class DemoActivity extends Activity {

	private String TAG = DemoActivity.class.getSimpleName();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		LogHelper.e(TAG, "onCreate()");
		LogHelper.w(TAG, "onCreate()");
		LogHelper.d(TAG, "onCreate()");
		LogHelper.i(TAG, "onCreate()");
		LogHelper.v(TAG, "onCreate()");
		
		@SuppressWarnings("unused")
		int i = 1/0;
	}

}
