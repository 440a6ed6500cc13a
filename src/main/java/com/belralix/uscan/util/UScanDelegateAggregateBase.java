package com.belralix.uscan.util;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base of the managers that tell a list of delegates about their events.
 */
public class UScanDelegateAggregateBase<T> {

	/**
	 * Safe to walk while a delegate adds or removes itself.
	 */
	protected List<T> mDelegates = new CopyOnWriteArrayList<T>();

	/**
	 * @return true if the delegate was added, false if it was already there.
	 */
	public boolean addDelegate(T delegate) {
		if (mDelegates.contains(delegate)) {
			return false;
		}
		return mDelegates.add(delegate);
	}

	public boolean removeDelegate(T delegate) {
		return mDelegates.remove(delegate);
	}
}
