/*
 * Base for background jobs that talk to the vehicle interface over a shared VCIConnection. The
 * task registers itself as a message listener, so the read thread queues each delivered response
 * in a FIFO. Subclass code drains that queue with availableMessageBytes and getMessage, and sends
 * with sendMessage. Progress statuses and the final result are posted as Message objects to an
 * optional Handler, and the listener is removed when the task finishes or is cancelled.
 */
package com.belralix.vcicomm;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.belralix.leolibrary.LeoInterface;
import com.belralix.leolibrary.common.LeoException;
import com.belralix.vcicomm.entities.UScanDevice;

import java.io.IOException;
import java.util.ArrayList;

public abstract class VehicleCommTask extends AsyncTask<VCIConnection, VehicleCommTaskStatus, VehicleCommTaskResult>
		implements VCIConnection.VCIMessageListener {

	public static boolean isLeoLibraryLoaded = false;

	// ------------------------------------------------------------------------
	// static initializer / loader
	// ------------------------------------------------------------------------
	static {
		// The native library is loaded when the class is first initialised; if loading fails, the
		// flag stays false and cancelTaskInNative does nothing.
		try {
			System.loadLibrary("LeoInterface");
			isLeoLibraryLoaded = true;
		} catch (UnsatisfiedLinkError ex) {
			isLeoLibraryLoaded = false;
		}
	}

	public static synchronized void initialize() {
	}

	protected String debugTag;
	private Object msgQLock = new Object();
	private ArrayList<ResponseMsg> msgQ = new ArrayList<ResponseMsg>();
	protected LeoInterface li;
	protected Context myContext;
	protected BluetoothDevice btDevice;
	protected UScanDevice uscanDevice;
	protected VCIConnection conn;
	/**
	 * When false, power (ping) responses are not queued for this task.
	 */
	protected boolean processPingResponses = false;
	protected boolean wasNativeCanceled = false;
	protected Handler progressHandler;

	public VehicleCommTask(Context context, UScanDevice device) throws LeoException {

		// set the parms
		myContext = context;
		uscanDevice = device;

		// get the leo interface
		li = LeoInterface.getLeoInterface(myContext);

		// getDebugTag runs from this constructor, so a subclass implementation executes before
		// that subclass's own field initialisers.
		debugTag = getDebugTag();
	}

	protected abstract String getDebugTag();

	public void cancelTaskInNative() throws LeoException {
		if (isLeoLibraryLoaded) {
			wasNativeCanceled = true;
			executeNativeCancel();
		}
	}

	protected abstract void executeNativeCancel() throws LeoException;

	/**
	 * A handler that receives progress updates and the final result of the comm task.
	 */
	public final void setProgressHandler(Handler handler) {
		progressHandler = handler;
	}

	@Override
	protected void onProgressUpdate(VehicleCommTaskStatus... statuses) {
		// Statuses are dropped when no handler is set or the task was cancelled; each remaining
		// status becomes its own Message.
		if (progressHandler == null || isCancelled()) {
			return;
		}

		for (VehicleCommTaskStatus status : statuses) {
			// add status to the UI thread
			Message msg = progressHandler.obtainMessage();
			msg.obj = status;
			progressHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onPostExecute(VehicleCommTaskResult result) {
		if (progressHandler != null) {
			// add status to the UI thread
			Message msg = progressHandler.obtainMessage();
			msg.obj = result;
			progressHandler.sendMessage(msg);
		}

		if (conn != null) {
			conn.removeMessageListener(this);
		}
	}

	@Override
	protected void onCancelled() {
		if (conn != null) {
			conn.removeMessageListener(this);
		}
	}

	protected final void initDeviceConnection(VCIConnection theConn) throws IOException {
		// get the associated bluetooth device
		btDevice = VCIDeviceUtils.getBTDeviceForUScanDevice(uscanDevice);

		// use the supplied connection to the dongle
		conn = theConn;
		if (conn == null) {
			// no connection was supplied
			throw new IOException("Failed to get connection");
		}

		// The listener is added before the connected check, so it stays registered after that
		// exception until onPostExecute or onCancelled removes it.
		conn.addMessageListener(this);
		if (conn.isConnected() == false) {
			throw new IOException("Failed to establish connection");
		}
	}

	protected void progress(String msg) {
		_progress(msg);
	}

	public abstract void _progress(String msg);

	/**
	 * Sends only while connected, and ignores whether the write succeeded.
	 */
	protected void sendMessage(byte[] msg) {
		if (conn != null && conn.isConnected()) {
			conn.sendMessage(msg);
		}
	}

	/**
	 * Gives the byte length of the oldest queued response without removing it, or 0 when the queue
	 * is empty; getMessage then removes that response and returns its bytes.
	 */
	protected int availableMessageBytes() {
		return getCurMsgSize();
	}

	protected byte[] getMessage() {
		ResponseMsg msg = getCurMsg();
		if (msg != null) {
			return msg.msgBytes;
		}
		return null;
	}

	/**
	 * An interrupt, or any other Throwable, ends the sleep early without being reported.
	 */
	protected void taskWait(long millis) {
		try {
			Thread.sleep(millis);
		} catch (Throwable t) {
		}
	}

	// ------------------------------------------------------------------------
	// msg Received delegate
	// ------------------------------------------------------------------------
	@Override
	public void msgReceived(ResponseMsg msg) {
		// Runs on the connection's read thread; msgQLock lets the task's own thread take messages
		// at the same time.
		addMsg(msg);
	}

	@Override
	public boolean wantsPings() {
		return processPingResponses;
	}

	// ------------------------------------------------------------------------
	// msg Q
	// ------------------------------------------------------------------------
	private ResponseMsg getCurMsg() {
		ResponseMsg rval = null;
		synchronized (msgQLock) {
			if (msgQ.size() > 0) {
				rval = msgQ.get(0);
				msgQ.remove(0);
			}
		}
		return rval;
	}

	private int getCurMsgSize() {
		int rval = 0;
		synchronized (msgQLock) {
			if (msgQ.size() > 0) {
				rval = msgQ.get(0).msgBytes.length;
			}
		}
		return rval;
	}

	private void addMsg(ResponseMsg msg) {
		synchronized (msgQLock) {
			msgQ.add(msg);
		}
	}
}
