package com.belralix.uscan.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A ProductCategory defines a collection of product entries always with one "All *" entry, but possibly several
 * specific purchase options and/or new upgrade license options.
 */
public class ProductCategory {
	/**
	 * The ProductCategory is invalid; this value will make product category functionality invalid.
	 */
	public static final int CATEGORY_INVALID		= -1;
	/**
	 * Category used to display all ABS product options
	 */
	public static final int CATEGORY_ABS			= 0;
	/**
	 * Category used to display all SRS product options
	 */
	public static final int CATEGORY_SRS			= 1;
	/**
	 * Category used to display all Manufacturer product options
	 */
	public static final int CATEGORY_MANUFACTURER	= 2;
	/**
	 * Category used to display all Code Connect product options
	 */
	public static final int CATEGORY_CODE_CONNECT	= 3;
	
	/**
	 * Stays CATEGORY_INVALID until setCategoryCode is called; ProductManifest sets the code right
	 * after building each category.
	 */
	private int categoryCode = CATEGORY_INVALID;
	
	private ProductDescription allProduct			= null;
	/**
	 * Both lists stay null until set, and every reader in this class checks for null first.
	 */
	private List<ProductDescription>	specificProducts;
	private List<ProductDescription>	upgradeProducts;
	
	/**
	 * construct a new instance.
	 */
	public ProductCategory()
	{
		specificProducts	= null;
		upgradeProducts		= null;
	}

	public int getCategoryCode() {
		return categoryCode;
	}

	public void setCategoryCode(int categoryCode) {
		this.categoryCode = categoryCode;
	}
	
	public ProductDescription getAllProduct() {
		return allProduct;
	}

	public void setAllProduct(ProductDescription allProduct) {
		this.allProduct = allProduct;
	}

	public List<ProductDescription> getSpecificProducts() {
		return specificProducts;
	}

	public void setSpecificProducts(List<ProductDescription> specificProducts) {
		this.specificProducts = specificProducts;
	}

	public List<ProductDescription> getUpgradeProducts() {
		return upgradeProducts;
	}

	public void setUpgradeProducts(List<ProductDescription> upgradeProducts) {
		this.upgradeProducts = upgradeProducts;
	}
	
	/**
	 * Order is the all-product first, then upgrades, then specific products. Duplicate IDs are
	 * kept, and null lists or a null all-product are skipped.
	 */
	public List<String> getAllGoogleProductIds() {
		List<String> googleIds = new ArrayList<String>();
		
		if(allProduct != null) {
			googleIds.add(allProduct.getGoogleID());
		}
		
		if(upgradeProducts != null) {
			for(ProductDescription upgradeProduct : upgradeProducts) {
				googleIds.add(upgradeProduct.getGoogleID());
			}
		}
		
		if(specificProducts != null) {
			for(ProductDescription specificProduct : specificProducts) {
				googleIds.add(specificProduct.getGoogleID());
			}
		}
		
		return googleIds;
	}

	/**
	 * Matching ignores case. The all-product is checked first, then specific products, then
	 * upgrades, so when an ID appears twice the first in that order wins. Returns null if nothing
	 * matches.
	 */
	public ProductDescription getProductDescriptionFromId(String googleId) {
		ProductDescription result = null;
		if(allProduct != null && allProduct.getGoogleID().equalsIgnoreCase(googleId)) {
			result = allProduct;
		} else {
			result = getProductDescriptionFromId(googleId, specificProducts);
			if(result==null) {
				result = getProductDescriptionFromId(googleId, upgradeProducts);
			}
		}

		return result;
	}
	private ProductDescription getProductDescriptionFromId(String googleId, List<ProductDescription> productList) {
		if(productList!=null) {
			Iterator<ProductDescription> iterator = productList.iterator();
			while(iterator.hasNext()) {
				ProductDescription productDescription = iterator.next();
				// Each entry and its Google ID must be non-null, or this throws.
				if(productDescription.getGoogleID().equalsIgnoreCase(googleId)) {
					return productDescription;
				}
			}
		}
		
		return null;
	}
}
