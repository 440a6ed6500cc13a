/*
 * Base class for a keyed data domain that the domain data manager runs in the background. Each
 * domain keeps an ordered list of sub domains, with a map from key to sub domain, plus the
 * delegates it notifies. processSubDomains runs the sub domains in the order they were added.
 * Delegates registered by key are routed to the matching sub domain.
 */
package com.belralix.uscan.control.manager.domaindata;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

// provides semantics for using the domain data manager in an abstract way
public abstract class KeyedDataDomain<U> extends BooleanAsyncResultState<U>{

	public abstract void doInBackground(Context context);
	public abstract String getKey();
	private LinkedList<KeyedDataSubDomain<?>> mSubDomains;	
	private Map<String, KeyedDataSubDomain<?>> mSubDomainMap;
	private LinkedList<DomainDataManagerDelegate> mDelegates;
	private int mExecutionPriority;
	private boolean mIsExecuting;

	/**
	 * Sets this domain as the sub domain's parent. A second sub domain with the same key replaces
	 * the first in the map but stays in the list, so both still run.
	 */
	protected void addSubDomain(KeyedDataSubDomain<?> subDomain)
	{
		mSubDomains.add(subDomain);
		mSubDomainMap.put(subDomain.getKey(), subDomain);
		subDomain.setParent(this);
	}
	
	public int getExecutionPriority()
	{
		return this.mExecutionPriority;
	}
	public void setExecutionPriority(int priority)
	{
		this.mExecutionPriority = priority;
	}
	
	public LinkedList<KeyedDataSubDomain<?>> getSubDomains()
	{
		return mSubDomains;
	}
	
	public KeyedDataSubDomain<?> getSubDomain(String key)
	{
		return mSubDomainMap.get(key);
	}
	
	public void addDelegate(DomainDataManagerDelegate delegate)
	{
		mDelegates.add(delegate);
	}
	public void removeDelegate(DomainDataManagerDelegate delegate)
	{
		mDelegates.remove(delegate);
	}
	
	public void notifyDelegates()
	{
		Log.i("UScan", "Domain is notifying delegates: " + getKey());
		
		for (DomainDataManagerDelegate delegate : mDelegates)
		{
			delegate.update(this);
		}
	}
	
	public void notifySubDomainDelegates()
	{
		for (KeyedDataSubDomain<?> subDomain : mSubDomains)
		{
			subDomain.notifyDelegates();
		}
	}
	
	/**
	 * Runs each sub domain one after another on the caller's thread. Each one is marked executing
	 * only while its own doInBackground runs.
	 */
	public void processSubDomains(Context context)
	{
		for (KeyedDataSubDomain<?> subDomain : mSubDomains)
		{
			subDomain.setIsExecuting(true);
			subDomain.doInBackground(context);
			subDomain.setIsExecuting(false);
		}
	}
	
	
	
	/**
	 * The delegate's key picks the sub domain. A key with no matching sub domain is ignored, and
	 * so is unregistering it.
	 */
	public void registerSubDomainDelegate(DomainDataManagerDelegate delegate)
	{
		KeyedDataSubDomain<?> subDomain = mSubDomainMap.get(delegate.getDataDomainKey());
		if (subDomain != null)
			subDomain.addDelegate(delegate);
	}
	
	public void unRegisterSubDomainDelegate(DomainDataManagerDelegate delegate)
	{
		KeyedDataSubDomain<?> subDomain = mSubDomainMap.get(delegate.getDataDomainKey());
		if (subDomain != null)
			subDomain.removeDelegate(delegate);
	}
	
	/**
	 * The collections are created here, so subclasses may call addSubDomain and addDelegate only
	 * after super() has run.
	 */
	public KeyedDataDomain()
	{
		this.mSubDomains = new LinkedList<KeyedDataSubDomain<?>>();
		this.mSubDomainMap = new HashMap<String, KeyedDataSubDomain<?>>();
		
		this.mDelegates = new LinkedList<DomainDataManagerDelegate>();
	}
	
	public boolean getIsExecuting() {
		return mIsExecuting;
	}
	public void setIsExecuting(boolean mIsExecuting) {
		this.mIsExecuting = mIsExecuting;
	}

	/**
	 * The default does nothing, and subclasses may override it for setup.
	 */
	public void initialize(Context context) {
		
	}

}
