/*
 * Drives the app through its start as a device would: starts the server, launches
 * PlatformSingleton, then polls the main looper and prints each newly shown dialog, toast,
 * notification and chosen log line. The shown set keeps dialogs and notification texts from
 * printing twice, while toasts and logs are cursors into lists that only grow. The loop ends when
 * an alarm is scheduled, read as a restart, or when the activity is finishing, or when the time
 * runs out.
 */
package com.mt.platform;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mt.platform.server.GameServer;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * The README's start: brings up the game server's stand-in on -Dserver.folder, launches
 * PlatformSingleton on Robolectric, grants the storage permission when asked, and prints what the
 * app shows until it restarts or finishes, or for -Dstart.seconds.
 */
@RunWith(DeviceRunner.class)
public class Launch {
	private final Set<Object> shown = new HashSet<>();
	/**
	 * Index of the next toast not yet printed; advanced inside the poll so each toast prints once.
	 */
	private int toasts;
	private int logs;
	/**
	 * Set once the permission dialog has been answered, so a dialog still showing its text is not
	 * clicked again.
	 */
	private boolean asked;

	@Test
	public void run() throws Exception {
		GameServer.start(new File(System.getProperty("server.folder", "server")));
		PlatformSingleton app = Device.launch().get();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		boolean ended = Device.waitFor(() -> {
			for (Dialog dialog : ShadowDialog.getShownDialogs()) {
				// Set.add returns false for a dialog already printed, so each is printed at most
				// once.
				if (dialog.isShowing() && shown.add(dialog)) {
					print("dialog", texts(dialog.getWindow().getDecorView()));
				}
			}
			List<Toast> shownToasts = shadowOf(app.getApplication()).getShownToasts();
			for (; toasts < shownToasts.size(); toasts++) {
				print("toast", texts(shownToasts.get(toasts).getView()));
			}
			for (Notification notification : shadowOf(notifications).getAllNotifications()) {
				// A missing title or text prints as "null", since string concatenation turns a
				// null CharSequence into that word.
				String text = notification.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + notification.extras.getCharSequence(Notification.EXTRA_TEXT);
				if (shown.add(text)) {
					print("notification", text);
				}
			}
			List<ShadowLog.LogItem> items = ShadowLog.getLogs();
			for (; logs < items.size(); logs++) {
				// String.matches needs the whole tag to match, so "Unity" prints but a tag such as
				// "UnityAds" does not.
				if (items.get(logs).tag.matches("Unity|OneSignal|FacebookSdk")) {
					print(items.get(logs).tag, items.get(logs).msg);
				}
			}
			Dialog latest = ShadowDialog.getLatestDialog();
			// Only the newest dialog is checked, and only when its collected text begins with
			// "Permission Request".
			if (!asked && latest instanceof AlertDialog && latest.isShowing() && texts(latest.getWindow().getDecorView()).startsWith("Permission Request")) {
				asked = true;
				print("device", "the user presses OK and grants the storage permission");
				// Presses the dialog's neutral button, then delivers the granted result for the
				// storage permission to the activity.
				Device.click(((AlertDialog) latest).getButton(DialogInterface.BUTTON_NEUTRAL));
				Device.answerStoragePermission(app, true);
			}
			return shadowOf(alarms).peekNextScheduledAlarm() != null || app.isFinishing();
		}, 1000L * Integer.getInteger("start.seconds", 300));
		// The alarm is checked again to tell the two endings apart; when an alarm exists and the
		// app is also finishing, a restart is reported.
		print("device", ended ? (shadowOf(alarms).peekNextScheduledAlarm() != null ? "the app restarts" : "the app finished") : "time is up");
	}

	private static void print(String kind, String text) {
		System.out.println("[" + kind + "] " + text);
	}

	private static String texts(View view) {
		List<String> texts = new ArrayList<>();
		collect(view, texts);
		return String.join(" | ", texts);
	}

	private static void collect(View view, List<String> texts) {
		// Hidden or gone views are skipped together with all their children.
		if (view == null || view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// An empty TextView shows its hint in brackets, so an empty field hinted "Email"
			// prints "[Email]"; views that are neither text, image nor group add nothing.
			texts.add(text.length() > 0 ? text.toString() : "[" + ((TextView) view).getHint() + "]");
		} else if (view instanceof ImageView) {
			texts.add("[image]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
