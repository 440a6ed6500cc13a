package com.belralix.uscan.control.fragment.market;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.ProductPurchaseActivityBase;
import com.belralix.uscan.control.adapter.MarketDescriptionListAdapter;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.ProductManager;
import com.belralix.uscan.control.manager.ProductManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.model.ProductCatalog;
import com.belralix.uscan.model.ProductCategory;
import com.belralix.uscan.model.ProductDescription;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.ProductWorkflowUtils;

import java.util.List;

/**
 * One product page of the market: what the product unlocks, and how it can be bought for the
 * selected vehicle or for every vehicle. Each vehicle purchase uses the next of the category's
 * vehicle products; after n of them, the n-th upgrade product extends the licence to all vehicles.
 * Purchases go through the hosting ProductPurchaseActivityBase, which reports the outcome.
 */
public abstract class MarketCodeContentFragment extends Fragment implements View.OnClickListener,
		ProductManagerDelegate {

	private boolean isSingleCode;

	private ProductManager productManager;

	private TextView purchaseWarningText;
	private View singleVehiclePurchaseButton;
	private View allVehiclesPurchaseButton;
	private View allVehiclesExclusivePurchaseButton;
	private View singleVehicleInstalledButton;
	private View allVehiclesInstalledButton;

	/**
	 * The products the buttons buy, and the vehicle they are bought for; set by updatePurchaseState.
	 */
	private ProductDescription singleVehicleProduct;
	private ProductDescription allVehiclesProduct;
	private Vehicle selectedVehicle;

	/**
	 * @return the ProductCategory code of the product this page sells
	 */
	protected abstract int getProductCategory();

	protected abstract int getTitleResourceId();

	protected abstract int getItemsArrayResourceId();

	/**
	 * @return the note, shown before a purchase, that the product may not cover every vehicle
	 */
	protected abstract int getMayBeSupportedResourceId();

	/**
	 * Inside a Single Code page the code shows that the vehicle has the module the product covers,
	 * so the may-be-supported note is left out.
	 */
	public void setSingleCode(boolean isSingleCode) {
		this.isSingleCode = isSingleCode;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		productManager = ProductManager.getManager(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_market_code_content, container, false);

		TextView titleText = (TextView) view.findViewById(R.id.fragment_market_code_content_title_text);
		titleText.setText(getTitleResourceId());

		ListView itemList = (ListView) view.findViewById(R.id.fragment_market_code_content_list_items);
		itemList.setAdapter(new MarketDescriptionListAdapter(getActivity(), R.layout.list_item_market_element,
				getResources().getStringArray(getItemsArrayResourceId())));

		purchaseWarningText = (TextView) view.findViewById(R.id.fragment_market_code_content_purchase_warning_text);
		singleVehiclePurchaseButton = view.findViewById(R.id.fragment_market_code_content_single_vehicle_purchase);
		allVehiclesPurchaseButton = view.findViewById(R.id.fragment_market_code_content_all_vehicles_purchase);
		allVehiclesExclusivePurchaseButton = view.findViewById(R.id.fragment_market_code_content_all_vehicles_exclusive_purchase);
		singleVehicleInstalledButton = view.findViewById(R.id.fragment_market_code_content_single_vehicle_installed);
		allVehiclesInstalledButton = view.findViewById(R.id.fragment_market_code_content_all_vehicles_installed_button);

		singleVehiclePurchaseButton.setOnClickListener(this);
		allVehiclesPurchaseButton.setOnClickListener(this);
		allVehiclesExclusivePurchaseButton.setOnClickListener(this);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		productManager.addDelegate(this);
		updatePurchaseState();
	}

	@Override
	public void onPause() {
		super.onPause();
		productManager.removeDelegate(this);
	}

	/**
	 * ProductManagerDelegate
	 */
	@Override
	public void productsUpdated() {
		updatePurchaseState();
	}

	/**
	 * ProductManagerDelegate - the host activity reports the outcome; the page only shows the
	 * products owned now. A product bought changes what the vehicles may show, which the profile
	 * domain works out when it refreshes.
	 */
	@Override
	public void productPurchaseAttemptComplete(boolean succeeded) {
		updatePurchaseState();
		if (succeeded) {
			DomainDataManager.initiateRefresh(VehicleProfileDataDomain.KEY);
		}
	}

	@Override
	public void onClick(View v) {
		FragmentActivity activity = getActivity();

		if (activity instanceof ProductPurchaseActivityBase) {
			String vehicleDisplay = selectedVehicle != null ? selectedVehicle.getYearMakeModel() : "";

			if (v == singleVehiclePurchaseButton) {
				String vehicleId = String.valueOf(selectedVehicle.getDataBlock().getPermanentVehicleID());
				((ProductPurchaseActivityBase) activity).requestPurchaseProduct(singleVehicleProduct,
						vehicleId, vehicleDisplay);
			} else {
				((ProductPurchaseActivityBase) activity).requestPurchaseProduct(allVehiclesProduct,
						ProductWorkflowUtils.ALL_VEHICLE_PURCHASE_ID, vehicleDisplay);
			}
		}
	}

	/**
	 * Shows the installed state, or the purchases still open, for the selected vehicle.
	 */
	private void updatePurchaseState() {
		if (getView() == null) {
			return;
		}

		ProductCatalog catalog = productManager.getProductCatalog();
		ProductCategory category = catalog.getProductManifest().getCategoryByCode(getProductCategory());
		selectedVehicle = getSelectedVehicle();

		int permanentVehicleId = selectedVehicle != null ? selectedVehicle.getDataBlock().getPermanentVehicleID() : -1;
		int vehiclePurchaseCount = countPurchased(catalog, category.getSpecificProducts());
		boolean ownsAllVehicles = catalog.hasProductBeenPurchased(category.getAllProduct().getGoogleID())
				|| countPurchased(catalog, category.getUpgradeProducts()) > 0;
		boolean ownsThisVehicle = permanentVehicleId != -1
				&& catalog.doesVehicleHaveCategoryAccess(permanentVehicleId, getProductCategory());

		singleVehicleProduct = nextProduct(category.getSpecificProducts(), vehiclePurchaseCount);
		allVehiclesProduct = vehiclePurchaseCount > 0
				? nextProduct(category.getUpgradeProducts(), vehiclePurchaseCount - 1) : null;
		if (allVehiclesProduct == null) {
			allVehiclesProduct = category.getAllProduct();
		}

		boolean canBuyThisVehicle = !ownsThisVehicle && permanentVehicleId != -1 && singleVehicleProduct != null;

		allVehiclesInstalledButton.setVisibility(ownsAllVehicles ? View.VISIBLE : View.GONE);
		singleVehicleInstalledButton.setVisibility(!ownsAllVehicles && ownsThisVehicle ? View.VISIBLE : View.GONE);
		singleVehiclePurchaseButton.setVisibility(!ownsAllVehicles && canBuyThisVehicle ? View.VISIBLE : View.GONE);
		allVehiclesPurchaseButton.setVisibility(!ownsAllVehicles && (canBuyThisVehicle || ownsThisVehicle)
				? View.VISIBLE : View.GONE);
		allVehiclesExclusivePurchaseButton.setVisibility(!ownsAllVehicles && !canBuyThisVehicle && !ownsThisVehicle
				? View.VISIBLE : View.GONE);

		if (ownsAllVehicles) {
			purchaseWarningText.setText(R.string.SID_MSG_PRODUCT_INSTALLED_ALL_VEHICLES);
			purchaseWarningText.setVisibility(View.VISIBLE);
		} else if (ownsThisVehicle) {
			purchaseWarningText.setText(R.string.SID_MSG_PRODUCT_INSTALLED_THIS_VEHICLE);
			purchaseWarningText.setVisibility(View.VISIBLE);
		} else if (!isSingleCode) {
			purchaseWarningText.setText(getMayBeSupportedResourceId());
			purchaseWarningText.setVisibility(View.VISIBLE);
		} else {
			purchaseWarningText.setVisibility(View.GONE);
		}
	}

	private Vehicle getSelectedVehicle() {
		VehicleProfileDataDomain vehicleProfileDomain = (VehicleProfileDataDomain)
				DomainDataManager.getDomainDataManager(getActivity()).getDataDomain("VehicleProfileDataDomain");
		VehicleProfileDataDomain.Data data = vehicleProfileDomain.getData();

		return data != null ? data.getSelectedVehicle() : null;
	}

	private static int countPurchased(ProductCatalog catalog, List<ProductDescription> products) {
		int count = 0;

		if (products != null) {
			for (ProductDescription product : products) {
				if (catalog.hasProductBeenPurchased(product.getGoogleID())) {
					count++;
				}
			}
		}
		return count;
	}

	private static ProductDescription nextProduct(List<ProductDescription> products, int index) {
		return products != null && index < products.size() ? products.get(index) : null;
	}
}
