package com.belralix.uscan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.belralix.uscan.R;

/**
 * A RelativeLayout that acts as one button: its children never take a touch, so a click anywhere
 * on it goes to its own click listener, and its pressed state shows through its children. The
 * content is its children, or the layout named by the content_layout_template attribute.
 */
public class ClickableRelativeLayoutContainer extends RelativeLayout {

	public ClickableRelativeLayoutContainer(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ClickableRelativeLayoutContainer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ClickableRelativeLayoutContainer);
		int contentLayoutId = a.getResourceId(R.styleable.ClickableRelativeLayoutContainer_content_layout_template, 0);
		a.recycle();

		if (contentLayoutId != 0) {
			LayoutInflater.from(context).inflate(contentLayoutId, this, true);
		}

		setClickable(true);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return true;
	}
}
