/*
 * Picks one set of resource arrays from the intent extra, copies its image ids and texts into two
 * parallel fields, and then hands them to a pager adapter that builds pages on demand. Both fields
 * must be filled before the adapter is set, since the pager asks for the count and pages straight
 * away. The indicator only draws lines for the pages the pager reports.
 */
package com.belralix.uscan.control.activity;

import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.R;
import com.belralix.uscan.util.UScanImageLoader;
import com.viewpagerindicator.LinePageIndicator;

/**
 * Pages through screen shots of a product, each with a line of text. The int extra
 * SCREEN_SHOTS_KEY picks the set: 0 ABS, 1 airbag (SRS), 2 manufacturer codes, 3 Code Connect
 * (the market's product ids); any other value, such as the landing page's -1, the app tour.
 */
public class ScreenShotsActivity extends UScanActivityBase
{
	/**
	 * Drawable resource ids, one per page; an array entry that is not a resource gives 0.
	 */
	private int[] imageIds;
	private String[] descriptions;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		if (isFinishing())
			return;

		setContentView(R.layout.activity_screen_shots);

		int titleId;
		int imageArrayId;
		int descriptionArrayId;

		// A missing extra reads as -1 and falls to the default tour, as does any value above 3;
		// for example 2 picks the manufacturer title and arrays.
		switch (getIntent().getIntExtra("SCREEN_SHOTS_KEY", -1))
		{
			case 0:
				titleId = R.string.SID_TITLE_SCREEN_SHOT_ABS;
				imageArrayId = R.array.screen_shots_abs_image;
				descriptionArrayId = R.array.screen_shots_abs_description;
				break;
			case 1:
				titleId = R.string.SID_TITLE_SCREEN_SHOT_SRS;
				imageArrayId = R.array.screen_shots_srs_image;
				descriptionArrayId = R.array.screen_shots_srs_description;
				break;
			case 2:
				titleId = R.string.SID_TITLE_SCREEN_SHOT_MANUFACTURER;
				imageArrayId = R.array.screen_shots_manufacturer_image;
				descriptionArrayId = R.array.screen_shots_manufacturer_description;
				break;
			case 3:
				titleId = R.string.SID_TITLE_SCREEN_SHOT_CODE_CONNECT;
				imageArrayId = R.array.screen_shots_code_connect_image;
				descriptionArrayId = R.array.screen_shots_code_connect_description;
				break;
			default:
				titleId = R.string.SID_TITLE_SCREEN_SHOT_DEMO;
				imageArrayId = R.array.screen_shots_demo_image;
				descriptionArrayId = R.array.screen_shots_demo_description;
				break;
		}

		// The typed arrays are copied into plain fields and recycled here, because the adapter
		// reads the values later, long after a recycled TypedArray may be reused.
		TypedArray images = getResources().obtainTypedArray(imageArrayId);
		imageIds = new int[images.length()];
		for (int i = 0; i < imageIds.length; i++)
		{
			imageIds[i] = images.getResourceId(i, 0);
		}
		images.recycle();

		TypedArray texts = getResources().obtainTypedArray(descriptionArrayId);
		descriptions = new String[texts.length()];
		for (int i = 0; i < descriptions.length; i++)
		{
			descriptions[i] = texts.getString(i);
		}
		texts.recycle();

		((TextView) findViewById(R.id.activity_screen_shot_title)).setText(titleId);

		findViewById(R.id.activity_screen_shot_close_button).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				finish();
			}
		});

		ViewPager pager = (ViewPager) findViewById(R.id.activity_screen_shot_view_pager);
		// Set only now, after both arrays are built, because the adapter reads imageIds at once.
		pager.setAdapter(new ScreenShotPagerAdapter());

		LinePageIndicator indicator = (LinePageIndicator) findViewById(R.id.activity_screen_shot_pager_indicator);
		indicator.setViewPager(pager);
	}

	/**
	 * One page (fragment_screen_shot_content) per screen shot.
	 */
	private class ScreenShotPagerAdapter extends PagerAdapter
	{
		@Override
		public int getCount()
		{
			// The page count follows the images alone; descriptions is read at the same position,
			// so its array needs at least as many entries.
			return imageIds.length;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position)
		{
			// Inflated unattached because it is added to the container explicitly below, which the
			// pager requires of instantiateItem.
			View page = LayoutInflater.from(ScreenShotsActivity.this).inflate(R.layout.fragment_screen_shot_content, container, false);

			UScanImageLoader.loadImageViewFromResource((ImageView) page.findViewById(R.id.screen_shot_content_image), imageIds[position]);
			((TextView) page.findViewById(R.id.screen_shot_content_description)).setText(descriptions[position]);

			container.addView(page);
			return page;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)
		{
			// The key object is the page view itself, so it can be removed directly.
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// A view belongs to a page exactly when it is the key object returned for that page.
			return view == object;
		}
	}
}
