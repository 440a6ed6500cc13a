package com.belralix.uscan.model;

import android.util.Log;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * The ProductRecord table holds an entry for the detailed information of every product purchased on this VCI.
 *
 */
@DatabaseTable(tableName = "products")
public class ProductRecord {
	/**
	 * productID is the primary key of the products table, so each product ID identifies one row.
	 */
	@DatabaseField(id=true)
	private String productID;
	
	@DatabaseField
	private String googleID;
	
	@DatabaseField
	private String vehicleID;

	@DatabaseField
	private String vehicleDisplayMakeModel;
	
	@DatabaseField
	private String transactionID;
	
	@DatabaseField
	private String price;
	
	@DatabaseField
	private String priceLocale;
	
	@DatabaseField
	private String purchaseDate;
	
	/**
	 * The VCI serial may be null; toString then prints it as "null".
	 */
	@DatabaseField(canBeNull=true)
	private String vciSerial;
	
	@DatabaseField
	private int vciBrandByteOffset = -1;
	
	public String getProductID() {
		return productID;
	}

	public void setProductID(String productID) {
		this.productID = productID;
	}

	public String getGoogleID() {
		return googleID;
	}

	public void setGoogleID(String googleID) {
		this.googleID = googleID;
	}

	public String getVehicleID() {
		return vehicleID;
	}

	public void setVehicleID(String vehicleID) {
		this.vehicleID = vehicleID;
	}

	public String getVehicleDisplayMakeModel() {
		return vehicleDisplayMakeModel;
	}

	public void setVehicleDisplayMakeModel(String vehicleDisplayMakeModel) {
		this.vehicleDisplayMakeModel = vehicleDisplayMakeModel;
	}

	public String getTransactionID() {
		return transactionID;
	}

	public void setTransactionID(String transactionID) {
		this.transactionID = transactionID;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getPriceLocale() {
		return priceLocale;
	}

	public void setPriceLocale(String locale) {
		this.priceLocale = locale;
	}

	public String getPurchaseDate() {
		return purchaseDate;
	}

	public void setPurchaseDate(String purchaseDate) {
		this.purchaseDate = purchaseDate;
	}

	public String getVciSerial() {
		return vciSerial;
	}

	public void setVciSerial(String vciSerial) {
		this.vciSerial = vciSerial;
	}

	public int getVciBrandByteOffset() {
		return vciBrandByteOffset;
	}

	public void setVciBrandByteOffset(int vciBrandByteOffset) {
		this.vciBrandByteOffset = vciBrandByteOffset;
	}

	/**
	 * returns a debug readable string version of this class
	 * @return a debug readable string version of this class
	 */
	@Override
	public String toString() {
		// getClass() renders as "class " followed by the full class name.
		return String.format("%s {%s for %s, VCI #%s}", this.getClass(), productID, vehicleDisplayMakeModel, vciSerial);
	}
	
	/**
	 * this method returns true if the input desiredVehicleId matches the vehicleID stored in
	 * this Product object once that is parsed as an integer.
	 * 
	 * @param desiredVehicleId integer value of the vehicleID to match
	 * @return boolean value indicating whether or not the desiredVehicleId matches the vehicleId in this record
	 */
	public boolean containsMatchingVehicleID(int desiredVehicleId) {
		// A missing, empty or non-numeric vehicle ID never matches. The comparison is numeric, so
		// a stored "007" matches 7.
		if(this.vehicleID == null || this.vehicleID.length() <= 0) return false;
		
		boolean containsMatch = false;
		
		try {
			int thisVehicleId = Integer.parseInt(this.vehicleID);
			if(thisVehicleId == desiredVehicleId) containsMatch = true;
		} catch (NumberFormatException e) {
			// A parse failure is only logged and reported as no match.
			Log.i("UScan", "Error parsing Product.vehicleID to int.");
		}
		
		return containsMatch;
	}
}
