package com.belralix.uscan.control.fragment.market;

import com.belralix.uscan.R;
import com.belralix.uscan.model.ProductCategory;

/**
 * Market page for ABS codes: the anti-lock brake module's trouble codes and their definitions.
 */
public class AbsCodesFragment extends MarketCodeContentFragment {

	@Override
	protected int getProductCategory() {
		return ProductCategory.CATEGORY_ABS;
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.SID_TITLE_SCREEN_SHOT_ABS;
	}

	@Override
	protected int getItemsArrayResourceId() {
		return R.array.market_array_abs_items;
	}

	@Override
	protected int getMayBeSupportedResourceId() {
		return R.string.SID_MSG_PRODUCT_MAY_BE_SUPPORTED;
	}
}
