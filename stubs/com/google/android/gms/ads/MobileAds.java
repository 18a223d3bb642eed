// Stand-in for the AdMob SDK's MobileAds: there is no ad server here, so it only notes the call.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class MobileAds {

	/**
	 * Only logs, while the AdMob SDK initializes itself.
	 */
	public static void initialize(Context context, String applicationId) {
		Log.i("MobileAds", "initialize " + applicationId);
	}
}
