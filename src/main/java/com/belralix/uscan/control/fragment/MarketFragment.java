/*
 * Fills the tab shell's header, sub header and content slots with the market layouts. The sub
 * header shows the selected vehicle's year and make, nickname, engine and maker icon, and the
 * content holds a paged set of code pages with a line indicator. The layout-id overrides name what
 * to inflate, the postInflate overrides cache views and wire the pager, and updateViewFromDomain
 * copies vehicle data into the cached views. A delegate keyed to the vehicle profile domain is
 * registered only between onResume and onPause. The screen shot button opens ScreenShotsActivity
 * with a key chosen from the current page and the selected brand.
 */
package com.belralix.uscan.control.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belralix.uscan.AppConstants;
import com.belralix.uscan.Brand;
import com.belralix.uscan.R;
import com.belralix.uscan.control.activity.ScreenShotsActivity;
import com.belralix.uscan.control.activity.UScanActivityBase;
import com.belralix.uscan.control.adapter.fragment.MarketCodeFragmentPagerAdapter;
import com.belralix.uscan.control.manager.DomainDataManager;
import com.belralix.uscan.control.manager.domaindata.DomainDataManagerDelegate;
import com.belralix.uscan.control.manager.domaindata.KeyedDataDomain;
import com.belralix.uscan.control.manager.domaindata.VehicleProfileDataDomain;
import com.belralix.uscan.model.Vehicle;
import com.belralix.uscan.util.UScanConvert;
import com.belralix.uscan.util.UScanImageLoader;
import com.viewpagerindicator.LinePageIndicator;

/**
 * This fragment contains the header for the Mart page.  This header is set in
 * the xml within the include.
 * 
 */
public class MarketFragment extends TabContentShellFragment {

   /**
    * Registered with the domain manager only while resumed; it refreshes the sub header when the
    * vehicle profile domain changes.
    */
   private MarketDataDomainDelegate dataDomainDelegate;
   
   private TextView                        makeTextView;
   private TextView                        nickNameTextView;
   private TextView                        trimTextView;
   private DomainDataManager               domainDataManager;
   
   private ImageView                       manufacturerIconImageView;
   private ViewPager                       codeViewPager;
   private LinePageIndicator               codePagerIndicator;
   /**
    * Built in onCreate on the activity's fragment manager and attached to the pager once the
    * content layout is inflated.
    */
   private MarketCodeFragmentPagerAdapter  marketPagerAdapter;
   private Button                          screenShotButton;
   private ScreenShotClickListener         screenShotClickListener;
   
   public MarketFragment() {
      super();
   }
   
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      FragmentActivity activity = getActivity();
      // The adapter, delegate and click listener are created once per instance, before any layout
      // is inflated, so the postInflate hooks can attach them.
      marketPagerAdapter = new MarketCodeFragmentPagerAdapter(
            activity.getSupportFragmentManager());
      
      domainDataManager = DomainDataManager.getDomainDataManager(activity);
      dataDomainDelegate = new MarketDataDomainDelegate();
      
      screenShotClickListener = new ScreenShotClickListener();
   }

   @Override
   protected int getHeaderLayoutId() {
      return R.layout.template_market_header;
   }

   @Override
   protected int getActionLayoutId() {
      
      return 0;
   }
   
   @Override
   protected int getSubHeaderLayoutId() {
      return R.layout.template_market_subheader;
   }


   @Override
   protected int getContentLayoutId() {
      return R.layout.template_market_content;
   }

   @Override
   protected int getActionMarginTopOffset() {
      return 0;
   }

   @Override
   protected void postInflateActionLayout(View actionView) {
      
   }
   
   @Override
   protected void finalizeInflate(View contentView, LayoutInflater inflater) {
      
   }


   @Override
   protected void onHeaderClicked(View headerView) {
      // The info dialog needs a UScanActivityBase host; with any other host the click only logs an
      // error.
      if ((getActivity()) instanceof UScanActivityBase) {
         UScanActivityBase parentActivity = (UScanActivityBase) getActivity();
         parentActivity.showSingleButtonDialog(R.string.SID_MSG_MART_INFO, null, null);
         
      } else {
         Log.e("UScan", "Error opening mart info dialog.  Mart fragment rquires ProgressDialogFragmentActivity parent."); 
      }
   }


   @Override
   protected void postInflateHeaderLayout(View headerView) {

   }


   @Override
   protected void postInflateContentLayout(View contentView) {
      codeViewPager = (ViewPager)contentView.findViewById(R.id.template_market_content_view_pager);
      codeViewPager.setAdapter(marketPagerAdapter);
      
      codePagerIndicator = (LinePageIndicator)contentView.findViewById(R.id.template_market_content_indicator);
      
      marketPagerAdapter.setIsPagerIndex(true);
      
      // LinePageIndicator.setViewPager needs the pager to already have an adapter, which is why
      // the adapter is set first.
      codePagerIndicator.setViewPager(codeViewPager);
      screenShotButton = (Button)contentView.findViewById(R.id.template_market_screen_shot_button);
      screenShotButton.setOnClickListener(screenShotClickListener);
   }

   @Override
   protected void postInflateSubHeaderLayout(View subHeaderView) {
      // These views are cached for updateViewFromDomain, which treats a non-null makeTextView as
      // proof that the sub header exists.
      makeTextView = (TextView)subHeaderView.findViewById(R.id.template_mart_year_make);
      nickNameTextView = (TextView)subHeaderView.findViewById(R.id.template_mart_nickname);
      trimTextView = (TextView)subHeaderView.findViewById(R.id.template_mart_trim);
      manufacturerIconImageView = (ImageView)subHeaderView.findViewById(R.id.template_mart_manufacturer_icon);
   }


   @Override
   public void onPause() {
      super.onPause();
      // Unregistering here stops domain callbacks from touching the views while the tab is not in
      // front.
      domainDataManager.unRegisterDelegate(dataDomainDelegate);
   }


   @Override
   public void onResume() {
      super.onResume();
      // Registers, then refreshes at once, because changes made while paused produced no callback
      // here.
      domainDataManager.registerDelegate(dataDomainDelegate);
      updateViewFromDomain();
   }


   private class MarketDataDomainDelegate implements DomainDataManagerDelegate {

      @Override
      public void update(KeyedDataDomain<?> domain) {
         updateViewFromDomain();
      }

      @Override
      public String getDataDomainKey() {
         // The key selects which domain's updates reach this delegate; it matches the domain read
         // in updateViewFromDomain.
         return "VehicleProfileDataDomain";
      }
   }
   
   private void updateViewFromDomain() {
      // Skips the update until the sub header has been inflated, for example when onResume or a
      // domain callback runs before postInflateSubHeaderLayout.
      if (makeTextView != null) {
         VehicleProfileDataDomain vehicleProfileDomain = 
               (VehicleProfileDataDomain)domainDataManager.getDataDomain("VehicleProfileDataDomain");
         
         VehicleProfileDataDomain.Data vehicleProfileDomainData = vehicleProfileDomain.getData();
         Vehicle selectedVehicle = vehicleProfileDomainData.getSelectedVehicle();
         
         // Views are filled only when the domain reports a true result state; year and make share
         // one view through UScanConvert, and the engine string goes into the trim view.
         if (vehicleProfileDomain.getResultState().booleanValue()) {
            makeTextView.setText(UScanConvert.leoYearToTwoDigitYearDisplay(getResources(), selectedVehicle.getYear(), selectedVehicle.getMake()));
            nickNameTextView.setText(selectedVehicle.getNickName());
            trimTextView.setText(selectedVehicle.getEngine());
            UScanImageLoader.loadManufacturerIconFromResource(manufacturerIconImageView, selectedVehicle.getMake());
         }
      }
   }
   
   private class ScreenShotClickListener implements View.OnClickListener {

      @Override
      public void onClick(View v) {
         
         // The USCAN and BOSCH brands show all screen shots.
         boolean isAll = AppConstants.SELECTEDBRAND == Brand.USCAN ?  true : false; 
         isAll = AppConstants.SELECTEDBRAND == Brand.BOSCH ? true : isAll;
         
         
         Intent intent = new Intent(getActivity(), ScreenShotsActivity.class);
         int screenShotKey = -1;
         
         // Non-USCAN brands, BOSCH included, map the current page index to a category key through
         // indexToCategoryMap. USCAN, for which isAll is always true, sends the page index itself;
         // on page 2 it sends 2.
         if(AppConstants.SELECTEDBRAND != Brand.USCAN) {
            screenShotKey = MarketCodeFragmentPagerAdapter.indexToCategoryMap.get(codeViewPager.getCurrentItem());
         }
         else if(isAll) {
            screenShotKey = codeViewPager.getCurrentItem();
         }
         
         // The chosen key travels to ScreenShotsActivity as an int extra under SCREEN_SHOTS_KEY.
         intent.putExtra("SCREEN_SHOTS_KEY",screenShotKey);
         startActivity(intent);
      }
   }
   
}
