// Stand-in for the OneSignal push service (its 3.x SDK is not served). It keeps the settings the
// app makes and writes each to the log (tag "OneSignal").
package com.onesignal;

import android.content.Context;
import android.util.Log;

public class OneSignal {
	public enum OSInFocusDisplayOption { None, InAppAlert, Notification }

	public static class Builder {
		private final Context context;
		private boolean promptLocation;

		Builder(Context context) {
			this.context = context;
		}

		public Builder autoPromptLocation(boolean enable) {
			promptLocation = enable;
			return this;
		}

		public void init() {
			log("init " + context.getPackageName() + " autoPromptLocation=" + promptLocation);
		}
	}

	public static Builder startInit(Context context) {
		return new Builder(context);
	}

	public static void setInFocusDisplaying(OSInFocusDisplayOption option) {
		log("inFocusDisplaying=" + option);
	}

	public static void setSubscription(boolean enable) {
		log("subscription=" + enable);
	}

	public static void enableSound(boolean enable) {
		log("sound=" + enable);
	}

	public static void enableVibrate(boolean enable) {
		log("vibrate=" + enable);
	}

	private static void log(String text) {
		Log.i("OneSignal", text);
	}
}
