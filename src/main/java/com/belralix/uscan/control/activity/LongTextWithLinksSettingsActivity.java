package com.belralix.uscan.control.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.belralix.uscan.R;

/**
 * Base of the settings screens that show a title over a long text whose web addresses and e-mail
 * addresses can be tapped. The subclass names its layout (which includes
 * merge_settings_scroll_link_display) and the two strings.
 */
public abstract class LongTextWithLinksSettingsActivity extends UScanActivityBase
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (isFinishing())
			return;

		setContentView(getLayoutResourceId());

		TextView title = (TextView) findViewById(R.id.text_merge_settings_longtext_scroll_with_links_title);
		title.setText(getTitleResourceId());

		// The content view links its addresses itself (autoLink), and makes them tappable.
		TextView content = (TextView) findViewById(R.id.text_merge_settings_longtext_scroll_with_links_content);
		content.setText(getMessageResourceId());
	}

	protected abstract int getLayoutResourceId();

	protected abstract int getMessageResourceId();

	protected abstract int getTitleResourceId();
}
