/*
 * Runs a device version check on a background thread and hands the outcome to a Handler.
 * doInBackground registers this object as a message listener, pings the application, then either
 * gathers tool data and version info or probes for program mode. Each request is sent, then the
 * worker thread blocks in waitForResponse until msgReceived stores the reply and wakes it, or the
 * timeout passes. Replies pass through curMsg, which getCurMsg reads and clears, so each read
 * consumes at most one reply; onPostExecute delivers the final Result as a Handler message.
 */
package com.belralix.vcicomm;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belralix.leolibrary.utils.Utils;

public class CheckVersion extends AsyncTask<VCIConnection, CheckVersion.Progress, CheckVersion.Result> implements
        VCIConnection.VCIMessageListener {

    /**
     * Each ping attempt sends once and waits up to MSG_WAIT_TIMEOUT, so a silent device costs
     * about 4 × 3000 = 12000 ms before ping gives up.
     */
    private static final int PING_RETRY_COUNT = 4;
    /**
     * Each attempt sends two requests with a wait after each, so a silent device costs up to 8
     * waits of 3000 ms, plus a 3000 ms pause after any attempt whose fields could not be read.
     */
    private static final int DEVICE_INFO_RETRY_COUNT = 4;
    private static final int MSG_WAIT_TIMEOUT = 3000; //millis
    private static final String debugTag = "CheckVersion";

    /**
     * Failure results carry only msg and the failure flag; success results carry version and
     * brand, and getDeviceInfo fills the remaining tool fields afterwards. The private constructor
     * forces use of the two factories.
     */
    public static class Result {
        private boolean failure; // set for results created by failureResult()
        public int majorVersion;
        public int minorVersion;
        public String msg;
        public String versionString;
        public int brand;
        public int bootVersion;
        public String burnDate;
        public String burnLocation;
        public int boardId;
        public String serialNumber;
        public int appId;
        public String softwareId;
        public int productId;

        private Result() {
        }

        public static Result failureResult(String msg) {
            Result ret = new Result();
            ret.msg = msg;
            ret.failure = true;
            return ret;
        }

        public static Result successResult(int majorVersion, int minorVersion, String versionString, int brand) {
            Result ret = new Result();
            ret.majorVersion = majorVersion;
            ret.minorVersion = minorVersion;
            ret.brand = brand;
            ret.versionString = versionString;
            return ret;
        }

        public boolean isFailure() {
            return failure;
        }
    }

    /**
     * Non-static inner class; onProgressUpdate is empty, so the messages published through it are
     * not shown by this class.
     */
    public class Progress {
        public String msg;

        public Progress(String msg) {
            this.msg = msg;
        }
    }

    private Handler status;
    private Context context;

    /**
     * The worker waits on responseLock and msgReceived notifies it, while curMsgLock separately
     * guards curMsg, so storing or taking a reply never needs the wait monitor.
     */
    private Object responseLock = new Object();
    private Object curMsgLock = new Object();
    private ResponseMsg curMsg = null;

    public CheckVersion(Context context, Handler handler) {
        this.context = context;
        status = handler;
    }

    @Override
    protected void onProgressUpdate(Progress... values) {
    }

    private String getString(int id) {
        return context.getResources().getString(id);
    }

    /**
     * Returns true only when a power response echoes byte 4 of the sent command and reports OK
     * status. A program-mode error reply returns false at once so doInBackground goes on to the
     * program-mode check; any other reply, or none (null), uses up one attempt. A failed send
     * throws and ends the whole check.
     */
    private boolean ping(VCIConnection dev) throws CheckVersionInternalException {
        publishProgress(new Progress(getString(R.string.check_version_send_appping)));
        nextCommand:
        for (int i = 0; i < PING_RETRY_COUNT; i++) {
            if (!dev.sendMessage(VCIApp.VehiclePower)) {
                publishProgress(new Progress(getString(R.string.check_version_appping_failed)));
                throw new CheckVersionInternalException(getString(R.string.check_version_appping_failed));
            }
            waitForResponse();
            try {
                ResponseMsg curMsg = getCurMsg();
                if (curMsg instanceof VCIAppPowerResponse) {
                    VCIAppPowerResponse r = (VCIAppPowerResponse) curMsg;
                    boolean validEcho = r.checkEcho(VCIApp.VehiclePower[4]);
                    publishProgress(new Progress("Ping command got " +
                            (validEcho ? "valid" : "invalid-'" + r.getCommandEcho() + "'") +
                            " response of " + (r.isStatusOK() ? "" : "" + r.getStatusCode())));

                    // Returns on the first power response, valid or not, so an invalid echo is not
                    // retried.
                    return validEcho && r.isStatusOK();
                } else {
                    if (curMsg instanceof ProgramModeErrorResponse) {
                        //we are in program mode, so fail so we can bring up program mode
                        return false;
                    }
                    continue nextCommand;
                }
            } catch (ClassCastException e) {
                continue;
            }
        }

        return false;
    }

    /**
     * Each attempt requests tool data and then version info; both replies must be non-null, echo
     * their request and report OK. Returns null once all attempts fail, which doInBackground turns
     * into an error result.
     */
    private Result getDeviceInfo(VCIConnection dev) throws CheckVersionInternalException {
        publishProgress(new Progress(getString(R.string.check_version_send_tooldata)));

        nextAttempt:
        for (int i = 0; i < DEVICE_INFO_RETRY_COUNT; i++) {
            if (!dev.sendMessage(VCIApp.GetToolData)) {
                throw new CheckVersionInternalException(getString(R.string.check_version_tooldata_failed));
            }
            waitForResponse();
            VCIAppToolDataResponse td = null;
            try {
                // Casting null succeeds, so a timed-out wait leaves td null and validation rejects
                // it.
                td = (VCIAppToolDataResponse) getCurMsg();
            } catch (ClassCastException e) {
                // not a tool data response; td stays null
            }
            if (!dev.sendMessage(VCIApp.GetVersionInfo)) {
                throw new CheckVersionInternalException(getString(R.string.check_version_version_failed));
            }
            waitForResponse();
            VCIAppVersionInfoResponse vi = null;
            try {
                vi = (VCIAppVersionInfoResponse) getCurMsg();
            } catch (ClassCastException e) {
                // not a version info response; vi stays null
            }
            if (validateToolDataResponse(td) && validateVersionInfoResponse(vi)) {
                try {
                    // versionString is null on this path; only the program-mode result sets one.
                    Result result = Result.successResult(
                            vi.getMajorVersion(),
                            vi.getMinorVersion(),
                            null,
                            td.getBrand());
                    result.boardId = td.getBoardId();
                    result.bootVersion = td.getBootVersion();
                    result.burnDate = td.getBurnDate();
                    result.burnLocation = td.getBurnLocation();
                    result.serialNumber = td.getSerialNumber();
                    result.appId = td.getAppId();
                    result.softwareId = td.getSoftwareId();
                    result.productId = td.getProductId();
                    return result;
                } catch (ArrayIndexOutOfBoundsException e) {
                    // malformed response; pause before the next attempt
                    Utils.chill(3000);
                    continue nextAttempt;
                }
            }
        }
        return null;
    }

    /**
     * Makes a single attempt with no retry. A reply of another response type makes the cast throw,
     * and doInBackground catches that and returns a failure result carrying the exception message.
     */
    private boolean inProgramMode(VCIConnection dev) throws CheckVersionInternalException {
        if (!dev.sendMessage(ProgramMode.Ping)) {
            throw new CheckVersionInternalException(getString(R.string.check_version_progping_failed));
        }
        waitForResponse();
        ProgramModeResponse r = (ProgramModeResponse) getCurMsg();
        if (r != null && r.checkEcho(ProgramMode.Ping[0]) && r.isStatusOK()) {
            return true;
        } else {
            return false;
        }
    }

    private boolean validateToolDataResponse(VCIAppToolDataResponse r) {
        return (r != null && r.checkEcho(VCIApp.GetToolData[4]) && r.isStatusOK());
    }

    private boolean validateVersionInfoResponse(VCIAppVersionInfoResponse r) {
        return (r != null && r.checkEcho(VCIApp.GetVersionInfo[4]) && r.isStatusOK());
    }

    @Override
    protected Result doInBackground(VCIConnection... params) {
        if (params.length > 1) {
            return Result.failureResult(
                    "Too many connections passed to CheckVersion.  Only one device at a time please");
        }
        VCIConnection dev = params[0];
        try {
            publishProgress(new Progress(getString(R.string.check_version_init_conn)));
            Result r = null;
            if (dev != null && dev.isConnected()) {
                dev.addMessageListener(this);
                if (ping(dev)) {
                    // talk to app
                    r = getDeviceInfo(dev);
                } else {
                    if (inProgramMode(dev)) {
                        // return indicating we're in program mode
                        r = Result.successResult(0, 0, "program mode", 0);
                    } else {
                        // this is the "I don't know what is going on" result
                        r = null;
                    }
                }
                if (r != null) {
                    return r;
                } else {
                    throw new CheckVersionInternalException(getString(R.string.check_version_error_msg));
                }
            } else {
                return Result.failureResult(getString(R.string.check_version_conn_error));
            }
        } catch (Exception e) {
            return Result.failureResult(e.getMessage());
        } finally {
            if (dev != null) {
                dev.removeMessageListener(this);
            }
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        // Runs on the main thread; the Handler receives the Result, success or failure, as the
        // message obj.
        Message m = status.obtainMessage();
        m.obj = result;
        status.sendMessage(m);
    }

    /**
     * Take-and-clear, so a later read never returns the reply to an earlier command.
     */
    private ResponseMsg getCurMsg() {
        synchronized (curMsgLock) {
            ResponseMsg ret = curMsg;
            curMsg = null;
            return ret;
        }
    }

    private void setCurMsg(ResponseMsg msg) {
        synchronized (curMsgLock) {
            curMsg = msg;
        }
    }

    /**
     * Returns on notify or when millis elapse, whichever comes first, without saying which;
     * callers tell by whether getCurMsg returns null. Interruptions are logged, not rethrown. A
     * reply stored before the wait begins stays in curMsg and is read once the timeout elapses.
     */
    private void waitForResponse(int millis) {
        synchronized (responseLock) {
            try {
                responseLock.wait(millis);
            } catch (Throwable e) {
                Log.i(debugTag, "exception in waitForResponse. Error:" + e);
            }
        }
    }

    private void waitForResponse() {
        waitForResponse(MSG_WAIT_TIMEOUT);
    }

    @Override
    public void msgReceived(ResponseMsg msg) {
        if (msg != null) {
            setCurMsg(msg);
            synchronized (responseLock) {
                try {
                    responseLock.notifyAll();
                } catch (Throwable e) {
                    //TODO: log here
                }
            }
        }
    }

    @Override
    public boolean wantsPings() {
        return true;
    }

    /**
     * Its message is the user-facing string that doInBackground copies into the failure result.
     */
    private static class CheckVersionInternalException extends Exception {
        private static final long serialVersionUID = 4610071461377920419L;

        public CheckVersionInternalException(String msg) {
            super(msg);
        }
    }
}
