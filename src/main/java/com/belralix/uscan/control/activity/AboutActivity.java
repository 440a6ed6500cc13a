/*
 * Fills in the About screen by returning its layout, message and title resource ids to the
 * LongTextWithLinksSettingsActivity base class through three overridden hooks.
 */
package com.belralix.uscan.control.activity;

import com.belralix.uscan.R;

public class AboutActivity extends LongTextWithLinksSettingsActivity {
    
	@Override
	protected int getLayoutResourceId() {
		return R.layout.activity_about;
	}

	@Override
	protected int getMessageResourceId() {
		return R.string.SID_MSG_ABOUT;
	}

	@Override
	protected int getTitleResourceId() {
		return R.string.SID_TITLE_ABOUT;
	}

}
