/*
 * Callbacks that the connection manager sends to each registered listener. They cover the
 * connection's life (attempt result, close), progress and cancellation, a low-power warning, live
 * data per PID, and the end of each diagnostic or VCI task. Diagnostic tasks report a
 * LeoException, while the firmware-load, brand and serial-number writes report only booleans. The
 * runners below loop over every delegate from getAllDelegates and call each one in turn.
 */
package com.belralix.uscan.control.manager.connection;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * The events of the {@link ConnectionManager}, told on the main thread. A task's completion
 * carries a null exception when the task succeeded.
 */
public interface ConnectionManagerDelegate
{
    void connectionAttemptComplete(Integer connectionCode, VCIConnection vci, UScanDevice device);

    void connectionClosed();

    void activeTaskProgress(ConnectionActivityState newActivityState);

    void cancelOperationComplete();

    /**
     * This is the only member that returns a value, so the manager asks each delegate for an
     * answer here instead of telling it something.
     */
    boolean requiresActivePing();

    void notifyPowerIsLow(float voltage, long timeoutMilliseconds);

    void liveDataUpdate(PIDMapEntry mapEntry, PIDValues values);

    void liveDataError(PIDMapEntry mapEntry);

    void autoIdComplete(LeoException exception);

    void vehicleIdComplete(LeoException exception);

    void quickCheckComplete(LeoException exception);

    void setPermanentVehicleIdComplete(LeoException exception);

    void validatePidsComplete(LeoException exception);

    void validatePidsCompleteCustom(LeoException exception);

    void readCodesComplete(LeoException exception);

    void eraseCodesComplete(LeoException exception, boolean vsaLightIsOn);

    void discoverModulesComplete(LeoException exception);

    void calibrateVSAComplete(LeoException exception);

    void discoverGlobalAddressesComplete(LeoException exception);

    void loadProgramComplete(boolean success, boolean terminalFailure);

    /**
     * The value is true only when the VCI answered RESULT_SUCCESS. On false, the active device's
     * brand has already been put back.
     */
    void setBrandComplete(boolean success);

    void setSerialNumberComplete(boolean success);
}
