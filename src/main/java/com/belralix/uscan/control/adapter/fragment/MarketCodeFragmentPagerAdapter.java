/*
 * Supplies the market code pages (ABS, SRS, manufacturer and CodeConnect). Usually the pager
 * position directly selects the page class to build. For the Bosch brand with index mode on, the
 * position first goes through a table that maps it to a product ID. The constructor fills that
 * table from the purchase-required product licenses, and for brands other than UScan getCount uses
 * the size of the same data as the page count.
 */
package com.belralix.uscan.control.adapter.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseIntArray;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.control.fragment.market.AbsCodesFragment;
import com.belralix.uscan.control.fragment.market.CodeConnectFragment;
import com.belralix.uscan.control.fragment.market.ManufacturerCodesFragment;
import com.belralix.uscan.control.fragment.market.MarketCodeContentFragment;
import com.belralix.uscan.control.fragment.market.SrsCodesFragment;

import java.util.HashMap;
import java.util.Map;

public class MarketCodeFragmentPagerAdapter extends FragmentPagerAdapter {
	
	/**
	 * Page numbers used as the switch keys in getItem; a category ID outside 0 to 3 produces a
	 * null fragment.
	 */
	public static class PageIndex {
		public static final int ABS_PAGE = 0;
		public static final int SRS_PAGE = 1;
		public static final int MFR_PAGE = 2;
		public static final int CC_PAGE = 3;
	}

	/**
	 * Static, so it is shared by all adapters. Since values() returns the constants in declaration
	 * order each time, every constructor writes the same keys again and overwrites them rather
	 * than growing the array.
	 */
	private static SparseIntArray purchaseRequiredArray = new SparseIntArray();
	public static Map<Integer, Integer> indexToCategoryMap = new HashMap<Integer, Integer>();
	private boolean isIndexPagerIndex = false;

	public MarketCodeFragmentPagerAdapter(FragmentManager fm) {
		super(fm);

		int purchaseRequiredCount = 0;
		AppConstants.PRODUCT_LICENSE[] values = AppConstants.PRODUCT_LICENSE.values();

		// Numbers the purchase-required licenses consecutively: if only the second and fourth
		// constants require purchase, index 0 maps to the second one's product ID and index 1 to
		// the fourth one's.
		for (AppConstants.PRODUCT_LICENSE value : values) {
			if (value.getLicense() == AppConstants.LICENSE.PURCHASE_REQUIRED) {
				purchaseRequiredArray.put(purchaseRequiredCount, value.getiProductID());
				indexToCategoryMap.put(purchaseRequiredCount, value.getiProductID());
				purchaseRequiredCount++;
			}
		}
	}

	public void setIsPagerIndex(final boolean isIndexPagerIndex) {
		this.isIndexPagerIndex = isIndexPagerIndex;
	}

	@Override
	public Fragment getItem(int position) {

		MarketCodeContentFragment retVal = null;

		// In index mode the position must be a key of indexToCategoryMap, i.e. below its size. A
		// missing key returns null, and unboxing that into int throws NullPointerException. The
		// product ID found is then used as a page number.
		final int categoryId = AppConstants.SELECTEDBRAND == Brand.BOSCH && isIndexPagerIndex ?
				indexToCategoryMap.get(position) : position;

		switch (categoryId) {

		case (PageIndex.ABS_PAGE):
			retVal = new AbsCodesFragment();
			break;
		case (PageIndex.SRS_PAGE):
			retVal = new SrsCodesFragment();
			break;
		case (PageIndex.MFR_PAGE):
			retVal = new ManufacturerCodesFragment();
			break;
		case (PageIndex.CC_PAGE):
			retVal = new CodeConnectFragment();
			break;
		}

		return retVal;
	}

	@Override
	public int getCount() {

		// UScan always shows all four pages; other brands only the purchase-required ones
		final boolean isUScan = AppConstants.SELECTEDBRAND == Brand.USCAN;

		return  isUScan ? 4 : purchaseRequiredArray.size();
	}

}//end MarketCodeFragmentPagerAdapter
