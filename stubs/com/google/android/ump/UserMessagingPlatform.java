// Stand-in for the user consent platform: no form is ever needed, so it is dismissed at once.
package com.google.android.ump;

import android.app.Activity;
import android.content.Context;

public class UserMessagingPlatform {

	public interface OnConsentFormDismissedListener {
		void onConsentFormDismissed(FormError error);
	}

	public static ConsentInformation getConsentInformation(Context context) {
		return new ConsentInformation();
	}

	public static void loadAndShowConsentFormIfRequired(Activity activity,
			OnConsentFormDismissedListener listener) {
		listener.onConsentFormDismissed(null);
	}
}
