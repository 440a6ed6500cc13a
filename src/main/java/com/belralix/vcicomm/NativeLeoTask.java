package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.entities.UScanDevice;

/**
 * A {@link VehicleCommTask} that runs a native library routine
 * through {@link #executeNativeMethod()}.
 */
public abstract class NativeLeoTask extends VehicleCommTask {

    public NativeLeoTask(Context context, UScanDevice device) throws LeoException {
        super(context, device);
    }

    @Override
    protected VehicleCommTaskResult doInBackground(VCIConnection... params) {

        VehicleCommTaskResult result;
        if (isLeoLibraryLoaded) {
            try {

                initDeviceConnection(params[0]);
                executeNativeMethod();
                if (wasNativeCanceled) {
                    result = new VehicleCommTaskResult(1);
                } else {
                    result = new VehicleCommTaskResult(2);
                }

            } catch (Throwable e) {

                if (wasNativeCanceled) {
                    result = new VehicleCommTaskResult(1);
                } else if (e instanceof LeoException) {
                    result = new VehicleCommTaskResult((LeoException) e);
                } else {
                    result = new VehicleCommTaskResult(-1);
                }
            }
        } else {
            result = new VehicleCommTaskResult(-1);
        }
        return result;
    }

    /**
     * Utility method called by the native methods.  Publishes the message to the progress update.
     *
     * @param msgText The value to publish as the progress text.
     */
    @Override
    public void _progress(String msgText) {
        publishProgress(new VehicleCommTaskStatus(msgText));
    }

    protected abstract void executeNativeMethod() throws LeoException;

    @Override
    public boolean wantsPings() {
        return false;
    }
}
