package com.belralix.vcicomm;

import android.bluetooth.BluetoothDevice;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.belralix.leolibrary.utils.Utils;
import com.belralix.vcicomm.entities.FirmwareUpdateInfo;
import com.belralix.vcicomm.entities.UScanDevice;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

/**
 * The means by which to load firmware program code onto a VCI device.
 */
public class LoadProgram extends AsyncTask<LoadProgram.Parameters, LoadProgram.Progress, Integer> implements VCIConnection.VCIMessageListener {
	/**
	 * The message id for the success outcome of the loadProgram process.
	 * Status of this message is disregarded, it is just a boolean success failure result.
	 */
	public static final int MSG_SUCCESS = 0;
	
	/**
	 * The message id for the progress with loading a program.
	 */
	public static final int MSG_PROGRESS = 1;
	
	/**
	 * The message id for the canceled outcome of the loadProgram process.
	 */
	public static final int MSG_CANCELED = 2;
	
	/**
	 * The message id for the general failure outcome of the loadProgram process.
	 * The loading  process can be tried again from scratch.
	 */
	public static final int MSG_FAILED_NORMAL = 3;
	
	/**
	 * The message id for the terminal failure outcome of the loadProgram process.
	 * The VCI is likely in a bad state and needs to be reprogrammed before it is functional again.
	 */
	public static final int MSG_FAILED_TERMINAL = 4;
	
	/**
	 * This is the exception message used when the ROM write loop sees a cancel.
	 */
	private static final String CANCELED_STR = "CANCELED";
	
    //array of lists of messages.
    private ArrayList<byte[]> writeToRomMsgs = null; //loaded from the hex file and sent from here.
    private ArrayList<byte[]> writeToRomMsgsWriteBuffer = null; //contains only the write to flash messages that have yet to be sent
    private int romMsgCount = 0;	//Total number of rom messages to be sent.
    private int romMsgsSent = 0; 	//Number of messages that have been sent. Useful for letting the user know how much longer the load will take
	
	/**
	 * Encapsulates all data needed to perform a load program operation into a single class.
	 */
	public static class Parameters {
		/**
		 * Creates a new instance with the given parameters.
		 * @param connection The connection to send load program hex file to.
		 * @param device The device that initiated the connection.
		 * @param lfi An object that allows access to the needed firmware files. This allows the underlying hex file to be loaded from a remote resource if desired.
		 * @param status The handler to which status updates will be sent.
		 * @param fui The firmware update information to specify the load address of the program to be loaded and other critical information needed to load the firmware.
		 * @param forceUpdate A boolean flag indicating that the firmware update should be performed by ignoring the app version on the hardware.
		 */
		public Parameters(VCIConnection connection, UScanDevice device, FirmwareUpdateInfo.FirmwareFileProvider lfi, Handler status, FirmwareUpdateInfo fui, boolean forceUpdate) {
			this.connection = connection;
			this.device = device;
			// btDevice is derived from device once, here, and is used only for the device name in
			// status text.
			this.btDevice = VCIDeviceUtils.getBTDeviceForUScanDevice(device);
			this.lfi = lfi;
			this.status = status;
			this.fui = fui;
			this.forceUpdate = forceUpdate;
		}
		
		public VCIConnection connection = null;
		public UScanDevice device = null;
		public FirmwareUpdateInfo.FirmwareFileProvider lfi = null;
		public Handler status = null;
		public FirmwareUpdateInfo fui = null;
		public boolean forceUpdate = false;
		public BluetoothDevice btDevice; 
	}
	
    
	@Override
	protected Integer doInBackground(Parameters... params) {
		Integer retVal = MSG_FAILED_NORMAL; //by default return general failed message. 
		// Only the first Parameters object is used. A call with more than one is rejected before
		// any connection work.
		if(1 < params.length) {
			this.publishProgress(Progress.statusUpdate("Too many parameters passed to LoadProgram.  Only one at a time please"));
			return retVal;
		}
		// Every later step and the UI callbacks read the task's settings from this field.
		loadParameters = params[0];
		
		try {
		   // The device name is read before the connection check, so btDevice must be set even
		   // when the connection is missing.
		   this.publishProgress(Progress.statusUpdate("Initiating connection to " + loadParameters.btDevice.getName()));
		   if(loadParameters.connection == null || !loadParameters.connection.isConnected()) {
		       this.publishProgress(Progress.statusUpdate("Unable to open Bluetooth socket connection to " + loadParameters.btDevice.getName() + ". Check debug logs for error."));
			   return MSG_FAILED_NORMAL;
		   }
		   
		   loadParameters.connection.addMessageListener(this); //register for pings of bad messages etc.
		   // If the app ping fails, no mode switch is tried. The device may already be in program
		   // mode, and the verification ping below decides.
		   if(sendVCIAppPing()) { //verify that we are talking to the VCI app and are not already in program mode.
			   int verVal = verifyVCIAppVersion();
			   // verVal is 1 (up to date, finish now), 0 (send EnterProgramMode), or -1 (no
			   // version response, fall back to SetProgramMode).
			   if(1 == verVal) {
				   this.publishProgress(Progress.statusUpdate("The VCI app firmware is up to date."));
				   return MSG_SUCCESS;
			   }
			   else if(0 == verVal){
				   stepSendEnterProgramModeAndReconnect(); //App is old version or forceUpdate is set. Try to do the newer thing                   
			   }
			   else {
				   stepSendSetProgramModeAndReconnect(); //unable to tell what version VCI app is running. Try the old method.                   
			   }
		   }
		   
		   // Nothing has been erased yet, so cancelling here leaves the VCI app intact.
		   if(isCancelled())
			   return MSG_CANCELED;
		   
		   
		   if(loadParameters.connection.isConnected()) {
			   if(sendProgramModeVerificationPing()) { //verify that module is in program mode.
				   stepSendRamHexFile();
			   }
			   else {
				   return MSG_FAILED_NORMAL; //failed to get ping response. VCI may not be in program mode.
			   }
		   }
		   else {
			   return MSG_FAILED_NORMAL; //connection lost.
		   }
		   
		   // Order matters here. The RAM hex has already been written and acknowledged,
		   // TransferControl comes next, and only then is the app erased. From EraseApp onward,
		   // any exit leaves the VCI without its app.
		   stepSendTransferControlMsg();
		   sendEraseAppMsg();
		   
		   // The erase response is checked before this pause, so the 2 s wait runs only after
		   // EraseApp was sent and its echo matched with an OK status or no response came back. No ROM write is sent
		   // until the pause ends.
		   Utils.chill(2000); //give erase app message plenty of time to wipe app.
		   this.publishProgress(Progress.statusUpdate("Done waiting for erase app to do what it does."));
		   
		   if(isCancelled()) {
			   //this is risky because the app has already been erased, this would leave the VCI unusable
			   throw new LoadProgramCanceledException("Canceled during write rom hex after erase app message.");
		   }
		   
		   stepWriteRomHexFile();
		   this.publishProgress(Progress.statusUpdate("Rom hex file write complete."));
		   
		   // The brand is written after the ROM image and before SetComplete, while the device is
		   // still in program mode.
		   stepWriteBrand(); // Write Brand value to VCI.
           
		   sendProgramComplete();
		   
		   if(isCancelled()) {
			   //this is risky because the setComplete message has already been sent, the VCI could be in an unusable state.
			   throw new LoadProgramCanceledException("Canceled during write rom hex after program complete.");
		   }
		   stepWriteResetWithReconnection();
		   this.publishProgress(Progress.statusUpdate(loadParameters.btDevice.getName() + " is no longer in program mode. Firmware update successful"));   
		   //chill again so the disconnect broadcast event can complete before UI is returned to clean state.
		   Utils.chill(5000);
		   
		   retVal = MSG_SUCCESS;
        } 
        catch (LoadProgramCanceledException e) {
        	retVal = MSG_CANCELED;
        }
        catch(LoadProgramInternalException lpe) {
        	retVal = MSG_FAILED_NORMAL;
        }
        catch(LoadProgramTerminalException lpe) {
        	retVal = MSG_FAILED_TERMINAL;
        }
        catch (Throwable t) {
        	retVal = MSG_FAILED_NORMAL;
        } finally {
        	// The listener is removed on every exit path, so a later load on the same connection
        	// does not also notify this task.
        	if(loadParameters.connection != null)
        		loadParameters.connection.removeMessageListener(this);
        }
        return retVal;
	}

	@Override
	protected void onProgressUpdate(Progress... progress) {
		for(Progress p : progress) {
		  // This runs on the UI thread. Each Progress becomes one MSG_PROGRESS message carrying
		  // its text in obj. The type field is not sent.
		  Message msg = loadParameters.status.obtainMessage();
		  msg.obj = p.msg;
		  msg.what = MSG_PROGRESS;
		  loadParameters.status.sendMessage(msg);
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
	    // AsyncTask calls this only for a task that was not cancelled; a cancelled task's result
	    // goes to onCancelled instead. The result code is sent as msg.what, one of the MSG_
	    // constants above.
	    Message msg = loadParameters.status.obtainMessage();
	    msg.what = result;
	    loadParameters.status.sendMessage(msg);
	}
	
	@Override
	protected void onCancelled(Integer result) {
	    if(loadParameters == null)
	        return;
	    Message msg = loadParameters.status.obtainMessage();
	    msg.what = (result != null) ? result : MSG_CANCELED;
	    loadParameters.status.sendMessage(msg);
	}
	
    /**
     * Sends a ping to the VCI app and checks the response.
     * @return True if the ping was sent successfully and if the response was valid.
     * @throws LoadProgramInternalException If the message fails to be sent.
     */
    private boolean sendVCIAppPing() throws LoadProgramInternalException {
        boolean retVal = false;            
        publishProgress(Progress.statusUpdate("Sending VCI app ping msg"));
        if(!loadParameters.connection.sendMessage(VCIApp.VehiclePower)) {
            this.publishProgress(Progress.statusUpdate("Sending VCI app ping msg failed for  " + loadParameters.btDevice.getName() + ". Check debug logs for error."));
            throw new LoadProgramInternalException("Sending a VCI app ping msg failed.");
        }
        
        waitForResponse();
        VCIAppPowerResponse resp = null;
        // A response of another type makes the cast fail. It is then handled the same as no
        // response, and the method returns false.
        try {resp = (VCIAppPowerResponse)this.getCurMsg();} catch(ClassCastException cce) { /* nothing to do here. Response is just null.*/}
        if(null != resp) {
            boolean echoed = resp.checkEcho(VCIApp.VehiclePower[4]);
            this.publishProgress(Progress.statusUpdate("Ping command got " + (echoed ? "valid" : "invalid-'" +  resp.getCommandEcho() + "'") + " response of " + (resp.isStatusOK() ? "OK" : ("" + resp.getStatusCode()))));
            if(echoed && resp.isStatusOK()) {
                retVal = true;
            }
        }
        return retVal;
    }
    
    /**
     * Returns a values based on the response from VCI app. Outcome is one of -1, 0, 1 as outlined below.
     * @return -1 if no response is received from the VCI app.
     * @return 0 if the VCI app responded, but the response was invalid, the version is too old or forceUpdate is set.
     * @return 1 if the VCI app responded and indicated a version that does not need updating.
     * @throws LoadProgramInternalException if the message fails to be sent.
     */
    private int verifyVCIAppVersion() throws LoadProgramInternalException {
        int retVal = -1;
        this.publishProgress(Progress.statusUpdate("Checking VCI app version"));
        if(!loadParameters.connection.sendMessage(VCIApp.GetToolData)) {
            this.publishProgress(Progress.statusUpdate("Sending VCI app get version msg failed for  " + loadParameters.btDevice.getName() + ". Check debug logs for error."));
            throw new LoadProgramInternalException("Sending a VCI app get version msg failed.");
        }
        
        waitForResponse();
        VCIAppToolDataResponse resp = null;
        try {resp = (VCIAppToolDataResponse)this.getCurMsg();} catch(ClassCastException cce) { /* nothing to do here. Response is just null.*/}
        if(null != resp) {
            boolean echoed = resp.checkEcho(VCIApp.GetToolData[4]);
            this.publishProgress(Progress.statusUpdate("check version command got " + (echoed ? "valid" : "invalid-'" +  resp.getCommandEcho() + "'") + " response of " + (resp.isStatusOK() ? "OK" : ("" + resp.getStatusCode()))));
            // The app counts as current for major 2 or higher with any non-negative minor. For
            // example, 2.0 and 3.5 pass and 1.9 does not. forceUpdate turns any passing version
            // into 0, which leads to reprogramming.
            if(echoed && resp.isStatusOK() && 2 <= resp.getMajorVersion() && 0 <= resp.getMinorVersion() && !loadParameters.forceUpdate) {
                retVal = 1;
            }
            else {
                retVal = 0;
            }
        }
        return retVal;
    }
    
	
	/**
	 * Sends a ping to the given device to verify that it is in program mode.
	 * @return True if command was sent successfully, the response was in time, was correct and had an OK status.
	 * @throws LoadProgramInternalException if the message fails to be sent.
	 */
	private boolean sendProgramModeVerificationPing() throws LoadProgramInternalException {
		boolean retVal = false;
		publishProgress(Progress.statusUpdate("Sending ping msg to " + " " + loadParameters.btDevice.getName() + " to verify connectivity"));
		if(!loadParameters.connection.sendMessage(ProgramMode.Ping)) {
			this.publishProgress(Progress.statusUpdate("Sending ping msg failed for  " + loadParameters.btDevice.getName() + ". Check debug logs for error."));
			throw new LoadProgramInternalException("Sending a Ping msg failed.");
		}
		
		waitForResponse();
		// This cast has no catch. A response of another type throws ClassCastException up to
		// doInBackground, which reports MSG_FAILED_NORMAL.
		ProgramModeResponse resp = (ProgramModeResponse)this.getCurMsg();
		if(null != resp) {
			boolean echoed = resp.checkEcho(ProgramMode.Ping[0]);
			this.publishProgress(Progress.statusUpdate("Ping command got " + (echoed ? "valid" : "invalid-'" +  resp.getCommandEcho() + "'") + " response of " + (resp.isStatusOK() ? "OK" : ("" + resp.getStatusCode()))));
			if(echoed && resp.isStatusOK())
				retVal = true;
		}
		return retVal;
	}
	
    private void sendSetProgramMode() throws LoadProgramInternalException {
        publishProgress(Progress.statusUpdate("Setting" + loadParameters.btDevice.getName() + " into program mode"));
        if(!loadParameters.connection.sendMessage(VCIApp.SetProgramMode)) {
            throw new LoadProgramInternalException("Sending the set program mode msg failed.");
        }
    }
    
    private void sendEnterProgramMode() throws LoadProgramInternalException {
        publishProgress(Progress.statusUpdate("Setting VCI app into program mode"));
        if(!loadParameters.connection.sendMessage(VCIApp.EnterProgramMode)) {
            throw new LoadProgramInternalException("Setting VCI app into program mode failed.");
        }
        waitForResponse();
        VCIAppSetProgramResponse resp = null;
        try {resp = (VCIAppSetProgramResponse)this.getCurMsg();} catch(ClassCastException cce) {}
    }
    
	/**
	 * Sends an erase app message and processes the response. If the response is not correct a terminal failure exception is thrown.
	 * @throws LoadProgramInternalException If the messages fail to be sent.
	 * @throws LoadProgramTerminalException If the response is received and is invalid.
	 */
	private void sendEraseAppMsg() throws LoadProgramInternalException, LoadProgramTerminalException {
		publishProgress(Progress.statusUpdate("Sending EraseApp msg"));
		if(!loadParameters.connection.sendMessage(ProgramMode.EraseApp)) {
			this.publishProgress(Progress.statusUpdate("Sending EraseApp msg failed for  " + loadParameters.btDevice.getName() + ". Check debug logs for error."));
			throw new LoadProgramInternalException("Sending EraseApp msg failed");
		}
		waitForResponse();
		ProgramModeResponse resp = (ProgramModeResponse)this.getCurMsg();
		if(null != resp) {
			boolean echoed = resp.checkEcho(ProgramMode.EraseApp[0]);
			this.publishProgress(Progress.statusUpdate("EraseApp command got " + (echoed ? "valid" : "invalid-'" +  resp.getCommandEcho() + "'") + " response of " + (resp.isStatusOK() ? "OK" : ("" + resp.getStatusCode()))));
			// A wrong echo or a non-OK status is terminal. No response at all lets the load
			// go on to the wait and the ROM write.
			if(!(echoed && resp.isStatusOK()))
				throw new LoadProgramTerminalException("Status check of response for EraseApp msg failed");
		}
	}
	
	/**
	 * Sends the write to rom messages from the hex file to the connection.
	 * @return True once the rom hex file was entirely written to the connection, false if a message can't be sent after retries.
	 * @throws LoadProgramInternalException if the hex file can't be loaded, or if canceled during writing.
	 */
	private boolean sendRomHexFile() throws LoadProgramInternalException {
        //create the list of messages that represent the rom hex, only on the first call.
		if(null == writeToRomMsgs) {
	        writeToRomMsgs = new ArrayList<byte[]>();
	        try {
	            BufferedReader reader = new BufferedReader(new InputStreamReader(loadParameters.lfi.openFile(loadParameters.fui, FirmwareUpdateInfo.FirmwareUpgradeFileType.Rom)));
	            ProgramMode.loadHexIntoMsgs(writeToRomMsgs, true, reader);
	        }
	        catch (IOException e) {
	            throw new LoadProgramInternalException("Unable to load program hex file. " + e);
	        }	        
	        romMsgCount = writeToRomMsgs.size(); //hang on to this for later edification.
	        this.publishProgress(Progress.statusUpdate("Writing " + writeToRomMsgs.size() + " messages to ROM messages loaded from " + romHexFile));
		}
		
        //Now that the rom msgs are loaded, it is on to sending them.
		//Messages that have been sent are yanked off of the writeToRomMsgsWriteBuffer and only
		//the ones that have yet to be sent are left there.
        romMsgsSent = 0;
		// The hex file is parsed only on the first call, but every call copies the full list again
		// and resets romMsgsSent. A repeated call therefore starts over from the first ROM
		// message, not from where the last one stopped.
		writeToRomMsgsWriteBuffer = new ArrayList<byte[]>(writeToRomMsgs);
        while(writeToRomMsgsWriteBuffer.size() > 0) {
        	final int retryLimit = 3;
            boolean sent = false;
            int failureCount = 0;
            
            //check if canceled. If canceled then leave now.
            if(this.isCancelled()) {
                // A cancel in the middle of the ROM write throws the internal exception, not the
                // canceled one. doInBackground therefore reports MSG_FAILED_NORMAL rather than
                // MSG_CANCELED for this case.
                throw new LoadProgramInternalException(LoadProgram.CANCELED_STR);
            }
            
            // Each message gets at most retryLimit (3) attempts. A failed send, a wrong echo or
            // status, and a timeout all count as one failure. Only a failed send pauses 100 ms
            // before the next attempt.
            while(!sent && (failureCount < retryLimit)) {
                this.setCurMsg(null);
                if(loadParameters.connection.sendMessage(writeToRomMsgsWriteBuffer.get(0))) {
                    waitForResponse();
                    ProgramModeResponse resp = (ProgramModeResponse)this.getCurMsg();
                    if(null != resp) {
                        if(resp.checkEcho((byte) 20) && resp.isStatusOK()) {
                            // The "of" count is romMsgCount, the total number of ROM messages.
                            // With 100 messages, the eleventh is shown as "11 of 100", as in the
                            // send-failure text.
                            this.publishProgress(Progress.progressUpdate("Write to rom msg " + (romMsgsSent + 1) + " of " + romMsgCount + "got response of " + resp.getStatusCode()));
                            sent = true;
                    		romMsgsSent++;
                    		// The head is removed only after a matching echo and an OK status, so
                    		// a failed message stays first for its retry.
                    		writeToRomMsgsWriteBuffer.remove(0);
                        }
                        else {
                            this.publishProgress(Progress.progressUpdate("write to rom msg " + (romMsgsSent + 1) + " of " + writeToRomMsgsWriteBuffer.size() + " got unexpected response command of: " + resp.getCommandEcho() + " with response code of " + resp.getStatusCode()));
                            failureCount++;
                        }
                    }
                    else {
                        this.publishProgress(Progress.progressUpdate("write to rom msg " + (romMsgsSent + 1) + " of " + writeToRomMsgsWriteBuffer.size() + " got timed out waiting for response"));
                        failureCount++;
                    }
                }
                else {
                    this.publishProgress(Progress.progressUpdate("Write to rom msg " + (romMsgsSent + 1) + " of " + romMsgCount + "write failed. Retry " + (failureCount + 1) + " of " + retryLimit));
                    failureCount++;
                    Utils.chill(100);
                }
            }
            
            if(!sent) {
                // The caller reconnects and starts the ROM write again.
                return false;
            }
        }
        //if we get this far all of the messages got through.
		return true;
	}
	
    private void sendProgramComplete() throws LoadProgramInternalException, LoadProgramTerminalException {
        publishProgress(Progress.statusUpdate("Sending Program Complete msg"));
        if(!loadParameters.connection.sendMessage(ProgramMode.SetComplete)) {
            this.publishProgress(Progress.statusUpdate("Sending set complete msg failed for  " + loadParameters.btDevice.getName() + ". Check debug logs for error."));
            throw new LoadProgramInternalException("Sending SetComplete msg failed");
        }
        waitForResponse();
        ProgramModeResponse resp = (ProgramModeResponse)this.getCurMsg();
        if(null != resp) {
            boolean echoed = resp.checkEcho(ProgramMode.SetComplete[0]);
            this.publishProgress(Progress.statusUpdate("SetComplete command got " + (echoed ? "valid" : "invalid-'" +  resp.getCommandEcho() + "'") + " response of " + (resp.isStatusOK() ? "OK" : ("" + resp.getStatusCode()))));
            // SetComplete needs both a matching echo and an OK status, or the failure is terminal.
            // A missing response does not throw.
            if(!(echoed && resp.isStatusOK()))
                throw new LoadProgramTerminalException("Failed after write program complete.  Terminal state reached.");
        }
    }
    
	/**
	 * Sends the reset message to the vehicle connection and waits for the response.
	 * @throws LoadProgramInternalException If the message fails to be sent.
	 */
	private void sendResetMsg() throws LoadProgramInternalException {
		publishProgress(Progress.statusUpdate("Sending reset msg"));
		if(!loadParameters.connection.sendMessage(ProgramMode.Reset)) {
			this.publishProgress(Progress.statusUpdate("Sending reset msg failed for  " + loadParameters.btDevice.getName() + ". Check debug logs for error."));
			throw new LoadProgramInternalException("Sending ResetMsg failed");
		}
		waitForResponse();
	}

    
    private boolean sendResetBrand() throws LoadProgramInternalException {
        boolean retVal = true;
        publishProgress(Progress.statusUpdate("Setting VCI brand"));
        // The brand value is narrowed to a byte, so only its low 8 bits are sent. For example, 258
        // goes out as 2.
        if(!loadParameters.connection.sendMessage(VCIApp.setBrandScanLoaderProtocol((byte) loadParameters.device.brand))) {
            throw new LoadProgramInternalException("Setting brand value failed.");
        }
        
        waitForResponse();
        ProgramModeResponse resp = null;
        try {resp = (ProgramModeResponse)this.getCurMsg();} catch(ClassCastException cce) {}
        
        // Any ProgramModeResponse counts as success, whatever its echo or status. Only a timeout
        // or a response of another type gives false.
        if(null == resp) {
            retVal = false;
        }
        
        return retVal;
    }
    
    /**
     * This never fails on its own if reconnection does not happen. It returns after up to 12 extra
     * tries, about 1.5 s each, on top of the first 3.5 s. doInBackground then checks isConnected
     * before going on.
     */
    private void stepSendEnterProgramModeAndReconnect() throws LoadProgramInternalException, LoadProgramCanceledException {
        final int retryLimit = 12;
        sendEnterProgramMode();
        Utils.chill(1500); //wait a bit for the VCI to start the board disconnect process.
        
        loadParameters.connection.disconnect();
        
        Utils.chill(500);
        
        loadParameters.connection.connect();
        Utils.chill(1500);
        int retryCount = 0;
        while(!loadParameters.connection.isConnected() && (retryCount < retryLimit)) {
            if(this.isCancelled())
                throw new LoadProgramCanceledException("Canceled during write program mode retry.");
            retryCount++;
            loadParameters.connection.disconnect();
            loadParameters.connection.connect();
            Utils.chill(1500);
        }
    }
    
    private void stepSendSetProgramModeAndReconnect() throws LoadProgramInternalException, LoadProgramCanceledException {
        final int retryLimit = 12;
        // A device that already answers the program-mode ping skips SetProgramMode and the
        // reconnect entirely.
        if(!sendProgramModeVerificationPing()) {
            //if the ping failed then sending setProgram mode to the VCI app might help.
            sendSetProgramMode();
            
            loadParameters.connection.disconnect();
            Utils.chill(1500);
            loadParameters.connection.connect();
            Utils.chill(1500);
            int retryCount = 0;
            // Cancellation is checked around each disconnect and connect. The worst case is 12
            // retries at about 3 s each after the first 3 s.
            while(!loadParameters.connection.isConnected() && (retryCount < retryLimit)) {
                if(this.isCancelled())
                    throw new LoadProgramCanceledException("Canceled during write program mode retry.");
                retryCount++;
                loadParameters.connection.disconnect();
                Utils.chill(1500);
                if(this.isCancelled())
                    throw new LoadProgramCanceledException("Canceled during write program mode retry.");
                loadParameters.connection.connect();
                if(this.isCancelled())
                    throw new LoadProgramCanceledException("Canceled during write program mode retry.");
                Utils.chill(1500);
            }
        }
    }
    
    /**
     * Sends the ram hex file in its entirety to the module.
     * @throws LoadProgramInternalException If the load fails for any reason.
     * @throws LoadProgramCanceledException If the load is canceled.
     */
    private void stepSendRamHexFile() throws LoadProgramInternalException, LoadProgramCanceledException {
        final int retryLimit = 3;
        ArrayList<byte []> ramMsgs = new ArrayList<byte[]>();
        
        try {
            ProgramMode.loadHexIntoMsgs(ramMsgs, false, new BufferedReader(new InputStreamReader(loadParameters.lfi.openFile(loadParameters.fui, FirmwareUpdateInfo.FirmwareUpgradeFileType.Ram))));
        }
        catch(IOException ioe) {
            throw new LoadProgramInternalException("Unable to load ram hex file. " + ioe);
        }

        // If the file held no messages, the loop below does not run and the
        // load goes straight on to TransferControl.
        this.publishProgress(Progress.statusUpdate("Writing " + ramMsgs.size() + " messages to RAM messages loaded from " + flashHexFile));
        for(int i = 0; i < ramMsgs.size(); i++) {
            if(this.isCancelled()) {
                throw new LoadProgramCanceledException("Canceled during write ram hex file.");
            }
            
            boolean sent = false;
            int failCount = 0;
            while(!sent && (failCount < retryLimit)) {
                this.setCurMsg(null);
                if(loadParameters.connection.sendMessage(ramMsgs.get(i))) {
                    waitForResponse();
                    ProgramModeResponse resp = (ProgramModeResponse)this.getCurMsg();
                    if(null != resp) {
                        if(resp.checkEcho((byte) 21) && resp.isStatusOK()) {
                            this.publishProgress(Progress.progressUpdate("Write to ram msg " + (i + 1) + " of " + ramMsgs.size() + "got response of " + resp.getStatusCode()));
                            sent = true;
                        }
                        else {
                            this.publishProgress(Progress.progressUpdate("write to ram msg " + (i + 1) + " of " + ramMsgs.size() + " got unexpected response command of: " + resp.getCommandEcho() + " with response code of " + resp.getStatusCode()));
                            failCount++;
                        }
                    }
                    else {
                        this.publishProgress(Progress.progressUpdate("write to ram msg " + (i + 1) + " of " + ramMsgs.size() + " got timed out waiting for response"));
                        failCount++;
                    }
                    // Every answered or timed-out RAM write waits 200 ms, including successful
                    // ones. For example, 100 messages add at least 20 s.
                    Utils.chill(200);
                }
                else {
                   this.publishProgress(Progress.progressUpdate("Write to ram msg " + (i + 1) + " of " + ramMsgs.size() + "write failed. Retry " + (failCount + 1) + " of " + retryLimit));
                   failCount++;
                   Utils.chill(100);
                }
            }
            // The loop exits unsent only after retryLimit failures, so this throws once a single
            // message has failed 3 times.
            if(!sent && (failCount == retryLimit)) {
                throw new LoadProgramInternalException("Unable to send write to ram message " + (i + 1) + " of " + ramMsgs.size() + ". Program load failed");
            }
        }
    }
    
    private void stepSendTransferControlMsg() throws LoadProgramInternalException, LoadProgramTerminalException {
        publishProgress(Progress.statusUpdate("Sending TransferControl msg"));
        if(!loadParameters.connection.sendMessage(ProgramMode.TransferControl)) {
            this.publishProgress(Progress.statusUpdate("Sending TransferControl msg failed for  " + loadParameters.btDevice.getName() + ". Check debug logs for error."));
            throw new LoadProgramInternalException("Sending the TransferControlmsg failed");
        }
        waitForResponse();
        ProgramModeResponse resp = (ProgramModeResponse)this.getCurMsg();
        if(null != resp) {
            boolean echoed = resp.checkEcho(ProgramMode.TransferControl[0]);
            this.publishProgress(Progress.statusUpdate("TransferControl command got " + (echoed ? "valid" : "invalid-'" +  resp.getCommandEcho() + "'") + " response of " + (resp.isStatusOK() ? "OK" : ("" + resp.getStatusCode()))));
            if(!echoed)
                throw new LoadProgramTerminalException("Status check of response for TransferControlmsg failed");
        }
    }

    
    private void stepWriteRomHexFile() throws LoadProgramInternalException, LoadProgramTerminalException, LoadProgramCanceledException {
        final int retryLimit = 3;
        boolean sent = false;
        int failCount = 0;
        // sendRomHexFile returns false when a message still fails after its retries, and the
        // disconnect and reconnect retry below follows. A thrown exception leaves this loop at once.
        while(!sent && (failCount < retryLimit)) {
            sent = sendRomHexFile();
            if(!sent) {
                failCount++;
                //if the write to rom hex fails, then disconnect, chill, reconnect and chill again.
                //then try it again.
                loadParameters.connection.disconnect();
                Utils.chill(1000);
                if(this.isCancelled())
                    throw new LoadProgramCanceledException("Canceled during write rom hex retry.");
                loadParameters.connection.connect();
                Utils.chill(1500);
                if(this.isCancelled())
                    throw new LoadProgramCanceledException("Canceled during write rom hex retry.");
            }
        }
        if(this.isCancelled())
            throw new LoadProgramCanceledException("Canceled during write rom hex prior to program complete.");
        if(!sent) {
            throw new LoadProgramInternalException("Failed during write rom hex file.  Unable to write after retry.");
        }
        // Brand, SetComplete and reset are all sent over this connection, so it must still be up
        // here.
        if(!loadParameters.connection.isConnected()) {
            throw new LoadProgramInternalException("Failed after write rom hex file.  Connection lost.");
        }
    }
    
    private void stepWriteBrand() throws LoadProgramInternalException, LoadProgramTerminalException {
        final int retryLimit = 3;
        boolean sent = false;
        int failCount = 0;
        while(!sent && (failCount < retryLimit)) {
            sent = sendResetBrand();
            // failCount rises on every pass, including a successful one, so there are at most 3
            // attempts in total.
            failCount++;
        }
        if(!sent) {
            throw new LoadProgramInternalException("Failed during write brand value.  Unable to write after retry.");
        }
    }
    
    
	/**
	 * Sends reset message to connection and waits until a reconnect operation has succeeded.
	 * @throws LoadProgramInternalException If the reset message fails to be sent or a reconnect is not successful.
	 * @throws LoadProgramCanceledException If the loading is canceled during the reconnect process.
	 */
    private void stepWriteResetWithReconnection() throws LoadProgramInternalException, LoadProgramCanceledException  {
        final int retryLimit = 12;
        sendResetMsg();
        this.publishProgress(Progress.statusUpdate("Waiting for reset to complete"));
        
        Utils.chill(1000);
        if(this.isCancelled())
            throw new LoadProgramCanceledException("Canceled after reset command before reconnection.");
        loadParameters.connection.disconnect(); //request disconnection to ensure that the broadcast event has been raised before requesting reconnect
        Utils.chill(1000);
        int retryCount = 0;
        // Each retry costs about 2 s, so giving up takes about 24 s after the first 2 s.
        while(!loadParameters.connection.isConnected() && (retryCount < retryLimit)) {
            if(this.isCancelled())
                throw new LoadProgramCanceledException("Canceled during reset reconnection.");
            retryCount++;
            Utils.chill(1000);
            if(this.isCancelled())
                throw new LoadProgramCanceledException("Canceled during reset reconnection.");
            loadParameters.connection.connect();
            if(this.isCancelled())
                throw new LoadProgramCanceledException("Canceled during reset reconnection.");
            Utils.chill(1000);
        }
        
        if(this.isCancelled())
            throw new LoadProgramCanceledException("Canceled after reset command after reconnection.");
        // Success requires the VCI to be reachable again after the reset. The caller then reports
        // the update as complete.
        if(!loadParameters.connection.isConnected()) {
            throw new LoadProgramInternalException("Failed during write reset command.  Connection lost.");
        }
    }
    
	
	
    /**
     * Number of retries to make to connect to the vehicle.
     */
    private static final int CONNECTION_ATTEMPT_RETRY_LIMIT = 12;
    
    /**
     * Number of retries to make to send the actual set message once written to the bus. The individual messages are sent the first time.
     */
    private static final int SEND_MESSAGE_RETRY_LIMIT = 3;
    
    /**
     * Number of retries to make to send the write to rom operation once all of the messages have been sent.
     */
    private static final int SEND_ROM_RETRY_LIMIT = 3;
    
    /**
     * Number of retries to make to properly complete the write program.
     */
    private static final int WRITE_COMPLETE_RETRY_LIMIT = 3;
    
    /**
     * Number of milliseconds to wait for a response from a given command message.
     */
    private static final int MSG_WAIT_TIMEOUT = 7000;
	
	//working variables we need to hang on to between executions.
	private Parameters loadParameters;
	private String romHexFile; //name of the file loaded to ROM, shown in status text
	private String flashHexFile; //name of the file loaded to FLASH, shown in status text
	
	
    /**
     * doInBackground maps this to MSG_FAILED_NORMAL, which means the load may be started again
     * from scratch.
     */
    private static class LoadProgramInternalException extends Exception {
		private static final long serialVersionUID = 4610071461377920419L;

		public LoadProgramInternalException(String msg) {
            super(msg);
        }
    }
    
    /**
     * This exception indicates a failed state from which we are unlikely to ever recover (without reflashing).
     */
    private static class LoadProgramTerminalException extends Exception {
		private static final long serialVersionUID = -1487500362521321292L;

		public LoadProgramTerminalException(String msg) {
            super(msg);
        }
    }
    
	
	/**
	 * doInBackground maps this to MSG_CANCELED. It is thrown at cancel points, some of them after
	 * the app has been erased.
	 */
	private static class LoadProgramCanceledException extends Exception {
		private static final long serialVersionUID = -70302209723880450L;

        public LoadProgramCanceledException(String msg) {
            super(msg);
        }
		
	}
	

    //a status or progress message.
    public static class Progress {
        public String msg;
        public int type;
        private static final int TEXT = 1;
        private static final int PROG = 2;
        
        /**
         * statusUpdate is used for step text and progressUpdate for per-message write lines.
         */
        private Progress(String msg, int type) {
            this.msg = msg;
            this.type = type;
        }
        
        public static Progress statusUpdate(String msg) {
            return new Progress(msg, Progress.TEXT);
        }
        
        public static Progress progressUpdate(String msg) {
            return new Progress(msg, Progress.PROG);
        }
    }
    
    
	
	//objects to synchronize with and associated state variables.
    //Objects added below allow for waiting on each message written to ensure that it has succeeded prior to sending the next.
    
    //guards access to curMsg
    private Object curMsgLock = new Object();
    
	//object to sync on while waiting for a response to hit
	private Object responseLock = new Object();
	
	//last received message
	private ResponseMsg curMsg = null;
	
	/**
	 * curMsg is written on the listener's thread in msgReceived and read here on the background
	 * thread, so both sides go through curMsgLock.
	 */
	private ResponseMsg getCurMsg() { synchronized(curMsgLock) { return this.curMsg; }}
	private void setCurMsg(ResponseMsg msg) {synchronized(curMsgLock) { this.curMsg = msg; }}
	
	
    /**
     * Waits for a response, using the default time out value of MSG_WAIT_TIMEOUT.
     */
    private void waitForResponse() {
        // This applies the 7000 ms default to every command in the load.
        this.waitForResponse(LoadProgram.MSG_WAIT_TIMEOUT);
    }
	
    /**
     * Waits on the response lock until a response is received or the given timeout elapses.
     * @param timeout The timeout value in milliseconds
     */
    private void waitForResponse(int timeout) {
        synchronized (responseLock) {
            try {
                // The wait ends on a notify or when the timeout elapses, and nothing records which
                // one happened. Callers tell the outcome only from getCurMsg(). A timeout of 0
                // would block until notified.
                responseLock.wait(timeout);
            } catch(Throwable t) {
                // An interrupt is logged and swallowed, so the caller goes on as if the wait had
                // timed out.
                Log.i("writeMsg", "exception in waitForResponse. Error:" + t);
            }
		}
    }
    
    
	@Override
	public void msgReceived(ResponseMsg msg) {
	    //used as a synchronization mechanism to tell sending thread that it's ok to move on.
	    this.setCurMsg(msg);
	    synchronized(responseLock) {
    		try { responseLock.notifyAll(); } catch (Throwable t) {/*Nothing to do here*/ }
	    }
	}

	/*
     * Since this is responsible for managing flow control of erase and write messages we need to know
     * when these messages are sent, get responses or generate errors.
	 */ 
	@Override
	public boolean wantsPings() {
		// Returning true asks the connection to report sends, responses and errors, and the flow
		// control in this class depends on them.
		return true;
	}
	
}
