/*
 * Hosts the market code content for a single code in a child fragment container and offers a
 * button that opens the screenshots screen. setProductCategory maps a category to a pager adapter
 * index. onResume uses that index to pick the content fragment, and onClick passes it to the
 * screenshots activity, so the category must be set before the fragment resumes for the matching
 * content to show. updateContent does nothing because the child fragment supplies the content.
 */
package com.belralix.uscan.control.fragment.diagnostics.singlecode;

import android.content.Intent;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.ScreenShotsActivity;
import com.belralix.uscan.control.adapter.fragment.MarketCodeFragmentPagerAdapter;
import com.belralix.uscan.control.fragment.market.MarketCodeContentFragment;

/**
 * This class encapsulates the display of content for
 * the Market Code piece of Single Code.
 */
public class SingleCodeMarketCodeFragmentHost
	extends SingleCodeContentBaseFragment
	implements View.OnClickListener
{
	protected ViewGroup mMarketFragContainer;
	protected Button mScreenShotButton;
	
	protected MarketCodeContentFragment mMarketFrag;
	
	/**
	 * Pager adapter index shared by onResume and onClick; it is 0 until setProductCategory changes
	 * it.
	 */
	protected int mMarketCodeAdapterIndex;
	
	/**
	 * Maps the product category to the pager adapter index used for the
	 * market code content and the screenshots button.
	 */
	public void setProductCategory(int productCategory)
	{
		// Categories 0 to 3 map to the same index, and any other value leaves the previous index
		// unchanged.
		switch(productCategory)
		{
		case 0:
			mMarketCodeAdapterIndex = 0;
			break;
		case 1:
			mMarketCodeAdapterIndex = 1;
			break;
		case 2:
			mMarketCodeAdapterIndex = 2;
			break;
		case 3:
			mMarketCodeAdapterIndex = 3;
			break;
		}
	}
	
	@Override
	protected void postInflateContent(View layout, LayoutInflater inflater,
			ViewGroup container)
	{
		mScreenShotButton = (Button) layout.findViewById(
				R.id.button_diagnostics_marketcodehost_screenshots);
		mMarketFragContainer = (ViewGroup) layout.findViewById(
				R.id.frame_diagnostics_marketcodehost);
		
		// Set the listeners for the button.
		mScreenShotButton.setOnClickListener(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Using the child fragment manager ties the market fragment to this fragment's lifecycle
		// and container.
		FragmentManager fragMan = getChildFragmentManager();
		MarketCodeFragmentPagerAdapter adapter = new MarketCodeFragmentPagerAdapter(fragMan);
		
		FragmentTransaction trans = fragMan.beginTransaction();;
		trans.setCustomAnimations(R.anim.fade_in, R.anim.hold_transition);
		
		// Each resume asks a new adapter for the fragment at the stored index and replaces
		// whatever the container held, so a category change takes effect on the next resume.
		mMarketFrag = (MarketCodeContentFragment) adapter.getItem(
				mMarketCodeAdapterIndex);
		mMarketFrag.setSingleCode(true);
		trans.replace(R.id.frame_diagnostics_marketcodehost, mMarketFrag);
		
		trans.commit();
	}
	
	@Override
	protected void updateContent()
	{
	}
	
	@Override
	public void onClick(View view)
	{
		Intent intent = new Intent(getActivity(), ScreenShotsActivity.class);
		// The screenshots activity receives the same index under the SCREEN_SHOTS_KEY extra, so it
		// matches the market content shown here.
		intent.putExtra("SCREEN_SHOTS_KEY", mMarketCodeAdapterIndex);
		startActivity(intent);
	}
	
	@Override
	protected int getLayoutResourceId()
	{
		return R.layout.fragment_singlecode_marketcodehost;
	}
}
