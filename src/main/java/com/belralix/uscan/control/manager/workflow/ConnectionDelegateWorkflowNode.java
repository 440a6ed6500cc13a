/*
 * Supplies an empty body for every ConnectionManagerDelegate callback, so a workflow node that
 * listens to the connection manager can subclass this and override only the events it acts on,
 * while keeping the behaviour of PostRunnableWorkflowNode. Each callback here ignores its
 * arguments and returns without touching any state, so an event that a subclass does not override
 * is silently dropped.
 */
package com.belralix.uscan.control.manager.workflow;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * WorkflowNode extension that implements all ConnectionManagerDelegate events
 * such that only those that are needed must be explicitly overridden.
 */
public abstract class ConnectionDelegateWorkflowNode extends PostRunnableWorkflowNode
        implements ConnectionManagerDelegate {

    /**
     * Left empty like the other callbacks, so a subclass that waits for a connection must override
     * this or the attempt's result, connection and device never reach it.
     */
    @Override
    public void connectionAttemptComplete(Integer result, VCIConnection completedConnection, UScanDevice connectedVehicleCommDevice) {

    }

    @Override
    public void connectionClosed() {

    }

    @Override
    public void liveDataUpdate(PIDMapEntry mapEntry, PIDValues values) {

    }

    @Override
    public void liveDataError(PIDMapEntry mapEntry) {

    }

    @Override
    public void discoverGlobalAddressesComplete(LeoException result) {

    }

    @Override
    public void discoverModulesComplete(LeoException result) {

    }

    @Override
    public void notifyPowerIsLow(float voltageLevel, long timeInMilliseconds) {

    }

    @Override
    public void quickCheckComplete(LeoException result) {

    }

    @Override
    public void readCodesComplete(LeoException result) {

    }

    @Override
    public void eraseCodesComplete(LeoException result, boolean isSrsEnabled) {

    }

    @Override
    public void calibrateVSAComplete(LeoException result) {

    }

    @Override
    public void vehicleIdComplete(LeoException result) {
    }

    @Override
    public void setPermanentVehicleIdComplete(LeoException result) {
    }

    @Override
    public void validatePidsComplete(LeoException result) {
    }

    @Override
    public void autoIdComplete(LeoException result) {
    }

    @Override
    public void cancelOperationComplete() {
    }

    @Override
    public void activeTaskProgress(ConnectionActivityState pingCompleteValues) {
    }

    @Override
    public void loadProgramComplete(boolean autoRecreate, boolean isScanTool) {
    }

    @Override
    public void setBrandComplete(boolean result) {
    }

    @Override
    public void setSerialNumberComplete(boolean result) {
    }

    /**
     * Defaults to false, so a node reports no need for active pinging unless a subclass overrides
     * this to return true.
     */
    @Override
    public boolean requiresActivePing() {
        return false;
    }
}
