package com.belralix.uscan.control.fragment.market;

import com.belralix.uscan.R;
import com.belralix.uscan.model.ProductCategory;

/**
 * Market page for Code Connect: the fixes reported for a code, most frequent first.
 */
public class CodeConnectFragment extends MarketCodeContentFragment {

	@Override
	protected int getProductCategory() {
		return ProductCategory.CATEGORY_CODE_CONNECT;
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.SID_TITLE_SCREEN_SHOT_CODE_CONNECT;
	}

	@Override
	protected int getItemsArrayResourceId() {
		return R.array.market_array_code_connect_items;
	}

	@Override
	protected int getMayBeSupportedResourceId() {
		return R.string.SID_MSG_CODECONNECT_MAY_BE_SUPPORTED;
	}
}
