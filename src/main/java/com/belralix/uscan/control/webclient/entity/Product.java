package com.belralix.uscan.control.webclient.entity;

/**
 * A product the service holds as bought by a user.
 */
public class Product {
	private String productID;
	private String googleID;
	private String vehicleID;
	private String vehicleName;
	private String cost;

	public String getProductID() {
		return productID;
	}

	public String getGoogleID() {
		return googleID;
	}

	public String getVehicleID() {
		return vehicleID;
	}

	public String getVehicleName() {
		return vehicleName;
	}

	public String getCost() {
		return cost;
	}
}
