// Stand-in for the Tapjoy SDK's video callback interface (the members the app implements).
package com.tapjoy;

public interface TapjoyVideoNotifier {

	void videoStart();

	void videoError(int statusCode);

	void videoComplete();
}
