/*
 * Drives the main screen through Robolectric and checks what each control does to saved
 * preferences, service requests, toasts and started activities. Device seeds preferences, sends
 * battery broadcasts and runs the services the screen requests, and each test opens a fresh
 * activity with open() or Device.startFromTheScreen. Store links are checked by registering
 * handler activities for the market and https schemes while checkActivities is on. The ad tests
 * count the log lines written by the ad classes and the screen.
 */
package com.alsadex.displaybatterypercentage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BatteryPercentageDisplayTest {

	private final Device device = new Device();
	private ActivityController<BatteryPercentageDisplay> screen;

	private View open() {
		screen = Robolectric.buildActivity(BatteryPercentageDisplay.class).setup();
		return screen.get().getWindow().getDecorView();
	}

	/**
	 * Start is enabled only while the service is not running, and Stop and the start-on-boot box
	 * follow the running state. The box is also expected to be checked exactly when the service
	 * runs.
	 */
	private static void assertControls(View root, boolean running) {
		assertEquals(!running, Device.view(root, "notifyStart").isEnabled());
		assertEquals(running, Device.view(root, "notifyStop").isEnabled());
		assertEquals(running, Device.view(root, "chkStartOnBoot").isEnabled());
		assertEquals(running, ((CheckBox) Device.view(root, "chkStartOnBoot")).isChecked());
	}

	@Test
	public void openingShowsLabelledControlsAndRestoresSavedState() {
		// Preferences are written before open(), since the screen reads them while it is being set
		// up.
		device.prefs().edit().putBoolean("serviceRunning", true).putBoolean("maxpriority", false)
				.putInt("intTextColour", 1).commit();
		View root = open();

		assertEquals("Upgrade to Pro", ((Button) Device.view(root, "btnUpgradePro")).getText().toString());
		assertEquals("Our apps", ((Button) Device.view(root, "btnOurApps")).getText().toString());
		assertEquals("Start", ((Button) Device.view(root, "notifyStart")).getText().toString());
		assertEquals("Stop", ((Button) Device.view(root, "notifyStop")).getText().toString());
		assertEquals("Max priority notifications", ((CheckBox) Device.view(root, "chkPriority")).getText().toString());
		assertEquals("Start service on boot", ((CheckBox) Device.view(root, "chkStartOnBoot")).getText().toString());
		assertEquals("Icon colour", ((Spinner) Device.view(root, "spSelectIcon")).getPrompt());
		assertEquals(View.VISIBLE, Device.view(root, "adView1").getVisibility());

		assertEquals("Blue", ((Spinner) Device.view(root, "spSelectIcon")).getSelectedItem());
		assertFalse(((CheckBox) Device.view(root, "chkPriority")).isChecked());
		assertControls(root, true);
		// The saved running service is stopped and started again.
		assertNotNull(shadowOf(device.app).getNextStoppedService());
		assertEquals(BatteryNotificationService.class.getName(),
				shadowOf(device.app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void savedColourPastTheListFallsBackToTheFirst() {
		// Index 5 is past the spinner's items, so the screen falls back to item 0, White. No
		// running flag is saved, so it neither toasts nor starts the service.
		device.prefs().edit().putInt("intTextColour", 5).commit();
		View root = open();
		assertEquals("White", ((Spinner) Device.view(root, "spSelectIcon")).getSelectedItem());
		assertNull(ShadowToast.getLatestToast());
		assertNull(shadowOf(device.app).getNextStartedService());
	}

	@Test
	public void startAsksForTheServiceAndSavesIt() {
		View root = open();
		assertControls(root, false);
		Device.view(root, "notifyStart").performClick();

		assertEquals(BatteryNotificationService.class.getName(),
				shadowOf(device.app).getNextStartedService().getComponent().getClassName());
		// Start also sets startOnBoot, which assertControls then sees as the checked box.
		assertTrue(device.prefs().getBoolean("serviceRunning", false));
		assertTrue(device.prefs().getBoolean("startOnBoot", false));
		assertControls(root, true);
	}

	@Test
	public void stopEndsTheServiceWithItsNotificationChannelAndReceiver() {
		device.battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING);
		View root = device.startFromTheScreen();
		Device.view(root, "notifyStop").performClick();

		assertFalse(device.prefs().getBoolean("serviceRunning", true));
		assertControls(root, false);
		// Stop only requests the service's stop. runServices destroys the service, after which the
		// notification, its channel and the battery receiver must all be gone.
		device.runServices();
		assertTrue(device.shown().isEmpty());
		assertNull(device.notifications.getNotificationChannel("display_battery_percentage_channel"));
		assertTrue(shadowOf(device.app).getRegisteredReceivers().stream()
				.noneMatch(wrapper -> wrapper.broadcastReceiver instanceof BatteryStatusChanged));
	}

	@Test
	public void choosingAColourRestartsTheRunningServiceWithThatColour() {
		device.battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING);
		View root = device.startFromTheScreen();
		((Spinner) Device.view(root, "spSelectIcon")).setSelection(1);
		device.runServices();

		assertEquals("Icon colour changed, restarting the service", ShadowToast.getTextOfLatestToast());
		assertEquals(1, device.prefs().getInt("intTextColour", 0));
		assertEquals("c2_45", device.iconName(device.shown().get(0)));
	}

	@Test
	public void maxPriorityIsSavedAndStartsTheService() {
		View root = open();
		// The click leaves maxpriority saved as false and also starts the service and marks it
		// running.
		Device.view(root, "chkPriority").performClick();

		assertFalse(device.prefs().getBoolean("maxpriority", true));
		assertNotNull(shadowOf(device.app).getNextStartedService());
		assertTrue(device.prefs().getBoolean("serviceRunning", false));
	}

	@Test
	public void startOnBootChangesOnlyWhileTheServiceRuns() {
		View root = open();
		// The box is disabled before Start, so the click below counts only after Start; it turns
		// startOnBoot off without stopping the service.
		assertFalse(Device.view(root, "chkStartOnBoot").isEnabled());
		Device.view(root, "notifyStart").performClick();
		Device.view(root, "chkStartOnBoot").performClick();

		assertFalse(device.prefs().getBoolean("startOnBoot", true));
		assertTrue(device.prefs().getBoolean("serviceRunning", false));
	}

	/**
	 * Registers a handler activity for ACTION_VIEW with one URI scheme, so with checkActivities
	 * on, only intents with that scheme resolve.
	 */
	private void handle(String scheme) {
		ComponentName handler = new ComponentName("handler." + scheme, "Handler");
		ShadowPackageManager packages = shadowOf(device.app.getPackageManager());
		packages.addActivityIfNotPresent(handler);
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme(scheme);
		packages.addIntentFilterForActivity(handler, filter);
	}

	/**
	 * Gives the data URI of the next started activity, or null when none was started.
	 */
	private String opened(BatteryPercentageDisplay activity) {
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	@Test
	public void upgradeOpensTheStoreThenTheWebPageThenSaysNeitherIsThere() {
		// With checkActivities on, starting an activity that nothing resolves fails, which lets
		// the fallback order be observed.
		shadowOf(device.app).checkActivities(true);
		View root = open();

		// With no handlers, nothing opens and the toast says so. Adding https opens the web page,
		// and once market is also handled the store link wins.
		Device.view(root, "btnUpgradePro").performClick();
		assertNull(opened(screen.get()));
		assertEquals("No store or browser found", ShadowToast.getTextOfLatestToast());

		handle("https");
		Device.view(root, "btnUpgradePro").performClick();
		assertEquals(BatteryPercentageDisplay.PUBLISHER_SEARCH_GOOGLE_PRO_HTTP, opened(screen.get()));

		handle("market");
		Device.view(root, "btnUpgradePro").performClick();
		assertEquals(BatteryPercentageDisplay.PUBLISHER_SEARCH_GOOGLE_PRO, opened(screen.get()));
	}

	@Test
	public void ourAppsOpensThePublisherLinks() {
		shadowOf(device.app).checkActivities(true);
		handle("https");
		View root = open();
		Device.view(root, "btnOurApps").performClick();
		assertEquals(BatteryPercentageDisplay.PUBLISHER_SEARCH_GOOGLE_HTTP, opened(screen.get()));

		handle("market");
		Device.view(root, "btnOurApps").performClick();
		assertEquals(BatteryPercentageDisplay.PUBLISHER_SEARCH_GOOGLE, opened(screen.get()));
	}

	/**
	 * Counts this tag's log lines whose message starts with the given text, so a message with a
	 * suffix, such as the ad unit id after show, still matches.
	 */
	private static int logged(String tag, String message) {
		return (int) ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(message)).count();
	}

	@Test
	public void adsFollowTheScreenAndShowOneInterstitialPerScreen() {
		View root = open();
		// One setup loads the banner once, gets no Ogury ad and shows the interstitial once.
		assertEquals(1, logged("AdView", "loadAd"));
		assertEquals(1, logged("Ogury", "on ad not available"));
		assertEquals(1, logged("InterstitialAd", "show"));

		Device.view(root, "notifyStart").performClick();
		Device.view(root, "notifyStop").performClick();
		// Start, Stop and a pause/resume cycle must not show another interstitial. resume is
		// counted twice because setup already resumed once.
		screen.pause().resume();
		assertEquals(1, logged("InterstitialAd", "show"));
		assertEquals(1, logged("Ogury", "on ad not available"));
		assertEquals(1, logged("AdView", "pause"));
		assertEquals(2, logged("AdView", "resume"));

		screen.pause().stop().destroy();
		assertEquals(1, logged("AdView", "destroy"));
		// A fresh screen shows a new interstitial, so the limit is one per screen rather than one
		// per app run.
		open();
		assertEquals(2, logged("InterstitialAd", "show"));
	}
}
