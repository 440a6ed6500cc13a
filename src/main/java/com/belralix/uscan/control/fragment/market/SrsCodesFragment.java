package com.belralix.uscan.control.fragment.market;

import com.belralix.uscan.R;
import com.belralix.uscan.model.ProductCategory;

/**
 * Market page for SRS codes: the airbag module's trouble codes and their definitions.
 */
public class SrsCodesFragment extends MarketCodeContentFragment {

	@Override
	protected int getProductCategory() {
		return ProductCategory.CATEGORY_SRS;
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.SID_TITLE_SCREEN_SHOT_SRS;
	}

	@Override
	protected int getItemsArrayResourceId() {
		return R.array.market_array_srs_items;
	}

	@Override
	protected int getMayBeSupportedResourceId() {
		return R.string.SID_MSG_PRODUCT_MAY_BE_SUPPORTED;
	}
}
