/*
 * Tests the device-side parts of PlatformSingleton: the file and app scans driven by lists in the
 * server folder, the root check, the tick clock, mail and URL intents, Facebook start-up, toasts
 * and the progress dialog. Each test gets a fresh app from Game.start with the same device
 * information. The scans run on their own and set a flag, which the tests clear first and then
 * poll while the main looper runs.
 */
package com.mt.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ApplicationInfo;
import android.os.Environment;
import android.widget.Toast;

import com.scottyab.rootbeer.RootBeer;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(DeviceRunner.class)
public class DeviceTest {
	private PlatformSingleton app;

	@Before
	public void start() throws Exception {
		app = Game.start();
		PlatformSingleton.setInformation("api-key", "device-1", "Pixel", "Android 15", "1.0");
	}

	/**
	 * Creates a one-byte file, making any missing parent folders.
	 */
	private static File file(File dir, String path) throws Exception {
		File file = new File(dir, path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), new byte[1]);
		return file;
	}

	/**
	 * Collects the array's elements, or each object's value under key when key is not null, and
	 * fails if any value repeats, since the set would then be smaller than the array.
	 */
	private static Set<Object> names(String json, String key) throws Exception {
		Set<Object> names = new HashSet<>();
		JSONArray array = new JSONArray(json);
		for (int i = 0; i < array.length(); i++) {
			names.add(key == null ? array.get(i) : array.getJSONObject(i).get(key));
		}
		assertEquals(array.length(), names.size());
		return names;
	}

	@Test
	public void fileScanListsEachFileWhoseNameHoldsAListedFragmentOnce() throws Exception {
		// The list mixes CRLF and LF line ends, a blank line and an upper-case fragment;
		// "GameCheat.apk" in two folders is listed once and "speedhack.bin" matches "HACK" despite
		// the case, while song.mp3 matches nothing.
		Files.writeString(new File(Game.server, "fileList.x").toPath(), "cheat\r\n\nHACK\n");
		File storage = Environment.getExternalStorageDirectory();
		file(storage, "Download/GameCheat.apk");
		file(storage, "Backup/GameCheat.apk");
		file(storage, "tools/speedhack.bin");
		file(storage, "Music/song.mp3");
		PlatformSingleton.hasScanFile = false;
		PlatformSingleton.doScanFile();
		assertTrue(Device.waitFor(() -> PlatformSingleton.hasScanFile, 10000));
		assertEquals(Set.of("GameCheat.apk", "speedhack.bin"), names(PlatformSingleton.getFileFound(), null));
	}

	@Test
	public void appScanListsEachEntryWhoseFileExistsOncePerName() throws Exception {
		File found = file(Files.createTempDirectory("root").toFile(), "xposed/bridge.jar");
		// Entries take the form name, comma, pipe and path: Xposed points at a real file and is
		// listed, Gone points at a missing file and is not, while Speed, with no pipe, and the
		// line with no comma are not listed either.
		Files.writeString(new File(Game.server, "appList.x").toPath(),
				"Xposed,|" + found.getPath() + "\nGone,|/nowhere/gone.jar\nSpeed,/files/speed.dat\nbroken line\n");
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		other.applicationInfo = new ApplicationInfo();
		other.applicationInfo.packageName = other.packageName;
		// An installed package named in no entry must not appear in the result.
		shadowOf(app.getPackageManager()).installPackage(other);
		PlatformSingleton.hasScanApp = false;
		PlatformSingleton.doScanApp();
		assertTrue(Device.waitFor(() -> PlatformSingleton.hasScanApp, 10000));
		JSONArray apps = new JSONArray(PlatformSingleton.getAppInstalled());
		assertEquals(Set.of("Xposed"), names(apps.toString(), "name"));
		assertEquals("fromRoot", apps.getJSONObject(0).getString("package"));
		assertTrue(apps.getJSONObject(0).getBoolean("isFound"));
	}

	@Test
	public void rootCheckIsFalseBeforeTheContextThenRootBeersVerdict() throws Exception {
		// Before any activity gives a context, both checks answer false; afterwards they must
		// agree with RootBeer's own verdict.
		Game.newProcess();
		assertFalse(PlatformSingleton.isRooted());
		assertFalse(PlatformSingleton.isRootedWithoutBusyBoxCheck());
		app = Device.launch().get();
		assertEquals(new RootBeer(app).isRooted(), PlatformSingleton.isRooted());
		assertEquals(new RootBeer(app).isRootedWithoutBusyBoxCheck(), PlatformSingleton.isRootedWithoutBusyBoxCheck());
	}

	@Test
	public void clockStartsAtNowInDotNetTicksMovesOnCanBeSetAndIsAnnouncedToUnity() throws Exception {
		PlatformSingleton.showLogin();
		assertTrue(Device.waitFor(() -> PlatformSingleton.getUTCTicks() != -1, 5000));
		// .NET ticks at the Unix epoch are 621355968000000000, with 10,000 ticks per millisecond;
		// the allowed gap of 50,000,000 ticks is five seconds.
		long now = 621355968000000000L + System.currentTimeMillis() * 10000;
		assertTrue(Math.abs(PlatformSingleton.getUTCTicks() - now) < 50_000_000L);
		long before = PlatformSingleton.getUTCTicks();
		// Polls until the clock has moved past its earlier reading.
		assertTrue(Device.waitFor(() -> PlatformSingleton.getUTCTicks() > before, 5000));
		PlatformSingleton.setUTCTicks(1000);
		// Once set to 1000, the clock stays below 100,000,000 ticks, about ten seconds, so it
		// counts from the set value and not from now.
		assertTrue(PlatformSingleton.getUTCTicks() < 100_000_000L);
		assertTrue(Game.unity("setUTCTicks", "", 90000));
	}

	@Test
	public void contactMailAndUrlOpenViewIntents() throws Exception {
		PlatformSingleton.openContactUS("4 GB", "Adreno");
		// Only lets the main looper run for 100 ms, so the posted mail intent is started.
		Device.waitFor(() -> false, 100);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, mail.getAction());
		assertTrue(mail.getDataString().startsWith("mailto:support@gamestudio.example?subject="));
		// The subject is form-encoded, spaces as "+" and colons as "%3A"; the version "1.0 - 1"
		// and the name "Pixel" come from setInformation.
		for (String part : new String[] { "Version+Code+%3A+1.0 - 1", "Device+Name+%3A+Pixel", "RAM+%3A+4 GB", "VGA+%3A+Adreno" }) {
			assertTrue(part, mail.getDataString().contains(part));
		}
		PlatformSingleton.openUrl("https://example.com/news");
		assertEquals("https://example.com/news", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void facebookToastsAndProgress() throws Exception {
		PlatformSingleton.initFacebookSDK();
		// Starting the Facebook SDK logs exactly two lines under that tag.
		assertEquals(2, ShadowLog.getLogsForTag("FacebookSdk").size());
		PlatformSingleton.showToast("pendek");
		Device.waitFor(() -> false, 50);
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		PlatformSingleton.showToastLong("panjang");
		Device.waitFor(() -> false, 50);
		assertEquals("panjang", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		PlatformSingleton.startCustomProgress();
		Dialog progress = ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// A second start while the dialog is showing reuses it; after stop, the next start makes a
		// new one.
		PlatformSingleton.startCustomProgress();
		assertSame(progress, ShadowDialog.getLatestDialog());
		PlatformSingleton.stopCustomProgress();
		assertFalse(progress.isShowing());
		PlatformSingleton.startCustomProgress();
		assertNotSame(progress, ShadowDialog.getLatestDialog());
	}
}
