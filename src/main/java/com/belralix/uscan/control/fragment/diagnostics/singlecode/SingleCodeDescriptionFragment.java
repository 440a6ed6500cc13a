/*
 * Fills the description section of a single code with the selected item's short description, the
 * module display and, outside Code Lookup, the status display. It also offers a button that opens
 * a one-button dialog with the module status definition. postInflateContent binds the views, wires
 * the button and then calls updateContent directly, so content appears as soon as the view exists.
 * updateContent returns early while data or views are missing and can be called again when the
 * data changes.
 */
package com.belralix.uscan.control.fragment.diagnostics.singlecode;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.fragment.dialog.UScanSingleButtonAlertDialogFragment;
import com.belralix.uscan.model.DiagnosticsItem;

/**
 * This class encapsulates the display of content for
 * the description section of the Single Code.
 */
public class SingleCodeDescriptionFragment
	extends SingleCodeContentBaseFragment
{
	// In Code Lookup, the status will be hidden.
	// In Code Retrieval, the module and status will be displayed.
	private TextView mModule;
    private TextView mModuleLabel;
	
	private TextView mStatusLabel;
	private TextView mStatus;
	
	private TextView mDescription;
	
	@Override
	protected void postInflateContent(View layout, LayoutInflater inflater,
			ViewGroup container)
	{
		mModule = (TextView) layout.findViewById(R.id.text_singlecode_desc_module);
        mModuleLabel = (TextView) layout.findViewById(R.id.label_singlecode_desc_module);
		mStatusLabel = (TextView) layout.findViewById(R.id.label_singlecode_desc_status);
		mStatus = (TextView) layout.findViewById(R.id.text_singlecode_desc_status);
		mDescription = (TextView) layout.findViewById(R.id.text_singlecode_desc_desc);
		TextView mMoreInfo = (TextView) layout.findViewById(R.id.button_singlecode_more_info);
		mMoreInfo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The dismiss callback is empty, so closing the dialog has no further effect; the
				// cast below requires the host activity to be a UScanActivityBase when the button
				// is tapped.
				UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener listener = new UScanSingleButtonAlertDialogFragment.UScanSingleButtonDialogListener()
				{
					@Override
					public void singleButtonDialogDismissed(UScanSingleButtonAlertDialogFragment dialog)
					{
					}
				};
				
				((UScanActivityBase)getActivity()).showSingleButtonDialog(
						R.string.SID_MSG_MODULE_STATUS_DEFINITION,
						"", listener);
			}
		});
		
		updateContent();
	}
	
	@Override
	public void updateContent()
	{
		// Checking mDescription guards against calls made before postInflateContent has bound the
		// views.
		if (mData != null && mDescription != null)
		{
			Resources res = getResources();
			
			DiagnosticsItem item = mData.getSelectedDiagnosticsItem();
			if (item != null)
			{
				String desc = item.getShortDescription();
				// A null or empty short description shows the no definition message instead of
				// leaving the field blank.
				if (desc == null || desc.length() == 0)
				{
					mDescription.setText(res.getString(R.string.SID_MSG_CODE_LOOKUP_NODEFINITION));
				}
				else
				{
					mDescription.setText(desc);
				}
			}
			
			// The parent decides whether the screen was opened from Code Lookup; in that case only
			// the module is shown and both status views are hidden.
			if (getParent().getIsCodeLookupAccess())
			{
				mModule.setText(mData.getModuleDisplay());

				// Don't show status or status label in Code Lookup.
				mStatusLabel.setVisibility(View.GONE);
				mStatus.setVisibility(View.GONE);
			}
			else
			{
				// Set the module and status text.
				mModule.setText(mData.getModuleDisplay());
				mStatus.setText(mData.getStatusDisplay());
			}
		}
	}
	
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.fragment_singlecode_description;
	}
}
