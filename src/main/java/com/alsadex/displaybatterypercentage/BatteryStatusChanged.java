/*
 * Receiver for battery-change broadcasts, registered by BatteryNotificationService, that turns
 * each broadcast into the service's foreground notification. onReceive rereads the colour and
 * priority preferences saved by BatteryPercentageDisplay, computes a rounded percentage and
 * charging state, builds a title and looks up the drawable for that percentage. showNotification
 * then posts it through the service's startForeground wrapper under one fixed id, so each update
 * replaces the previous notification. stopNotification deletes the channel on Android O and later
 * and asks the service to drop the foreground notification.
 */
package com.alsadex.displaybatterypercentage;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.BatteryManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

public class BatteryStatusChanged extends BroadcastReceiver {
	private BatteryNotificationService service;
	private SharedPreferences settings;
	int textColour = 0;
	boolean isMaxPriority = true;

	/**
	 * Used as the startForeground id, which must not be 0; a generated resource id is never 0.
	 */
	private static int BATTERY_NOTIFICATIONS_ID = R.layout.battery_status_notification;

	String NOTIFICATION_CHANNEL_ID = "display_battery_percentage_channel";

	BatteryStatusChanged(BatteryNotificationService batteryNotificationService) {
		service = batteryNotificationService;
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// Reading the preferences on every broadcast lets settings saved by the activity apply
		// from the next update.
		settings = context.getSharedPreferences(BatteryPercentageDisplay.PREFS_NAME, Context.MODE_PRIVATE);
		textColour = settings.getInt(BatteryPercentageDisplay.TEXT_COLOUR, 0);
		isMaxPriority = settings.getBoolean(BatteryPercentageDisplay.MAX_PRIOITY, true);

		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, -1);
		// A full battery counts as charging, so it shows the charging title without a percentage.
		boolean isCharging = (status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL);

		int chargePlug = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, -1);
		boolean usbCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_USB);
		boolean acCharge = (chargePlug == BatteryManager.BATTERY_PLUGGED_AC);

		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		int scale = intent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		// Example: level 57 with scale 100 gives 0.57, rounded to 57 and shown as 57%; the same
		// rounding picks the icon below.
		float batteryPercentage = (float) level / (float) scale;

		int battLevel = Math.round(batteryPercentage * 100);
		String percentageString = Integer.valueOf(battLevel).toString() + "%";

		String strTitle = statusTitleBuilder(context, isCharging, percentageString, usbCharge, acCharge);
		// The body text stays empty; the title and icon carry all the information.
		String strMsg = "";

		int icon = getIconId(context, Math.round(batteryPercentage * 100));

		showNotification(context, icon, strTitle, strMsg);
	}

	/**
	 * Charging yields only the charging string; otherwise the discharging string, a space and the
	 * percentage, such as the discharging text followed by 57%.
	 */
	private String statusTitleBuilder(Context context, boolean chargingState, String percentageString, boolean usbCharge,
			boolean acCharge) {
		StringBuilder strMsgBuilder = new StringBuilder();

		if (chargingState) {
			strMsgBuilder.append(context.getResources().getString(R.string.battery_is_charging));

		} else {
			strMsgBuilder.append(context.getResources().getString(R.string.battery_is_discharging) + " " + percentageString);

		}

		return strMsgBuilder.toString();
	}

	@SuppressLint("NewApi")
	private void showNotification(Context context, int iconId, String notificationTitle, String notificationText) {
		NotificationManager mNotificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Channels are required from O; creating one that already exists on each update keeps its
		// current settings rather than failing.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID,
					"Display Battery Percentage Channel", NotificationManager.IMPORTANCE_LOW);

			// Configure the notification channel.
			notificationChannel.setDescription("Display Battery Percentage Channel");

			mNotificationManager.createNotificationChannel(notificationChannel);
		}

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID);

		mBuilder.setContentTitle("");
		mBuilder.setContentText("");
		mBuilder.setSmallIcon(iconId);
		mBuilder.setLargeIcon(null);

		// Open the main screen when the notification is selected
		mBuilder.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, BatteryPercentageDisplay.class), 0));
		mBuilder.setContentTitle(notificationTitle);
		mBuilder.setContentText(notificationText);
		
		int intApiVersion = android.os.Build.VERSION.SDK_INT;

		// From O the channel's low importance governs how the notification shows, so builder
		// priority is only set on older versions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
			// Make sure we only set the priority based on the version number of
			// the phone
			if (intApiVersion >= Build.VERSION_CODES.JELLY_BEAN && isMaxPriority) {
				// API level 16 introduced notification priorities.
				mBuilder.setPriority(NotificationCompat.PRIORITY_MAX);
			} else if (intApiVersion >= Build.VERSION_CODES.JELLY_BEAN) {
				// API level 16 introduced notification priorities.
				mBuilder.setPriority(NotificationCompat.PRIORITY_DEFAULT);
			}
		}

		Notification note = mBuilder.build();

		// Hide on phone LockScreen
		if (intApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
			// Secret visibility keeps the notification off the lock screen from Lollipop (API 21)
			// on.
			note.visibility = Notification.VISIBILITY_SECRET;
		}

		// Added to stop notification being cleared
		mBuilder.setOngoing(true);

		// Reusing the same id updates the single notification and keeps the service in the
		// foreground.
		service.startForegroundService(BATTERY_NOTIFICATIONS_ID, note);
	}

	/**
	 * Builds a drawable name from a prefix and the percentage, for example colour 1 at 57% looks
	 * up c2_57; every index other than 1 uses the c0_ set, and getIdentifier returns 0 when no
	 * drawable has that name.
	 */
	private int getIconId(Context context, int batteryPercentage) {
		String percentage = Integer.valueOf(batteryPercentage).toString();
		int iconId = 0;

		switch (textColour) {
		case 0:
			iconId = context.getResources().getIdentifier("c0_" + percentage, "drawable", context.getPackageName());
			break;
		case 1:
			iconId = context.getResources().getIdentifier("c2_" + percentage, "drawable", context.getPackageName());
			break;
		default:
			iconId = context.getResources().getIdentifier("c0_" + percentage, "drawable", context.getPackageName());
		}
		return iconId;
	}
	
	// Clean up the notifications if the service is stopped
	public void stopNotification() {
		// On O and later, deleting the channel also removes its notifications; the foreground
		// notification is then removed through the service.
		NotificationManager notificationManager = (NotificationManager) service.getApplicationContext()
				.getSystemService(Context.NOTIFICATION_SERVICE);
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			notificationManager.deleteNotificationChannel(NOTIFICATION_CHANNEL_ID);
		}
		
		if (service != null)
			service.stopForegroundService(true);
	}
}
