/*
 * Shows a code lookup screen: after each diagnostics data update it fills its content frame either
 * with a SingleCodeMarketCodeFragmentHost for the locked product category or with a search field
 * for typing a code. The button and the search action both close the keyboard. They then build a
 * SingleCode item from the typed text and the selected item's module and hand it to the base
 * class's requestNavigation. onNavigateFrom adds a flag extra to the broadcast that results.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.fragment.SubViewToggleFragment;
import com.belralix.uscan.control.fragment.diagnostics.singlecode.SingleCodeMarketCodeFragmentHost;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.DiagnosticsModule;
import com.belralix.uscan.util.UScanImageLoader;
import com.belralix.uscan.view.SearchEditText;

public class DiagnosticsCodeLookupFragment extends DiagnosticsBaseFragment implements View.OnClickListener,
	SearchEditText.OnSearchListener{
	
	/**
	 * Holds the fragment currently in the lookup frame; it is removed before the next one goes in.
	 */
	private Fragment mCurrentFragment;
	private ViewGroup mFrame;
	private Button mCodeButton;
	private SearchEditText mCodeEdit;
	private ImageView mModuleIcon;
	
	@Override
	protected int getContentLayoutId()
	{
		return(R.layout.template_diagnostics_codelookup_content);
	}

	@Override
	protected void postInflateHeaderLayout(View header)
	{
		// The super call runs first so the header views are bound; it may show the item name,
		// which is then replaced by the fixed lookup title.
		super.postInflateHeaderLayout(header);
		
		mSubHeaderDisplay.setText(getResources().getString(R.string.SID_HEADER_CODE_LOOKUP));
	}
	
	@Override
	protected void postInflateContentLayout(View content)
	{
		mFrame = (ViewGroup) content.findViewById(R.id.frame_codelookup_content);
	}
	
	@Override
	protected void fromDataToUI(DiagnosticsItemDataDomain.Data data)
	{
		// Runs on each successful data update, after the base class has computed
		// mCodeProductCategory; -1 means nothing is locked.
		if (mCodeProductCategory !=-1)
			lockedUI();
		else
			unlockedUI();
	}
	
	private void setFrame(Fragment fragment)
	{
		FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		ft.setCustomAnimations(R.anim.fade_in, R.anim.fade_out);
		
		if (mCurrentFragment != null)
		{
			// if there is a current fragment, remove it
			ft.remove(mCurrentFragment);
		}
		
		// switch content frame to passed in fragment
		ft.replace(R.id.frame_codelookup_content, fragment);
		ft.commit();
		// Runs the commit immediately so the new fragment's view exists for the forced size check
		// below, which measures against the content container.
		fm.executePendingTransactions();
		mCurrentFragment = fragment;
		
		runFragmentSizeCheck(mContentContainer, getData().getSelectedVehicle(), mCurrentFragment.getView(), true);
	}

	private void unlockedUI()
	{
		LayoutInflater inflater  = LayoutInflater.from(getActivity());
		
		// create the sub view, find views
		SubViewToggleFragment viewToggle = new SubViewToggleFragment();
		// inflate the layout
		viewToggle.setView(inflater.inflate(R.layout.template_diagnostics_codelookup, mFrame, false));
		// mFrame only supplies layout parameters; the view is attached when setFrame puts the
		// wrapping fragment into the frame.
		View root = viewToggle.getView();
		
		mModuleIcon = (ImageView) root.findViewById(R.id.image_diagnostics_codelookup);
		mCodeEdit = (SearchEditText) root.findViewById(R.id.search_diagnostics_codelookup);
		mCodeButton = (Button) root.findViewById(R.id.btn_diagnostics_codelookup);
		
		mCodeEdit.setIsInstantSearchEnabled(false);
		// The button and the search callback both lead to navigateToSingleCode.
		mCodeButton.setOnClickListener(this);
		mCodeEdit.setOnSearchListener(this);
		
		final DiagnosticsItem diagItem = getSelectedDiagnosticsItem();
		
		final DiagnosticsModule module=diagItem.getModule();
		
		mCodeEdit.setSearchHint(diagItem.getName());
		// The hint comes from the selected item's name and the icon from its module.
		UScanImageLoader.loadImageViewFromResource(mModuleIcon, module.getIconResourceId());
		
		// add the content to the content frame
		setFrame(viewToggle);
	}
	
	private void lockedUI()
	{
		SingleCodeMarketCodeFragmentHost fragment = new SingleCodeMarketCodeFragmentHost();
		// Passes the locked category (0, 1 or 2) so the hosted fragment knows which product to
		// offer.
		fragment.setProductCategory(mCodeProductCategory);
		
		setFrame(fragment);
	}
	
	private void closeSoftKeyBoard()
	{
		final InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
		// Uses the edit field's window token, so it depends on unlockedUI having created
		// mCodeEdit.
		inputManager.hideSoftInputFromWindow(mCodeEdit.getWindowToken(), 0);
	}
	
	//////////////////////////////////////////////////////////////////////////
	// OnClickListener
	//////////////////////////////////////////////////////////////////////////
	@Override
	public void onClick(View view) {
		closeSoftKeyBoard();
		navigateToSingleCode();
	}
	
	//////////////////////////////////////////////////////////////////////////
	// SearchEditText.OnSearchListener
	//////////////////////////////////////////////////////////////////////////
	@Override
	public void search(String query) {
		closeSoftKeyBoard();
		navigateToSingleCode();
	}

	@Override
	protected void onNavigateFrom(Intent dispatchIntent)
	{
		// Let the SingleCode view know the user came from code lookup
		
		dispatchIntent.putExtra("KEY_CODE_LOOKUP_ACCESS", true);
	}
	
	private void navigateToSingleCode()
	{
		// The text is upper-cased and then trimmed, so " p0420 " becomes "P0420", and input of
		// only spaces ends up empty and is ignored.
		final String code = mCodeEdit.getSearchText().toUpperCase().trim();
		if (code.length() == 0) return;
		
		// The SingleCode destination means requestNavigation broadcasts this item rather than
		// skipping it as Custom.
		final DiagnosticsItem diagItem=new DiagnosticsItem(code,"",DiagnosticsNavigationEvent.DesiredDestination.SingleCode);
		// Copies the module from the selected item so the typed code is looked up in the same
		// module.
		diagItem.setModule(getSelectedDiagnosticsItem().getModule());
		
		// Call in to navigation API from base to dispatch the event properly
		requestNavigation(diagItem);
	}
}
