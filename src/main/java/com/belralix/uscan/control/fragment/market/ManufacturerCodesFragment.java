/*
 * Supplies the manufacturer-codes category, title and feature list to MarketCodeContentFragment,
 * which builds the page and its purchase buttons from these values.
 */
package com.belralix.uscan.control.fragment.market;

import com.belralix.uscan.R;
import com.belralix.uscan.model.ProductCategory;

/**
 * Market page for Manufacturer codes: the powertrain modules' manufacturer-specific codes and freeze frames.
 */
public class ManufacturerCodesFragment extends MarketCodeContentFragment {

	@Override
	protected int getProductCategory() {
		return ProductCategory.CATEGORY_MANUFACTURER;
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.SID_TITLE_SCREEN_SHOT_MANUFACTURER;
	}

	@Override
	protected int getItemsArrayResourceId() {
		return R.array.market_array_manufacturer_items;
	}

	@Override
	protected int getMayBeSupportedResourceId() {
		// Uses the same generic may-be-supported note as the ABS page, not a note of its own.
		return R.string.SID_MSG_PRODUCT_MAY_BE_SUPPORTED;
	}
}
