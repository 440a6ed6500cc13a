/*
 * Gives an implementation of every ConnectionManagerDelegate callback in which each callback does
 * nothing, so a listener can extend it and override just the callbacks it needs. Beyond the empty
 * callbacks, it adds the taskWasSuccessful helper for subclasses and answers requiresActivePing
 * with false.
 */
package com.belralix.uscan.control.manager.connection;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.vcicomm.VCIConnection;
import com.belralix.vcicomm.entities.UScanDevice;

public class SimpleConnectionManagerDelegate implements ConnectionManagerDelegate {

    /**
     * Unlike most callbacks here, the brand and serial-number results arrive as a boolean rather
     * than as an exception.
     */
    @Override
    public void setBrandComplete(boolean success) {

    }

    @Override
    public void setSerialNumberComplete(boolean success) {

    }

    @Override
    public void autoIdComplete(LeoException exception) {
    }

    @Override
    public void vehicleIdComplete(LeoException exception) {
    }

    @Override
    public void quickCheckComplete(LeoException exception) {
    }

    @Override
    public void setPermanentVehicleIdComplete(LeoException exception) {
    }

    @Override
    public void
            activeTaskProgress(final ConnectionActivityState newActivityState) {
    }

    @Override
    public void validatePidsComplete(LeoException exception) {
    }

    @Override
    public void validatePidsCompleteCustom(LeoException exception) {
    }

    @Override
    public void cancelOperationComplete() {
    }

    @Override
    public void readCodesComplete(LeoException exception) {

    }

    /**
     * Besides the error, this callback carries the extra mil_on flag; the default ignores both.
     */
    @Override
    public void eraseCodesComplete(LeoException exception, boolean mil_on) {

    }

    @Override
    public void discoverModulesComplete(LeoException exception) {
    }

    /**
     * Evaluate the supplied exception to determine if the associated task succeeded.
     * A value of null is considered to indicate success.
     */
    protected boolean taskWasSuccessful(LeoException exception) {
        // The helper fits every callback here that reports an exception, such as autoIdComplete or
        // readCodesComplete, so an override can branch on one call.
        return exception == null;
    }

    @Override
    public void calibrateVSAComplete(LeoException exception) {

    }

    @Override
    public void discoverGlobalAddressesComplete(LeoException exception) {

    }

    /**
     * Reports two flags, success and custom, with no exception; the default ignores both.
     */
    @Override
    public void loadProgramComplete(boolean success, boolean custom) {

    }

    /**
     * False is the default answer; a delegate that needs an active ping must override this.
     */
    @Override
    public boolean requiresActivePing() {
        return false;
    }

    /**
     * The connection code arrives boxed as an Integer, so an override that unboxes it must allow
     * for null.
     */
    @Override
    public void connectionAttemptComplete(Integer connectionCode, VCIConnection vci, UScanDevice device) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#connectionClosed()
     */
    @Override
    public void connectionClosed() {}

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#liveDataUpdate
     * (com.belralix.leolibrary.entities.PIDMapEntry,
     * com.belralix.leolibrary.entities.PIDValues)
     */
    @Override
    public void liveDataUpdate(PIDMapEntry mapEntry, PIDValues values) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#liveDataError
     * (com.belralix.leolibrary.entities.PIDMapEntry)
     */
    @Override
    public void liveDataError(PIDMapEntry mapEntry) {
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.belralix.uscan.control.manager.connection.ConnectionManagerDelegate#notifyPowerIsLow
     * (float, long)
     */
    @Override
    public void notifyPowerIsLow(float voltage, long timeoutMilliseconds) {
    }
}
