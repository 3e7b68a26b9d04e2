package com.mt.platform;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;

import com.mt.platform.data.SharedPrefManager;
import com.mt.platform.server.GameServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/** A test's run of the game: a new process on a device with the storage granted and the OBB in place, the server's stand-in, and what the app shows. */
class Game {
	static final String PACKAGE = "com.mt.tc.exoheroes";
	static File server;

	static File obb() {
		return new File(Environment.getExternalStorageDirectory(), "Android/obb/" + PACKAGE + "/main.1." + PACKAGE + ".obb");
	}

	/** Static state as a new process has it. */
	static void newProcess() throws Exception {
		PlatformSingleton.activity = null;
		PlatformSingleton.MessageDownload = "";
		Field downloader = PlatformSingleton.class.getDeclaredField("downloader");
		downloader.setAccessible(true);
		downloader.set(null, new Downloader());
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		server = Files.createTempDirectory("server").toFile();
		GameServer.start(server);
	}

	/** An OBB of 10 bytes, as a finished download leaves it. */
	static void installObb() throws Exception {
		obb().getParentFile().mkdirs();
		Files.write(obb().toPath(), new byte[10]);
		new SharedPrefManager(RuntimeEnvironment.getApplication()).write(new JSONObject().put("mt_files", new JSONArray().put(new JSONObject().put(obb().getName(), 10))));
	}

	static PlatformSingleton start() throws Exception {
		newProcess();
		installObb();
		return Device.launch().get();
	}

	/** The view of that name in the newest showing dialog that has one. */
	static View view(String name) {
		int id = RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", PACKAGE);
		List<Dialog> dialogs = ShadowDialog.getShownDialogs();
		for (int i = dialogs.size() - 1; i >= 0; i--) {
			if (dialogs.get(i).isShowing() && dialogs.get(i).findViewById(id) != null) {
				return dialogs.get(i).findViewById(id);
			}
		}
		return null;
	}

	static EditText field(String name) {
		return (EditText) view(name);
	}

	static void click(String name) {
		Device.click(view(name));
	}

	static boolean toast(String text) throws InterruptedException {
		return Device.waitFor(() -> ShadowToast.showedToast(text), 15000);
	}

	static boolean unity(String method, String argument) throws InterruptedException {
		return unity(method, argument, 15000);
	}

	static boolean unity(String method, String argument, long timeoutMillis) throws InterruptedException {
		return Device.waitFor(() -> unityMessages().stream().anyMatch(m -> m.matches("MAENTRUS_Platform\\." + method + "\\(" + argument + "\\)")), timeoutMillis);
	}

	static List<String> unityMessages() {
		return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).toList();
	}
}
