package com.belralix.uscan.util;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.R;

public class UiUtils {

	/**
	 * Shows a code's badge: "OEM" for a manufacturer code, else minor, major or critical for
	 * severity 1, 2 or 3. The badge is hidden when badges are switched off or there is none to show.
	 */
	public static void setupCodeBadge(Context context, TextView badge, String categoryId, int severity) {
		int text;
		int background;
		if (!AppConstants.SHOW_CODE_BADGES) {
			badge.setVisibility(View.GONE);
			return;
		} else if ("DI_OEM".equals(categoryId)) {
			text = R.string.badge_oem;
			background = R.drawable.background_badge_oem;
		} else if (severity >= 1 && severity <= 3) {
			text = new int[] { R.string.badge_minor, R.string.badge_major, R.string.badge_critical }[severity - 1];
			background = new int[] { R.drawable.background_badge_minor, R.drawable.background_badge_major,
					R.drawable.background_badge_critical }[severity - 1];
		} else {
			badge.setVisibility(View.GONE);
			return;
		}
		badge.setText(context.getString(text));
		badge.setBackgroundResource(background);
		badge.setVisibility(View.VISIBLE);
	}
}
