/*
 * Assembles a tab screen from up to four layouts a subclass supplies: header, sub-header, an
 * actions row and content. onCreateView inflates the shell and collects its containers and shadow
 * views. processDerivativeLayout then inflates each part whose layout id is positive, runs the
 * matching postInflate hook and finally calls finalizeInflate. When an actions row exists, a
 * ToggleController shows and hides it: an overlay controller when a sub-header is also present,
 * otherwise an expand controller that slides the sub-header and content block. Header clicks, or
 * subclasses directly, call toggleActions, which keeps its own open flag beside the controller's.
 */
package com.belralix.uscan.control.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.belralix.uscan.R;

public abstract class TabContentShellFragment extends VehicleProfileNavigatorBaseFragment 
{
	/**
	 * Created only when a header is inflated and headerIsClickable returns true.
	 */
	private HeaderClickListener mHeaderClickListener;	
	
	protected ViewGroup mSubHeaderAndContentContainer;
	protected ViewGroup mHeaderContainer;
	protected ViewGroup mSubHeaderContainer;
	protected ViewGroup mContentContainer;
	
	protected ViewStub mContentStub; 
    private View mRoundedShadowOverlay;
    private View mDividerRoundedShadowOverlay;
    private View mRoundedShadowExpand;
    private View mDividerRoundedShadowExpand;
    private View mBottomOverlay;
    private View mShadowBottom;    
	
	/**
	 * False while onCreateView runs, and set true just before finalizeInflate.
	 */
	private boolean mIsInflated;
	/**
	 * Flipped by toggleActions even when no controller exists, so actionsAreOpen still reports the
	 * requested state.
	 */
	private boolean mActionsAreOpen;
	
	private ToggleController mToggleController;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Reset on each view creation so a recreated view reports not inflated until its parts are
		// in place.
		mIsInflated = false;
		
		View view = inflater.inflate(R.layout.fragment_tab_content_shell, container, false);
				
		mHeaderContainer = (ViewGroup)view.findViewById(R.id.container_tab_shell_header);
		mSubHeaderAndContentContainer = (ViewGroup)view.findViewById(R.id.container_tab_shell_subheader_content);
		mSubHeaderContainer = (ViewGroup)view.findViewById(R.id.container_tab_shell_subheader);
				
		mContentStub = (ViewStub)view.findViewById(R.id.container_tab_shell_content);	
			
		mRoundedShadowOverlay = view.findViewById(R.id.shadow_rounded_overlay_tab_shell);
		mDividerRoundedShadowOverlay = view.findViewById(R.id.divider_rounded_overlay_tab_shell);
		mRoundedShadowExpand = view.findViewById(R.id.shadow_rounded_expand_tab_shell);
		mDividerRoundedShadowExpand = view.findViewById(R.id.divider_rounded_expand_tab_shell);
		mBottomOverlay = view.findViewById(R.id.overlay_tab_shell_bottom);
		mShadowBottom = view.findViewById(R.id.shdaow_tab_shell_bottom);
		
		mActionsAreOpen = false;
				
		processDerivativeLayout(inflater, view);
		
		return view;
	}
	
	/**
	 * An id of zero or below means the subclass has no such part, and that part's hook is not
	 * called.
	 */
	private void processDerivativeLayout(LayoutInflater inflater, View root)
	{
		int headerId = getHeaderLayoutId();
		int subHeaderId = getSubHeaderLayoutId();
		int actionsId = getActionLayoutId();
		int contentId = getContentLayoutId();
		boolean shadowDividerEnabled = shadowDividerIsEnabled();
		boolean bottomShadowEnabled = bottomShadowIsEnabled();
				
		if (headerId > 0)
		{
			// Inflated with the container as parent for layout params, but attached separately
			// after the hook runs.
			View header = inflater.inflate(headerId, mHeaderContainer, false);
			postInflateHeaderLayout(header);
			
			if (headerIsClickable())
			{			
				mHeaderClickListener = new HeaderClickListener();
				mHeaderContainer.setClickable(true);
				mHeaderContainer.setOnClickListener(mHeaderClickListener);
			}
			
			mHeaderContainer.addView(header);
		}
		
		// first determine if expand or overlay actions views 
		if (subHeaderId > 0)
		{
			View subHeader = inflater.inflate(subHeaderId, mSubHeaderContainer, false);			
			postInflateSubHeaderLayout(subHeader);
			
			mSubHeaderContainer.addView(subHeader);
			
			// With a sub-header, the actions row sits beside it in the same container and is shown
			// or hidden over it.
			if (actionsId > 0)
			{
				View actions = inflater.inflate(actionsId, mSubHeaderContainer, false);
				postInflateActionLayout(actions);				
				mSubHeaderContainer.addView(actions);
				
				// setup overlay controller
				mToggleController = new OverlayToggleController(getActivity(), actions);
			}
		}
		else if (actionsId > 0)
		{
			// Without a sub-header, the actions row is revealed by moving the whole sub-header and
			// content block, so the expand controller gets the top offset, which it uses as the
			// row height.
			View actions = inflater.inflate(actionsId, mSubHeaderContainer, false);
			postInflateActionLayout(actions);				
			mSubHeaderContainer.addView(actions);
			
			// create the expand controller 
			mToggleController = new ExpandToggleController(getActivity(), 								
					getActionMarginTopOffset(),
					(View)mSubHeaderAndContentContainer,
					mRoundedShadowExpand,
					mDividerRoundedShadowExpand,
					mRoundedShadowOverlay,
					mDividerRoundedShadowOverlay,
					shadowDividerEnabled);
		}		
					
		if (contentId > 0)
		{
			// The content layout replaces the ViewStub and the inflated view becomes
			// mContentContainer; with no content id the stub stays uninflated and
			// mContentContainer stays null.
			mContentStub.setLayoutResource(contentId);
			mContentContainer = (ViewGroup)mContentStub.inflate();
			postInflateContentLayout(mContentContainer);
		}
		
		// if shadows are not enabled, hide them in case the layout leaves them visible
		if (!shadowDividerEnabled)
		{					
			mRoundedShadowExpand.setVisibility(View.GONE);				
			mDividerRoundedShadowExpand.setVisibility(View.GONE);				
			mRoundedShadowOverlay.setVisibility(View.GONE);					
			mDividerRoundedShadowOverlay.setVisibility(View.GONE);	
		}

		// if bottom shadow is not enabled, hide it in case the layout leaves it visible
		if (!bottomShadowEnabled)
		{
			mShadowBottom.setVisibility(View.GONE);
			mBottomOverlay.setVisibility(View.GONE);
		}
		
		// Set before finalizeInflate so subclass code there sees getIsHeaderThroughContentInflated
		// return true.
		mIsInflated = true;
		
		finalizeInflate(root, inflater);
	}
	
	public boolean getIsHeaderThroughContentInflated()
	{
		return mIsInflated;
	}
	
	protected void toggleActions()
	{
		// This flag and each controller's flag both start false and flip together on every call,
		// so they stay in step as long as toggling goes through here.
		mActionsAreOpen = mActionsAreOpen ? false : true;
		
		if (mToggleController != null)
		{
			mToggleController.toggleActions();
		}
	}
	
	protected boolean actionsAreOpen()
	{
		return mActionsAreOpen;
	}
	
	/**
	 * Default hooks that subclasses override to change header click behaviour, shadows and
	 * clickability.
	 */
	protected boolean headerClickTogglesActionBar()
	{
		return true;
	}
	
	protected boolean shadowDividerIsEnabled()
	{
		return false;
	}
	
	protected boolean bottomShadowIsEnabled()
	{
		return false;
	}
	
	protected boolean headerIsClickable()
	{
		return true;
	}
	
	private class HeaderClickListener implements View.OnClickListener
	{
		@Override
		public void onClick(View v) 
		{
			// The toggle happens before onHeaderClicked, so the subclass already sees
			// actionsAreOpen flipped.
			if (headerClickTogglesActionBar())
			{
				toggleActions();
			}
			
			onHeaderClicked(v);
		}		
	}
		
	protected void onHeaderClicked(View v) 
	{	
	}
			
	/**
	 * Hides the actions row by giving the sub-header and content container a negative top margin
	 * equal to the row height, and reveals it by animating that container down and then replacing
	 * the margin. Example with a height of 48: the collapsed margin is -48; expand translates the
	 * view from 0 to +48, and at the end the margin becomes 0 and the animation is cleared,
	 * leaving the view in the same place; collapse reverses this.
	 */
	private class ExpandToggleController implements Animation.AnimationListener, ToggleController
	{	
		private Context mContext;
		private boolean mActionsAreOpen;
		private View mShadowExpanded;
		private View mDividerExpanded;
		private View mShadowCollapsed;
		private View mDividerCollapsed;
		private boolean mShadowDividerIsEnabled;		
		private int mActionViewHeight;		
		private View mContainer;
		
		private int mAnimationDuration;
		private TranslateAnimation mExpandAnimation;
		private TranslateAnimation mCollapseAnimation;
		private RelativeLayout.LayoutParams mCollapsedParams;
		private RelativeLayout.LayoutParams mExpandedParams;
		
		public ExpandToggleController(Context context, int actionViewHeight, View container, 
				View shadowCollapsed, 
				View dividerCollapsed, 
				View shadowExpanded,
				View dividerExpanded,
				boolean shadowDividerEnabled)
		{
			mActionsAreOpen = false;
			
			mContext = context;
			mContainer = container;
			mShadowDividerIsEnabled = shadowDividerEnabled;
			
			// shadows
			mShadowCollapsed = shadowCollapsed;
			mDividerCollapsed = dividerCollapsed;
			
			mShadowExpanded = shadowExpanded;
			mDividerExpanded = dividerExpanded;
			
			mActionViewHeight = actionViewHeight;
			
			// Read from resources so both directions run for the same duration.
			mAnimationDuration = mContext.getResources().getInteger(R.integer.expand_collapse_duration);

			// expand animation, no actual position change, just need to animate down 
			mExpandAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, mActionViewHeight);
			mExpandAnimation.setInterpolator(new LinearInterpolator());
			mExpandAnimation.setDuration(mAnimationDuration);
			// fillAfter holds the translated position until onAnimationEnd swaps the layout
			// params; without it the view would return to its old place before the new margin is
			// applied.
			mExpandAnimation.setFillAfter(true);
			mExpandAnimation.setAnimationListener(this);

			// collapse animation, no actual position change, just need to animate up 
			mCollapseAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.ABSOLUTE, -mActionViewHeight);
			mCollapseAnimation.setInterpolator(new LinearInterpolator());
			mCollapseAnimation.setDuration(mAnimationDuration);
			mCollapseAnimation.setAnimationListener(this);
			mCollapseAnimation.setFillAfter(true);
			
			// override the initial collapsed params
			mCollapsedParams = new RelativeLayout.LayoutParams(mContainer.getLayoutParams());
			mCollapsedParams.setMargins(0, mActionViewHeight * -1, 0, 0);

			// overriding the final expanded params needs to be set with margins 0
			mExpandedParams = new RelativeLayout.LayoutParams(mContainer.getLayoutParams());
			mExpandedParams.setMargins(0, 0, 0, 0);			
			
			// apply the margins
			mContainer.setLayoutParams(mCollapsedParams);

			if (mShadowDividerIsEnabled)
			{
				showCollapsedShadow();
			}
		}
		
		@Override
		public void toggleActions() 
		{
			mActionsAreOpen = mActionsAreOpen ? false : true;
			
			if (mActionsAreOpen)
				showActions();
			else
				hideActions();
		}
		
		private void showActions()
		{
			mActionsAreOpen = true;
			mContainer.startAnimation(mExpandAnimation);			
		}
		
		private void hideActions()
		{
			mActionsAreOpen = false;			
			mContainer.startAnimation(mCollapseAnimation);
		}
		
		private void showExpandedShadow()
		{
			mShadowExpanded.setVisibility(View.VISIBLE);				
			mDividerExpanded.setVisibility(View.VISIBLE);				
			mShadowCollapsed.setVisibility(View.GONE);				
			mDividerCollapsed.setVisibility(View.GONE);		
		}
		
		private void showCollapsedShadow()
		{
			mShadowCollapsed.setVisibility(View.VISIBLE);				
			mDividerCollapsed.setVisibility(View.VISIBLE);				
			mShadowExpanded.setVisibility(View.GONE);				
			mDividerExpanded.setVisibility(View.GONE);		
		}
		
		/**
		 * Setting the new margin and then clearing the animation leaves the view where the
		 * animation ended, because the margin now supplies the offset the translation held.
		 */
		@Override
		public void onAnimationEnd(Animation animation) 
		{
			// overwrite the collapse and expand positions
			if (animation == mCollapseAnimation)
			{
				mContainer.setLayoutParams(mCollapsedParams);
								
				// The collapsed shadow appears only once collapse ends, while the expanded shadow
				// is switched on as expand starts, so the expanded shadow shows throughout the
				// movement in both directions.
				if (mShadowDividerIsEnabled)
					showCollapsedShadow();
			}
			else
				mContainer.setLayoutParams(mExpandedParams);
				
			mContainer.clearAnimation();
		}

		@Override
		public void onAnimationRepeat(Animation animation) 
		{	
		}

		@Override
		public void onAnimationStart(Animation animation) 
		{			
			if (mShadowDividerIsEnabled)
			{
				if (animation == mExpandAnimation)
				{
					showExpandedShadow();
				}
			}
		}
	}
	
	/**
	 * Toggles the actions row between gone and visible in place, attaching a slide-in or slide-out
	 * animation before each visibility change.
	 */
	private class OverlayToggleController implements ToggleController
	{ 
		private Context mContext;
		private boolean mActionsAreOpen;
		private View mActionView;
		
		public OverlayToggleController(Context context, View actionView)
		{
			mActionsAreOpen= false;
			mContext = context;
			mActionView = actionView;
			// Hidden from the start so the first toggle opens it.
			mActionView.setVisibility(View.GONE);
		}
		
		@Override
		public void toggleActions() 
		{	
			mActionsAreOpen = mActionsAreOpen ? false : true;
			
			if (mActionsAreOpen)
				showActions();
			else
				hideActions();
		}
		
		private void showActions()
		{
			mActionsAreOpen = true;
			mActionView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_in_top));
			mActionView.setVisibility(View.VISIBLE);			
		}
		
		private void hideActions()
		{
			mActionsAreOpen = false;
			mActionView.setAnimation(AnimationUtils.loadAnimation(mContext, R.anim.slide_out_top));
			mActionView.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Lets toggleActions drive either reveal style; the controller is null when there is no
	 * actions layout.
	 */
	private interface ToggleController
	{
		public void toggleActions();
	}
	
	/**
	 * Return a layout resource id, or zero or less to omit the part; each postInflate hook
	 * receives the inflated view before it is attached, except content, which is already in the
	 * stub's place.
	 */
	protected abstract int getHeaderLayoutId();
	protected abstract void postInflateHeaderLayout(View headerView);
	
	protected abstract int getSubHeaderLayoutId();
	protected abstract void postInflateSubHeaderLayout(View subHeaderView);
	
	protected abstract int getActionLayoutId();
	/**
	 * Used as the actions row height by the expand controller, both for the hidden margin and for
	 * the animation distance; it is not read when a sub-header is present.
	 */
	protected abstract int getActionMarginTopOffset();
	protected abstract void postInflateActionLayout(View actionView);
	
	protected abstract int getContentLayoutId();
	protected abstract void postInflateContentLayout(View actionView);
	
	protected abstract void finalizeInflate(View root, LayoutInflater inflater); // if complicated logic is needed after the header through content container inflates occur
}
