/*
 * Moves each vehicle's odometer forward by an estimated daily distance and posts service-due
 * notifications. doInBackground picks the vehicles, and processMileage changes each one and then
 * checks its service plan. showNotification builds the notification for each group that needs it.
 * mContext is set at the start of doInBackground, and both helpers read it, so they only work once
 * the task has started.
 */
package com.belralix.uscan.control.manager.mileage;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.SplashActivity;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.ServicePlanSubDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.control.storage.VehicleStore;
import com.belralix.uscan.model.ServicePlanEntry;
import com.belralix.uscan.model.ServicePlanGroup;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.StringUtils;

import java.util.List;

/**
 * Async task to recalculate the mileage on each vehicle, based on a simple miles/day algorithm.
 * <p/>
 * This class also handles creation of service due notifications.
 */
public class ServiceMileageTask extends AsyncTask<Context, Void, Void> {

    private static final String TAG = ServiceMileageTask.class.getName();

    private Context mContext;

    @Override
    protected Void doInBackground(Context... params) {
        // Only the first Context argument is used. It is kept in mContext because processMileage
        // and showNotification need it later.
        mContext = params[0];
        VehicleStore vehicleStore = VehicleStore.getVehicleStore(mContext);
        DomainDataManager dataManager = DomainDataManager.getDomainDataManager(mContext);
        VehicleProfileDataDomain vehicleProfileDomain = (VehicleProfileDataDomain) dataManager
                .getDataDomain("VehicleProfileDataDomain");
        ServicePlanSubDomain servicePlanDomain = (ServicePlanSubDomain) vehicleProfileDomain
                .getSubDomain("ServicePlanDataDomain");
        List<Vehicle> availableVehicles = vehicleProfileDomain.getData()
                .getAvailableVehicles();
        // If the profile domain has no vehicles (null or an empty list), every vehicle in the
        // store is processed instead.
        if ((availableVehicles == null) || (availableVehicles.size() == 0)) {
            availableVehicles = vehicleStore.getAllVehicles();
        }

        for (Vehicle vehicle : availableVehicles) {
            // A vehicle whose average miles or mileage is zero or negative is skipped and not
            // saved. This way no estimate is added to a vehicle that has no odometer reading or
            // usage figure yet.
            if (vehicle.getAverageMiles() > 0 && vehicle.getMileage() > 0) {
                processMileage(vehicleStore, servicePlanDomain, vehicle);
                // The vehicle is saved after processMileage so its new mileage persists. Notified
                // flags on plan entries are saved separately through updateEntry.
                vehicleStore.updateVehicle(vehicle);
            }
        }
        return null;
    }

    private void processMileage(VehicleStore vehicleStore, ServicePlanSubDomain servicePlanDomain,
            Vehicle vehicle) {
        // Increment the odometer
        int milesDriven = (int) servicePlanDomain.getMilesDrivenPerDay(vehicle);

        // The cast to int drops the fraction of the daily estimate on each call. For example, 32.9
        // miles per day adds 32, and the lost 0.9 is never carried over.
        vehicle.setMileage(vehicle.getMileage() + milesDriven);
        Log.i(TAG, "Odometer added " + milesDriven + " to " + vehicle.getMileage());

        // Process service plan if reminders are enabled
        if (vehicle.getReminders()) {
            List<ServicePlanGroup> servicePlanGroups = servicePlanDomain.getServicePlan(mContext,
                    vehicle);
            for (ServicePlanGroup planGroup : servicePlanGroups) {
                // Only the first entry of each group is checked, so every group returned here must
                // hold at least one entry.
                ServicePlanEntry nextEntry = planGroup.get(0);

                // Only process entries that are 'Due' or 'Overdue'
                if (nextEntry.getStatus() != ServicePlanEntry.Status.Due
                        && nextEntry.getStatus() != ServicePlanEntry.Status.Overdue) {
                    continue;
                }

                // If the user has already been notified, don't notify.
                if (nextEntry.getNotified()) {
                    continue;
                }

                // Otherwise, notify the user.
                nextEntry.setNotified(true);
                // The entry is marked and stored before the notification is shown. A later call
                // then sees getNotified() as true and does not notify about the same entry again.
                vehicleStore.updateEntry(nextEntry);
                showNotification(vehicle, planGroup);
            }
        }
    }

    private void showNotification(Vehicle vehicle, ServicePlanGroup planGroup) {

        // getDescription() is used as a string resource ID. The next-due text is appended after a
        // space.
        String contentText = mContext.getString(planGroup.getDescription()) + " "
                + StringUtils.formatServiceNextDueText(mContext, planGroup);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext)
                .setDefaults(Notification.DEFAULT_ALL).setAutoCancel(true)
                .setSmallIcon(R.drawable.launcher_icon)
                .setContentTitle(mContext.getResources().getString(R.string.app_name)).setContentText(contentText);

        Intent resultIntent = new Intent(mContext, SplashActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.create(mContext);
        stackBuilder.addParentStack(SplashActivity.class);
        stackBuilder.addNextIntent(resultIntent);
        // Every notification uses request code 0 and the same SplashActivity intent, so they all
        // share one PendingIntent.
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0,
                PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(resultPendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) mContext
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification ID is the first entry's ID. A second notification for the same entry
        // replaces the first, while different entries appear side by side.
        mNotificationManager
                .notify(planGroup.get(0).getID(), builder.build());
    }
}
