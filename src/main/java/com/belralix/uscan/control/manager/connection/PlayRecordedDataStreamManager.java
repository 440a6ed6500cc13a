/*
 * Plays back recorded PIDs through the data-stream interface with no device behind it. It holds a
 * PID list and one delegate, and answers selection calls by prompting that delegate for the next
 * step. Adding a delegate prompts for a global address, and choosing an address prompts for a PID
 * range. Range updates do nothing, and launch, removal and the activity check always report
 * success.
 */
package com.belralix.uscan.control.manager.connection;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.GlobalAddressList;
import com.belralix.uscan.control.interfaces.PlayBackRecordedSensorData;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.model.DiagnosticsItemPID;

import java.util.ArrayList;
import java.util.List;

public class PlayRecordedDataStreamManager implements PlayBackRecordedSensorData<DataStreamManagerDelegate> {

    private List<DiagnosticsItemPID> recordedDataStreamPids = new ArrayList<>();
    /**
     * Only one delegate is held; each addDelegate replaces the previous one.
     */
    DataStreamManagerDelegate delegate;

    @Override
    public void setDataStreamPids(List<DiagnosticsItemPID> pids) {
        // Stores the given list as it is, with no checks.
        this.recordedDataStreamPids = pids;
    }

    @Override
    public List<DiagnosticsItemPID> getDataStreamPids() {
        return recordedDataStreamPids;
    }

    @Override
    public boolean addDelegate(DataStreamManagerDelegate delegate) {
        this.delegate = delegate;
        // The delegate is prompted at once for a global address selection.
        this.delegate.requiresGlobalAddressSelection();
        return true;
    }

    @Override
    public GlobalAddressList getGlobalAddressList() {
        GlobalAddressList addressList = null;
        // Returns null if the GlobalAddressList constructor throws a LeoException.
        try {
            addressList = new GlobalAddressList();
        } catch (LeoException e) {
            e.printStackTrace();
        }
        return addressList;
    }

    @Override
    public ConnectionTaskLaunchResult runDataStreamOnActiveConnection() {
        // Always reports a started task with an ACTIVE_AVAILABLE state, task code and resource id
        // 0, and not cancellable.
        ConnectionActivityState activityState = new ConnectionActivityState(ConnectionActivityState.CONNECTION_STATE_ACTIVE_AVAILABLE,
                0, 0, false, "Faked For Playback");
        return new ConnectionTaskLaunchResult(true, activityState);
    }

    @Override
    public void getGlobalAddress(int index) {
        // The index is ignored; every address choice leads straight to the PID range prompt.
        delegate.requiresPidRange();
    }

    @Override
    public boolean invalidateSelectedGlobalAddress() {
        return true;
    }

    @Override
    public void selectGlobalAddress(int index) {
        delegate.requiresPidRange();
    }

    @Override
    public void selectInitialPollingRange(int start, int end) {
        // Passes to updatePollingRange, which does nothing in playback.
        updatePollingRange(start, end);
    }

    @Override
    public void updatePollingRange(int pidIndexStart, int pidIndexEnd) {
    }

    @Override
    public boolean removeDelegate(DataStreamManagerDelegate delegate) {
        return true;
    }

    @Override
    public boolean isDataStreamActive() {
        return true;
    }
}
