// Stand-in for Google sign-in: the signed-in account is the device's first Google account
// (AccountManager type "com.google"), its display name the account's "displayName" user data.
package com.google.android.gms.auth.api.signin;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public class GoogleSignIn {
	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		AccountManager manager = AccountManager.get(context);
		Account[] accounts = manager.getAccountsByType("com.google");
		if (accounts.length == 0) {
			return null;
		}
		return new GoogleSignInAccount(accounts[0].name, manager.getUserData(accounts[0], "displayName"));
	}
}
