/*
 * Fills in the Contact screen by returning its layout, message and title resource ids to the
 * LongTextWithLinksSettingsActivity base class through three overridden hooks.
 */
package com.belralix.uscan.control.activity;

import com.belralix.uscan.R;

public class ContactActivity extends LongTextWithLinksSettingsActivity {
    
    @Override
    protected int getLayoutResourceId() {
        return R.layout.activity_contact;
    }
    
    @Override
    protected int getMessageResourceId() {
        return R.string.SID_MSG_CONTACT;
    }

    @Override
    protected int getTitleResourceId() {
        return R.string.SID_TITLE_CONTACT;
    }
	
}
