package com.belralix.uscan.control.fragment.diagnostics.singlecode;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belralix.uscan.control.fragment.diagnostics.DiagnosticsSingleCodeFragment;
import com.belralix.uscan.control.manager.domaindata.DiagnosticsItemDataDomain;

/**
 * Base of the content shown under one tab of the Single Code page. The page hands over its data
 * before the fragment is attached and again on every refresh; the content is filled in once the
 * views exist.
 */
public abstract class SingleCodeContentBaseFragment extends Fragment
{
	protected DiagnosticsItemDataDomain.Data mData;
	
	private DiagnosticsSingleCodeFragment mParent;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		View layout = inflater.inflate(getLayoutResourceId(), container, false);
		
		postInflateContent(layout, inflater, container);
		updateContent();
		
		return layout;
	}
	
	public void setParent(DiagnosticsSingleCodeFragment parent)
	{
		mParent = parent;
	}
	
	public DiagnosticsSingleCodeFragment getParent()
	{
		return mParent;
	}
	
	/**
	 * Data set before the view exists is shown by onCreateView.
	 */
	public void setData(DiagnosticsItemDataDomain.Data data)
	{
		mData = data;
		
		if (getView() != null)
		{
			updateContent();
		}
	}
	
	protected abstract int getLayoutResourceId();
	
	protected abstract void postInflateContent(View layout, LayoutInflater inflater,
			ViewGroup container);
	
	protected abstract void updateContent();
}
