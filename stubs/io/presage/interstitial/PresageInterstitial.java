// Stand-in for the Presage SDK's interstitial: there is no Presage server here, so load always
// answers onAdNotAvailable and show has nothing to show.
package io.presage.interstitial;

import android.content.Context;

public class PresageInterstitial {

	private PresageInterstitialCallback callback;

	public PresageInterstitial(Context context) {
	}

	public void setInterstitialCallback(PresageInterstitialCallback callback) {
		this.callback = callback;
	}

	/**
	 * Never fetches, unlike the SDK; it answers not available at once.
	 */
	public void load() {
		if (callback != null) {
			callback.onAdNotAvailable();
		}
	}

	public void show() {
	}
}
