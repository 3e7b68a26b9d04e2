// Stand-in for the Facebook SDK (it needs the maker's app id): initialising is written to the log
// (tag "FacebookSdk").
package com.facebook;

import android.content.Context;
import android.util.Log;

public class FacebookSdk {
	public static void sdkInitialize(Context context) {
		Log.i("FacebookSdk", "sdkInitialize " + context.getPackageName());
	}
}
