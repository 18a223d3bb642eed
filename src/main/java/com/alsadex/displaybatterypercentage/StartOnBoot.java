/*
 * Starts the battery notification service when a broadcast arrives, but only if shared preferences
 * record that the service was running and that starting on boot is allowed. It first scans the
 * system's running services by class name, so an instance that is already running is not started
 * again.
 */
package com.alsadex.displaybatterypercentage;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;

public class StartOnBoot extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        SharedPreferences prefs = context.getSharedPreferences(BatteryPercentageDisplay.PREFS_NAME, Context.MODE_PRIVATE);
        boolean running = prefs.getBoolean(BatteryPercentageDisplay.SERVICE_RUNNING, false);
        boolean canStartOnBoot = prefs.getBoolean(BatteryPercentageDisplay.START_BOOT, false);
        // Both flags default to false when never saved, so on a fresh install nothing is started.
        if (canStartOnBoot && running && !isMyServiceRunning(context)) {
            // From Android O on, a background start must use startForegroundService; older
            // versions use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(new Intent(context, BatteryNotificationService.class));
            } else {
                context.startService(new Intent(context, BatteryNotificationService.class));
            }
        }
    }

    private boolean isMyServiceRunning(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE asks for every running service rather than a capped list.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (BatteryNotificationService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
