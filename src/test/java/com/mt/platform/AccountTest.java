/*
 * Tests the four account dialogs, Google sign-in, the rate prompt and Connection's server failover
 * against the server that Game.start brings up. Each test begins with the login dialog on screen,
 * set up by showLogin. Accounts are registered straight through post, so the dialogs are exercised
 * only where a test clicks them. Expected toasts are either StaticVar constants, for checks made
 * before sending, or the server's own messages.
 */
package com.mt.platform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Bundle;
import android.support.v4.graphics.ColorUtils;
import android.view.View;
import android.widget.EditText;

import com.mt.platform.data.DataResponse;
import com.mt.platform.data.SharedPrefManager;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(DeviceRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AccountTest {
	/**
	 * A loginSuccess payload the tests accept: two non-empty parts without a pipe, joined by one
	 * "|", so "abc|def" matches but "abc|" does not.
	 */
	private static final String SESSION = "[^|]+\\|[^|]+";
	private PlatformSingleton app;

	@Before
	public void showLogin() throws Exception {
		app = Game.start();
		// Device information is set before the login dialog is asked for.
		PlatformSingleton.setInformation("api-key", "device-1", "Pixel", "Android 15", "1.0");
		PlatformSingleton.showLogin();
		Device.waitFor(() -> Game.view("mt_platform_iv_login_login") != null, 5000);
	}

	/** Posts an account request straight through Connection, as the dialogs do. */
	private static DataResponse post(String page, String email, String password) throws Exception {
		Connection con = new Connection();
		// The name is always "Budi" and the timestamp is taken fresh in GMT+7, as the app sends
		// it.
		return con.sendHTTPPost(con.LINK + "/user/mobile/" + page, new JSONObject().put("name", "Budi")
				.put("email", email).put("password", password).put("timestamp", Util.GetGMT7datetimeAsString()));
	}

	/**
	 * Takes field and value pairs and sets the field with id mt_platform_et_<field>_<dialog>;
	 * fill("login", "username", "x") sets mt_platform_et_username_login, and an odd count of
	 * arguments throws on the missing value.
	 */
	private static void fill(String dialog, String... fieldsAndValues) {
		for (int i = 0; i < fieldsAndValues.length; i += 2) {
			Game.field("mt_platform_et_" + fieldsAndValues[i] + "_" + dialog).setText(fieldsAndValues[i + 1]);
		}
	}

	private static void login(String email, String password) {
		fill("login", "username", email, "password", password);
		Game.click("mt_platform_iv_login_login");
	}

	/**
	 * Polls up to 5 s for the login button and returns false if it never appears.
	 */
	private static boolean loginShowing() throws InterruptedException {
		return Device.waitFor(() -> Game.view("mt_platform_iv_login_login") != null, 5000);
	}

	/** Renders the field's dialog and checks its typed text and hint against the pixel under the field: a contrast of 4.5 reads. */
	private static void assertReadable(String field) {
		EditText text = Game.field("mt_platform_et_" + field);
		View screen = text.getRootView();
		// Lays the whole window out at exactly 1080 pixels wide and at most 1920 high, so the
		// field has a position and the bitmap has a size.
		screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
		screen.layout(0, 0, screen.getMeasuredWidth(), screen.getMeasuredHeight());
		Bitmap pixels = Bitmap.createBitmap(screen.getMeasuredWidth(), screen.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(pixels));
		int[] at = new int[2];
		text.getLocationInWindow(at);
		// Samples the pixel one in from the field's top-left corner as the background that both
		// colors are measured against.
		int background = pixels.getPixel(at[0] + 1, at[1] + 1);
		assertTrue(field, ColorUtils.calculateContrast(text.getCurrentTextColor(), background) >= 4.5);
		assertTrue(field, ColorUtils.calculateContrast(text.getCurrentHintTextColor(), background) >= 4.5);
	}

	@Test
	public void theFourDialogsTypedTextAndHintsReadOnTheirBackground() throws Exception {
		// Each dialog is opened from login and closed with its back button before the next is
		// opened; the login submit button opens registration.
		assertReadable("username_login");
		Game.click("mt_platform_iv_submit_login");
		assertReadable("email_register");
		Game.click("mt_platform_iv_back_register");
		Game.click("mt_platform_tv_forget_password_login");
		assertReadable("email_forget_forget_password");
		Game.click("mt_platform_iv_back_forget_password");
		Game.click("mt_platform_tv_change_password_login");
		assertReadable("email_change_password");
	}

	@Test
	public void loginChecksItsFields() throws Exception {
		// Each call breaks one rule in turn: no email, "budi" with no email form, no password,
		// then a five-character password.
		login("", "rahasia1");
		assertTrue(Game.toast(StaticVar.EMAIL_MUST_BE_FILLED));
		login("budi", "rahasia1");
		assertTrue(Game.toast(StaticVar.EMAIL_WRONG));
		login("budi@example.com", "");
		assertTrue(Game.toast(StaticVar.PASSWORD_MUST_BE_FILLED));
		login("budi@example.com", "12345");
		assertTrue(Game.toast(StaticVar.PASSWORD_MINIMUM));
	}

	@Test
	public void loginSendsTheSessionToUnityKeepsTheEmailButNotThePasswordAndAsksForARating() throws Exception {
		// Registers first, so the dialog's login reaches a known account.
		post("register.php", "ani@example.com", "rahasia1");
		login("ani@example.com", "rahasia1");
		assertTrue(Game.unity("loginSuccess", SESSION));
		assertTrue(Game.toast("Login berhasil"));
		// A successful login also raises the rate dialog, whose title begins "Rate ".
		assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle().toString().startsWith("Rate "));
		// Reopening login must refill the email and leave the password empty, and the stored JSON
		// must not hold the password's text.
		PlatformSingleton.launchLoginDialog();
		assertTrue(loginShowing());
		assertEquals("ani@example.com", Game.field("mt_platform_et_username_login").getText().toString());
		assertEquals("", Game.field("mt_platform_et_password_login").getText().toString());
		assertFalse(new SharedPrefManager(app).read().toString().contains("rahasia1"));
	}

	@Test
	public void aWrongPasswordShowsTheServersMessageAndForgetsTheCredentials() throws Exception {
		post("register.php", "citra@example.com", "rahasia1");
		login("citra@example.com", "rahasia1");
		assertTrue(Game.unity("loginSuccess", SESSION));
		PlatformSingleton.launchLoginDialog();
		assertTrue(loginShowing());
		login("citra@example.com", "salah123");
		assertTrue(Game.toast("Email atau password salah"));
		// Polls up to 5 s for the stored username to be cleared after the refused login.
		assertTrue(Device.waitFor(() -> new SharedPrefManager(app).read().optString("username").isEmpty(), 5000));
		assertEquals("", new SharedPrefManager(app).read().optString("password"));
		// The refused login must not send a second loginSuccess to Unity.
		assertEquals(1, Game.unityMessages().stream().filter(m -> m.contains("loginSuccess")).count());
	}

	@Test
	public void registerChecksItsFieldsRefusesAKnownEmailAndReturnsToLogin() throws Exception {
		// Each row is name, email, password, confirmation and the expected toast; every row before
		// the last breaks exactly one rule, so its toast isolates that check. "R2-D2" is refused
		// for its hyphen, while "Dewi Lestari" with a space registers.
		String[][] cases = {
				{ "", "dewi@example.com", "rahasia1", "rahasia1", StaticVar.NAME_MUST_BE_FILLED },
				{ "R2-D2", "dewi@example.com", "rahasia1", "rahasia1", StaticVar.NAME_CANT_CONTAIN_SPECIAL_CHARACTER },
				{ "Dewi", "", "rahasia1", "rahasia1", StaticVar.EMAIL_MUST_BE_FILLED },
				{ "Dewi", "dewi", "rahasia1", "rahasia1", StaticVar.EMAIL_WRONG },
				{ "Dewi", "dewi@example.com", "", "", StaticVar.PASSWORD_MUST_BE_FILLED },
				{ "Dewi", "dewi@example.com", "12345", "12345", StaticVar.PASSWORD_MINIMUM },
				{ "Dewi", "dewi@example.com", "rahasia1", "rahasia2", StaticVar.PASSWORD_NOT_MATCH },
				{ "Dewi Lestari", "dewi@example.com", "rahasia1", "rahasia1", "Registrasi berhasil" } };
		Game.click("mt_platform_iv_submit_login");
		for (String[] c : cases) {
			// The phone field is filled the same way in every row.
			fill("register", "nama", c[0], "email", c[1], "password", c[2], "confirm_password", c[3], "no_telepon", "0812");
			Game.click("mt_platform_iv_submit_register");
			assertTrue(c[4], Game.toast(c[4]));
		}
		// A successful registration returns to the login dialog.
		assertTrue(loginShowing());
		// Registering the same email a second time must be refused by the server.
		Game.click("mt_platform_iv_submit_login");
		fill("register", "nama", "Dewi", "email", "dewi@example.com", "password", "rahasia1", "confirm_password", "rahasia1");
		Game.click("mt_platform_iv_submit_register");
		assertTrue(Game.toast("Email sudah terdaftar"));
		Game.click("mt_platform_iv_back_register");
		assertTrue(loginShowing());
	}

	@Test
	public void forgotPasswordAnswersForAKnownEmailOnly() throws Exception {
		post("register.php", "eka@example.com", "rahasia1");
		Game.click("mt_platform_tv_forget_password_login");
		// The first two rows are refused before sending; the last two are the server's answers for
		// an unknown and a registered email.
		String[][] cases = { { "", StaticVar.EMAIL_MUST_BE_FILLED }, { "eka", StaticVar.EMAIL_WRONG },
				{ "nobody@example.com", "Email tidak terdaftar" }, { "eka@example.com", "Petunjuk ganti password telah dikirim ke eka@example.com" } };
		for (String[] c : cases) {
			fill("forget_password", "email_forget", c[0]);
			Game.click("mt_platform_iv_submit_forget_password");
			assertTrue(c[1], Game.toast(c[1]));
		}
		// A successful request clears the email field.
		assertTrue(Device.waitFor(() -> Game.field("mt_platform_et_email_forget_forget_password").length() == 0, 5000));
		Game.click("mt_platform_iv_back_forget_password");
		assertTrue(loginShowing());
	}

	@Test
	public void changePasswordChecksItsFieldsAndOnlyTheNewPasswordLogsInAfterwards() throws Exception {
		post("register.php", "fajar@example.com", "rahasia1");
		Game.click("mt_platform_tv_change_password_login");
		// Rows run in order so each breaks one rule; the short "12345" in the old-password field
		// trips the length check, and "salah123" reaches the server as a wrong old password.
		String[][] cases = {
				{ "", "rahasia1", "rahasia2", "rahasia2", StaticVar.EMAIL_MUST_BE_FILLED },
				{ "fajar", "rahasia1", "rahasia2", "rahasia2", StaticVar.EMAIL_WRONG },
				{ "fajar@example.com", "", "rahasia2", "rahasia2", StaticVar.OLD_PASSWORD_MUST_BE_FILLED },
				{ "fajar@example.com", "rahasia1", "", "rahasia2", StaticVar.NEW_PASSWORD_MUST_BE_FILLED },
				{ "fajar@example.com", "rahasia1", "rahasia2", "", StaticVar.CONFIRM_NEW_PASSWORD_MUST_BE_FILLED },
				{ "fajar@example.com", "12345", "rahasia2", "rahasia2", StaticVar.PASSWORD_MINIMUM },
				{ "fajar@example.com", "rahasia1", "rahasia2", "rahasia3", StaticVar.NEW_PASSWORD_NOT_MATCH },
				{ "fajar@example.com", "salah123", "rahasia2", "rahasia2", "Email atau password salah" },
				{ "fajar@example.com", "rahasia1", "rahasia2", "rahasia2", "Password berhasil diganti" } };
		for (String[] c : cases) {
			fill("change_password", "email", c[0], "old_password", c[1], "new_password", c[2], "confirm_new_password", c[3]);
			Game.click("mt_platform_iv_submit_change_password");
			assertTrue(c[4], Game.toast(c[4]));
		}
		// A successful change clears the old-password field.
		assertTrue(Device.waitFor(() -> Game.field("mt_platform_et_old_password_change_password").length() == 0, 5000));
		Game.click("mt_platform_iv_back_change_password");
		assertTrue(loginShowing());
		// After the change the old password is refused with "102" and the new one accepted with
		// "000".
		assertEquals("102", post("login.php", "fajar@example.com", "rahasia1").result);
		assertEquals("000", post("login.php", "fajar@example.com", "rahasia2").result);
	}

	@Test
	public void googleSignInLogsInWithTheDevicesAccountAndFinishesWithoutOne() throws Exception {
		// The Google button must start GooglePlusActivity; that intent is then replayed twice.
		Game.click("mt_platform_btn_gplus_login");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(GooglePlusActivity.class.getName(), intent.getComponent().getClassName());
		// With no account on the device the activity still finishes.
		assertTrue(Robolectric.buildActivity(GooglePlusActivity.class, intent).setup().get().isFinishing());
		Bundle data = new Bundle();
		data.putString("displayName", "Gita");
		// A Google-type account with a display name is added before the second run.
		AccountManager.get(app).addAccountExplicitly(new Account("gita@example.com", "com.google"), null, data);
		assertTrue(Robolectric.buildActivity(GooglePlusActivity.class, intent).setup().get().isFinishing());
		assertTrue(Game.unity("loginSuccess", SESSION));
		// Exactly one Unity message overall shows the first run sent nothing.
		assertEquals(1, Game.unityMessages().size());
	}

	@Test
	public void ratePromptYesOpensTheStoreLaterPutsItOffNoEndsIt() throws Exception {
		// Buttons run in the order positive, neutral, negative, and the stored data is emptied
		// before each, so the prompt shows fresh every time.
		for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE }) {
			new SharedPrefManager(app).write(new JSONObject());
			PlatformSingleton.checkRate();
			AlertDialog rate = (AlertDialog) ShadowDialog.getLatestDialog();
			assertTrue(rate.isShowing());
			Device.click(rate.getButton(button));
			assertFalse(rate.isShowing());
			// Only the positive button opens the store page for Game.PACKAGE; the others start no
			// activity.
			Intent store = shadowOf(app).getNextStartedActivity();
			if (button == DialogInterface.BUTTON_POSITIVE) {
				assertEquals("market://details?id=" + Game.PACKAGE, store.getDataString());
			} else {
				assertNull(store);
			}
			// After any of the three answers a second check shows no new dialog, so the latest
			// dialog is still the same one.
			PlatformSingleton.checkRate();
			assertSame(rate, ShadowDialog.getLatestDialog());
		}
	}

	@Test
	public void connectionFailsOverToTheNextServerAndRefusesAReplyWithAWrongHash() throws Exception {
		File list = new File(Game.server, "platformList.txt");
		// The first server, on port 1, cannot be reached; a "000" result shows the request moved
		// on to the second.
		Files.writeString(list.toPath(), "https://api.service.example:1\nhttps://api.service.example\n");
		assertEquals("000", post("register.php", "hadi@example.com", "rahasia1").result);

		// Port 0 lets the system pick a free port, read back when the list is rewritten.
		HttpServer forged = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		forged.createContext("/", exchange -> {
			try {
				String o = Util.encrypt(new JSONObject().put("content", new JSONObject()).put("result", "000").put("msg", "OK").put("timestamp", "1").toString());
				// The body is built in the form of a server reply, but its hash is taken over o
				// with "-2" appended, not over o alone.
				byte[] body = Util.encrypt(new JSONObject().put("h", Util.get_MD5(o + "-2")).put("content", o).toString()).getBytes(StandardCharsets.UTF_8);
				exchange.sendResponseHeaders(200, body.length);
				exchange.getResponseBody().write(body);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
			exchange.close();
		});
		forged.start();
		// The list now names only the forged server, so no other server can answer.
		Files.writeString(list.toPath(), "http://127.0.0.1:" + forged.getAddress().getPort() + "\n");
		DataResponse refused = post("register.php", "ika@example.com", "rahasia1");
		forged.stop(0);
		// Result and message must equal a fresh DataResponse's defaults, the values of a call that
		// failed.
		assertEquals(new DataResponse().result, refused.result);
		assertEquals(new DataResponse().msg, refused.msg);
	}
}
