/*
 * Checks the foreground notification that the battery service posts, using Device throughout. A
 * sticky battery broadcast sets the level and status, Start on the main screen runs the service,
 * and each later broadcast must replace the one notification rather than add another.
 */
package com.alsadex.displaybatterypercentage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.os.BatteryManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BatteryNotificationServiceTest {

	private static final String CHANNEL = "display_battery_percentage_channel";

	private final Device device = new Device();

	/**
	 * Fails unless exactly one notification is shown, so a broadcast that posted a second
	 * notification instead of updating the first fails every caller.
	 */
	private Notification only() {
		assertEquals(1, device.shown().size());
		return device.shown().get(0);
	}

	@Test
	public void eachBatteryBroadcastPutsUpTheNotification() {
		// The broadcast comes before the service starts, so the first notification must already
		// carry 45 from the sticky value.
		device.battery(45, BatteryManager.BATTERY_STATUS_DISCHARGING);
		device.startFromTheScreen();

		Notification note = only();
		assertEquals("Battery is discharging 45%", Device.title(note));
		assertEquals("c0_45", device.iconName(note));
		assertEquals(CHANNEL, note.getChannelId());
		assertEquals(BatteryPercentageDisplay.class.getName(),
				shadowOf(note.contentIntent).getSavedIntent().getComponent().getClassName());

		device.battery(46, BatteryManager.BATTERY_STATUS_DISCHARGING);
		assertEquals("Battery is discharging 46%", Device.title(only()));
		assertEquals("c0_46", device.iconName(only()));
	}

	@Test
	public void titleSaysChargingWhileChargingOrFull() {
		device.startFromTheScreen();
		device.battery(80, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals("Battery is charging", Device.title(only()));
		// FULL counts as charging, while NOT_CHARGING counts as discharging, so the title with the
		// percentage comes back at 99.
		device.battery(100, BatteryManager.BATTERY_STATUS_FULL);
		assertEquals("Battery is charging", Device.title(only()));
		device.battery(99, BatteryManager.BATTERY_STATUS_NOT_CHARGING);
		assertEquals("Battery is discharging 99%", Device.title(only()));
	}
}
