/*
 * Runs a live-data polling task on the active vehicle connection and passes each value update or
 * per-entry error on to every connection manager delegate. A PID map must be set before launch,
 * and a poll range can be set too, because onPreTaskLaunch refuses to start without a map.
 * taskLaunch builds the task from the stored map and range and registers the listener. Updates
 * from the task are wrapped in runnables and handed to post, not delivered inline. When the result
 * arrives, the task, map and range are all reset, so each run needs its map set again.
 */
package com.belralix.uscan.control.manager.connection;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.PIDMap;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;
import com.belralix.vcicomm.GetLiveDataTask;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

class GetLiveDataTaskRunner extends NativeLeoTaskRunner
{
    protected GetLiveDataTask liveDataTask;
    /**
     * One listener instance is kept so that the same object added in taskLaunch can be removed in
     * setInternalTaskToNull.
     */
    protected LiveDataVciDelegate liveDataDelegate = new LiveDataVciDelegate();
    protected PIDMap pidMap = null;
    /**
     * Start and end of the poll range are given to the task when it is created; both start at 0
     * and go back to 0 after every run.
     */
    protected int mapPollRangeStart = 0;
    protected int mapPollRangeEnd = 0;

    public PIDMap getPidMap() {
        return this.pidMap;
    }
    public int getMapPollRangeStart( ) {
        return this.mapPollRangeStart;
    }
    public int getMapPollRangeEnd( ) {
        return this.mapPollRangeEnd;
    }
    public void setPidMap(PIDMap map) {
        this.pidMap = map;
    }
    public void setMapPollRange(int start, int end) {
        this.mapPollRangeStart = start;
        this.mapPollRangeEnd = end;
        // While a task runs, the new range goes straight to it; otherwise the values are only
        // stored and used at the next launch.
        if (this.isActive())
        {
            liveDataTask.setMapPollRange(start, end);
        }
    }

    public GetLiveDataTaskRunner(ConnectionManager connManager, boolean notificationsEnabled)
    {
        super(connManager, notificationsEnabled);
    }

    /**
     * Live data shows no activity notification, even when notifications are enabled.
     */
    @Override
    protected void launchNotification()
    {
    }

    @Override
    protected boolean onPreTaskLaunch() throws LeoException
    {
        // A false result makes the launch return a failure result carrying the current activity
        // state.
        return (pidMap != null);
    }

    @Override
    protected void taskLaunch(Context context, UScanDevice device, VCIConnection conn) throws LeoException
    {
        // Both fields hold the same task: the base class uses activeNativeLeoTask for isActive and
        // cancelTask, and the typed reference is needed for the listener and range calls.
        activeNativeLeoTask = liveDataTask = new GetLiveDataTask(context, device, pidMap,
                mapPollRangeStart, mapPollRangeEnd);
        // Progress and result messages from the task go to handleMessage in
        // NativeLeoTaskResponseHandler.
        activeNativeLeoTask.setProgressHandler(this);
        liveDataTask.addLiveDataListener(liveDataDelegate);

        UScanParallelAsyncTaskExecutor.executeTask(activeNativeLeoTask, new VCIConnection[] {conn});
    }

    @Override
    protected void setInternalTaskToNull()
    {
        super.setInternalTaskToNull();
        // The listener is detached only after the base reference is cleared, so no further updates
        // reach the delegates once the result has been handled.
        liveDataTask.removeLiveDataListener(liveDataDelegate);
        liveDataTask = null;
        pidMap = null;
        mapPollRangeStart = 0;
        mapPollRangeEnd = 0;
    }

    @Override
    protected void notifyManagerDelegates(boolean success, LeoException exception)
    {
        // do nothing
    }

    @Override
    public boolean canTaskCancel()
    {
        return true;
    }

    @Override
    public int getActiveTaskCode()
    {
        return 11;
    }

    @Override
    public int getActiveTaskResourceId()
    {
        return R.string.SID_MSG_CONNECTION_LIVE_DATA;
    }

    private class LiveDataVciDelegate implements GetLiveDataTask.LiveDataTaskListener
    {
        @Override
        public void liveDataUpdate(PIDMapEntry mapEntry, PIDValues values)
        {
            // The delegate loop runs in the posted runnable rather than on the thread that called
            // the listener.
            post(new LiveDataUpdateDispatchRunnable(mapEntry, values));
        }

        @Override
        public void liveDataError(PIDMapEntry mapEntry)
        {
            post(new LiveDataErrorDispatchRunnable(mapEntry));
        }
    }

    private class LiveDataUpdateDispatchRunnable implements Runnable
    {
        private PIDMapEntry pidEntry;
        private PIDValues pidValues;

        public LiveDataUpdateDispatchRunnable(PIDMapEntry pidEntry, PIDValues pidValues)
        {
            this.pidEntry = pidEntry;
            this.pidValues = pidValues;
        }

        @Override
        public void run()
        {
            for(ConnectionManagerDelegate delegate : connectionManager.getAllDelegates())
            {
                delegate.liveDataUpdate(pidEntry, pidValues);
            }
        }
    }

    private class LiveDataErrorDispatchRunnable implements Runnable
    {
        private PIDMapEntry pidEntry;

        public LiveDataErrorDispatchRunnable(PIDMapEntry pidEntry)
        {
            this.pidEntry = pidEntry;
        }

        @Override
        public void run()
        {
            for(ConnectionManagerDelegate delegate : connectionManager.getAllDelegates())
            {
                delegate.liveDataError(pidEntry);
            }
        }
    }
}
