/*
 * Owns one RFCOMM link to a paired Bluetooth device and runs two background threads over it.
 * connect() opens the socket and starts a ReadThread, which cuts the incoming byte stream into
 * frames and hands each parsed ResponseMsg to the registered message listeners. connect() then
 * publishes the connected state to the connection listeners. A PingThread, started separately,
 * periodically sends the message chosen by the current PingState and reacts to the replies the
 * read thread delivers to it. connectedLock guards the connected flag and the ping state, and
 * lastWriteLock guards the last bytes sent, which the read thread uses to size replies whose
 * header gives no length.
 */
package com.belralix.vcicomm;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.belralix.leolibrary.common.LeoStatus;
import com.belralix.leolibrary.utils.BitMaskingUtils;
import com.belralix.leolibrary.utils.Utils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArraySet;

public class VCIConnection {

	/**
	 * The standard Serial Port Profile service UUID, used to open the RFCOMM socket.
	 */
	private static final UUID SerialPortServiceClass_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
	private BluetoothDevice btDevice;
	private BluetoothSocket socket;
	private boolean isConnected = false;
	private boolean hasAttemptedVehicleId = false;

	public static enum PingState {
		VehiclePower, DisarmLowPowerShutdown, Disconnect
	};

	/**
	 * Holds the message the ping thread sends, the milliseconds it waits between sends, and the
	 * state these came from; built by pingStateToPingInfo.
	 */
	public static class PingInfo {
		public PingState getState() {
			return mPingState;
		}

		public int getInterval() {
			return mPingInterval;
		}

		public byte[] getMessage() {
			return mPingMessage;
		}

		private byte[] mPingMessage;
		private int mPingInterval;
		private PingState mPingState;

		public PingInfo(PingState pingState, int interval, byte[] pingMessage) {
			mPingMessage = pingMessage;
			mPingInterval = interval;
			mPingState = pingState;
		}
	};

	private PingThread pingThread = null;
	private PingState pingState = PingState.VehiclePower;
	private ReadThread readThread;
	private OutputStream writeStream;
	private Context context;
	/**
	 * Guards isConnected and pingState; connection listeners are also called while this lock is
	 * held, so a slow listener delays isConnected() callers.
	 */
	private Object connectedLock = new Object();
	/**
	 * Copy-on-write sets let the read and ping threads iterate over listeners while other threads
	 * add or remove them, without extra locking.
	 */
	private Set<VCIMessageListener> messageListeners = new CopyOnWriteArraySet<VCIConnection.VCIMessageListener>();
	private Set<VCIConnectionListener> connectionListeners = new CopyOnWriteArraySet<VCIConnection.VCIConnectionListener>();
	/**
	 * The last bytes written successfully, and when; the read thread uses lastWrite to work out
	 * the length of a reply whose first byte gives no length.
	 */
	private byte[] lastWrite = null;
	private long lastWriteTS = 0;
	private Object lastWriteLock = new Object();

	public Context getContext() {
		return context;
	}

	// ------------------------------------------------------------------------
	// MessageListener interface
	// ------------------------------------------------------------------------
	public interface VCIMessageListener {
		void msgReceived(ResponseMsg msg);

		/**
		 * Power (ping) responses go only to listeners that return true here; every other response
		 * goes to all listeners.
		 */
		boolean wantsPings();
	};

	public void addMessageListener(VCIMessageListener listener) {
		messageListeners.add(listener);
	}

	public void removeMessageListener(VCIMessageListener listener) {
		messageListeners.remove(listener);
	}

	public interface VCIConnectionListener {
		/**
		 * Called on whichever thread changes the state, including the read thread when a read
		 * fails.
		 */
		void connectionStateChanged(boolean isConnected);

		void notifyPowerIsLow(float voltage, long secondsUntilShutdown);
	};

	public void addConnectionListener(VCIConnectionListener listener) {
		connectionListeners.add(listener);
	}

	public void removeConnectionListener(VCIConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	// ------------------------------------------------------------------------
	// Construction and id
	// ------------------------------------------------------------------------
	public VCIConnection(Context context, BluetoothDevice device) {
		this.context = context;
		this.btDevice = device;
	}

	@Override
	public String toString() {
		return "VCIConnection:(" + this.hashCode() + ")";
	}

	public String connectedAddress() {
		if (isConnected()) {
			return this.btDevice.getAddress();
		}
		return null;
	}

	// ------------------------------------------------------------------------
	// Connect/Disconnect/IsConnected
	// ------------------------------------------------------------------------
	public boolean connect() {
		// initSocket blocks until the socket connects or fails, and returns null on failure; in
		// that case no streams or read thread are created.
		socket = initSocket(this.btDevice);
		boolean rval = false;
		if (socket != null) {
			rval = initStreams(socket);
		}

		// Runs before the state is published, so listeners hear of the connection only after
		// Utils.chill(1000) returns and the read thread has started.
		Utils.chill(1000);

		// Listeners are told the outcome on success and on failure alike.
		setConnected(rval);
		return rval;
	}

	public boolean disconnect() {
		// kill the socket
		killSocket(socket);

		// kill the associated ping thread
		killPingThread();

		// Listeners are notified even if the link was already down; the ping thread may still
		// finish its current wait before it stops.
		setConnected(false);
		return true; // always return true for now
	}

	public boolean isConnected() {
		synchronized (connectedLock) {
			return isConnected;
		}
	}

	/**
	 * Passes a low-power warning from the ping thread on to every connection listener, under
	 * connectedLock like state changes.
	 */
	public void notifyPowerIsLow(float voltage, long secondsUntilShutdown) {
		synchronized (connectedLock) {
			for (VCIConnectionListener listener : connectionListeners) {
				listener.notifyPowerIsLow(voltage, secondsUntilShutdown);
			}
		}
	}

	private void setConnected(boolean val) {
		synchronized (connectedLock) {
			isConnected = val;
			for (VCIConnectionListener listener : connectionListeners) {
				listener.connectionStateChanged(isConnected);
			}
		}
	}

	// -------------------------------------------------------------------------
	// ping operations
	// -------------------------------------------------------------------------
	public boolean hasAttemptedVehicleId() {
		return hasAttemptedVehicleId;
	}

	public void setHasAttemptedVehicleId(boolean hasAttempted) {
		hasAttemptedVehicleId = hasAttempted;
	}

	public void setPingStateToDisconnect() {
		setPingState(true, PingState.Disconnect);
	}

	public void setPingStateToDisarm() {
		setPingState(true, PingState.DisarmLowPowerShutdown);
	}

	public void resetPingState(boolean notify) {
		setPingState(notify, PingState.VehiclePower);
	}

	/**
	 * Swaps the state under connectedLock, then gives the matching PingInfo to a running ping
	 * thread only if the state actually changed. With notify, the thread wakes from its current
	 * wait, so the new message goes out at once rather than after the old interval. With no
	 * running thread, the new state is only stored.
	 */
	private void setPingState(boolean notify, PingState newState) {
		PingState oldState = PingState.VehiclePower;
		synchronized (connectedLock) {
			oldState = pingState;
			pingState = newState;
		}

		Resources res = context.getResources();
		PingInfo newPingInfo = pingStateToPingInfo(newState, res);

		if (oldState != newState && isPingThreadRunning()) {
			pingThread.setPingInfo(newPingInfo, notify);
		}
	}

	public PingInfo getPingInformation() {
		PingState curPingState = PingState.VehiclePower;
		synchronized (connectedLock) {
			curPingState = pingState;
		}

		return pingStateToPingInfo(curPingState, context.getResources());
	}

	/**
	 * VehiclePower uses the long sleep from resources, and the other two states use the short one;
	 * every PingState has a case, so a non-null state always gives a non-null result.
	 */
	private PingInfo pingStateToPingInfo(PingState state, Resources res){
		PingInfo rval = null;
		switch (state) {
			case VehiclePower :
				rval = new PingInfo(state, res.getInteger(R.integer.vci_connection_ping_long_sleep), VCIApp.VehiclePower);
				break;
			case Disconnect :
				rval = new PingInfo(state, res.getInteger(R.integer.vci_connection_ping_short_sleep), VCIApp.Disconnect);
				break;
			case DisarmLowPowerShutdown :
				rval = new PingInfo(state, res.getInteger(R.integer.vci_connection_ping_short_sleep), VCIApp.DisarmLowPowerShutdown);
				break;
		}
		return rval;
	}

	public void startPingThread() {
		// Goes back to VehiclePower without waking any thread, before the new thread reads its
		// PingInfo in run().
		resetPingState(false);

		// create and start the thread with the new interval and ping message
		pingThread = new PingThread(this);
		pingThread.start();
	}

	public void killPingThread() {
		// Only sets the done flag and does not wake the thread, so the thread exits after its
		// current wait ends, up to one ping interval later.
		if (pingThread != null && pingThread.isDone == false) {
			pingThread.done();
		}
	}

	public boolean isPingThreadRunning() {
		return (pingThread != null && pingThread.isDone == false);
	}

	// -------------------------------------------------------------------------
	// message operations
	// -------------------------------------------------------------------------
	public boolean sendMessage(byte[] msg) {
		boolean rval = false;
		try {
			// The field is read once, so a concurrent closeStreams that clears it cannot cause a
			// null dereference between the check and the write.
			OutputStream out = writeStream;
			if (out == null) {
				return false;
			}
			out.write(msg);
			out.flush();
			// Recorded only after a successful flush, so the read thread sizes replies by the last
			// command that actually went out.
			synchronized (lastWriteLock) {
				lastWrite = msg;
				lastWriteTS = System.currentTimeMillis();
				rval = true;
			}
		} catch (IOException iox) {
			// A write failure returns false and leaves the connected state unchanged.
			rval = false;
		}

		return rval;
	}

	private byte[] getLastWrite() {
		synchronized (lastWriteLock){
			return lastWrite;
		}
	}

	private long getLastWriteTime() {
		synchronized (lastWriteLock){
			return lastWriteTS;
		}
	}

	// ------------------------------------------------------------------------
	// Socket (private)
	// ------------------------------------------------------------------------
	@SuppressLint("NewApi")
	private BluetoothSocket initSocket(BluetoothDevice device) {
		BluetoothAdapter bluetoothAdapter = VCIDeviceUtils.getUScanBluetoothAdapter();

		// Discovery is stopped first so that it does not run alongside the connect attempt.
		if (bluetoothAdapter.isDiscovering())
			bluetoothAdapter.cancelDiscovery();

		BluetoothSocket rval = null;
		try {
			// From API level 10 an insecure RFCOMM socket is used, which does not require an
			// authenticated link key; older versions only offer the secure call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD_MR1)
				rval = device.createInsecureRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);
			else
				rval = device.createRfcommSocketToServiceRecord(SerialPortServiceClass_UUID);

			// connect() blocks until the link is up or throws; on failure the half-open socket is
			// closed and null is returned.
			rval.connect();
		} catch (IOException e) {
			if (rval != null) {
				try {
					rval.close();
				} catch (IOException e2) {}
			}
			rval = null;
		}
		return rval;
	}

	// shuts down the streams and the socket
	private synchronized void killSocket(BluetoothSocket socket) {
		// Streams are closed first, so the read thread is flagged done before the socket goes
		// away; this method is synchronized on the connection object.
		try {
			closeStreams();
			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {}
	}

	// ------------------------------------------------------------------------
	// Streams (private)
	// ------------------------------------------------------------------------
	private boolean initStreams(BluetoothSocket socket) {
		if (socket == null) {
			return false;
		}

		// An earlier read thread and output stream are shut down before new ones are created, so
		// an old read thread is not left reading the socket.
		if (writeStream != null || readThread != null) {
			closeStreams();
		}

		InputStream is = null;
		try {
			is = socket.getInputStream();
			writeStream = socket.getOutputStream();
		} catch (IOException e) {
			writeStream = null;
		}

		// The read thread starts only when both streams were obtained; otherwise the false result
		// makes connect() mark the connection down.
		if (is != null && writeStream != null) {
			readThread = new ReadThread(is);
			readThread.start();
			return true;
		}

		return false;
	}

	private void closeStreams() {
		try {
			if (readThread != null) {
				// done() flags the thread and closes its input stream, and the field is cleared so
				// a later initStreams starts fresh.
				readThread.done();
				readThread = null;
			}

			if (writeStream != null) {
				writeStream.close();
				writeStream = null;
			}
		} catch (IOException e) {}
	}

	// ------------------------------------------------------------------------
	// Read thread (private)
	// ------------------------------------------------------------------------
	private class ReadThread extends Thread {
		private InputStream is;
		private boolean isDone = false;

		public ReadThread(InputStream is) {
			this.is = is;
		}

		/**
		 * Each pass reads one frame and publishes it; the loop ends on any read error or when
		 * done() has been called between frames.
		 */
		public void run() {
			InputStream is = this.is;
			while (isDone == false && is != null) {
				int bytesRead = 0;
				// A fresh 2048-byte buffer is used for each frame and replaced by a larger one
				// when a frame needs more.
				byte[] buf = new byte[2048];

				try {
					// read in four bytes so we can see the response header
					byte[] firstFour = new byte[4];
					// read() returns -1 at end of stream, which ends the thread like any other
					// read error.
					for (int i = 0; i < 4; i++) {
						int b = is.read();
						if (b < 0) {
							throw new IOException("End of stream");
						}
						firstFour[i] = (byte) (b & 0xFF);
					}
					System.arraycopy(firstFour, 0, buf, 0, 4);

					int byteCount = 4;
					int expectedCount = 4;
					// The first byte decides the frame size. -65 means the two-byte value in bytes
					// 1 and 2 plus 5 is the whole frame; for example, a value of 3 gives 8 bytes,
					// so 4 more are read. -63 to -31, or -1, keeps just the four header bytes. Any
					// other byte takes the reply length that ResponseMsg expects for the last
					// command sent.
					if (firstFour[0] == -65) {
						byte[] length = new byte[2];
						length[0] = firstFour[1];
						length[1] = firstFour[2];
						int lcnt = BitMaskingUtils.getShortValHiLo(length);
						expectedCount = lcnt + 5;
					} else if ((firstFour[0] >= -63 && firstFour[0] <= -31)
							|| firstFour[0] == -1) {
						// can't tell, assume only those four bytes for now we just read in
					} else {
						// figure it out based on last sent command
						expectedCount = ResponseMsg.getResponseLength(getLastWrite());
					}

					// The buffer grows only when needed, and the four header bytes already in it
					// are kept.
					if (expectedCount > buf.length) {
						byte[] larger = new byte[expectedCount];
						System.arraycopy(buf, 0, larger, 0, byteCount);
						buf = larger;
					}

					boolean done = false;
					// read may return fewer bytes than requested, so this loops until the expected
					// count is reached; an expected count of four or less ends at once with just
					// the header.
					while (done == false) {
						if (byteCount < expectedCount) {
							// read in the data
							int cntRead = is.read(buf, byteCount, expectedCount - byteCount);
							if (cntRead < 0) {
								throw new IOException("End of stream");
							}
							byteCount += cntRead;
							if (byteCount >= expectedCount) { // we have enough, so break - we're done
								done = true;
							}
						} else {
							done = true;
						}
					}
					bytesRead = byteCount;

				} catch (IOException e) {
					// Any read failure, including end of stream, marks the connection down and
					// notifies listeners on this thread; it then closes the stream and ends the
					// thread, and a partly read frame is dropped.
					VCIConnection.this.setConnected(false);

					// a socket error means we need to be done with streams, so don't bother to finish reading if not done
					if (isDone == false) {
						this.done();
					}
					return;
				}

				// Publish the message
				if (bytesRead > 0) {
					// remove the extra bytes - only need the actual message bytes
					buf = Utils.copyOfArray(buf, bytesRead);

					ResponseMsg msg;
					try {
						// Parsing and delivery share one catch that swallows every Throwable, so a
						// bad frame or a throwing listener does not stop the thread, but the
						// remaining listeners miss that message.
						msg = ResponseMsg.ResponseFactory.getMessage(buf);

						// have a new message - everyone who wants it can have it.
						for (VCIMessageListener listener : messageListeners) {
							// Each callback runs while holding the listener's own monitor, so it
							// is serialised with anything else synchronized on that listener, such
							// as the ping thread's methods.
							synchronized (listener) {
								if (msg instanceof VCIAppPowerResponse) {
									if (listener.wantsPings()) {
										listener.msgReceived(msg);
									}
								} else {
									listener.msgReceived(msg);
								}
							}
						}
					} catch (Throwable t1) {
					}
				}
			}
		} // run

		/**
		 * Repeat calls do nothing, since only the first call closes the stream; the run loop
		 * checks isDone only between frames.
		 */
		public void done() {
			synchronized (this) {
				if (isDone == false) {
					isDone = true;
					try {
						if (is != null) {
							is.close();
							is = null;
						}
					} catch (IOException e) {}
				}
			}
		}

	} // ReadThread class

	// ------------------------------------------------------------------------
	// ping thread (private)
	// ------------------------------------------------------------------------
	private static class PingThread extends Thread implements VCIMessageListener {
		private VCIConnection conn;
		private boolean isDone = false;
		/**
		 * Set when a ping is written and cleared by any reply to one; sentCount and ackCount count
		 * sends and replies.
		 */
		private boolean pending = false;
		private PingInfo pingInfo;
		private int sentCount = 0;
		private int ackCount = 0;
		private LeoStatus[] statuses;

		public PingThread(VCIConnection conn) {
			this.conn = conn;
			// LeoStatus constants in declaration order, indexed by the reply status code in
			// msgReceived.
			statuses = LeoStatus.values();
		}

		/**
		 * wait releases this monitor, so setPingInfo can run and, with notify, end the wait early.
		 */
		public synchronized void callWait() {
			try {
				wait(pingInfo.getInterval());
			} catch (InterruptedException e) {}
		}

		public synchronized void setPingInfo(PingInfo newInfo, boolean notify) {
			pingInfo = newInfo;
			if (notify) {
				notify();
			}
		}

		/**
		 * Holds the monitor so that pingInfo and pending are read and set consistently with
		 * setPingInfo.
		 */
		private synchronized boolean sendMessage() {
			boolean rval = false;
			rval = conn.sendMessage(pingInfo.getMessage());
			if (rval) {
				pending = true;
			}
			return rval;
		}

		private void checkClearPending() {
			synchronized (this) {
				if (pending) {
					pending = false;
				}
				ackCount++;
			}
		}

		public void done() {
			synchronized (this) {
				isDone = true;
			}
		}

		public void run() {
			// Stays registered as a listener for the whole loop; wantsPings returns true, so power
			// replies reach it.
			conn.addMessageListener(this);
			pingInfo = conn.getPingInformation();
			while (isDone == false) {
				// The wait comes first, so the first ping goes out one interval after start; the
				// connection is checked next, so a dropped link ends the thread without sending.
				callWait();
				if (conn.isConnected() == false) {
					isDone = true;
					continue;
				}
				if (isDone) {
					break;
				}
				if (sendMessage()) {
					sentCount++;
				}
			}
			conn.removeMessageListener(this);
		}

		public void msgReceived(ResponseMsg msg) {
			if (msg instanceof VCIAppPowerResponse) {
				VCIAppPowerResponse rsp = (VCIAppPowerResponse) msg;
				// The status code indexes LeoStatus by position; a code outside that range throws
				// here, the read thread swallows it, and the reply is not counted.
				LeoStatus status = statuses[rsp.getStatusCode()];
				if (status != LeoStatus.BUSY) {
					if (rsp.getVehicleShutdownPendingStatus() == VCIAppPowerResponse.Status.Triggered) {
						// The raw value is divided by 10; for example, 124 becomes 12.4.
						float voltage = (float) rsp.getVoltage() / (float) 10;
						conn.notifyPowerIsLow(voltage, rsp.getTimeRemainingUntilShutdown());
					}
				}
				checkClearPending();
			} else if (msg instanceof VCIAppDisarmLowPowerShutdownResponse) {
				VCIAppDisarmLowPowerShutdownResponse rsp = (VCIAppDisarmLowPowerShutdownResponse) msg;
				LeoStatus status = statuses[rsp.getStatusCode()];
				if (status != LeoStatus.BUSY) {
					// A non-BUSY reply returns the state to VehiclePower with notify false, so the
					// long-interval power ping takes over after the current wait; a BUSY reply
					// keeps the state, so the same request is sent again.
					conn.resetPingState(false);
				}
				checkClearPending();
			} else if (msg instanceof VCIAppDisconnectResponse) {
				VCIAppDisconnectResponse rsp = (VCIAppDisconnectResponse) msg;
				LeoStatus status = statuses[rsp.getStatusCode()];
				if (status != LeoStatus.BUSY) {
					conn.resetPingState(false);
				}
				checkClearPending();
			}
		}

		public boolean wantsPings() {
			return true;
		}
	}; // ping thread class

} // class
