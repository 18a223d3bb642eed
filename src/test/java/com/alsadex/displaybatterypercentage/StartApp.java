/*
 * Plays the app from the command line as a test. System properties choose the battery level, the
 * charging state and a comma-separated list of controls to press, and the output is a text dump of
 * each control and of the shown notifications. Services run after the launch and after every
 * press, so the dump reflects any restart a press triggered.
 */
package com.alsadex.displaybatterypercentage;

import android.app.Notification;
import android.os.BatteryManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app: mvn -q test -Dtest=StartApp [-Dlevel=45] [-Dcharging=true] [-Dpress=notifyStart,...].
 * It does Android's and the device's part only: the sticky battery broadcast, the launch, the
 * clicks (on a spinner, choosing its next item) and running the services that the app asks for;
 * then it prints the screen and the foreground notification.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	private static final String[] CONTROLS = { "adView1", "spSelectIcon", "chkPriority", "chkStartOnBoot",
			"notifyStart", "notifyStop", "btnUpgradePro", "btnOurApps" };

	@Test
	public void start() {
		Device device = new Device();
		// Integer.getInteger falls back to 50 when level is unset or not a number, and
		// Boolean.getBoolean is true only for the text true, in any case.
		device.battery(Integer.getInteger("level", 50), Boolean.getBoolean("charging")
				? BatteryManager.BATTERY_STATUS_CHARGING : BatteryManager.BATTERY_STATUS_DISCHARGING);

		View screen = Robolectric.buildActivity(BatteryPercentageDisplay.class).setup().get().getWindow().getDecorView();
		device.runServices();
		for (String press : System.getProperty("press", "").split(",")) {
			// Splitting the empty default gives one empty name, which this check skips, as it
			// skips doubled commas.
			if (!press.isEmpty()) {
				View view = Device.view(screen, press);
				if (view instanceof Spinner) {
					Spinner spinner = (Spinner) view;
					// A spinner steps to its next item and wraps; with 3 items, position 2 goes to
					// 0.
					spinner.setSelection((spinner.getSelectedItemPosition() + 1) % spinner.getCount());
				} else {
					view.performClick();
				}
				device.runServices();
			}
		}

		for (String name : CONTROLS) {
			View view = Device.view(screen, name);
			// CheckBox and Button are TextViews, so they print their text. The spinner prints its
			// prompt and choice, and the ad view prints as banner.
			String label = view instanceof TextView ? ((TextView) view).getText().toString()
					: view instanceof Spinner ? ((Spinner) view).getPrompt() + ": " + ((Spinner) view).getSelectedItem()
							: "banner";
			System.out.println(name + " [" + label + "] " + (view.isEnabled() ? "enabled" : "disabled")
					+ (view instanceof CheckBox ? (((CheckBox) view).isChecked() ? ", checked" : ", unchecked") : ""));
		}
		if (device.shown().isEmpty()) {
			System.out.println("notification: none");
		}
		for (Notification note : device.shown()) {
			System.out.println("notification: " + Device.title(note) + ", icon " + device.iconName(note));
		}
	}
}
