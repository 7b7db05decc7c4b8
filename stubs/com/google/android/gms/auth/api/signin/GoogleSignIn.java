// Stand-in for Google sign-in: no sign-in service is reached. The sign-in Intent goes out through
// startActivityForResult and the account comes back as extras of the result Intent (id, email,
// given_name); the last account signed in is kept until signOut.
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public class GoogleSignIn {

	static GoogleSignInAccount last;

	public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
		return new GoogleSignInClient();
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		if (data == null || data.getStringExtra("email") == null)
			return new Task<GoogleSignInAccount>(null, new ApiException(12501));
		last = new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
				data.getStringExtra("given_name"));
		return new Task<GoogleSignInAccount>(last, null);
	}

	public static GoogleSignInAccount getLastSignedInAccount(Context context) {
		return last;
	}
}
