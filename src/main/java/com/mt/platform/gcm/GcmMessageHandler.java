/*
 * IntentService that handles incoming GCM push intents on its worker thread. An intent whose alert
 * text holds the kill command passes a reason to PlatformSingleton.kill. Any other intent is
 * posted as a notification whose tap opens the app. Both branches call
 * GcmBroadcastReceiver.completeWakefulIntent to finish the wakeful intent. The handler made in
 * onCreate lets showToast reach the main thread.
 */
package com.mt.platform.gcm;

import android.annotation.SuppressLint;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.mt.platform.PlatformSingleton;

import java.util.Set;

@SuppressLint("NewApi")
public class GcmMessageHandler extends IntentService {
	private Handler handler;

	public GcmMessageHandler() {
		super("GcmMessageHandler");
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs on the main thread, so this Handler is bound to the main looper.
		handler = new Handler();
	}

	@SuppressLint("NewApi")
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();
		String title = extras.getString("title");
		String message = extras.getString("alert");
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		Set<String> keys = extras.keySet();
		// Logs every extra key with its string value; non-string extras come back null from
		// getString.
		for (String s : keys) {
			Log.d("MISEJ with key", s + extras.getString(s));
		}
		// Remote kill command, optionally carrying a reason after '|'
		if (message != null && message.contains("exitnow!")) {
			GcmBroadcastReceiver.completeWakefulIntent(intent);
			// Splits on an escaped pipe. "exitnow!|Server closed" gives two parts and kills with
			// "Server closed". A bare "exitnow!", or one with two or more pipes, falls back to the
			// default reason.
			String mes[] = message.split("\\|");

			if (mes.length == 2) {
				PlatformSingleton.kill(mes[1]);
			} else {
				PlatformSingleton.kill("ID Kamu di Banned");
			}
		} else {
			gcm.getMessageType(intent);

			// The small icon is found by name at runtime among this package's drawables;
			// getIdentifier returns 0 if icon_notif_128 is missing.
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(getResources().getIdentifier("icon_notif_128", "drawable", getPackageName())).setContentTitle(title).setContentText(message);

			// With no current activity, the tap targets PlatformSingleton. Otherwise it brings the
			// current activity back to the front.
			if (PlatformSingleton.getActivity() == null) {
				Intent resultIntent = new Intent(this, PlatformSingleton.class);
				// Request code 0 with FLAG_UPDATE_CURRENT makes each new pending intent overwrite
				// the previous one's extras; FLAG_ONE_SHOT lets it fire only once.
				PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
			} else {
				Intent resultIntent = new Intent(this, PlatformSingleton.getActivity().getClass());
				resultIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
				PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
				mBuilder.setContentIntent(resultPendingIntent);
			}
			mBuilder.setAutoCancel(true);
			mBuilder.setDefaults(Notification.DEFAULT_ALL);
			// Alternating off and on durations in milliseconds: wait 250, vibrate 500, wait 250,
			// vibrate 500.
			mBuilder.setVibrate(new long[] { 250, 500, 250, 500 });
			NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			// A fixed id of 0 makes each message replace the notification already shown instead of
			// stacking.
			mNotificationManager.notify(0, mBuilder.build());
			GcmBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	/**
	 * Posts to the main-thread handler, so it can be called from onHandleIntent; onCreate must
	 * have run first.
	 */
	public void showToast(final String mes) {
		handler.post(new Runnable() {
			public void run() {
				Toast.makeText(getApplicationContext(), mes, Toast.LENGTH_LONG).show();
			}
		});
	}
}
