/*
 * Follows the first launch through the storage permission request. A helper confirms the request
 * dialog, and each test then answers it as granted or denied. Granted leads on to the language
 * setting and the download dialog; denied shows an explanation whose button exits with status 0. A
 * further test checks that a recreated game replaces the current activity.
 */
package com.mt.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(DeviceRunner.class)
public class StartTest {
	@Before
	public void newProcess() {
		// Only the activity is reset, not the whole process, so storage permission is left
		// ungranted and launching asks for it.
		PlatformSingleton.activity = null;
	}

	private PlatformSingleton launchAndConfirmRequest() {
		PlatformSingleton app = Device.launch().get();
		AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Permission Request", shadowOf(ask).getTitle().toString());
		Device.click(ask.getButton(DialogInterface.BUTTON_NEUTRAL));
		assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(app).getLastRequestedPermission().requestedPermissions[0]);
		return app;
	}

	@Test
	public void grantedStorageGoesOnToTheObbCheckAndTheDownloadDialog() throws Exception {
		PlatformSingleton app = launchAndConfirmRequest();
		Device.answerStoragePermission(app, true);
		// The condition never holds, so this only waits 100 ms for work started by the grant.
		Device.waitFor(() -> false, 100);
		assertEquals("id", PlatformSingleton.language);
		boolean downloadDialog = false;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			// Every shown dialog is checked, because the dialog with the mt_logo view, the
			// download dialog, need not be the latest.
			downloadDialog |= dialog.findViewById(app.getResources().getIdentifier("mt_logo", "id", app.getPackageName())) != null;
		}
		assertTrue(downloadDialog);
		assertEquals("Getting Resources . . .", shadowOf(ShadowDialog.getLatestDialog()).getTitle().toString());
	}

	@Test
	public void aRecreatedGameBecomesTheCurrentActivity() throws Exception {
		Game.newProcess();
		// An installed OBB keeps the launch free of download dialogs.
		Game.installObb();
		ActivityController<PlatformSingleton> game = Device.launch();
		game.recreate();
		assertSame(game.get(), PlatformSingleton.getActivity());
	}

	@Test
	public void deniedStorageExplainsAndExits() throws Exception {
		PlatformSingleton app = launchAndConfirmRequest();
		Device.answerStoragePermission(app, false);
		AlertDialog explain = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(shadowOf(explain).getMessage().toString().startsWith("Buka Settings"));
		assertEquals(Integer.valueOf(0), ExitTrap.exitStatusOf(() -> Device.click(explain.getButton(DialogInterface.BUTTON_NEUTRAL))));
	}
}
