package com.belralix.uscan.control.manager.domaindata;

/**
 * A data domain refreshed after, and from the data of, its parent domain.
 */
public abstract class KeyedDataSubDomain<U> extends KeyedDataDomain<U> {

	private KeyedDataDomain<?> mParent;

	public KeyedDataDomain<?> getParent() {
		return mParent;
	}

	public void setParent(KeyedDataDomain<?> parent) {
		mParent = parent;
	}
}
