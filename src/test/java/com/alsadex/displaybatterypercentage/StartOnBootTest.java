/*
 * Checks the boot receiver. It must start the battery service only when start-on-boot and the
 * running flag are both saved and ActivityManager does not already list the service as running.
 */
package com.alsadex.displaybatterypercentage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartOnBootTest {

	private final Device device = new Device();

	/**
	 * Saves both flags, sends BOOT_COMPLETED and idles so the receiver runs, then returns the
	 * service start it requested, or null.
	 */
	private Intent boot(boolean startOnBoot, boolean running) {
		device.prefs().edit().putBoolean("startOnBoot", startOnBoot).putBoolean("serviceRunning", running).commit();
		device.app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(device.app).getNextStartedService();
	}

	@Test
	public void bootStartsTheServiceThatWasLeftRunning() {
		assertEquals(BatteryNotificationService.class.getName(), boot(true, true).getComponent().getClassName());
	}

	@Test
	public void bootStartsNothingOtherwise() {
		assertNull(boot(false, true));
		assertNull(boot(true, false));

		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(device.app, BatteryNotificationService.class);
		ActivityManager manager = (ActivityManager) device.app.getSystemService(Context.ACTIVITY_SERVICE);
		// Once the service is listed as running, the receiver must not start it again, even with
		// both flags set.
		shadowOf(manager).setServices(Collections.singletonList(running));
		assertNull(boot(true, true));
	}
}
