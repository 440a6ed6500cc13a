package com.belralix.uscan.control.fragment.diagnostics;

import android.view.View;

import com.belralix.uscan.R;

/**
 * Placeholder page for a diagnostics feature that is not offered yet. Its layout holds only the
 * "future functionality" text.
 */
public class DiagnosticsFutureFunctionalityFragment extends DiagnosticsBaseFragment
{
	@Override protected int getContentLayoutId()
	{
		return R.layout.template_future_functionality;
	}

	@Override protected void postInflateContentLayout(View content)
	{
		// Nothing to look up - the content is static.
	}
}
