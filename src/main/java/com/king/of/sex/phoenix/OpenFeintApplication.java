/*
 * Application subclass whose onCreate only calls through to the framework.
 */
package com.king.of.sex.phoenix;

import android.app.Application;

public class OpenFeintApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
	}

}
