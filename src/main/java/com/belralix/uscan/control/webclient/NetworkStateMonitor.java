/*
 * Tracks whether the device has a connected active network and tells registered listeners when
 * that changes. The constructor reads the current state from ConnectivityManager once. After
 * startMonitoring registers this receiver for connectivity-change broadcasts, each broadcast
 * rechecks connectivity. setHasNetworkAccess then compares the result with the stored flag and
 * notifies listeners only when the value actually differs. The flag lives in InternalState, and
 * reads and writes of it lock on that object.
 */
package com.belralix.uscan.control.webclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.LinkedList;

public class NetworkStateMonitor extends BroadcastReceiver {

	private Context mContext;
	private IntentFilter mConnectivityFilter;
	/**
	 * Holds the connected flag and also serves as the lock for every read and write of it.
	 */
	private InternalState mInternalState;
	
	/**
	 * Listeners are called in the order they were added; the same listener added twice is notified
	 * twice.
	 */
	private LinkedList<NetworkStateMonitorListener> mNetworkStateListeners;
	
	public NetworkStateMonitor(Context context)
	{
		mContext = context;
		mNetworkStateListeners = new LinkedList<NetworkStateMonitorListener>();
		
		mConnectivityFilter = new IntentFilter();
		mConnectivityFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		
		mInternalState = new InternalState();
		// Seeding the flag here means the first broadcast only notifies if connectivity differs
		// from the state at construction.
		mInternalState.setIsConnected(checkNetworkConnectivity());
	}
	
	public void startMonitoring()
	{
		mContext.registerReceiver(this, mConnectivityFilter);
	}
	
	public void stopMonitoring()
	{
		// Android throws IllegalArgumentException when unregistering a receiver that is not
		// registered, so this must follow a startMonitoring call.
		mContext.unregisterReceiver(this);
	}
	
	public void addListener(NetworkStateMonitorListener listener)
	{
		mNetworkStateListeners.add(listener);
	}
	
	public void removeListener(NetworkStateMonitorListener listener)
	{
		// Removes only the first occurrence of a listener that was added more than once.
		mNetworkStateListeners.remove(listener);
	}
	
	public boolean getHasNetworkAccess()
	{
		boolean result = false;
		synchronized(mInternalState)
		{
			result = mInternalState.getIsConnected();
		}
		
		return result;
	}
	
	private void setHasNetworkAccess(boolean newConnectionState)
	{
		boolean notify = false;
		
		Log.i("UScan", "Current state: " + mInternalState.getIsConnected() +  ", New State: " + newConnectionState);
		
		// Determine if the last state is different.  If so, notify listeners.
		synchronized(mInternalState)
		{
			// Example: stored false and new true stores true and notifies; a later broadcast that
			// again reports true changes nothing and notifies no one.
			if( mInternalState.getIsConnected() != newConnectionState )
			{
				notify = true; 
				mInternalState.setIsConnected(newConnectionState);
			}
		};
		
		
		if( notify ) {
			Log.i("UScan", "Broadcasting network state change.");
			
			// Listeners receive the new state passed in here rather than re-reading the flag, and
			// are called outside the lock.
			for (NetworkStateMonitorListener listener : mNetworkStateListeners)
			{
				listener.onConnectionStateChanged(newConnectionState);
			}
		}
	}
	
	private boolean checkNetworkConnectivity()
	{
		boolean result = false;
		
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no default network, which counts as
		// disconnected.
		result = info != null && info.isConnected();
		
		return result;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Log.i("UScan", "Network Connectivity Intent Received.");
		// Each connectivity broadcast triggers a fresh query, so the broadcast's extras are never
		// consulted.
		setHasNetworkAccess(checkNetworkConnectivity());
	}
	
	public interface NetworkStateMonitorListener
	{
		void onConnectionStateChanged(boolean hasConnectivity);
	}
	


	private class InternalState
	{
		private boolean mIsConnected;

		public InternalState()
		{
			mIsConnected = false;
		}
		
		public boolean getIsConnected()
		{
			return mIsConnected;
		}

		public void setIsConnected(boolean isConnected)
		{
			this.mIsConnected = isConnected;
		}
		
	}

}
