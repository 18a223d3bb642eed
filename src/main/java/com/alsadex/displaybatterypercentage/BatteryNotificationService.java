package com.alsadex.displaybatterypercentage;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

/**
 * Foreground service that shows the battery notification. The receiver registered in onCreate
 * posts every update through startForegroundService.
 */
public class BatteryNotificationService extends Service {

	private BatteryStatusChanged batteryStatusChanged;

	@Override
	public IBinder onBind(Intent intent) {

		// Binding is not supported; the service runs only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		
		// Create our own custom object to handle the message passed
		batteryStatusChanged = new BatteryStatusChanged(this);
		
		// Register the receiver for new intent battery changes
		registerReceiver(batteryStatusChanged, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
	}

	// Allow other chunks of code to start the notifications
	public void startForegroundService(int id, Notification notification) {
		startForeground(id, notification);
	}
	
	// Allow other chunks of code to stop the notifications
	public void stopForegroundService(boolean removeNow) {
		stopForeground(removeNow);
	}

	/**
	 * Unregistering here pairs with the registration in onCreate, so no further battery broadcast
	 * reaches the receiver.
	 */
	@Override
	public void onDestroy() {
		// Cleanly remove our own notifications
		batteryStatusChanged.stopNotification();
		
		// Unregister the battery changed receiver
		unregisterReceiver(batteryStatusChanged);
		
		// Make sure notifications are removed
		stopForegroundService(true);
	}

}
