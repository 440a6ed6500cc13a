package com.belralix.uscan.control.manager.connection;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.belralix.leolibrary.common.LeoConversionUnits;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.GlobalAddressList;
import com.belralix.leolibrary.entities.PIDMap;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValue;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.uscan.R;
import com.belralix.uscan.control.interfaces.PlayBackRecordedSensorData;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.util.UScanDelegateAggregateBase;
import com.belralix.uscan.util.UScanParallelAsyncTaskExecutor;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * A singleton manager of an active Data Stream.  Based upon the active VCIConnection within the {@link ConnectionManager}, this is something
 * that cannot
 * 100% handled by the {@link ConnectionManager} because it requires a series of user-provided options/selections within the process,
 * which would have to be handled by the {@link ConnectionManager}.
 */
public class DataStreamManager extends UScanDelegateAggregateBase<DataStreamManagerDelegate>
        implements PlayBackRecordedSensorData<DataStreamManagerDelegate> {

    /// The number of consecutive live data errors which closes the stream.
    private static int POLLING_ERROR_LIMIT = 3;

    // Singleton references
    private static DataStreamManager singletonManager = null;
    /**
     * Fetched once in the constructor; the singleton keeps the same connection manager for its
     * whole life.
     */
    private ConnectionManager connectionManager;

    // State trackers
    public  static boolean FLAG_CUSTOM=false;
    /**
     * Set only when invalidation had to cancel running tasks; the address selection request is
     * then held back until cancelOperationComplete clears it.
     */
    private boolean isCancelingForAddressSelection;
    private boolean dataStreamActive;
    private boolean wasLastClosureError;
    /**
     * Reset on every live data update and on every closure; reaching POLLING_ERROR_LIMIT (3) in a
     * row closes the stream as an error.
     */
    private int consecutivePollingErrors;

    // Special tracker, which serves to observe and hook into the {@link ConnectionManager}
    private DataStreamManagerConnectionDelegate connectionDelegate;

    // Data pull from active task launches
    private GlobalAddressList globalAddressList;
    private PIDMap pidMap;

    /**
     * Built in the same order as the entries of pidMap, so a position in this list names the same
     * PID as in the map.
     */
    private List<DiagnosticsItemPID> dataStreamPids;

    // A task to kill the open data stream
    private KillDataStreamTask pendingKillStreamTask;

    /**
     * The connection delegate is registered here, once, so connection events reach this manager
     * for as long as the singleton lives.
     */
    private DataStreamManager(Context context) {
        this.dataStreamActive = false;
        this.wasLastClosureError = false;
        this.dataStreamPids = new ArrayList<>();
        this.connectionDelegate = new DataStreamManagerConnectionDelegate();

        this.connectionManager = ConnectionManager.getManager(context);
        this.connectionManager.addDelegate(this.connectionDelegate);
    }

    /**
     * Singleton accessor for a manager reference.
     *
     * @param context The current app context.
     * @return A synchronized reference for the singleton {@link DataStreamManager}.
     */
    synchronized public static DataStreamManager getManager(Context context) {
        if (null == singletonManager) {
            // Only the application context is passed on, so the singleton never holds on to an
            // Activity.
            singletonManager = new DataStreamManager(context.getApplicationContext());
        }

        return singletonManager;
    }

    /**
     * Checks to see if there is an active data stream.
     *
     * @return {@code true} if there is an active data stream, {@code false} otherwise.
     */
    @Override
    public boolean isDataStreamActive() {
        return dataStreamActive;
    }

    /**
     * Checks to see if the last stream closure was based upon an error condition.
     *
     * @return {@code true} if the last stream clousure was based upon an error condition,
     *         {@code false} otherwise.
     */
    public boolean wasLastClosureError() {
        return wasLastClosureError;
    }

    /**
     * The most up to date global address list.  This {@link GlobalAddressList} reference will
     * never be valid until a data stream has been established.
     *
     * @return The last retrieved {@link GlobalAddressList}.
     */
    @Override
    public GlobalAddressList getGlobalAddressList() {
        return this.globalAddressList;
    }

    /**
     * The most up to date PID Map.  This {@link PIDMap} reference will
     * never be valid until a data stream has been established and the global address list has
     * been selected.
     *
     * @return The last retrieved {@link PIDMap}.
     */
    public PIDMap getPidMap() {
        return this.pidMap;
    }

    /**
     * The PIDs available for the selected global address of the data stream.
     *
     * @return The current {@link List} of {@link DiagnosticsItemPID}.
     */
    @Override
    public List<DiagnosticsItemPID> getDataStreamPids() {
        return this.dataStreamPids;
    }

    /**
     * Replaces the list of PIDs of the data stream.
     */
    @Override
    public void setDataStreamPids(List<DiagnosticsItemPID> dataStreamPids) {
        this.dataStreamPids = dataStreamPids;
        // Polling ranges index this list, so the map keeps only its PIDs (a user-selected set).
        if (null != this.pidMap) {
            List<PIDMapEntry> entries = this.pidMap.getPIDMap();
            for (int i = entries.size() - 1; i >= 0; i--) {
                if (null == this.getStreamPidForLeoPid(entries.get(i))) {
                    entries.remove(i);
                }
            }
        }
    }

    /**
     * Exposes all containing {@link DataStreamManagerDelegate}s.  This call is to facilitate
     * the causing chain of response requests to be properly initiated for the delegates.
     *
     * @return A non-null set of {@link DataStreamManagerDelegate}s.
     */
    Set<DataStreamManagerDelegate> getAllDelegates() {
        return this.mDelegates;
    }

    /**
     * Override of the method to remove a delegate.  This implementation handles the resource
     * clean up as well.  Whenever a delegate is removed, the {@link DataStreamManager} will
     * attempt to interrupt any running, dependent stream activities, unless such an attempt is
     * still pending.
     *
     * @param delegate The delegate to remove.
     */
    @Override
    public boolean removeDelegate(DataStreamManagerDelegate delegate) {
        boolean removed = super.removeDelegate(delegate);
        // At most one kill task runs at a time: removals while one is still pending start no
        // second task, and a new one starts only once the previous has finished.
        if (removed && (null == this.pendingKillStreamTask ||
                this.pendingKillStreamTask.getStatus() == AsyncTask.Status.FINISHED)) {
            this.pendingKillStreamTask = new KillDataStreamTask();
            UScanParallelAsyncTaskExecutor.executeTask(this.pendingKillStreamTask,this);
        }
        return removed;
    }

    /**
     * Attempts the Data Stream auto launch.  If this fails, nothing is dispatched to listening
     * delegates.
     */
    @Override
    public ConnectionTaskLaunchResult runDataStreamOnActiveConnection() {
        Log.d("UScan", "DataStreamManager attempting to start data stream.");
        ConnectionTaskLaunchResult result = this.connectionManager.runDiscoverGlobalAddressesOnActiveConnection();
        // Nothing changes on a failed launch: the flags stay as they were and no delegate is
        // notified.
        if (result.isTaskLaunched()) {
            this.dataStreamActive = true;
            this.wasLastClosureError = false;
            this.connectionManager.getPowerManager()
                    .launchConnectionActivityNotification(
                            R.string.SID_TITLE_NOTIFICATION_USCAN_RUNNING,
                            R.string.SID_MSG_NOTIFICATION_DATA_STREAM, true);
            // The ping thread is stopped while streaming; dispatchDataStreamClosed restarts it
            // when the stream ends.
            this.connectionManager.getActiveConnection().killPingThread();
        }

        return result;
    }

    /**
     * Receives the response to the {@link DataStreamManagerDelegate#requiresGlobalAddressSelection()} call and
     * auto serves up a call to request a list of PIDs.  If no such call can continue, the
     * stream will be automatically closed.
     */
    @Override
    public void selectGlobalAddress(int position) {
        Log.d("UScan", "DataStreamManager received global address selection: " + position);
        try {
            // A bad position or a failed launch of PID validation closes the stream as an error
            // rather than leaving it waiting.
            this.globalAddressList.select(position);
            if (!this.connectionManager.runValidatePidsOnActiveConnection().isTaskLaunched()) {
                this.dispatchDataStreamClosed(false, true);
            }
        } catch (LeoException exception) {
            this.dispatchDataStreamClosed(false, true);
        }
    }
    @Override
    public void getGlobalAddress(int position) {
        Log.d("UScan", "DataStreamManager received global address selection: " + position);
        try {
            this.globalAddressList.select(position);
            if (!this.connectionManager.runValidatePidsOnActiveConnectionget().isTaskLaunched()) {
                this.dispatchDataStreamClosed(false, true);
            }
        } catch (LeoException exception) {
            this.dispatchDataStreamClosed(false, true);
        }
    }

    /**
     * Receives the range selection and starts it auto live data streaming.
     *
     * @param start The start index position for the PID range.
     * @param end The end index position for the PID range.
     */
    @Override
    public void selectInitialPollingRange(int start, int end) {
        Log.d("UScan", "DataStreamManager received polling range: " + start + " :: " + end);
        // If live data cannot be started for the chosen range, the stream is closed as an error.
        if (!this.connectionManager.runGetLiveDataOnActiveConnection(this.pidMap, start, end)
                .isTaskLaunched()) {
            this.dispatchDataStreamClosed(false, true);
        }
    }

    /**
     * Updates the range of PIDs polled by the active live data stream, e.g. after the
     * scrollable list of PIDs was scrolled.
     */
    @Override
    public void updatePollingRange(int start,int end) {
        Log.d("UScan", "DataStreamManager updated polling range: " + start + " :: " + end);
        // Only changes the range of the running poll; no closure or delegate event follows here.
        this.connectionManager.setActiveLiveDataRangeForPidMap(start, end);
    }

    /**
     * Attempts to close the active data stream.
     */
    public void closeActiveStream() {
        // A user close kills running tasks and is not counted as an error.
        this.dispatchDataStreamClosed(true, false);
    }

    /**
     * Attempts to invalidate the selected global address.  All requests to new PID selections
     * and range definitions will only be made if an active connection is in place.  Invalidation
     * will result in the stream being interrupted (if possible) and the
     * {@link DataStreamManagerDelegate#requiresGlobalAddressSelection()} event being
     * handled again.
     *
     * @return {@code true} if the invalidation was accepted (or is pending) or {@code false}
     *         otherwise, such as no global address list being available for the stream.
     */
    @Override
    public boolean invalidateSelectedGlobalAddress() {
        boolean result = true;
        // Rejected when there is no list or it is empty, since there is nothing to select from.
        if ((null == this.globalAddressList) || (this.globalAddressList.getList().size() <= 0)) {
            result = false;
        } else if (this.connectionManager.cancelRunningTasks()) {
            this.isCancelingForAddressSelection = true;
        } else {
            this.dispatchRequiresSelection();
        }

        return result;
    }

    /**
     * Common cleanup and stream closure event exposure.
     *
     * @param killStream {@code true} if the running tasks should be
     *                       interrupted or {@code false} if the stream is already closed.
     * @param isError {@code true} if the stream is being closed because of an error condition.
     */
    void dispatchDataStreamClosed(boolean killStream, boolean isError) {
        Log.d("UScan", "DataStreamManager closing stream: " + killStream + " :: " + isError);
        // Flags are set before delegates are told, so a delegate calling isDataStreamActive or
        // wasLastClosureError from streamClosed sees the new state.
        this.dataStreamActive = false;
        this.wasLastClosureError = isError;
        this.isCancelingForAddressSelection = false;

        if (killStream) {
            this.connectionManager.cancelRunningTasks();
        }

        this.connectionManager.getPowerManager().cancelConnectionActivityNotification();
        this.connectionManager.startPingThreadIfNeeded(false);
        // The list, map and error count are cleared so the next stream starts fresh; the getters
        // return null until a new stream fills them again.
        this.globalAddressList = null;
        this.pidMap = null;
        this.consecutivePollingErrors = 0;
        for (DataStreamManagerDelegate delegate : this.mDelegates) {
            delegate.streamClosed(isError);
        }
    }

    /**
     * Event forwarder to bubble up the {@code requiresGlobalAddressSelection()} {@link DataStreamManagerDelegate}
     * processing request.
     */
    private void dispatchRequiresSelection() {
        for (DataStreamManagerDelegate delegate : this.mDelegates) {
            delegate.requiresGlobalAddressSelection();
        }
    }

    /**
     * Event forwarder to bubble up the {@code requiresPidRange()} {@link DataStreamManagerDelegate}
     * processing request.
     */
    private void dispatchRequiresRange() {
        for (DataStreamManagerDelegate delegate : this.mDelegates) {
            delegate.requiresPidRange();
        }
    }

    /**
     * Event forwarder to bubble up the {@code requiresPidRangeList()} {@link DataStreamManagerDelegate}
     * processing request.
     */
    private void dispatchRequiresCustomRange() {
        for (DataStreamManagerDelegate delegate : this.mDelegates) {
            delegate.requiresPidRangeList();
        }
    }

    /**
     * Event forwarder to bubble up the {@code dataUpdated()} {@link DataStreamManagerDelegate}
     * processing request.
     *
     * @param pid The updated PID information.
     */
    private void dispatchPidUpdated(DiagnosticsItemPID pid) {
        for (DataStreamManagerDelegate delegate : this.mDelegates) {
            delegate.dataUpdated(pid);
        }
    }

    /**
     * Event forwarder to bubble up the {@code dataError()} {@link DataStreamManagerDelegate}
     * processing request.
     *
     * @param pid The PID value which had the update error.
     */
    private void dispatchPidUpdateError(DiagnosticsItemPID pid) {
        for (DataStreamManagerDelegate delegate : this.mDelegates) {
            delegate.dataError(pid);
        }
    }

    /**
     * A helper to map an SDK PID from the {@link PIDMap} to a {@link DiagnosticsItemPID} from
     * the current list of {@code dataStreamPids}.
     *
     * @param entry The SDK PID entry to search for.
     * @return The enclosed {@link DiagnosticsItemPID} reference or {@code null} if no such
     *         reference can be located.
     */
    private DiagnosticsItemPID getStreamPidForLeoPid(PIDMapEntry entry) {
        // A linear scan matching on module ID and SVDB key; the first match wins, and null means
        // the PID is not in the current list.
        for (DiagnosticsItemPID pid : this.dataStreamPids) {
            if ((pid.getModuleID() == entry.getModuleID()) &&
                    (pid.getSvdbKey() == entry.getSVDBKey())) {
                return pid;
            }
        }
        return null;
    }

    /**
     * Traps events from the {@link ConnectionManager} and performs basic operations for necessary
     * courses of action, as well as exposes the events through the {@link DataStreamManagerDelegate}s.
     */
    private class DataStreamManagerConnectionDelegate extends SimpleConnectionManagerDelegate {

        @Override
        public void cancelOperationComplete() {
            // Only cancels started by invalidateSelectedGlobalAddress lead to a new selection
            // request; other cancels are ignored.
            if (DataStreamManager.this.isCancelingForAddressSelection) {
                DataStreamManager.this.isCancelingForAddressSelection = false;
                DataStreamManager.this.dispatchRequiresSelection();
            }
        }

        @Override
        public void discoverGlobalAddressesComplete(LeoException exception) {
            if (null == exception) {
                try {
                    // An empty address list closes the stream as an error, since the user would
                    // have nothing to choose.
                    DataStreamManager.this.globalAddressList = new GlobalAddressList();
                    if (DataStreamManager.this.globalAddressList.getList().size() > 0) {
                        DataStreamManager.this.dispatchRequiresSelection();
                    } else {
                        DataStreamManager.this.dispatchDataStreamClosed(false, true);
                    }
                } catch (LeoException e) {
                    Log.e("UScan", "DataStreamManager gloabl address list creation failed: " +
                            e.getStackTrace());
                    DataStreamManager.this.dispatchDataStreamClosed(false, true);
                }
            } else {
                DataStreamManager.this.dispatchDataStreamClosed(false, true);
            }
        }

        @Override
        public void validatePidsComplete(LeoException exception) {
            if (null == exception) {
                try {
                    // A new map replaces the old one; clear() empties the list in place, so a list
                    // handed in through setDataStreamPids is emptied and refilled too.
                    DataStreamManager.this.pidMap = new PIDMap();
                    DataStreamManager.this.pidMap.load();
                    DataStreamManager.this.dataStreamPids.clear();
                    for (PIDMapEntry pme : DataStreamManager.this.pidMap.getPIDMap()) {
                        DiagnosticsItemPID entry = new DiagnosticsItemPID();
                        entry.setModuleID(pme.getModuleID());
                        entry.setSvdbKey(pme.getSVDBKey());
                        entry.setIsGraphable(pme.getIsGraphable());
                        entry.setValueType(pme.getValueType());
                        entry.setLongName(new String(pme.getLongName().get()));
                        entry.setShortName(new String(pme.getShortName().get()));
                        entry.setEnglishUnits(new String(pme.getEnglishUnits().get()));
                        entry.setMetricUnits(new String(pme.getMetricUnits().get()));
                        DataStreamManager.this.dataStreamPids.add(entry);
                    }
                    // Any failure while loading the map or copying entries closes the stream as an
                    // error, and no range is requested.
                    DataStreamManager.this.dispatchRequiresRange();
                } catch (LeoException e) {
                    Log.e("UScan", "DataStreamManager pid map creation failed: " +
                            e.getStackTrace());
                    DataStreamManager.this.dispatchDataStreamClosed(false, true);
                }
            } else {
                DataStreamManager.this.dispatchDataStreamClosed(false, true);
            }
        }

        /**
         * Builds the PID list after validation and requests a custom range selection.
         *
         */
        @Override
        public void validatePidsCompleteCustom(LeoException exception) {
            // Same build as validatePidsComplete, but the delegates are asked for a range list
            // instead of a single range.
            if (null == exception) {
                try {
                    DataStreamManager.this.pidMap = new PIDMap();
                    DataStreamManager.this.pidMap.load();
                    DataStreamManager.this.dataStreamPids.clear();
                    for (PIDMapEntry pme : DataStreamManager.this.pidMap.getPIDMap()) {
                        DiagnosticsItemPID entry = new DiagnosticsItemPID();
                        entry.setModuleID(pme.getModuleID());
                        entry.setSvdbKey(pme.getSVDBKey());
                        entry.setIsGraphable(pme.getIsGraphable());
                        entry.setValueType(pme.getValueType());
                        entry.setLongName(new String(pme.getLongName().get()));
                        entry.setShortName(new String(pme.getShortName().get()));
                        entry.setEnglishUnits(new String(pme.getEnglishUnits().get()));
                        entry.setMetricUnits(new String(pme.getMetricUnits().get()));
                        DataStreamManager.this.dataStreamPids.add(entry);
                    }
                    DataStreamManager.this.dispatchRequiresCustomRange();
                } catch (LeoException e) {
                    Log.e("UScan", "DataStreamManager pid map creation failed: " +
                            e.getStackTrace(),e);
                    DataStreamManager.this.dispatchDataStreamClosed(false, true);
                }
            } else {
                DataStreamManager.this.dispatchDataStreamClosed(false, true);
            }
        }

        @Override
        public void liveDataUpdate(PIDMapEntry pidMapEntry, PIDValues pidValues) {
            // We don't have a catch-all error handler, so reset here.
            DataStreamManager.this.consecutivePollingErrors = 0;

            // Map the values onto the matching stream PID.
            if ((null != pidMapEntry) && (null != pidValues)) {
                DiagnosticsItemPID pid = DataStreamManager.this.getStreamPidForLeoPid(pidMapEntry);
                if (null != pid) {
                    // A conversion failure is only logged; the PID is still dispatched with
                    // whatever values were set before the failure.
                    try {
                        PIDValue engVal = pidValues.getValue(LeoConversionUnits.ENGLISH);
                        pid.setEnglishValueString(engVal.getString().get().trim());
                        PIDValue metVal = pidValues.getValue(LeoConversionUnits.METRIC);
                        pid.setMetricValueString(metVal.getString().get().trim());
                        switch (pidMapEntry.getValueType()) {
                            case ANALOG:
                                // Analog values are rounded to the entry's display precision; for
                                // other value types only the strings carry meaning and the numbers
                                // are set to 0.
                                int presicion = pidMapEntry.getDisplayFormat().getPrecision();
                                pid.setEnglishValue(UScanConvert
                                        .formatFloatToPresicion(engVal.getValue(), presicion));
                                pid.setMetricValue(UScanConvert
                                        .formatFloatToPresicion(metVal.getValue(), presicion));
                                break;
                            default:
                                pid.setEnglishValue(0.0f);
                                pid.setMetricValue(0.0f);
                                break;
                        }
                    } catch (LeoException e) {
                        Log.e("UScan", "DataStreamManager failure converting PID values: " +
                                pid.getModuleID() + " :: " + pid.getSvdbKey());
                    }

                    // Pass the PID value updates onto the listeners.
                    DataStreamManager.this.dispatchPidUpdated(pid);
                }
            }
        }

        @Override
        public void liveDataError(PIDMapEntry pidMapEntry) {
            // Errors arriving after closure are ignored, so a late error cannot close the stream
            // twice.
            if (DataStreamManager.this.dataStreamActive) {
                DiagnosticsItemPID pid = DataStreamManager.this.getStreamPidForLeoPid(pidMapEntry);
                if (null != pid) {
                    DataStreamManager.this.dispatchPidUpdateError(pid);
                }

                // Counted even when the PID is not in the list. Example: two errors and then an
                // update resets the count to 0; three errors in a row kill the running tasks and
                // close the stream as an error.
                DataStreamManager.this.consecutivePollingErrors += 1;
                if (DataStreamManager.this.consecutivePollingErrors >= POLLING_ERROR_LIMIT) {
                    DataStreamManager.this.dispatchDataStreamClosed(true, true);
                }
            }
        }
    }
}
