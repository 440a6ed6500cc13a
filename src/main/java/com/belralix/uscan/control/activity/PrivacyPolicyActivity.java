package com.belralix.uscan.control.activity;

import android.webkit.WebSettings;
import android.webkit.WebView;

import com.belralix.uscan.R;

/**
 * Shows the privacy policy from a raw resource in a web view.
 */
public class PrivacyPolicyActivity extends WebViewSettingsActivity {
    /**
     * Stage the web view to be ready for navigation.
     */
    @Override
    protected void stageWebView(WebView webView) {
        WebSettings webSettings = webView.getSettings();
        // Single-column layout fits the content to the view's width.
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }

    /**
     * Get the layout resource ID for this activity.
     */
    @Override
    protected int getLayoutResourceId() { return R.layout.activity_privacy_policy; }

    /**
     * Get the raw resource ID that has the content.
     */
    @Override
    protected int getRawResourceId() { return R.raw.privacy_policy; }
}
