package com.belralix.uscan.util;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Base of the managers that tell a set of delegates about their events.
 */
public class UScanDelegateAggregateBase<T> {

	/**
	 * Safe to walk while a delegate adds or removes itself; kept in the order of adding.
	 */
	protected Set<T> mDelegates = new CopyOnWriteArraySet<T>();

	/**
	 * @return true if the delegate was added, false if it was already there.
	 */
	public boolean addDelegate(T delegate) {
		return mDelegates.add(delegate);
	}

	public boolean removeDelegate(T delegate) {
		return mDelegates.remove(delegate);
	}
}
