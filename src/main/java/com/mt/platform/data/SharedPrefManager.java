/*
 * Stores all platform data as one JSON string under a single preferences key; each put reads the
 * whole object, sets one key and writes it all back, and the rating prompt's done flag and put-off
 * time live there too.
 */
package com.mt.platform.data;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONException;
import org.json.JSONObject;

/** Keeps the platform's data as one JSON object in SharedPreferences. */
public class SharedPrefManager {
	private static final String PREF_NAME = "mt_platform";
	private static final String KEY_DATA = "data";
	private static final long RATE_LATER_MILLIS = 24 * 60 * 60 * 1000L;

	private final SharedPreferences pref;

	public SharedPrefManager(Context context) {
		pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
		// Seeds an empty object when the key is missing or holds unparseable text, so the
		// null-dereferencing reads in canShowRate and put find an object.
		if (read() == null) {
			write(new JSONObject());
		}
	}

	public JSONObject read() {
		String data = pref.getString(KEY_DATA, null);
		if (data == null) {
			return null;
		}
		try {
			return new JSONObject(data);
		} catch (JSONException e) {
			return null;
		}
	}

	public void write(JSONObject json) {
		pref.edit().putString(KEY_DATA, json.toString()).commit();
	}

	public void rateDone() {
		put("rate_done", true);
	}

	public void rateLater() {
		put("rate_later_until", System.currentTimeMillis() + RATE_LATER_MILLIS);
	}

	public boolean canShowRate() {
		JSONObject json = read();
		// Missing keys read as false and 0, so a fresh store shows the prompt; a put-off hides it
		// for one day, 86,400,000 ms.
		return !json.optBoolean("rate_done") && System.currentTimeMillis() >= json.optLong("rate_later_until");
	}

	private void put(String key, Object value) {
		JSONObject json = read();
		try {
			json.put(key, value);
		} catch (JSONException e) {
		}
		write(json);
	}
}
