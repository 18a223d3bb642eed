/*
 * Robolectric helpers shared by the tests and StartApp. battery() and runServices() idle the main
 * looper, so broadcasts and requested service starts take effect before the caller asserts. The
 * single ServiceController in service carries the running service across calls: a stop request
 * destroys it and a later start builds a new one.
 */
package com.alsadex.displaybatterypercentage;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * Android's and the device's part, for StartApp and the tests: the battery broadcast, running the
 * service that the app asks for and reading what the status bar shows.
 */
class Device {

	final Application app = RuntimeEnvironment.getApplication();
	final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
	/**
	 * Null while no service runs. runServices creates it on the first start request and clears it
	 * on a stop request.
	 */
	ServiceController<BatteryNotificationService> service;

	SharedPreferences prefs() {
		return app.getSharedPreferences(BatteryPercentageDisplay.PREFS_NAME, Context.MODE_PRIVATE);
	}

	/** The sticky ACTION_BATTERY_CHANGED broadcast, level of scale 100. */
	void battery(int level, int status) {
		app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
				.putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, status));
		// Idling delivers the broadcast to registered receivers, such as a running service's,
		// before the method returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static View view(View root, String name) {
		Context context = root.getContext();
		// Controls are found by their id name; getIdentifier gives 0 for a name it does not know.
		return root.findViewById(context.getResources().getIdentifier(name, "id", context.getPackageName()));
	}

	/** Opens the main screen and clicks Start, then runs the service that it asks for. */
	View startFromTheScreen() {
		View root = Robolectric.buildActivity(BatteryPercentageDisplay.class).setup().get().getWindow().getDecorView();
		view(root, "notifyStart").performClick();
		runServices();
		return root;
	}

	/** Stops what the app asked to stop, then starts what it asked to start, as Android would. */
	void runServices() {
		shadowOf(Looper.getMainLooper()).idle();
		// Stops are drained before starts, so a stop followed by a start, as a colour change
		// makes, ends with a fresh service rather than none.
		while (shadowOf(app).getNextStoppedService() != null) {
			if (service != null) {
				service.destroy();
				service = null;
			}
		}
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Later start requests reuse the existing service and only deliver another start
			// command, as Android does for a service that is already running.
			if (service == null) {
				service = Robolectric.buildService(BatteryNotificationService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, 1);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	List<Notification> shown() {
		return shadowOf(notifications).getAllNotifications();
	}

	static String title(Notification note) {
		return note.extras.getString(Notification.EXTRA_TITLE);
	}

	String iconName(Notification note) {
		return app.getResources().getResourceEntryName(note.getSmallIcon().getResId());
	}
}
