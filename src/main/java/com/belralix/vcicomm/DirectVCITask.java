/*
 * Base for AsyncTasks that exchange messages with a device directly: a subclass sends a request,
 * calls waitForResponse, then reads getCurMsg, while msgReceived stores each reply and wakes the
 * waiting thread. Unlike CheckVersion, reading the reply does not clear it.
 */
package com.belralix.vcicomm;

import android.os.AsyncTask;
import android.os.Handler;

import com.belralix.vcicomm.entities.UScanDevice;

public abstract class DirectVCITask<T, U, V> extends AsyncTask<T, U, V> implements VCIConnection.VCIMessageListener {

    protected static final int MSG_WAIT_TIMEOUT = 7000; //millis
    protected static final int WRITE_RETRY_LIMIT = 3;

    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_FAILED = 1;
    public static final int RESULT_CANCELED = 2;

    private Object responseLock = new Object();
    private Object curMsgLock = new Object();
    private ResponseMsg curMsg = null;

    /**
     * The reply stays until msgReceived replaces it, so after a timeout a caller may see the reply
     * to an earlier request.
     */
    protected ResponseMsg getCurMsg() {
        synchronized (curMsgLock) {
            return curMsg;
        }
    }

    private void setCurMsg(ResponseMsg msg) {
        synchronized (curMsgLock) {
            curMsg = msg;
        }
    }

    protected void waitForResponse(int millis) {
        synchronized (responseLock) {
            try {
                responseLock.wait(millis);
            } catch (Throwable e) {
                //TODO: log here
            }
        }
    }

    protected void waitForResponse() {
        waitForResponse(MSG_WAIT_TIMEOUT);
    }

    @Override
    public void msgReceived(ResponseMsg msg) {
        // Null messages are stored too, clearing curMsg and still waking the waiter.
        setCurMsg(msg);
        synchronized (responseLock) {
            try {
                responseLock.notifyAll();
            } catch (Throwable e) {
                //TODO: log here
            }
        }
    }

    @Override
    public boolean wantsPings() {
        return false;
    }

    public static class Parameters {
        public VCIConnection connection;
        public UScanDevice device;
        public Handler responseHandler;
    }
}
