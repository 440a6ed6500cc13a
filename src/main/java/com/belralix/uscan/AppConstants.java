/*
 * Holds app-wide settings: the selected brand, key strings, display feature switches, and the
 * licensing of each product. Licensing maps each product to a numeric product id and to whether it
 * is a base feature or needs a purchase.
 */
package com.belralix.uscan;

public class AppConstants
{
	// Selected Brand
	public static final Brand SELECTEDBRAND = Brand.BOSCH;
	
	public static String ENCODED_PUBLIC_KEY = "YOUR_BASE64_ENCODED_PUBLIC_KEY";
	public static final String HOCKEYAPPID = "YOUR_HOCKEYAPP_ID";
	
	public static final boolean SHOW_CODE_BADGES = false;
	public static final boolean COMBINE_CODES = false;
	public static final boolean FRIENDLY_CODE_STRINGS = false;
	public static final boolean DIAGNOSTICS_LIMITED = false;
	public static final boolean SHOW_ENGINE_DETAIL = true;
	public static final boolean SHOW_SECTION_HEADERS = true;

	public static final boolean ENABLE_SERVICE_SCHEDULE = false;

	/**
	 * Product ids do not follow declaration order, so look a product up by getiProductID rather
	 * than ordinal(). For example, LICENSE_ABS is ordinal 1 but has id 0.
	 */
	public enum PRODUCT_LICENSE {

		/**
		 * Only powertrain is a base feature; the other three require a purchase.
		 */
		LICENSE_POWERTRAIN(2, LICENSE.BASE_FEATURE),
		LICENSE_ABS(0, LICENSE.PURCHASE_REQUIRED),
		LICENSE_AIRBAG(1, LICENSE.PURCHASE_REQUIRED),
		LICENSE_CODECONNECT(3, LICENSE.PURCHASE_REQUIRED);

		private LICENSE	license;
		private int		iProductID;

		PRODUCT_LICENSE(int iProductID, LICENSE license)
		{
			this.iProductID = iProductID;
			this.license = license;
		}

		public int getiProductID()
		{
			return iProductID;
		}

		public LICENSE getLicense()
		{
			return license;
		}
	}

	public enum LICENSE
	{
		PURCHASE_REQUIRED, BASE_FEATURE
	};

}
