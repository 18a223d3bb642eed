// Stand-in for the AdMob SDK's AdRequest: an empty request, as the app sets no targeting.
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {

		public AdRequest build() {
			return new AdRequest();
		}
	}
}
