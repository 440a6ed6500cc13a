package com.belralix.uscan.model;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanConvert;

import java.util.ArrayList;
import java.util.List;

/**
 * Maintains an in-memory list of all products available in the UScan application.
 *
 */
public class ProductManifest {
	/**
	 * True only after all four categories were built; cleared together with them when a resource
	 * is missing.
	 */
	private boolean areCategoriesPopulated;
	private ProductCategory manufacturer;
	private ProductCategory codeConnect;
	private ProductCategory abs;
	private ProductCategory srs;
	
	/**
	 * construct a new instance.
	 */
	public ProductManifest() {
		clearManifestState();
	}

	/**
	 * returns the ProductCategory with the specified category code or null if no
	 * category exists with that code.
	 * @param categoryCode the code of the category to retrieve.
	 * @return the ProductCategory with the specified category code or null.
	 */
	public ProductCategory getCategoryByCode(int categoryCode) {
		ProductCategory outCategory = null;
		
		// CATEGORY_INVALID and any unknown code fall through to null, as does every code before
		// the manifest is populated.
		switch(categoryCode) {
		case ProductCategory.CATEGORY_MANUFACTURER:
			outCategory = manufacturer;
			break;
		case ProductCategory.CATEGORY_CODE_CONNECT:
			outCategory = codeConnect;
			break;
		case ProductCategory.CATEGORY_ABS:
			outCategory = abs;
			break;
		case ProductCategory.CATEGORY_SRS:
			outCategory = srs;
			break;
		}
		
		return outCategory;
	}

	public ProductDescription getProductDescriptionFromId(String googleId) {
		ProductDescription result = null;
		
		// Categories are searched in this fixed order and the first match wins. Null categories
		// are skipped, so this also works on an unpopulated manifest.
		for(ProductCategory category : new ProductCategory[] {manufacturer, codeConnect, abs, srs}) {
			if(category == null) continue;
			
			result = category.getProductDescriptionFromId(googleId);
			if(result != null) break;
		}
		
		return result;
	}

	/**
	 * returns a master list of all Google Product Identifiers that this application expects to receive.
	 * @return a master list of all Google Product Identifiers that this application expects to receive.
	 */
	public List<String> getAllGoogleProductIds() {
		List<String> allGoogleProductIds = new ArrayList<String>();
		
		for(ProductCategory category : new ProductCategory[] {manufacturer, codeConnect, abs, srs}) {
			if(category == null) continue;
			
			allGoogleProductIds.addAll(category.getAllGoogleProductIds());
		}
		
		return allGoogleProductIds;
	}
	
	/**
	 * populates the empty manifest instance from the specified context.
	 * @param context the application context that will be used to populate the manifest.
	 * @return true if the manifest has been successfully populated.
	 */
	public boolean populateManifestFromContext(Context context) {
		// Each category's code is set right after it is built. Only a missing resource is caught;
		// it clears all four categories and makes this return false.
		this.areCategoriesPopulated = false;
		
		try {
			Resources res = context.getResources();
			
			this.manufacturer = constructProductCategoryFromResource(res, R.array.manufacturer_category);
			this.manufacturer.setCategoryCode(ProductCategory.CATEGORY_MANUFACTURER);
			this.codeConnect = constructProductCategoryFromResource(res, R.array.code_connect_category);
			this.codeConnect.setCategoryCode(ProductCategory.CATEGORY_CODE_CONNECT);
			this.abs = constructProductCategoryFromResource(res, R.array.abs_category);
			this.abs.setCategoryCode(ProductCategory.CATEGORY_ABS);
			this.srs = constructProductCategoryFromResource(res, R.array.srs_category);
			this.srs.setCategoryCode(ProductCategory.CATEGORY_SRS);
			
			this.areCategoriesPopulated = true;
		} catch (Resources.NotFoundException e) {
			Log.e("UScan", "Error building ProductDescription manifest: " + e.getMessage());
			clearManifestState();
		}
		
		return this.areCategoriesPopulated;
	}

	/**
	 * private implementation
	 */
	private ProductCategory constructProductCategoryFromResource(Resources res, int intArrayResourceId) {
		// Returns null only if res is null or the id is 0.
		ProductCategory pc = null;
		
		if(res != null && intArrayResourceId != 0) {
			// The wrapper array must hold three resource ids in this order: purchase products,
			// upgrade products, then the all-product.
			pc = new ProductCategory();
			
			// extract the single purchase and upgrade ID arrays
			int[] resourceWrapperIds = UScanConvert.convertTypedArrayToIntArray(res, intArrayResourceId);
			
			// extract the purchase ID's
			int[] purchaseProductIds = UScanConvert.convertTypedArrayToIntArray(res, resourceWrapperIds[0]);
			List<ProductDescription> purchaseProducts = new ArrayList<ProductDescription>();
			for(int i=0; i< purchaseProductIds.length; i++) {
				ProductDescription purchaseProduct = constructProductDescriptionFromResource(res, purchaseProductIds[i]);
				purchaseProducts.add(purchaseProduct);
			}
			pc.setSpecificProducts(purchaseProducts);
			
			// extract the upgrade ID's
			int[] upgradeProductIds = UScanConvert.convertTypedArrayToIntArray(res, resourceWrapperIds[1]);
			List<ProductDescription> upgradeProducts = new ArrayList<ProductDescription>();
			for(int i=0; i< upgradeProductIds.length; i++) {
				ProductDescription upgradeProduct = constructProductDescriptionFromResource(res, upgradeProductIds[i]);
				upgradeProducts.add(upgradeProduct);
			}
			pc.setUpgradeProducts(upgradeProducts);
			
			// extract the all-product
			ProductDescription allProduct = constructProductDescriptionFromResource(res, resourceWrapperIds[2]);
			pc.setAllProduct(allProduct);
		}
		
		return pc;
	}
	
	private ProductDescription constructProductDescriptionFromResource(Resources res, int stringArrayResourceId) {
		ProductDescription pd = null;
		
		// Each product array holds the product ID and the Google ID, optionally followed by a
		// purchase number and an upgrade ID. An array with a third item must also have a fourth,
		// and the third must parse as an int.
		if(res != null && stringArrayResourceId != 0) {
			String[] variables = UScanConvert.convertTypedArrayToStringArray(res, stringArrayResourceId);
			
			pd = new ProductDescription();
			pd.setProductID(variables[0]);
			pd.setGoogleID(variables[1]);
				
			if(variables.length > 2) {
				pd.setPurchaseNumber(Integer.parseInt(variables[2]));
				pd.setUpgradeId(variables[3]);
			}
		}
		
		return pd;
	}
	
	/**
	 * Called by the constructor and after a missing resource, so in both cases no category is left
	 * set.
	 */
	private void clearManifestState() {
		this.areCategoriesPopulated = false;
		this.manufacturer = null;
		this.codeConnect = null;
		this.abs = null;
		this.srs  = null;
	}
}
