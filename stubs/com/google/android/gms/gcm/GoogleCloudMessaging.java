// Stand-in for Google Cloud Messaging (play-services-gcm is not served). register() makes the
// registration id from the app's package and the sender ids, as a server would issue one per pair.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

public class GoogleCloudMessaging {
	public static final String MESSAGE_TYPE_MESSAGE = "gcm";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	public String register(String... senderIds) throws Exception {
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(
				(context.getPackageName() + ":" + String.join(",", senderIds)).getBytes(StandardCharsets.UTF_8));
		StringBuilder id = new StringBuilder("APA91");
		for (byte b : digest) {
			id.append(String.format("%02x", b & 0xff));
		}
		return id.toString();
	}

	public String getMessageType(Intent intent) {
		String type = intent.getStringExtra("message_type");
		return type == null ? MESSAGE_TYPE_MESSAGE : type;
	}
}
