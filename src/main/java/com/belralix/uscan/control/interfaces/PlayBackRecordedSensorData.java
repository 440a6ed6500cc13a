package com.belralix.uscan.control.interfaces;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.GlobalAddressList;
import com.belralix.uscan.model.ConnectionTaskLaunchResult;
import com.belralix.uscan.model.DiagnosticsItemPID;

import java.util.List;

/**
 * A source of sensor data for the data stream screens: the live data stream of the VCI, or a
 * recorded stream played back. T is the delegate type that it tells of its events.
 */
public interface PlayBackRecordedSensorData<T>
{
    boolean isDataStreamActive();

    GlobalAddressList getGlobalAddressList() throws LeoException;

    List<DiagnosticsItemPID> getDataStreamPids();

    void setDataStreamPids(List<DiagnosticsItemPID> pids);

    ConnectionTaskLaunchResult runDataStreamOnActiveConnection();

    void selectGlobalAddress(int position);

    void getGlobalAddress(int position);

    void selectInitialPollingRange(int start, int end);

    void updatePollingRange(int start, int end);

    boolean invalidateSelectedGlobalAddress();

    boolean addDelegate(T delegate);

    boolean removeDelegate(T delegate);
}
