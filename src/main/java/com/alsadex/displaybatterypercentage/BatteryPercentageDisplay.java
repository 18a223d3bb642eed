/*
 * Settings screen that starts and stops BatteryNotificationService, keeps the user's choices in a
 * private preferences file, and shows banner and interstitial ads. onCreate loads the saved flags,
 * clamps the saved colour index to the spinner's entries, wires the checkboxes, spinner and
 * buttons, and restarts the service if it was saved as running. A colour or priority change is
 * saved first and then the service is started or restarted, because BatteryStatusChanged rereads
 * those preferences on every battery broadcast. setControls keeps the start/stop buttons and boot
 * checkbox in step with isServiceSavedToRun, and saveState writes all four fields together.
 */
package com.alsadex.displaybatterypercentage;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import io.presage.Presage;
import io.presage.interstitial.PresageInterstitial;
import io.presage.interstitial.PresageInterstitialCallback;

public class BatteryPercentageDisplay extends Activity {

	/**
	 * Static so ExternalButtonManager's click handlers can read them; onCreate reassigns both
	 * before the buttons are wired.
	 */
	static String ourAppsLink = "market://search?q=pub:Example Apps";
	static String proLink = "market://details?id=com.example.batterystatusnotificationpro";

	public static final boolean IS_AMAZON = false;

	public static final boolean IS_SAMSUNG = false;

	public static final String PUBLISHER_SEARCH_GOOGLE = "market://search?q=pub:Example Apps";
	public static final String PUBLISHER_SEARCH_GOOGLE_PRO = "market://details?id=com.example.batterystatusnotificationpro";

	public static final String PUBLISHER_SEARCH_GOOGLE_HTTP = "https://play.google.com/store/apps/developer?id=Example+Apps";

	public static final String PUBLISHER_SEARCH_GOOGLE_PRO_HTTP = "https://play.google.com/store/apps/details?id=com.example.batterystatusnotificationpro";

	public static final String PUBLISHER_SEARCH_AMAZON = "http://www.amazon.com/gp/mas/dl/android?p=com.example.batterystatusnotification&showAll=1";

	public static final String PUBLISHER_SEARCH_AMAZON_BATTERY_PRO = "http://www.amazon.com/gp/mas/dl/android?p=com.example.batterystatusnotificationpro";

	public static final String PUBLISHER_SEARCH_SAMSUNG_COUNTDOWN_APP = "samsungapps://ProductDetail/com.example.countdownstatusbar";

	public static final String PUBLISHER_SEARCH_SAMSUNG_PRO = "samsungapps://ProductDetail/com.example.batterystatusnotificationpro";

	public static final int GOOGLE_WHITE = 0;
	public static final int GOOGLE_BLUE = 1;

	/**
	 * File name and keys are shared with BatteryStatusChanged, which reads TEXT_COLOUR and
	 * MAX_PRIOITY from the same file.
	 */
	public static final String PREFS_NAME = "DisplayBatteryPercentageBarPrefs";
	public static final String START_BOOT = "startOnBoot";
	public static final String SERVICE_RUNNING = "serviceRunning";
	public static final String TEXT_COLOUR = "intTextColour";
	public static final String MAX_PRIOITY = "maxpriority";

	/**
	 * In-memory copies of the saved settings; saveState writes every one of them at once, so each
	 * must be current before it is called.
	 */
	boolean isServiceSavedToRun = false;
	boolean isStartOnBoot = false;
	boolean isMaxPriority = true;
	public int intTextColour = 0;
	SharedPreferences settings;

	/**
	 * Gates both the AdMob and the Ogury interstitial paths; it is also set when an Ogury ad
	 * loads.
	 */
	boolean isInterstitialShown = false;

	private AdView mAdView1;

	private InterstitialAd interstitial;

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.battery_status_notification);

		isInterstitialShown = false;

		MobileAds.initialize(this, "YOUR_ADMOB_APP_ID");

		mAdView1 = findViewById(R.id.adView1);
		AdRequest adRequest = new AdRequest.Builder().build();
		mAdView1.loadAd(adRequest);

		// Make a request for a new interstitial Ad.
		interstitial = new InterstitialAd(this);

		// Set the AdUnitId created on AdMob.
		interstitial.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_UNIT_ID");

		// Load the Interstitial Ad.
		AdRequest adInterstitialRequest = new AdRequest.Builder().build();
		interstitial.loadAd(adInterstitialRequest);

		Presage.getInstance().setContext(getBaseContext());
		// Start Presage
		Presage.getInstance().start("YOUR_PRESAGE_API_KEY", this);

		String colourStrings[] = getResources().getStringArray(R.array.colour_icons_with_black);

		// These must be set before ExternalButtonManager wires the buttons, since the handlers
		// read the static links when clicked.
		proLink = PUBLISHER_SEARCH_GOOGLE_PRO;
		ourAppsLink = PUBLISHER_SEARCH_GOOGLE;

		settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

		// Get any saved state
		isServiceSavedToRun = settings.getBoolean(SERVICE_RUNNING, false);
		// With nothing saved, start-on-boot and maximum priority default to true, while the
		// service defaults to not running.
		isStartOnBoot = settings.getBoolean(START_BOOT, true);
		isMaxPriority = settings.getBoolean(MAX_PRIOITY, true);
		intTextColour = settings.getInt(TEXT_COLOUR, 0);

		// An index past the end of the colour array, for example 2 with a two-entry array whose
		// last index is 1, is reset to 0 so the spinner selection below stays in range.
		if (intTextColour > colourStrings.length - 1) {
			// Switch back to the white text
			intTextColour = 0;
		}

		CheckBox chkPriority = findViewById(R.id.chkPriority);
		// The value is set before the listener is attached so loading it does not trigger a save
		// and restart.
		chkPriority.setChecked(isMaxPriority);
		chkPriority.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The field must change before maxPriorityChanged, because saveState writes it.
				isMaxPriority = isChecked;
				maxPriorityChanged();
			}
		});

		// Builder priorities are applied only from Jelly Bean (API 16) up, so older versions hide
		// the checkbox.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
			chkPriority.setVisibility(View.GONE);
		}

		CheckBox chkStartOnBoot = findViewById(R.id.chkStartOnBoot);
		// As with the priority box, checking before attaching the listener keeps the initial value
		// from calling saveState.
		chkStartOnBoot.setChecked(isStartOnBoot);
		chkStartOnBoot.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isStartOnBoot = isChecked;
				saveState();
			}
		});

		Spinner spinnerSelectIcon = findViewById(R.id.spSelectIcon);

		ArrayAdapter adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, colourStrings);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerSelectIcon.setAdapter(adapter);

		spinnerSelectIcon.setSelection(intTextColour);

		spinnerSelectIcon.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				// Setting the selection can report the current position back; this check stops
				// that from saving and restarting the service.
				if (intTextColour != position) {
					iconChanged(position);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}

		});

		Button notifyStart = findViewById(R.id.notifyStart);
		notifyStart.setOnClickListener(mStartListener);

		Button notifyStop = findViewById(R.id.notifyStop);
		notifyStop.setOnClickListener(mStopListener);

		ExternalButtonManager buttonManager = new ExternalButtonManager(this);
		buttonManager.setupAllButtons();

		if (isServiceSavedToRun) {
			// Stop and start the service just in case there is a change of
			// notification
			stopService(true);
			startService(true);
		}

		// The restart above passes true, which skips setControls, so the controls are set here
		// from the loaded flags.
		setControls();
	}

	public void displayInterstitial() {
		// isInterstitialShown is reset only in onCreate, so at most one interstitial from either
		// network is shown per activity instance.
		if (interstitial.isLoaded() && !isInterstitialShown) {
			interstitial.show();
			isInterstitialShown = true;
		}
	}

	@Override
	protected void onPause() {
		mAdView1.pause();

		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mAdView1.resume();

		// A new Ogury interstitial is built on each resume; each failure callback falls back to
		// the AdMob interstitial through displayInterstitial.
		PresageInterstitial interstitialOgury = new PresageInterstitial(this);
		interstitialOgury.setInterstitialCallback(new PresageInterstitialCallback() {
			@Override
			public void onAdNotLoaded() {
				Log.i("Ogury", "on ad not loaded");

				displayInterstitial();
			}

			@Override
			public void onAdLoaded() {
				// Marked shown before show() so later resumes skip loading and displayInterstitial
				// shows no AdMob ad on top.
				isInterstitialShown = true;
				interstitialOgury.show();
				Log.i("Ogury", "on ad loaded");
			}

			@Override
			public void onAdNotAvailable() {
				Log.i("Ogury", "on ad not available");
				displayInterstitial();
			}

			@Override
			public void onAdAvailable() {
				Log.i("Ogury", "on ad available");
			}

			@Override
			public void onAdError(int errorCode) {
				Log.i("Ogury", "on ad error " + errorCode);
				displayInterstitial();
			}

			@Override
			public void onAdClosed() {

				Log.i("Ogury", "on ad closed");
			}

			@Override
			public void onAdDisplayed() {

				Log.i("Ogury", "on ad displayed");
			}
		});
		// Once any interstitial has been shown in this instance, no further Ogury ad is requested.
		if (!isInterstitialShown) {

			interstitialOgury.load();
		}
	}

	@Override
	protected void onDestroy() {
		// Destroy the AdView.

		mAdView1.destroy();
		super.onDestroy();
	}

	/**
	 * Saves the new index, then makes the service use it: if not saved as running it is started as
	 * a user start, which also marks it running and enables start-on-boot; otherwise it is stopped
	 * and started without touching the saved flags.
	 */
	public void iconChanged(int position) {
		intTextColour = position;
		saveState();
		Toast.makeText(this, R.string.restart_colour, Toast.LENGTH_SHORT).show();

		if (!isServiceSavedToRun) {
			startService(false);
		} else {
			stopService(true);
			startService(true);
		}
	}

	/**
	 * Same start-or-restart flow as iconChanged, with isMaxPriority already updated by the
	 * checkbox listener.
	 */
	public void maxPriorityChanged() {
		saveState();
		if (!isServiceSavedToRun) {
			startService(false);
		} else {
			stopService(true);
			startService(true);
		}
	}

	/**
	 * Both buttons act first and then try an interstitial, limited to one per instance by
	 * displayInterstitial.
	 */
	private View.OnClickListener mStartListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			startService(false);
			displayInterstitial();
		}
	};

	private View.OnClickListener mStopListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			stopService(false);
			displayInterstitial();
		}
	};

	/**
	 * With isRestart true only the service is started; false also records it as running, turns
	 * start-on-boot on, refreshes the controls and saves, with the fields set before saveState so
	 * the stored values match.
	 */
	private void startService(boolean isRestart) {
		startService(new Intent(BatteryPercentageDisplay.this, BatteryNotificationService.class));

		if (!isRestart) {
			isServiceSavedToRun = true;
			isStartOnBoot = true;
			setControls();
			saveState();
		}
	}

	/**
	 * A restart stop leaves the saved flags alone; a user stop marks the service not running,
	 * which setControls reflects.
	 */
	private void stopService(boolean isRestart) {
		stopService(new Intent(BatteryPercentageDisplay.this, BatteryNotificationService.class));

		if (!isRestart) {
			isServiceSavedToRun = false;
			setControls();
			saveState();
		}
	}

	/**
	 * The boot checkbox listener is already attached, so unchecking it here when the service is
	 * not running also sets isStartOnBoot to false and saves it; when running, checking it to
	 * isStartOnBoot's own value changes nothing.
	 */
	private void setControls() {
		CheckBox chkStartOnBoot = findViewById(R.id.chkStartOnBoot);

		Button notifyStart = findViewById(R.id.notifyStart);
		Button notifyStop = findViewById(R.id.notifyStop);

		if (isServiceSavedToRun) {
			chkStartOnBoot.setChecked(isStartOnBoot);
			chkStartOnBoot.setEnabled(true);

			notifyStart.setEnabled(false);
			notifyStop.setEnabled(true);
		} else {
			chkStartOnBoot.setChecked(false);
			chkStartOnBoot.setEnabled(false);

			notifyStart.setEnabled(true);
			notifyStop.setEnabled(false);
		}
	}

	private void saveState() {
		// We need an Editor object to make preference changes.
		SharedPreferences.Editor editor = settings.edit();
		// commit writes synchronously, so all four values are stored before the caller goes on to
		// start or stop the service.
		editor.putBoolean(SERVICE_RUNNING, isServiceSavedToRun);
		editor.putBoolean(START_BOOT, isStartOnBoot);
		editor.putInt(TEXT_COLOUR, intTextColour);
		editor.putBoolean(MAX_PRIOITY, isMaxPriority);

		// Commit the edits!
		editor.commit();
	}
}
