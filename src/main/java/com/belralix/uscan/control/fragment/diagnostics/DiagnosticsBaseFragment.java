/*
 * Shared base for the diagnostics tab screens: it wires up the common header, listens to the
 * diagnostics data domain while resumed, and turns item clicks into navigation broadcasts.
 * onResume registers the fragment as a delegate and asks for a refresh. The update callback then
 * stores the data, works out the purchase flags and the locked product category, fills the header,
 * hands the data to fromDataToUI and re-checks the content view's size. Navigation goes through
 * requestNavigation, with onNavigateFrom and onNavigatedFrom as hooks before and after the
 * broadcast. The shell fragment must be set beforehand, because update and refreshOnShow use its
 * view and its navigateToSelectedVehicle.
 */
package com.belralix.uscan.control.fragment.diagnostics;

import android.content.Intent;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.R;
import com.belralix.uscan.control.event.DiagnosticsNavigationEvent;
import com.belralix.uscan.control.event.VehicleProfileNavigationEvent;
import com.belralix.uscan.control.fragment.DiagnosticsShellFragment;
import com.belralix.uscan.control.fragment.TabContentShellFragment;
import com.belralix.uscan.control.fragment.dialog.UScanSingleButtonAlertDialogFragment;
import com.belralix.uscan.control.interfaces.RefreshShowHideFragment;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.model.ActivityLogEntry;
import com.belralix.uscan.model.DiagnosticsItem;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.util.UiUtils;

/**
 * Subclasses supply the content layout and override fromDataToUI and the navigation hooks, while
 * the header template, its wiring and the data-domain handling stay here.
 */
public abstract class DiagnosticsBaseFragment extends TabContentShellFragment implements
		AdapterView.OnItemClickListener, RefreshShowHideFragment, DomainDataManagerDelegate{
	
	// UI injected elements
	protected TextView mHeaderDisplay;
	protected TextView mHeaderAdditionalDisplay;
	protected TextView mSubHeaderDisplay;
	protected TextView mSubHeaderSeverity;
	protected ImageView mToggleDisplay;
	protected ImageButton mInfoButton;

	private ActivityLogEntry mSelectedActivityLogEntry=null;
	/**
	 * The selected item is read in onResume, during header inflation and on every data update, so
	 * the owner must set it before the fragment resumes.
	 */
	private DiagnosticsItem mSelectedDiagnosticItem=null;
	/**
	 * Holds the last successful payload from the data domain; it is null until the first good
	 * update, and refreshOnShow uses that to skip its size check.
	 */
	private DiagnosticsItemDataDomain.Data mData=null;
	/**
	 * The owning shell supplies the reference view for size checks and handles the request to go
	 * back to the selected vehicle.
	 */
	private DiagnosticsShellFragment mShell=null;
	
	// nav guards
	protected boolean mIsAbsAvailable;
	protected boolean mIsSrsAvailable;
	protected boolean mIsCodeConnectAvailable;
	protected boolean mIsManufacturerAvailable;
	
	/**
	 * Stays -1 when nothing needs purchasing; otherwise it is 0, 1 or 2 for ABS, airbag or
	 * powertrain, as chosen in onSetPurchasePermissions. The initial 0 lasts only until the first
	 * data update.
	 */
	protected int mCodeProductCategory = 0;
	
	//////////////////////////////////////////////////////////////////////////
	// Lifecycle APIs that we should consume
	//////////////////////////////////////////////////////////////////////////	
	@Override
	public void onPause() {
		super.onPause();
		// Pairs with the registration in onResume, so the fragment is a delegate only while
		// resumed.
		DomainDataManager.getDomainDataManager(getActivity()).unRegisterDelegate(this);
	}

	@Override
	public void onResume() {
		super.onResume();
		DomainDataManager.getDomainDataManager(getActivity()).registerDelegate(this);
		// This log line dereferences the selected item, so setSelectedDiagnosticsItem must already
		// have been called.
		Log.i("UScan", "Re-fresh: "+getSelectedDiagnosticsItem().getNavigationDestination().toString());
		// Registration comes before the refresh request so that the resulting update can reach
		// this delegate.
		DomainDataManager.initiateSafeRefresh(getDataDomainKey());
	}
		
	
	//////////////////////////////////////////////////////////////////////////
	// Public API
	//////////////////////////////////////////////////////////////////////////
	public void setDiagnosticsShellFragment(DiagnosticsShellFragment frag)
	{
		mShell=frag;
	}
	
	public void setSelectedActivityLogEntry(ActivityLogEntry entry)
	{
		mSelectedActivityLogEntry=entry;
	}
	
	public ActivityLogEntry getSelectedActivityLogEntry()
	{
		return(mSelectedActivityLogEntry);
	}
	
	public int getSelectedActivityLogEntryId()
	{
		// Returns -1 when no log entry is selected.
		return(mSelectedActivityLogEntry!=null?mSelectedActivityLogEntry.getId():-1);
	}
	
	public void setSelectedDiagnosticsItem(DiagnosticsItem diagnosticItem)
	{
		mSelectedDiagnosticItem = diagnosticItem;
	}
	
	public DiagnosticsItem getSelectedDiagnosticsItem()
	{
		return(mSelectedDiagnosticItem);
	}

	public DiagnosticsNavigationEvent.DesiredDestination getNavigationDestination()
	{
		// Requires a selected item; setDataAndUpdateUI logs through this after every update.
		return(mSelectedDiagnosticItem.getNavigationDestination());
	}
	
	protected DiagnosticsItemDataDomain.Data getData()
	{
		return(mData);
	}
	
	public void onNavigateTo()
	{	
		// onSetPurchasePermissions only ever sets these flags to true, so they are cleared here;
		// otherwise a permission from an earlier data update would carry over.
		mIsAbsAvailable = false;
		mIsSrsAvailable = false;
		mIsCodeConnectAvailable = false;
		mIsManufacturerAvailable = false;
	}
	//////////////////////////////////////////////////////////////////////////
	// Our API
	//////////////////////////////////////////////////////////////////////////		
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the adapter's item to requestNavigation, which ignores anything that is not a
		// DiagnosticsItem.
		Object targetObject=parent.getItemAtPosition(position);
		requestNavigation(targetObject);
	}
	
	@Override
	protected void postInflateHeaderLayout(View header)
	{
		// Consumed by common header - links up injected widget handles for common info/navigation
		
		mHeaderDisplay=(TextView)header.findViewById(R.id.text_diagnostics_header);
		mHeaderAdditionalDisplay=(TextView)header.findViewById(R.id.text_diagnostics_header_additional);
		
		mSubHeaderDisplay=(TextView)header.findViewById(R.id.text_diagnostics_subheader);
		mSubHeaderSeverity=(TextView)header.findViewById(R.id.text_diagnostics_severity);
		
		mToggleDisplay=(ImageView)header.findViewById(R.id.image_toggle_diagnostics_header);
		mInfoButton=(ImageButton)header.findViewById(R.id.btn_diagnostics_header_info);
		
		// The header views exist only from this point on. The sub header starts in the single
		// format with the item name until the data supplies a secondary header.
		if(mSelectedDiagnosticItem!=null)
		{
			setSubHeaderDisplay(mSelectedDiagnosticItem.getName(),null);
			setBadgeDisplay(mSelectedDiagnosticItem.getDiagnosticsItemCategory().getId(), mSelectedDiagnosticItem.getSeverity());
		}
		
		// kill a few buttons for diagnostics - currently don't have a button for diagnostics
		mToggleDisplay.setVisibility(View.GONE);
		// Together with headerIsClickable returning false, this leaves the toggle arrow and info
		// button unused on diagnostics screens.
		mInfoButton.setVisibility(View.GONE);
	}
	
	protected void setSubHeaderDisplay(String diagnosticString, String secondaryString){
		Resources resources = getResources();
		
		// For example, name X with secondary Y uses the double format with both strings, while a
		// null or empty secondary falls back to the single format with just X.
		if ((secondaryString!=null) && (secondaryString.length() > 0))
		{
			mSubHeaderDisplay.setText(String.format(resources.getString(R.string.SID_FORMAT_DIAGNOSTICS_HEADER_DOUBLE), diagnosticString, secondaryString));
		}
		else
		{
			mSubHeaderDisplay.setText(String.format(resources.getString(R.string.SID_FORMAT_DIAGNOSTICS_HEADER_SINGLE), diagnosticString));
		}
	}
	
	protected void setBadgeDisplay(final String category, final int severity)
	{
		UiUtils.setupCodeBadge(getActivity(), mSubHeaderSeverity,
				category, severity);
		
		// Each call replaces the click listener, so the dialog always reflects the latest category
		// and severity passed in.
		mSubHeaderSeverity.setOnClickListener (new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String message = null;
				// The OEM category takes precedence over severity. Otherwise severity 1, 2 and 3
				// map to the minor, major and critical texts, and any other value returns without
				// showing a dialog.
				if ("DI_OEM".equals(category)) {
					message = getString(R.string.badge_oem_detail);
				} else {
					switch (severity) {
					case 1:
						message = getString(R.string.badge_minor_detail);
						break;
					case 2:
						message = getString(R.string.badge_major_detail);
						break;
					case 3:
						message = getString(R.string.badge_critical_detail);
						break;
					default:
						// we have a bad severity - should never happen....
						return;
					}
				}
				
				UScanSingleButtonAlertDialogFragment dialog = new UScanSingleButtonAlertDialogFragment();
				dialog.setMessageString(message);
				dialog.show(getFragmentManager(), null);
			}
		});
	}
	
	@Override
	protected int getHeaderLayoutId()
	{
		return(R.layout.template_diagnostics_header);
	}
	
	@Override
	protected boolean headerIsClickable()
	{
		return(false);
	}
	
	@Override
	protected boolean bottomShadowIsEnabled()
	{
		return(true);
	}
	
	@Override
	protected void onHeaderClicked(View header)
	{
		// Called if header is clickable and user clicks it - override if you want to do something about it (toggle the arrow, update a drop list, etc)
		
		if(actionsAreOpen()) mToggleDisplay.setImageResource(R.drawable.up_carrot);
		else mToggleDisplay.setImageResource(R.drawable.down_carrot);
	}
	
	@Override
	protected int getSubHeaderLayoutId()
	{
		// None by default
		
		return(0);
	}
	
	@Override
	protected void postInflateSubHeaderLayout(View subHeader)
	{
		// Does nothing - derived classes should override
	}
	
	@Override
	protected int getActionLayoutId()
	{
		// None yet
		
		return(0);
	}
	
	@Override
	protected void postInflateActionLayout(View action)
	{
		// Does nothing - derived classes should override
	}

	@Override
	protected int getActionMarginTopOffset()
	{
		// Pushes the action area down by the button bar's height, converted to pixels.
		return getActivity().getResources().getDimensionPixelSize(R.dimen.height_button_bar);
	}
	
	@Override
	protected void finalizeInflate(View layout, LayoutInflater inflater)
	{
		
	}
	
	protected void requestNavigation(Object targetObject)
	{
		// Derived fragments call this to help with navigation and broadcasting events
		//
		// targetObject can be of any type and can help determine the UI elements that trigger navigation
		
		if(targetObject instanceof DiagnosticsItem)
		{
			final DiagnosticsItem targetDiagnosticsItem=(DiagnosticsItem)targetObject;
			final DiagnosticsNavigationEvent.DesiredDestination targetDesiredNavigationDestination=targetDiagnosticsItem.getNavigationDestination();
			
			// Custom destinations are not dispatched from here, so neither the broadcast nor the
			// hooks run for them.
			if(targetDesiredNavigationDestination!=DiagnosticsNavigationEvent.DesiredDestination.Custom)
			{
				final Intent dispatchIntent=new Intent();
				
				dispatchIntent.setAction("NAVIGATE_BY_SELECTED_ITEM");
				
				dispatchIntent.putExtra("KEY_SELECTED_DIAGNOSTIC_ITEM",targetDiagnosticsItem);
				
				// Derived fragments can override this to add additional information to the intent
								
				onNavigateFrom(dispatchIntent);
				
				// onNavigateFrom runs before sending so that extras added by subclasses travel
				// with the broadcast; only receivers holding PERMISSION_NAVIGATION receive it.
				getActivity().sendBroadcast(dispatchIntent, VehicleProfileNavigationEvent.PERMISSION_NAVIGATION);
				
				// Let derived fragments react after the event has been dispatched
				
				onNavigatedFrom();
			}
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	// Derived Classes should override these
	//////////////////////////////////////////////////////////////////////////
	protected void onNavigateFrom(Intent dispatchIntent)
	{
		// Does nothing - derived classes should override as necessary
	}

	protected void onNavigatedFrom()
	{
		// Does nothing - derived classes should override as necessary
	}
	
	protected void fromDataToUI(DiagnosticsItemDataDomain.Data data)
	{
		// Does nothing - derived classes should override as necessary
	}
	
	
	//////////////////////////////////////////////////////////////////////////
	// DomainDataManagerDelegate
	//////////////////////////////////////////////////////////////////////////
	@Override
	public String getDataDomainKey() {
		// onResume passes this key to initiateSafeRefresh.
		return "DiagnosticsItemDataDomain";
	}
	
	@Override
	public final void update(KeyedDataDomain<?> genericDomain)
	{
		// The cast relies on the callback carrying the domain named by getDataDomainKey. The
		// method is final, so subclasses react through fromDataToUI instead.
		final DiagnosticsItemDataDomain dataDomain=(DiagnosticsItemDataDomain)genericDomain;

		if(dataDomain.getResultState())
		{
			// Unwrap data and update UI
			Log.i("UScan", "Update from diagnostics domain");
			setDataAndUpdateUI(dataDomain.getData());
		}
		
		else
		{
			// On failure, a request to go to the selected vehicle is forwarded to the shell; any
			// other failure is only logged and leaves the current UI unchanged.
			if(dataDomain.getPleaseNavigateToSelectedVehicle())
			{
				Log.i("UScan", "Invalid diagnostics domain: Please nav");
				mShell.navigateToSelectedVehicle();
			}
			else
			{
				Log.i("UScan", "Invalid diagnostics domain: Uh Oh!");
			}
		}
	}
	
	protected void onSetPurchasePermissions(Vehicle selectedVehicle, DiagnosticsItemDataDomain.Data data)
	{
		// Permission ids: 0 = ABS, 1 = SRS, 2 = manufacturer, 3 = code connect
		for (int permission : selectedVehicle.getNavigationState().getNavigationPermissions())
		{
			// Unknown permission ids fall through and are ignored.
			switch (permission)
			{
			case 0:
				mIsAbsAvailable = true;
				break;
				
			case 1:
				mIsSrsAvailable = true;
				break;
				
			case 2:
				mIsManufacturerAvailable = true;
				break;
				
			case 3:
				mIsCodeConnectAvailable = true;
				break;
				
			default:
				break;
				
			}
		}
		
		// The checks run in the order ABS, SRS, manufacturer, and the first match wins. Example:
		// ABS is not required, SRS and manufacturer are, the permissions hold only 1, and the
		// powertrain license needs purchase. The SRS branch fails because SRS is available, so the
		// result is 2.
		mCodeProductCategory = -1;
	    if ((data.getIsAbsPermissionRequired()) && (!mIsAbsAvailable)  && 
	    		AppConstants.PRODUCT_LICENSE.LICENSE_ABS.getLicense() == AppConstants.LICENSE.PURCHASE_REQUIRED) {
	    	mCodeProductCategory = 0;
	    } else if ((data.getIsSrsPermissionRequired()) && (!mIsSrsAvailable)  && 
	    		AppConstants.PRODUCT_LICENSE.LICENSE_AIRBAG.getLicense() == AppConstants.LICENSE.PURCHASE_REQUIRED) {
	    	mCodeProductCategory = 1;
	    } else if ((data.getIsManufacturerPermissionRequired()) && (!mIsManufacturerAvailable)  && 
	    		AppConstants.PRODUCT_LICENSE.LICENSE_POWERTRAIN.getLicense() == AppConstants.LICENSE.PURCHASE_REQUIRED) {
	    	mCodeProductCategory = 2;
	    } 
	}
	
	private void setDataAndUpdateUI(final DiagnosticsItemDataDomain.Data data)
	{
		// Stored first so that getData returns this payload inside fromDataToUI and later in
		// refreshOnShow.
		mData=data;
		
		final Vehicle selectedVehicle=mData.getSelectedVehicle();
		
		// Must run before fromDataToUI, because subclasses read mCodeProductCategory there.
		onSetPurchasePermissions(selectedVehicle, mData);
		
		mHeaderDisplay.setText(UScanConvert.leoYearToTwoDigitYearDisplay(getResources(), selectedVehicle.getYear(), selectedVehicle.getMake()));
		mHeaderAdditionalDisplay.setText(selectedVehicle.getNickName());
		
		if(mSelectedDiagnosticItem!=null)
		{
			String secondaryString=mData.getSecondaryHeader();
			// The sub header is rewritten only when a secondary header is present; otherwise it
			// keeps the text set at header inflation or by a subclass.
			if ((secondaryString!=null) && (secondaryString.length() > 0))
			{
				setSubHeaderDisplay(mSelectedDiagnosticItem.getName(), secondaryString);
			}
			setBadgeDisplay(mSelectedDiagnosticItem.getDiagnosticsItemCategory().getId(), mSelectedDiagnosticItem.getSeverity());
		}
		
		// Derived elements - consume data and update UI
		fromDataToUI(mData);
		
		final View contentView=getView(); // content
		// The check is not forced here, so it acts only when the selected profile tab index is 1.
		runFragmentSizeCheck(mShell.getView(), selectedVehicle, contentView, false);

		Log.i("UScan", getNavigationDestination().toString() + " finished updating UI.");
	}
	
	protected void runFragmentSizeCheck(final View shellView, final Vehicle selectedVehicle, final View contentView, final boolean forceLayoutCheck)
	{
		// Sometimes our content view isn't measured correctly - we could be using a zero height view to Layout
		
		Log.i("UScan", "Diagnostics fragment height: "+contentView.getHeight()+", Width: "+contentView.getWidth()+".");
		Log.i("UScan", "Selected tab index is: "+selectedVehicle.getNavigationState().getSelectedProfileTabIndex());

		// Only when forced or on tab index 1, and only if we see a zero-sized view
		if((forceLayoutCheck || (selectedVehicle.getNavigationState().getSelectedProfileTabIndex()==1)) && ((contentView.getHeight()==0) || (contentView.getWidth()==0)))
		{
	        // Example: on tab index 1, a content view laid out as 0 by 480 is remeasured with
	        // EXACTLY specs taken from the shell, say 480 by 800, and then laid out at 0,0 with
	        // that size. A non-zero view, or another tab without force, is left alone.
	        final int originalMeasuredWidth=contentView.getMeasuredWidth();
	        final int originalMeasuredHeight=contentView.getMeasuredHeight();
	        
			Log.i("UScan", "Invalid View Height: "+contentView.getHeight()+", Width: "+contentView.getWidth()+".");			
			Log.i("UScan", "Measured Height: "+originalMeasuredHeight+", Width: "+originalMeasuredWidth+".");
			
			// Try again, measuring against the shell's size
			
			final int widthMeasureSpec=View.MeasureSpec.makeMeasureSpec(shellView.getWidth(), View.MeasureSpec.EXACTLY);
			final int heightMeasureSpec=View.MeasureSpec.makeMeasureSpec(shellView.getHeight(), View.MeasureSpec.EXACTLY);
			
			// Measuring alone does not change getWidth or getHeight; the layout call below applies
			// the measured size.
			contentView.measure(widthMeasureSpec, heightMeasureSpec);
			
			final int newWidth=contentView.getMeasuredWidth();
			final int newHeight=contentView.getMeasuredHeight();
			
			contentView.layout(0, 0, newWidth, newHeight);
	        
	        Log.i("UScan", "Newly measured height/width: "+newHeight+"/"+newWidth);
			Log.i("UScan", "New View Height: "+contentView.getHeight()+", Width: "+contentView.getWidth()+".");
		}
	}
	
	//////////////////////////////////////////////////////////////////////////
	// RefreshShowHideFragment
	//////////////////////////////////////////////////////////////////////////		
	@Override
	public void refreshOnShow() {
		// There is nothing to check before the first data update or when the view is gone;
		// otherwise the check is forced regardless of the tab index.
		if(mData==null || getView()==null) return;
			
		final Vehicle selectedVehicle=mData.getSelectedVehicle();
		final View contentView=getView();
		
		runFragmentSizeCheck(mShell.getView(), selectedVehicle, contentView, true);
	}
	
	@Override
	public void refreshOnBackstack() {
	}
}
