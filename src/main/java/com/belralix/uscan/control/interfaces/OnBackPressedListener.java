package com.belralix.uscan.control.interfaces;

/**
 * A fragment that handles the back key first.
 */
public interface OnBackPressedListener {
	/**
	 * @return true if the press was consumed
	 */
	boolean onBackPressed();
}
