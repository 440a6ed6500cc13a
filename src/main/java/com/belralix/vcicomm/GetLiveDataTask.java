package com.belralix.vcicomm;

import android.content.Context;

import com.belralix.leolibrary.common.LeoException;
import com.belralix.leolibrary.entities.PIDData;
import com.belralix.leolibrary.entities.PIDMap;
import com.belralix.leolibrary.entities.PIDMapEntry;
import com.belralix.leolibrary.entities.PIDValues;
import com.belralix.vcicomm.entities.UScanDevice;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Polls the PIDs of a PID map, those from the start to the end index of the poll range, until it is
 * cancelled. The native loop reads the map and the range as it goes, so the range may change while
 * the task runs, and hands each value it reads to the listeners, on the task's thread.
 */
public class GetLiveDataTask extends NativeLeoTask
{
	public interface LiveDataTaskListener
	{
		void liveDataUpdate(PIDMapEntry mapEntry, PIDValues values);

		void liveDataError(PIDMapEntry mapEntry);
	}

	private Set<LiveDataTaskListener> listeners = new CopyOnWriteArraySet<LiveDataTaskListener>();
	protected PIDMap pidMap;
	protected volatile int mapPollRangeStart;
	protected volatile int mapPollRangeEnd;

	public GetLiveDataTask(Context applicationContext, UScanDevice device, PIDMap pidMap, int start, int end)
			throws LeoException
	{
		super(applicationContext, device);
		this.pidMap = pidMap;
		setMapPollRange(start, end);
	}

	public void setMapPollRange(int start, int end)
	{
		mapPollRangeStart = start;
		mapPollRangeEnd = end;
	}

	public void addLiveDataListener(LiveDataTaskListener listener)
	{
		listeners.add(listener);
	}

	public void removeLiveDataListener(LiveDataTaskListener listener)
	{
		listeners.remove(listener);
	}

	/**
	 * Called by the native loop with the data the vehicle reported for a PID of the map.
	 */
	protected void _liveDataUpdate(PIDMapEntry mapEntry, PIDData data)
	{
		PIDValues values;
		try
		{
			values = new PIDValues(data);
		}
		catch (LeoException e)
		{
			_liveDataError(mapEntry);
			return;
		}
		for (LiveDataTaskListener listener : listeners)
			listener.liveDataUpdate(mapEntry, values);
	}

	/**
	 * Called by the native loop when a PID of the map could not be read.
	 */
	protected void _liveDataError(PIDMapEntry mapEntry)
	{
		for (LiveDataTaskListener listener : listeners)
			listener.liveDataError(mapEntry);
	}

	@Override
	protected void executeNativeCancel() throws LeoException
	{
		nativeCancel();
	}

	@Override
	protected void executeNativeMethod() throws LeoException
	{
		nativeExec();
	}

	protected native void nativeCancel() throws LeoException;
	protected native void nativeExec() throws LeoException;

	@Override
	protected String getDebugTag()
	{
		return "GetLiveDataTask";
	}
}
