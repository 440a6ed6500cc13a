/*
 * Shows one diagnostic code as three tabs: description, freeze frame and code connect. Each tab is
 * a nested fragment placed in a content frame. Tab clicks go through onClick into
 * navToInternalIndex, which picks either the real content fragment or a market host fragment and
 * swaps it in with a fade. The choice depends on product ownership, device whitelisting and the
 * code's product category. fromDataToUI re-runs that navigation for the current tab and decides
 * which tabs are visible or enabled. The product catalog exists only between onResume and onPause,
 * so building a new tab fragment needs the fragment to be resumed.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import android.content.res.Resources;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RadioButton;

import com.belralix.uscan.R;
import com.belralix.uscan.control.fragment.diagnostics.singlecode.SingleCodeCodeConnectFragment;
import com.belralix.uscan.control.fragment.diagnostics.singlecode.SingleCodeContentBaseFragment;
import com.belralix.uscan.control.fragment.diagnostics.singlecode.SingleCodeDescriptionFragment;
import com.belralix.uscan.control.fragment.diagnostics.singlecode.SingleCodeFreezeFrameFragment;
import com.belralix.uscan.control.fragment.diagnostics.singlecode.SingleCodeMarketCodeFragmentHost;
import com.belralix.uscan.control.fragment.dialog.UScanSingleButtonAlertDialogFragment;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.model.DiagnosticsItemPID;
import com.belralix.uscan.model.ProductCatalog;

import java.util.ArrayList;

public class DiagnosticsSingleCodeFragment extends DiagnosticsBaseFragment implements View.OnClickListener {

	/**
	 * The nested fragment now in the content frame. It is kept so a repeat visit to the same tab
	 * only pushes new data into it, and so its parent link can be cleared when it is replaced.
	 */
	private SingleCodeContentBaseFragment mCurrentFragment;
	
	/**
	 * Index of the shown tab: 0 is description, 1 is freeze frame and 2 is code connect, matching
	 * the button mapping in onClick.
	 */
	private short mCurrentFragIndex;
	
	/**
	 * Set once the explanation dialog has appeared for the code connect tab, so that dialog is
	 * shown at most once per instance of this fragment.
	 */
	private boolean didShowCodeConnectExplanation;
	
	private View mContentContainer;
	private View mFreezeFrameCodeConnectDivider;
    private RadioButton mRadioDescription;
    private RadioButton mRadioCodeConnect;
    private RadioButton mRadioFreezeFrame;
    /**
     * Created in onResume and cleared in onPause. navToInternalIndex reads it whenever it has to
     * build a new nested fragment.
     */
    private ProductCatalog mProductCatalog;

//==============================================================================================================================================//
//                                                   Fragment Overrides                                                                             //
//==============================================================================================================================================//
	@Override
	public void onResume() {
		super.onResume();
		mProductCatalog = new ProductCatalog(getActivity());
	}
	
	@Override
	public void onPause() {
		super.onPause();
		mProductCatalog = null;
	}
	
	/**
	 * Returns false when no data is bound yet; otherwise returns the data's own code lookup flag.
	 */
	public boolean getIsCodeLookupAccess() {
		
		final DiagnosticsItemDataDomain.Data data = getData();
		
		if (data == null) {
			return false;
		}

		return data.getIsCodeLookupAccess();
	}
    
	@Override
	public void onNavigateTo() {
		super.onNavigateTo();
		
		// Resets the index to the description tab, and fromDataToUI later passes that index to
		// navToInternalIndex.
		mCurrentFragIndex = 0;
	}

//==============================================================================================================================================//
//                                                          Abstract Method Implementations                                                     //
//==============================================================================================================================================//
	@Override
	protected int getContentLayoutId() {
		return R.layout.template_diagnostics_singlecode_content;
	}

	@Override
	protected void postInflateContentLayout(View root) {
		// Binds the three tab buttons, the content frame used for the size check and the divider
		// hidden in code lookup mode. All three buttons share onClick.
		mRadioDescription = (RadioButton)root.findViewById(R.id.single_code_tab_radio_button_description);
		mRadioCodeConnect = (RadioButton)root.findViewById(R.id.single_code_tab_radio_button_codeconnect);
		mRadioFreezeFrame = (RadioButton)root.findViewById(R.id.single_code_tab_radio_button_freezeframe);
		mContentContainer = root.findViewById(R.id.frame_single_code_content);
		mFreezeFrameCodeConnectDivider = root.findViewById(R.id.divider_singlecode_freezeframe_codeconnect);
		
		mRadioDescription.setOnClickListener(this);
		mRadioCodeConnect.setOnClickListener(this);
        mRadioFreezeFrame.setOnClickListener(this);
	}

	@Override
	protected void fromDataToUI(DiagnosticsItemDataDomain.Data data) {	
		
		// Navigation runs first, so the nested fragment receives the new data even when the tab
		// does not change.
		this.navToInternalIndex(mCurrentFragIndex);
		
		// In code lookup mode only the description tab stays visible. INVISIBLE rather than GONE
		// keeps the hidden tabs' layout space.
		if (data.getIsCodeLookupAccess()) {
			mRadioFreezeFrame.setVisibility(View.INVISIBLE);
			mRadioCodeConnect.setVisibility(View.INVISIBLE);
			this.mFreezeFrameCodeConnectDivider.setVisibility(View.INVISIBLE);
		}
		else {
			// Code connect needs at least one expandable item, so a null or empty list disables
			// that tab.
			final boolean isShowingExpandables = ((data.getExpandableDiagnosticsItems() != null) && (data.getExpandableDiagnosticsItems().size() > 0));
			mRadioCodeConnect.setEnabled(isShowingExpandables);
	        
	        ArrayList<DiagnosticsItemPID> pids = data.getPIDs();
	        // Freeze frame is disabled only when a check has run and found no PIDs. For example,
	        // checked with 0 PIDs disables it, while unchecked with 0 PIDs leaves it enabled.
	        if (data.getCheckedForFreezeFrame()) {
	        	//we have a list, now check size:
	        	if (pids == null || pids.size() == 0) {
	                mRadioFreezeFrame.setEnabled(false);
	        	}
	        	else {
	        		mRadioFreezeFrame.setEnabled(true);
	        	}
	        }
	        else {
	        	//We haven't checked yet, so leave the option enabled until we can determine otherwise.
	        	mRadioFreezeFrame.setEnabled(true);
	        }
		}
	}

//==============================================================================================================================================//
//                                                                  Private Methods                                                             //
//==============================================================================================================================================//
	private void navToInternalIndex(short index) {
		
		if (index == mCurrentFragIndex && mCurrentFragment != null) {
			//We can abort, as the tab is already displaying this content, and we have a created fragment.
			mCurrentFragment.setData(this.getData());
			return;
		}
		
		SingleCodeContentBaseFragment fragment = null;
		String message = null;
		
		// A whitelisted device always gets the real content fragment for each of the three tabs.
		// The market branches below apply only when it is not whitelisted.
		boolean currentActiveDeviceWhiteListed = mProductCatalog.isCurrentActiveDeviceWhiteListed();
		
		//use index to create nested fragment to use
		switch (index) {
		
			case 1:
				// Freeze frame needs ownership of category 2 or whitelisting; without either, the
				// market host for category 2 is shown instead.
				if (mProductCatalog.doesUserOwnAnyOfCategory(2) || currentActiveDeviceWhiteListed) {
					//we have access to Manufacturer scans			
					fragment = new SingleCodeFreezeFrameFragment();
				}
				else {
					//show the MARKET product
					final SingleCodeMarketCodeFragmentHost marketFrag = new SingleCodeMarketCodeFragmentHost();
					marketFrag.setProductCategory(2);
					fragment = marketFrag;
				}
				
				break;
			case 2:
				// A code with its own product category (anything but -1) shows that category's
				// market host. For example, category 1 gives a market host for 1 and, on the first
				// visit only, a dialog text from supplementalMarketText.
				if (mCodeProductCategory != -1 && !currentActiveDeviceWhiteListed) {
					final SingleCodeMarketCodeFragmentHost mcf = new SingleCodeMarketCodeFragmentHost();
					mcf.setProductCategory(mCodeProductCategory);
					fragment = mcf;
					//show message if never has been shown before.
					if (!didShowCodeConnectExplanation) {
						message = supplementalMarketText();
						didShowCodeConnectExplanation = true;
					}
				}
				else if (mIsCodeConnectAvailable || currentActiveDeviceWhiteListed) {
					fragment = new SingleCodeCodeConnectFragment();
				}
				else {
					final SingleCodeMarketCodeFragmentHost marketFrag = new SingleCodeMarketCodeFragmentHost();
					marketFrag.setProductCategory(3);
					fragment = marketFrag;
				}
				break;
			case 0:
				// Same category gate as the code connect tab, but without the explanation dialog.
				if (mCodeProductCategory != -1 && !currentActiveDeviceWhiteListed) {
					//We do not have access.
					final SingleCodeMarketCodeFragmentHost marketFrag = new SingleCodeMarketCodeFragmentHost();
					marketFrag.setProductCategory(mCodeProductCategory);
					fragment = marketFrag;
				}
				else {
					fragment = new SingleCodeDescriptionFragment();
				}
				break;
			default:
				break;
				
		}

		// The outgoing fragment is detached from this parent before the new one is attached.
		if (mCurrentFragment != null) {
			mCurrentFragment.setParent(null);
		}
	
		fragment.setParent(this);
		fragment.setData(this.getData());
		
		//0. get fragment manager
		FragmentManager manager = this.getActivity().getSupportFragmentManager();
		//1. begin transaction
		FragmentTransaction trans = manager.beginTransaction();
		//2. set custom animations
		trans.setCustomAnimations(R.anim.fade_in,R.anim.fade_out);
		//3. replace existing fragment:
		trans.replace(R.id.frame_single_code_content,fragment);
		//4. commit transaction
		trans.commit();
		//5. execute pending transactions
		manager.executePendingTransactions();
		
		
		//Update info:
		mCurrentFragIndex = index;
		mCurrentFragment = fragment;
		
		// executePendingTransactions above runs the replace at once, so the new fragment's view
		// exists when getView() is read for the size check.
		runFragmentSizeCheck(mContentContainer,getData().getSelectedVehicle(),mCurrentFragment.getView(),true);
		
		// A message is built only by the code connect branch. The dialog is shown after the swap,
		// using the same fragment manager.
		if (message != null) {
			UScanSingleButtonAlertDialogFragment dialog = new UScanSingleButtonAlertDialogFragment();
			dialog.setMessageString(message);
			dialog.show(manager, "");
		}
	}

	//==============================================================================================================================================================//
//	                                                             IMPLEMENTATION - OnClickListener                                                                 //
//	==============================================================================================================================================================//
	@Override
	public void onClick(View v) {
	
		final int id = v.getId();
	
		// Each tab button maps to its index, and clicks from any other view are ignored.
		switch (id) {
			case R.id.single_code_tab_radio_button_codeconnect:
				navToInternalIndex((short)2);
				break;
			case R.id.single_code_tab_radio_button_description:
				navToInternalIndex((short)0);
				break;
			case R.id.single_code_tab_radio_button_freezeframe:
				navToInternalIndex((short)1);
				break;
		}
		
	}
	
	/**
	 * Builds the explanation for the code connect tab. Categories 0, 1 and 2 each pick a product
	 * header and a screenshot title. The result uses the one-product format when code connect is
	 * available; otherwise it uses the two-product format, which also names the code connect
	 * screenshot.
	 */
	private String supplementalMarketText() {
	
		//Message is different based on category.
		final Resources resource = this.getResources();
		String productName = null;
		String screenshotName = null;
		switch (this.mCodeProductCategory) {
			case 0:
				productName = resource.getString(R.string.SID_HEADER_MARKET_CC_FOR_ABS);
				screenshotName = resource.getString(R.string.SID_TITLE_SCREEN_SHOT_ABS);
				break;
			case 1:
				productName = resource.getString(R.string.SID_HEADER_MARKET_CC_FOR_SRS);
				screenshotName = resource.getString(R.string.SID_TITLE_SCREEN_SHOT_SRS);
				break;
			case 2:
				productName = resource.getString(R.string.SID_HEADER_MARKET_CC_FOR_MANUFACTURER);
				screenshotName = resource.getString(R.string.SID_TITLE_SCREEN_SHOT_MANUFACTURER);
				break;
		}
		return (mIsCodeConnectAvailable) ? 
				resource.getString(R.string.SID_FORMAT_PRODUCT_REQUIRES_PRODUCT,productName,screenshotName) : 
					resource.getString(R.string.SID_FORMAT_PRODUCT_REQUIRES_TWO_PRODUCTS,productName,screenshotName,resource.getString(R.string.SID_TITLE_SCREEN_SHOT_CODE_CONNECT)) ;
	}

}
