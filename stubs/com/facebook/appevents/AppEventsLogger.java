// Stand-in for Facebook's AppEventsLogger: an activation is written to the log (tag "FacebookSdk").
package com.facebook.appevents;

import android.content.Context;
import android.util.Log;

public class AppEventsLogger {
	public static void activateApp(Context context) {
		Log.i("FacebookSdk", "activateApp " + context.getPackageName());
	}
}
