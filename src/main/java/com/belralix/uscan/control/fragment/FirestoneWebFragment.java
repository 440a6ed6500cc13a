package com.belralix.uscan.control.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belralix.uscan.R;

/**
 * The Firestone tab of the Allstate brand: Firestone's web site, browsed inside the tab.
 */
public class FirestoneWebFragment extends Fragment {

	private static final String FIRESTONE_URL = "https://www.firestonecompleteautocare.com/";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		WebView webView = new WebView(getActivity());
		webView.setId(R.id.template_web_view);
		// Links open in the tab rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(FIRESTONE_URL);
		return webView;
	}
}
