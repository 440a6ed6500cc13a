/*
 * Shows the Info section of a single code, using the selected item's friendly description and
 * falling back to its short description. postInflateContent binds the text views and fills them at
 * once through updateContent, which returns early while data or views are missing.
 */
package com.belralix.uscan.control.fragment.diagnostics.singlecode;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.model.DiagnosticsItem;

/**
 * This class encapsulates displaying content for the
 * Info section of the Single Code.
 */
public class SingleCodeInfoFragment
	extends SingleCodeContentBaseFragment
{
	private TextView mDescription;
	
	private TextView mInfoText;
	
	@Override
	protected void postInflateContent(View layout, LayoutInflater inflater,
			ViewGroup container)
	{
		mDescription = (TextView) layout.findViewById(R.id.text_singlecode_info_desc);
		
		mInfoText = (TextView) layout.findViewById(R.id.text_singlecode_info_info);
		
		updateContent();
	}
	
	@Override
	public void updateContent()
	{
		if (mData != null && mDescription != null)
		{
			Resources res = getResources();
			
			DiagnosticsItem item = mData.getSelectedDiagnosticsItem();
			if (item != null)
			{
				String desc = item.getFriendlyDescription();
				// Only a null friendly description falls back; an empty one is kept and then
				// replaced below by the no definition message.
				if (desc == null)
				{
					desc = item.getShortDescription();
				}
				
				// For example, a null friendly description with a null or empty short description
				// ends with the no definition message.
				if (desc == null || desc.length() == 0)
				{
					mDescription.setText(res.getString(R.string.SID_MSG_CODE_LOOKUP_NODEFINITION));
				}
				else
				{
					mDescription.setText(desc);
				}
			}
		}
	}
	
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.fragment_singlecode_info;
	}
}
