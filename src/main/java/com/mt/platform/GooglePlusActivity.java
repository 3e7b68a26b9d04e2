package com.mt.platform;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

/** Signs in with the device's Google account and hands it to PlatformSingleton. */
public class GooglePlusActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(this);
		if (account != null) {
			PlatformSingleton.signInGooglePlus(account.getEmail(), account.getDisplayName());
		}
		finish();
	}
}
