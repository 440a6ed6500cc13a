package com.belralix.uscan.control.manager.mileage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belralix.uscan.control.manager.DomainDataManager;

/**
 * BroadcastReceiver run once a day by an alarm: it runs a ServiceMileageTask, which adds a day's
 * miles to each vehicle and posts the service-due notifications.
 */
public class ServiceAlarmScheduler extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("UScan", "Responding to service mileage alarm");
        // The task reads the vehicles through the data manager, which must be started on this
        // thread when the alarm finds the app not running.
        DomainDataManager.getDomainDataManager(context);
        new ServiceMileageTask().execute(context);
    }

    /**
     * Arms the daily alarm unless it is armed already, so that starting the app again does not
     * put the next run off.
     */
    public static void scheduleServiceAlarms(Context context) {
        Intent intent = new Intent(context, ServiceAlarmScheduler.class);
        if (PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_NO_CREATE) == null) {
            Log.i("UScan", "Setting daily service mileage alarm");
            AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            am.setInexactRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
                    AlarmManager.INTERVAL_DAY, PendingIntent.getBroadcast(context, 0, intent, 0));
        }
    }
}
