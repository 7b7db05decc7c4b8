// Stand-in for Google sign-in's client: builds the sign-in Intent and forgets the account on signOut.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;

public class GoogleSignInClient {

	public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.SIGN_IN";

	public Intent getSignInIntent() {
		return new Intent(ACTION_SIGN_IN);
	}

	public Task<Void> signOut() {
		GoogleSignIn.last = null;
		return new Task<Void>(null, null);
	}
}
