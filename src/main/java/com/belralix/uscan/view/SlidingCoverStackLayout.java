/*
 * A ViewGroup that stacks its children at full size and treats the last child as a cover shifted
 * sideways. The shift depends on the slide weight of the selected child. Selecting a child records
 * the previous one, relayouts, and can animate the cover into its new place with a quintic
 * ease-out. While that runs, the previous child stays visible behind the cover. The animation
 * listener then clears the flag, relayouts so the previous child is hidden, and notifies the
 * OnSlidingCoverAnimationListener.
 */
package com.belralix.uscan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;

import com.belralix.uscan.R;

public class SlidingCoverStackLayout extends ViewGroup {

	private final static float DEFAULT_SLIDE_WEIGHT_SUM = 1.0f;
	private final static int DEFAULT_SLIDE_DURATION = 400;

	private CoverSlideInterpolator slideInterpolator;
	private CoverSlideAnimationListener slideListener;
	private TranslateAnimation slideAnimation;
	/**
	 * True only from an animated selection until the animation ends; onLayout reads it to keep the
	 * previous child visible.
	 */
	private boolean coverSlideAnimating;

	private int selectedChildIndex;
	private int previouslySelectedChildIndex;

	/**
	 * The divisor for each child's slideWeight. A weight equal to this sum shifts the cover by the
	 * full width.
	 */
	private float slideWeightSum;
	private int slideDurationMillis;
	
	private OnSlidingCoverAnimationListener slidingCoverListener;
	public OnSlidingCoverAnimationListener getSlidingCoverListener() {
		return this.slidingCoverListener;
	}
	public void setSlidingCoverListener(OnSlidingCoverAnimationListener listener) {
		this.slidingCoverListener = listener;
	}

	public int getSelectedChildIndex() {
		return this.selectedChildIndex;
	}
	public void setSelectedChildIndex(int index) {
		setSelectedChildIndex(index, false);
	}
	public void setSelectedChildIndex(int index, boolean triggerAnimation) {
		if (this.selectedChildIndex != index) {
			this.previouslySelectedChildIndex = this.selectedChildIndex;
			this.selectedChildIndex = index;

			// Set before requestLayout so the next layout pass already keeps the previous child
			// behind the cover.
			this.coverSlideAnimating = triggerAnimation;
			
			// The index must name an existing child, because getChildAt returns null for any other
			// value.
			getChildAt(index).requestFocus();

			// Hide soft keyboard
			InputMethodManager imm = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(getWindowToken(), 0);

			// The layout runs later, so runCoverSlideAnimation still sees the cover at its old
			// position.
			requestLayout();
			if (this.coverSlideAnimating)
				runCoverSlideAnimation();
		}
	}

	public float getSlideWeightSum() {
		return this.slideWeightSum;
	}
	public void setSlideWeightSum(float weightSum) {
		this.slideWeightSum = weightSum;
	}


	public SlidingCoverStackLayout(Context context) {
		super(context);

		initialize();
	}
	public SlidingCoverStackLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		initialize();

		TypedArray a = context.obtainStyledAttributes(
				attrs, R.styleable.SlidingCoverStackLayout);
		// Index 3 is the weight sum and index 0 the duration in milliseconds; absent values keep
		// 1.0 and 400.
		setSlideWeightSum(a.getFloat(3, DEFAULT_SLIDE_WEIGHT_SUM));
		this.slideDurationMillis = a.getInteger(0, DEFAULT_SLIDE_DURATION);
		a.recycle();
	}

	protected void initialize() {
		this.selectedChildIndex = 0;
		this.previouslySelectedChildIndex = 0;
		this.coverSlideAnimating = false;
		this.slideWeightSum = DEFAULT_SLIDE_WEIGHT_SUM;
		this.slideDurationMillis = DEFAULT_SLIDE_DURATION;
		
		this.slideInterpolator = new CoverSlideInterpolator();
		this.slideListener = new CoverSlideAnimationListener();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// Every child is forced to this layout's exact size, whatever its own layout params ask
		// for.
		int measuredWidth = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(widthMeasureSpec),
				MeasureSpec.EXACTLY);
		int measuredHeight = MeasureSpec.makeMeasureSpec(
				MeasureSpec.getSize(heightMeasureSpec),
				MeasureSpec.EXACTLY);

		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			child.measure(measuredWidth, measuredHeight);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int count = getChildCount();
		// With a single child, that child is both selected and the cover, and the first branch
		// lays it out unshifted.
		int lastChildIndex = count - 1;

		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);

			boolean isSelectedChild = (i == this.selectedChildIndex);
			boolean isPreviouslySelectedChild = (i == this.previouslySelectedChildIndex);
			boolean isCoverView = (i == lastChildIndex);

			// The selected child fills the whole layout. While the slide
			// animation is running, the previously selected child is kept
			// visible as well so it stays behind the moving cover view.
			if (isSelectedChild || (this.coverSlideAnimating && isPreviouslySelectedChild && !isCoverView)) {
				child.setVisibility(VISIBLE);
				child.layout(0, 0, right - left, bottom - top);
			} else if (isCoverView) {
				// Show cover view
				child.setVisibility(VISIBLE);

				// Compute slide offset and layout cover view appropriately
				int slideOffset = getSlideOffsetFromChild(getChildAt(this.selectedChildIndex) , right - left);
				// A positive offset moves the cover left. For example, width 1000, slideWeight
				// 0.25, sum 1.0 and left direction give an offset of 250, so the cover spans -250
				// to 750; the right direction gives 250 to 1250.
				child.layout(-slideOffset, 0, right - left - slideOffset, bottom - top);
			} else {
				// Hide non-selected, non-covered view
				child.setVisibility(GONE);
			}
		}
		
	}


	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
		return layoutParams instanceof SlidingCoverLayoutParams;
	}
	@Override
	public SlidingCoverLayoutParams generateLayoutParams(AttributeSet attrs) {
		return new SlidingCoverLayoutParams(getContext(), attrs);
	}
	@Override
	protected SlidingCoverLayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new SlidingCoverLayoutParams(p);
	}
	@Override
	protected SlidingCoverLayoutParams generateDefaultLayoutParams() {
		return new SlidingCoverLayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}


	protected void runCoverSlideAnimation() {
		// Grab cover view and view we are sliding to
		View coverView = getCoverView();
		View child = getChildAt(this.selectedChildIndex);

		float coverX = coverView.getTop(); //moving only horizontally anyway

		// Figure out where the translation starts: if the selected child is
		// the cover view, start from its current position; otherwise start
		// from the slide offset of the selected child view.
		float fromY;
		// When the cover itself is selected, it is laid out unshifted. Starting from its current
		// left, which is the old shifted spot read before the relayout, slides it back to 0.
		if (coverView == child) {
			fromY = coverView.getLeft();
		} else {
			// Get slide offset
			fromY = getSlideOffsetFromChild(child, getMeasuredWidth());
		}

		// The arguments are fromX, toX, fromY, toY: fromY is the horizontal start and coverX is
		// both ends of the vertical move. Ending at 0 leaves the cover at its newly laid-out
		// position.
		this.slideAnimation = new TranslateAnimation(fromY, 0, coverX, coverX);
		this.slideAnimation.setInterpolator(this.slideInterpolator);
		this.slideAnimation.setAnimationListener(this.slideListener);
		this.slideAnimation.setDuration(this.slideDurationMillis);
		// Fill-before applies the start offset as soon as the animation is set, and no fill-after
		// means nothing is kept once it ends.
		this.slideAnimation.setFillBefore(true);
		this.slideAnimation.setFillAfter(false);

		// Slide slide slide!
		coverView.startAnimation(this.slideAnimation);
	}

	protected int getSlideOffsetFromChild(View child, int parentWidth) {
		SlidingCoverLayoutParams p = (SlidingCoverLayoutParams)child.getLayoutParams();
		// The weight ratio times the width, rounded up. SLIDE_DIRECTION_RIGHT negates the result,
		// which moves the cover right instead.
		int offset = (int)Math.ceil(parentWidth * (p.slideWeight / this.slideWeightSum));
		return (p.slideDirection == SlidingCoverLayoutParams.SLIDE_DIRECTION_RIGHT) ? (-offset) : (offset);
	}

	private View getCoverView() {
		return getChildAt(getChildCount() - 1);
	}


	private class CoverSlideInterpolator implements Interpolator {
		@Override
		public float getInterpolation(float input) {
			// Computes 1 + (t-1)^5, a quintic ease-out: t=0 gives 0, t=0.5 gives 0.96875 and t=1
			// gives 1, so most of the travel happens early.
			return (1.0f + (((input -= 1.0f) * input) * input * input * input));
		}
	}

	private class CoverSlideAnimationListener implements Animation.AnimationListener {

		/**
		 * Set only around clearAnimation, so an end callback fired from inside that call is
		 * ignored and the cleanup runs once.
		 */
		private boolean isClearingAnimationInternal;

		@Override
		public void onAnimationStart(Animation animation) {
			if (SlidingCoverStackLayout.this.slidingCoverListener != null)
				SlidingCoverStackLayout.this.slidingCoverListener.beginSlide();
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			if (!this.isClearingAnimationInternal) {
				SlidingCoverStackLayout.this.coverSlideAnimating = false;

				// Guard against re-entry while clearing the animation
				this.isClearingAnimationInternal = true;
				View v = getCoverView();
				v.clearAnimation();
				this.isClearingAnimationInternal = false;

				// With the flag now false, this layout hides the previous child.
				requestLayout();
				
				if (SlidingCoverStackLayout.this.slidingCoverListener != null)
					SlidingCoverStackLayout.this.slidingCoverListener.endSlide();
			}
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) { }

	}

	public static class SlidingCoverLayoutParams extends
	ViewGroup.LayoutParams {

		public final static int SLIDE_DIRECTION_LEFT = 0;
		public final static int SLIDE_DIRECTION_RIGHT = 1;

		public float slideWeight;
		public int slideDirection;

		public SlidingCoverLayoutParams(int width, int height) {
			super(width, height);
			initialize();
		}
		public SlidingCoverLayoutParams(ViewGroup.LayoutParams source) {
			super(source);
			initialize();
		}
		public SlidingCoverLayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			initialize();

			TypedArray a = context.obtainStyledAttributes(
					attrs, R.styleable.SlidingCoverStackLayout);
			// Children declared in XML default to weight 0, meaning no shift. Params built in
			// code, including generateDefaultLayoutParams, start at weight 1.0 from initialize.
			this.slideWeight = a.getFloat(2, 0);
			this.slideDirection = a.getInteger(1, SLIDE_DIRECTION_LEFT);
			a.recycle();
		}

		protected void initialize() {
			this.slideWeight = DEFAULT_SLIDE_WEIGHT_SUM;
			this.slideDirection = SLIDE_DIRECTION_LEFT;
		}
	}

	public static interface OnSlidingCoverAnimationListener {
		void beginSlide();
		void endSlide();
	}
}
