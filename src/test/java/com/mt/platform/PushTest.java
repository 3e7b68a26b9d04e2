/*
 * Checks how the game handles GCM pushes. push broadcasts the receive intent, lets the receiver
 * run on the main looper, then creates and starts the service it queued. The tests then read the
 * posted notification, the exit status caught by ExitTrap together with its toast, and the
 * registration id and OneSignal log entries.
 */
package com.mt.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.mt.platform.gcm.GcmMessageHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

@RunWith(DeviceRunner.class)
public class PushTest {
	private PlatformSingleton app;

	@Before
	public void start() throws Exception {
		// Starts with the OBB installed, so no download dialog gets in the way of the pushes.
		app = Game.start();
	}

	/** Broadcasts a GCM push as the device does and runs the service that the receiver starts. */
	private void push(String title, String alert) {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("title", title).putExtra("alert", alert));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app.getApplication()).getNextStartedService();
		assertEquals(GcmMessageHandler.class.getName(), service.getComponent().getClassName());
		// Robolectric only records started services, so the handler is built and given its start
		// command here.
		Robolectric.buildService(GcmMessageHandler.class, service).create().startCommand(0, 1);
	}

	@Test
	public void aPushBecomesANotificationThatOpensTheGame() throws Exception {
		NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		push("Event", "Double EXP hari ini");
		assertTrue(Device.waitFor(() -> shadowOf(manager).getNotification(0) != null, 10000));
		Notification notification = shadowOf(manager).getNotification(0);
		assertEquals("Event", notification.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Double EXP hari ini", notification.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(app.getResources().getIdentifier("icon_notif_128", "drawable", Game.PACKAGE), notification.getSmallIcon().getResId());
		assertArrayEquals(new long[] { 250, 500, 250, 500 }, notification.vibrate);
		assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);
		assertEquals(PlatformSingleton.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		// A second push with no alert replaces the notification with the same id 0, which shows in
		// its new title.
		push("Maintenance", null);
		assertTrue(Device.waitFor(() -> "Maintenance".equals(shadowOf(manager).getNotification(0).extras.getString(Notification.EXTRA_TITLE)), 10000));
	}

	@Test
	public void exitNowShowsTheReasonOrTheFixedTextAndExits() throws Exception {
		// The text after the bar in an exitnow! alert becomes the toast. The game then exits with
		// status 0, which ExitTrap catches instead of ending the run.
		assertEquals(Integer.valueOf(0), ExitTrap.exitStatusOf(() -> push("", "exitnow!|Akun dibekukan")));
		assertTrue(Game.toast("Akun dibekukan"));
		// Without a bar, a fixed text is shown instead.
		assertEquals(Integer.valueOf(0), ExitTrap.exitStatusOf(() -> push("", "exitnow!")));
		assertTrue(Game.toast("ID Kamu di Banned"));
	}

	@Test
	public void getRegIdRegistersWithGcmAndShowLoginSetsUpOneSignal() throws Exception {
		// Cleared first, so a non-empty id can only come from getRegId, which the test waits up to
		// 10 s for.
		PlatformSingleton.regId = "";
		PlatformSingleton.getRegId();
		assertTrue(Device.waitFor(() -> !PlatformSingleton.regId.isEmpty(), 10000));
		PlatformSingleton.showLogin();
		assertFalse(ShadowLog.getLogsForTag("OneSignal").isEmpty());
	}
}
