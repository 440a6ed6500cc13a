/*
 * Shows one ongoing status-bar notification for an active device connection and, on request, keeps
 * the screen on with a bright wake lock until the notification is cancelled. A lazily created
 * singleton bound to the application context holds the system services and at most one wake lock.
 * Launching replaces the notification under a fixed id, and cancelling removes it and releases the
 * lock.
 */
package com.belralix.uscan.control.manager;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.PowerManager;
import android.support.v4.app.NotificationCompat;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.NotificationLaunchActivity;

public class NotificationPowerManager
{
    /**
     * A fixed id means each launch replaces the previous notification instead of adding another,
     * and cancel can find it.
     */
    private static final int CONNECTION_ACTIVITY_NOTIFICATION_ID = 1;
    private static final String CONNECTION_ACTIVITY_WAKELOCK_TAG = "CONNECTION_ACTIVITY_WAKELOCK_TAG";

    private static NotificationPowerManager singletonManager = null;
    
    private Context applicationContext;
    private NotificationManager notificationManager;
    private PowerManager powerManager;
    /**
     * Null when no lock is held; otherwise it is the single lock this manager has acquired.
     */
    private PowerManager.WakeLock activeConnectionWakeLock;

    public static synchronized NotificationPowerManager getManager(Context context)
    {
    	if(singletonManager == null)
    	{
    		singletonManager = new NotificationPowerManager(context.getApplicationContext());
    	}
    	
    	return singletonManager;
    }
    
    private NotificationPowerManager(Context context)
    {
        this.applicationContext = context;
        this.notificationManager = (NotificationManager) this.applicationContext.getSystemService(Context.NOTIFICATION_SERVICE);
        this.powerManager = (PowerManager) this.applicationContext.getSystemService(Context.POWER_SERVICE);
        this.activeConnectionWakeLock = null;
    }

    /**
     * Resolves both string resources and delegates to the String overload; an unknown id throws
     * from Resources.getString.
     */
    public void launchConnectionActivityNotification(int notificationTitleStringId, int notificationBodyStringId, boolean activateWakeLock)
    {
        Resources res = applicationContext.getResources();
        launchConnectionActivityNotification(res.getString(notificationTitleStringId), res.getString(notificationBodyStringId),
                activateWakeLock);
    }

    public void launchConnectionActivityNotification(String notificationTitle, String notificationBody, boolean activateWakeLock)
    {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(applicationContext);
        mBuilder.setSmallIcon(R.drawable.status_bar_active_icon);
        mBuilder.setContentTitle(notificationTitle);
        mBuilder.setContentText(notificationBody);
        mBuilder.setTicker(notificationBody);
        // With auto-cancel off, tapping the notification opens the activity but leaves the
        // notification up until cancelConnectionActivityNotification runs.
        mBuilder.setAutoCancel(false);

        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(applicationContext, NotificationLaunchActivity.class);

        // Sets the Activity to start in a new, empty task
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Creates the PendingIntent
        PendingIntent notifyPendingIntent = PendingIntent.getActivity(applicationContext, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent across launches and
        // updates it in place.
        mBuilder.setContentIntent(notifyPendingIntent);
        notificationManager.notify(CONNECTION_ACTIVITY_NOTIFICATION_ID, mBuilder.build());

        if (activateWakeLock)
        {
            activateWakeLock();
        }
    }

    @SuppressLint("Wakelock")
    public void activateWakeLock()
    {
        // Releases any earlier lock before creating a new one, so repeated calls never stack
        // locks. Acquire has no timeout, so the lock stays held until cancel or the next call.
        if (activeConnectionWakeLock != null)
        {
            activeConnectionWakeLock.release();
        }
        activeConnectionWakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, CONNECTION_ACTIVITY_WAKELOCK_TAG);
        activeConnectionWakeLock.acquire();
    }

    public void cancelConnectionActivityNotification()
    {
        notificationManager.cancel(CONNECTION_ACTIVITY_NOTIFICATION_ID);
        // The null check lets cancel run when no lock was taken, and nulling the field keeps a
        // later call from releasing the same lock twice.
        if (activeConnectionWakeLock != null)
        {
            activeConnectionWakeLock.release();
            activeConnectionWakeLock = null;
        }
    }
}
