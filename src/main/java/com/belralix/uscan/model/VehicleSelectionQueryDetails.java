/*
 * Reads the method-selection and VIN-entry texts from the given Resources once, at construction,
 * and hands back the same values from every getter afterwards.
 */
package com.belralix.uscan.model;

import android.content.res.Resources;

import com.belralix.leolibrary.database.svdb.SelectionQueryDetails;
import com.belralix.uscan.R;

/**
 * The app's texts for the steps a vehicle selection query makes itself: choosing the method
 * (auto-detect, manual, VIN) and entering a VIN.
 */
public class VehicleSelectionQueryDetails implements SelectionQueryDetails {

	private String methodSelTitle;
	private String methodSelDesc;
	private String[] methodSelItems;
	private String vinEntryTitle;
	private String vinEntryDesc;

	/**
	 * Each string is resolved at construction, so the texts reflect the configuration of the
	 * Resources object at that moment.
	 */
	public VehicleSelectionQueryDetails(Resources res) {
		methodSelTitle = res.getString(R.string.SID_TITLE_SELECT_METHOD);
		methodSelDesc = res.getString(R.string.SID_TITLE_METHOD);
		// The items are stored in this order: auto ID, find vehicle, enter VIN.
		methodSelItems = new String[] {
				res.getString(R.string.SID_BUTTON_AUTOID),
				res.getString(R.string.SID_BUTTON_FIND_VEHICLE),
				res.getString(R.string.SID_BUTTON_ENTER_VIN) };
		vinEntryTitle = res.getString(R.string.SID_HEADER_VIN);
		vinEntryDesc = res.getString(R.string.SID_MSG_ENTER_VIN_INSTRUCT);
	}

	@Override
	public String getMethodSelTitle() {
		return methodSelTitle;
	}

	@Override
	public String getMethodSelDesc() {
		return methodSelDesc;
	}

	@Override
	public String[] getMethodSelItems() {
		// Returns the stored array itself, so if a caller writes into it, later calls see the
		// change.
		return methodSelItems;
	}

	@Override
	public String getVinEntryTitle() {
		return vinEntryTitle;
	}

	@Override
	public String getVinEntryDesc() {
		return vinEntryDesc;
	}
}
