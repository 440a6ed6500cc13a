package com.belralix.uscan.control.manager.product;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.workflow.Workflow;
import com.belralix.uscan.control.manager.workflow.WorkflowDelegate;
import com.belralix.uscan.control.manager.workflow.WorkflowResult;
import com.belralix.uscan.model.ProductCatalog;

import java.util.GregorianCalendar;

/**
 * BroadcastReceiver that will be run by an alarm and run a SyncPurchases
 * workflow.<br/>
 * <br/>
 * If the sync fails, this will reschedule the alarm to trigger again in a few
 * minutes (see MINUTES_TIL_RETRY for the delta from the current time for when
 * the alarm will next be fired).
 */
public class SyncPurchasesAlarmHandler extends BroadcastReceiver {

    /**
     * Retry delay in minutes: 5 gives 5 * 60 * 1000 = 300,000 ms.
     */
    private static final int MINUTES_TIL_RETRY = 5;

    private Context mContext;

    private PendingResult mResult;

    /**
     * Runs a purchase sync when the alarm fires. goAsync keeps the broadcast open until
     * SyncDelegate calls finish.
     */
    @Override
    public void onReceive(Context context, Intent intent) {

        Log.i("UScan", "Responding to sync purchases alarm");

        // Kept so the delegate can reschedule the alarm with this context.
        mContext = context;

        ProductManager productManager = ProductManager.getManager(context);
        ProductCatalog productCatalog = productManager.getProductCatalog();
        SyncPurchasesWorkflow syncPurchasesWorkflow = new SyncPurchasesWorkflow(context,
                productCatalog);

        syncPurchasesWorkflow.addDelegate(new SyncDelegate());
        syncPurchasesWorkflow.beginWorkflow();

        // SyncDelegate calls finish on this PendingResult, so it must be set before the delegate
        // uses it.
        mResult = goAsync();
    }

    private class SyncDelegate implements WorkflowDelegate {

        @Override
        public void processWorkflowResult(WorkflowResult result, Workflow workflow) {

            // Any result other than Success, whether Failure or Error, schedules another retry.
            if (result == WorkflowResult.Success) {
                Log.i("UScan", "Alarm-triggered sync successful");
            } else {
                Log.i("UScan", "Alarm-triggered sync failed, rescheduling");

                // Reschedule the alarm to try again.
                scheduleSyncPurchasesAlarm(mContext);
            }
            // finish is called on both paths, ending the broadcast either way.
            mResult.finish();
        }
    }

    /**
     * Schedule an alarm to fire a sync of our purchases in
     * SyncPurchasesAlarmHandler.
     * 
     * @param contextToUse
     *            Current context to be used to get the Alarm Service and
     *            schedule the alarm.
     */
    public static void scheduleSyncPurchasesAlarm(Context contextToUse) {
        Log.i("UScan", String.format("Setting sync alarm for %d minutes from now",
                MINUTES_TIL_RETRY));

        Long currentTimeInMillis = new GregorianCalendar().getTimeInMillis();
        // The multiplication is done in int, then boxed to Long: now + 300,000 ms.
        Long retryTimeInMillis = currentTimeInMillis + (MINUTES_TIL_RETRY * 60 * 1000);

        AlarmManager am = (AlarmManager) contextToUse.getSystemService(Context.ALARM_SERVICE);

        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for this
        // receiver, so an earlier scheduled retry will not also fire.
        PendingIntent alarmIntent = PendingIntent.getBroadcast(
                contextToUse,
                0,
                new Intent(contextToUse, SyncPurchasesAlarmHandler.class),
                PendingIntent.FLAG_CANCEL_CURRENT);

        // RTC uses wall-clock time and does not wake the device; if asleep, the alarm is delivered
        // when the device next wakes.
        am.set(AlarmManager.RTC, retryTimeInMillis, alarmIntent);
    }

}
