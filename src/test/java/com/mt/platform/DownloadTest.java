/*
 * Drives the OBB download flow under Robolectric. Each test puts files in the folder the local
 * game server serves, launches the game or its main page, and then uses restart to wait for the
 * alarm that relaunches the app. The checks compare the device's OBB with the served bytes, read
 * the size kept in shared preferences, and look at the toasts and dialogs shown. Several tests
 * call Game.newProcess and launch again, to see the OBB accepted without another download.
 */
package com.mt.platform;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.Button;

import com.facebook.R;
import com.mt.platform.data.SharedPrefManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(DeviceRunner.class)
public class DownloadTest {
	/**
	 * Filled with fresh random bytes before each test, so a byte-for-byte match shows the device's
	 * OBB came from the server; 300,000 is also the size the server lists for it.
	 */
	private final byte[] obbBytes = new byte[300_000];
	private boolean notified;

	@Before
	public void newProcessWithoutObb() throws Exception {
		new Random().nextBytes(obbBytes);
		// Gives each test a new, empty server folder: GameServer.start binds the port only on its
		// first call, and later calls just point it at the new folder.
		Game.newProcess();
	}

	/** Waits for the restart that ends the download, noting whether the ongoing notification showed meanwhile. */
	private ShadowAlarmManager.ScheduledAlarm restart(Activity app) throws Exception {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Device.waitFor(() -> {
			// Sampled on every poll, so a notification with id 1 shown only while downloading
			// still counts, even if it is gone by the time the alarm appears.
			notified |= shadowOf(notifications).getNotification(1) != null;
			return alarms.peekNextScheduledAlarm() != null;
		}, 60000));
		return alarms.peekNextScheduledAlarm();
	}

	private static long keptSize(Activity app, String name) throws Exception {
		// Reads the layout Game.installObb writes: the first object of the mt_files array, keyed
		// by file name.
		return new SharedPrefManager(app).read().getJSONArray("mt_files").getJSONObject(0).getLong(name);
	}

	@Test
	public void startDownloadsTheMissingObbKeepsItsSizeAndRestartsThenFindsIt() throws Exception {
		Files.write(new File(Game.server, Game.obb().getName()).toPath(), obbBytes);
		PlatformSingleton app = Device.launch().get();
		assertFalse(PlatformSingleton.checkOBB());
		ShadowAlarmManager.ScheduledAlarm alarm = restart(app);
		assertTrue(notified);
		assertEquals("Getting Resources . . .", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
		assertArrayEquals(obbBytes, Files.readAllBytes(Game.obb().toPath()));
		assertEquals(obbBytes.length, keptSize(app, Game.obb().getName()));
		assertTrue(ShadowToast.showedToast("Restarting . . ."));
		assertEquals(PlatformSingleton.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		assertTrue(app.isFinishing());

		Game.newProcess();
		// Dialogs are counted before the second launch so the check below can show that this
		// launch opens none.
		int dialogs = ShadowDialog.getShownDialogs().size();
		Device.launch();
		assertTrue(PlatformSingleton.checkOBB());
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
	}

	@Test
	public void aZipIsUnpackedCheckedAndDeleted() throws Exception {
		// For a zip, the server lists each entry with its size. It takes the version from the
		// second dot-separated part of the name, here 1.
		File zip = new File(Game.server, "main.1." + Game.PACKAGE + ".zip");
		try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
			out.putNextEntry(new ZipEntry(Game.obb().getName()));
			out.write(obbBytes);
		}
		PlatformSingleton app = Device.launch().get();
		restart(app);
		assertArrayEquals(obbBytes, Files.readAllBytes(Game.obb().toPath()));
		assertFalse(new File(Game.obb().getParentFile(), zip.getName()).exists());
		assertEquals(obbBytes.length, keptSize(app, Game.obb().getName()));
		assertTrue(ShadowToast.showedToast("Restarting . . ."));
		assertTrue(PlatformSingleton.checkOBB());
	}

	@Test
	public void aFileWhoseSizeDoesNotMatchIsRemovedBeforeTheRestart() throws Exception {
		Files.write(new File(Game.server, Game.obb().getName()).toPath(), obbBytes);
		Game.obb().getParentFile().mkdirs();
		// One byte longer than the 300,000 bytes the server lists, so the size check fails and the
		// file is deleted.
		Files.write(Game.obb().toPath(), new byte[obbBytes.length + 1]);
		PlatformSingleton app = Device.launch().get();
		restart(app);
		assertTrue(ShadowToast.showedToast("File Corrupted. Re-Downloading . . ."));
		assertFalse(Game.obb().exists());
	}

	@Test
	public void anOldObbOfTheNewSizeIsRenamedNotDownloaded() throws Exception {
		Files.write(new File(Game.server, Game.obb().getName()).toPath(), obbBytes);
		File old = new File(Game.obb().getParentFile(), "main.0." + Game.PACKAGE + ".obb");
		// The server returns this name as rename.from in its download answer.
		Files.writeString(new File(Game.server, "rename.txt").toPath(), old.getName());
		old.getParentFile().mkdirs();
		// Same length as the new OBB but all zeroes. Finding zeroes at the new path therefore
		// shows a rename, not a download of the random bytes.
		byte[] oldBytes = new byte[obbBytes.length];
		Files.write(old.toPath(), oldBytes);
		PlatformSingleton app = Device.launch().get();
		// Cancelling the first restart makes the next restart call wait for a newly scheduled
		// alarm instead of returning the old one.
		app.getSystemService(AlarmManager.class).cancel(restart(app).operation);
		assertArrayEquals(oldBytes, Files.readAllBytes(Game.obb().toPath()));
		assertFalse(old.exists());
		assertTrue(ShadowToast.showedToast("Restarting . . ."));
		restart(app);

		Game.newProcess();
		Device.launch();
		assertTrue(PlatformSingleton.checkOBB());
	}

	@Test
	public void mainPageDownloadsWithItsButtonAndRestartsWithTheOther() throws Exception {
		Files.write(new File(Game.server, Game.obb().getName()).toPath(), obbBytes);
		// A 10-byte OBB with a matching kept size, so the main page finds it and shows no dialog
		// until the download button is pressed.
		Game.installObb();
		MainPage page = Robolectric.buildActivity(MainPage.class).setup().get();
		assertTrue(ShadowToast.showedToast("onResume"));
		assertTrue(ShadowDialog.getShownDialogs().isEmpty());
		Device.click(page.findViewById(R.id.downloadobb));
		restart(page);
		assertArrayEquals(obbBytes, Files.readAllBytes(Game.obb().toPath()));

		Game.newProcess();
		page = Robolectric.buildActivity(MainPage.class).setup().get();
		Device.click(page.findViewById(R.id.restart));
		assertNotNull(shadowOf((AlarmManager) page.getSystemService(Context.ALARM_SERVICE)).peekNextScheduledAlarm());
		assertTrue(page.isFinishing());

		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(1, ((ViewGroup) main.findViewById(android.R.id.content)).getChildCount());
	}
}
