/*
 * Receives connection events from the VCI and turns them into ConnectionManager actions on the
 * thread this Handler was built on. When the connection is lost, a posted runnable closes the
 * device connection; if a task is still running, the closure is only marked as pending. Low-power
 * warnings are posted to that thread and then passed to every delegate.
 */
package com.belralix.uscan.control.manager.connection;

import android.os.Handler;
import android.util.Log;

import com.belralix.uscan.model.ConnectionActivityState;
import com.belralix.vcicomm.VCIConnection;

/**
 * @comment Handles results from the device connection.
 * 
 * 
 */
class VciConnectionHandler extends Handler implements VCIConnection.VCIConnectionListener {

    protected ConnectionManager connectionManager;

    public VciConnectionHandler(ConnectionManager connectionInstance) {
        this.connectionManager = connectionInstance;
    }

    @Override
    public void connectionStateChanged(boolean isConnected) {
        // Events arriving while the manager is itself changing the connection state are ignored,
        // and a reported connect does nothing.
        if (!connectionManager.isConnectionStateChangingInternal()) {
            if (!isConnected) {
                Log.i("UScan", "ConnectionManager detected VCIConnection loss.");
                // State 6: a task is still running, so close once it completes
                if (connectionManager.getConnectionActivityState().getConnectionStateCode()
                        == ConnectionActivityState.CONNECTION_STATE_ACTIVE_UNAVAILABLE) {
                    connectionManager.setConnectionClosurePendingTaskCompletion(true);
                } else {
                    // Posting defers the close to the handler's thread instead of running it
                    // inside the listener call.
                    this.post(new CloseConnectionRunnable());
                }
            }
        }
    }

    @Override
    public void notifyPowerIsLow(float voltage, long secondsUntilShutdown) {
        // The VCI gives seconds, but delegates receive milliseconds: 5 seconds becomes a timeout
        // of 5000.
        this.post(new NotifyPowerIsLowRunnable(voltage,
                secondsUntilShutdown * 1000));
    }

    private class CloseConnectionRunnable implements Runnable {

        @Override
        public void run() {
            connectionManager.closeDeviceConnection(false);
        }
    }

    private class NotifyPowerIsLowRunnable implements Runnable {

        private float mVoltage;
        private long mTimeTilKill;

        public NotifyPowerIsLowRunnable(float voltage, long timeoutMilliseconds) {
            this.mVoltage = voltage;
            this.mTimeTilKill = timeoutMilliseconds;
        }

        @Override
        public void run() {
            for (ConnectionManagerDelegate currentDelegate : connectionManager.getAllDelegates()) {
                currentDelegate.notifyPowerIsLow(mVoltage, mTimeTilKill);
            }
        }
    }
}
