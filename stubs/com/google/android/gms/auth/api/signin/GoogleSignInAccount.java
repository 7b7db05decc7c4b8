// Stand-in for Google sign-in's account: the id, e-mail and given name handed back to the app.
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {

	private final String id, email, givenName;

	GoogleSignInAccount(String id, String email, String givenName) {
		this.id = id;
		this.email = email;
		this.givenName = givenName;
	}

	public String getId() {
		return id;
	}

	public String getEmail() {
		return email;
	}

	public String getGivenName() {
		return givenName;
	}
}
