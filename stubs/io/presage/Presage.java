// Stand-in for the Presage SDK's entry point: there is no Presage server here, so start only
// notes the call.
package io.presage;

import android.content.Context;
import android.util.Log;

public class Presage {

	private static final Presage INSTANCE = new Presage();

	public static Presage getInstance() {
		return INSTANCE;
	}

	public void setContext(Context context) {
	}

	public void start(String apiKey, Context context) {
		// Only logs, unlike the Presage SDK, which sets itself up.
		Log.i("Presage", "start " + apiKey);
	}
}
