/*
 * Wires the upgrade and more-apps buttons on the given activity to open store pages. Each click
 * first tries the link held in BatteryPercentageDisplay's static fields, then the matching https
 * page, and finally shows a toast if both fail. setupAllButtons must run after the activity's
 * content view is set, since it looks the buttons up by id.
 */
package com.alsadex.displaybatterypercentage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

public class ExternalButtonManager {

	public static final String YOUTUBE = "vnd.youtube: videoID";
	public static final String YOUTUBE_HTTP = "https://www.youtube.com/user/ExampleApps?view_as=public";

	public static final String TWITTER = "000000000L";
	public static final String TWITTER_HTTP = "https://twitter.com/ExampleApps";

	public static final String FACEBOOK = "fb://profile/000000000000000";

	public static final String FACEBOOK_HTTP = "https://www.facebook.com/ExampleApps";

	public static final String GOOGLEPLUS = "000000000000000000000";

	public static final String GOOGLEPLUS_HTTP = "http://gplus.to/ExampleApps";

	/**
	 * Kept for the listeners, which use it to start activities and show toasts.
	 */
	private Activity activity;

	public ExternalButtonManager(Activity activity) {
		this.activity = activity;
	}

	public void setupAllButtons() {
		setupUpgradeToProButton();

		setupOurAppsButton();
	}

	private void setupUpgradeToProButton() {
		Button btnGetPro = activity.findViewById(R.id.btnUpgradePro);
		btnGetPro.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Try the store app first, then fall back to the web page
				try {
					// startActivity throws when no installed app handles the URI, and catching
					// that moves control to the web fallback.
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(BatteryPercentageDisplay.proLink));
					activity.startActivity(i);
				} catch (Exception e1) {
					Log.e("BatteryNotifcationBar", "Application Store not found", e1);
					try {
						// The https page is opened with a browser if the store URI has no handler;
						// if this fails too, the toast below is shown.
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(BatteryPercentageDisplay.PUBLISHER_SEARCH_GOOGLE_PRO_HTTP));
						activity.startActivity(i);
					} catch (Exception e2) {
						// Display message to the user
						Toast.makeText(activity, activity.getResources().getString(R.string.google_not_found), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});

	}

	private void setupOurAppsButton() {
		Button btnOurApps = activity.findViewById(R.id.btnOurApps);
		btnOurApps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Try the store app first, then fall back to the web page
				try {
					Intent i = new Intent(Intent.ACTION_VIEW);
					// The static link is read at click time, so it has the value onCreate
					// assigned.
					i.setData(Uri.parse(BatteryPercentageDisplay.ourAppsLink));
					activity.startActivity(i);
				} catch (Exception e1) {
					Log.e("BatteryNotifcationBar", "Application Store not found", e1);
					try {
						Intent i = new Intent(Intent.ACTION_VIEW);
						i.setData(Uri.parse(BatteryPercentageDisplay.PUBLISHER_SEARCH_GOOGLE_HTTP));
						activity.startActivity(i);
					} catch (Exception e2) {
						// Display message to the user
						Toast.makeText(activity, activity.getResources().getString(R.string.google_not_found), Toast.LENGTH_SHORT)
								.show();
					}
				}
			}
		});
	}
}
