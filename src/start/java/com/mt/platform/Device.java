package com.mt.platform;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The device's part of a run: launching the app, answering the permission request, letting time pass. */
public class Device {
	public static ActivityController<PlatformSingleton> launch() {
		// A device's external storage always holds its Android folder.
		new File(Environment.getExternalStorageDirectory(), "Android").mkdirs();
		return Robolectric.buildActivity(PlatformSingleton.class).setup();
	}

	public static void answerStoragePermission(Activity activity, boolean grant) {
		String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
		if (grant) {
			shadowOf(activity.getApplication()).grantPermissions(permission);
		}
		activity.onRequestPermissionsResult(1001, new String[] { permission },
				new int[] { grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
	}

	/** Clicks the view, and lets the main looper run what the click posted. */
	public static void click(View view) {
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Runs the main looper until done holds, for at most timeoutMillis; returns done's last value. */
	public static boolean waitFor(BooleanSupplier done, long timeoutMillis) throws InterruptedException {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (done.getAsBoolean() || System.currentTimeMillis() > end) {
				return done.getAsBoolean();
			}
			Thread.sleep(20);
		}
	}
}
