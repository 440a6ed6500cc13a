package com.belralix.uscan.control.interfaces;

/**
 * A fragment that refreshes itself when it is shown again.
 */
public interface RefreshShowHideFragment {
	void refreshOnShow();

	void refreshOnBackstack();
}
