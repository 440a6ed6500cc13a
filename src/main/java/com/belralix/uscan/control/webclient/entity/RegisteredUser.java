/*
 * A mutable bean in which each of its fourteen fields has a getter and a setter with no checks.
 * Every field except datePurchased is a String, so values such as age, zip code or phone are
 * stored exactly as typed, including empty text. A new instance has every field null until it is
 * set.
 */
package com.belralix.uscan.control.webclient.entity;

import java.util.Date;

/**
 * The registration a user fills in.
 */
public class RegisteredUser {
	private String name;
	private String address;
	private String city;
	private String zipCode;
	private String country;
	private String phone;
	private String email;
	private String device;
	private String userID;
	private String gender;
	/**
	 * Kept as text, so it can be non-numeric or empty; nothing checks a range.
	 */
	private String age;
	private String referral;
	private String retailer;
	/**
	 * The only Date field. Under DefaultEntityBootstrapper it is written with the pattern
	 * yyyy-MM-dd'T'HH:mm:ss.SSSZ, which carries the zone offset, so it reads back as the same
	 * instant.
	 */
	private Date datePurchased;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getZipCode() {
		return zipCode;
	}

	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getDevice() {
		return device;
	}

	public void setDevice(String device) {
		this.device = device;
	}

	public String getUserID() {
		return userID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getGender() {
		return gender;
	}

	public void setGender(String gender) {
		this.gender = gender;
	}

	public String getAge() {
		return age;
	}

	public void setAge(String age) {
		this.age = age;
	}

	public String getReferral() {
		return referral;
	}

	public void setReferral(String referral) {
		this.referral = referral;
	}

	public String getRetailer() {
		return retailer;
	}

	public void setRetailer(String retailer) {
		this.retailer = retailer;
	}

	/**
	 * Returns the stored Date object itself, so changing what it returns changes this registration
	 * too.
	 */
	public Date getDatePurchased() {
		return datePurchased;
	}

	public void setDatePurchased(Date datePurchased) {
		this.datePurchased = datePurchased;
	}
}
