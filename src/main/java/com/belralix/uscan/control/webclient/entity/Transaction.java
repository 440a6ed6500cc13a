package com.belralix.uscan.control.webclient.entity;

/**
 * Store order ids whose owner is looked up.
 */
public class Transaction {
	private String[] transactionID;
	private String store;

	public void setTransactionID(String[] transactionID) {
		this.transactionID = transactionID;
	}

	public void setStore(String store) {
		this.store = store;
	}
}
