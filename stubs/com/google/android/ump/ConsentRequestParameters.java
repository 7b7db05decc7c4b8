// Stand-in for the user consent platform's request parameters: there is nothing to configure.
package com.google.android.ump;

public class ConsentRequestParameters {

	public static class Builder {
		public ConsentRequestParameters build() {
			return new ConsentRequestParameters();
		}
	}
}
