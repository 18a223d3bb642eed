// Stand-in for the Presage SDK's interstitial callback: the seven callbacks the app implements.
package io.presage.interstitial;

public interface PresageInterstitialCallback {

	void onAdNotLoaded();

	void onAdLoaded();

	void onAdNotAvailable();

	void onAdAvailable();

	void onAdError(int errorCode);

	void onAdClosed();

	void onAdDisplayed();
}
