/*
 * A search box that lays out a search button, a single-line EditText and a clear button in one
 * LinearLayout, left to right. Constructors create the views, apply XML attributes to them, then
 * add them to the layout. Every text change passes through afterTextChanged. It updates the clear
 * button when that button is in Auto mode and, while instant search is on (the default), hands the
 * text to the OnSearchListener. A search-button click reports the current text, and a clear-button
 * click empties the field.
 */
package com.belralix.uscan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.belralix.uscan.R;

public class SearchEditText extends LinearLayout implements TextWatcher, View.OnClickListener {

	public interface OnSearchListener {
		void search(String text);
	}
	
	public enum ButtonMode {
		Gone, Visible, Auto
	}

	/**
	 * Set only from XML attributes. Without an AttributeSet both stay null and the buttons keep
	 * the ImageButton default visibility.
	 */
	private ButtonMode mSearchButtonMode;
	private ButtonMode mClearButtonMode;
	
	private boolean mIsInstantSearchEnabled;
	public boolean getIsInstantSearchEnabled() {
		return this.mIsInstantSearchEnabled;
	}
	public void setIsInstantSearchEnabled(boolean enableInstantSearch) {
		this.mIsInstantSearchEnabled = enableInstantSearch;
	}
	
	/**
	 * setText fires afterTextChanged, so with instant search on, the listener receives the new
	 * text right away.
	 */
	public void setSearchText(String text) {
		this.mEditText.setText(text);
	}
	public String getSearchText() {
		return this.mEditText.getText().toString();
	}
	
	public void setSearchHint(String hint) {
		this.mEditText.setHint(hint);
	}
	public String getSearchHint() {
		CharSequence hint = this.mEditText.getHint();
		return hint != null ? hint.toString() : null;
	}


	private EditText mEditText;
	private ImageButton mClearButton;
	private ImageButton mSearchButton;
	
	private LayoutParams mEditLayout;
	private LayoutParams mClearLayout;
	private LayoutParams mSearchLayout;
	

	private OnSearchListener mOnSearchListener;
	public void setOnSearchListener(OnSearchListener listener) {
		this.mOnSearchListener = listener;
	}
	
	
	public SearchEditText(Context context) {
		super(context);
		
		// The order matters: the attributes write into the child views, so those must exist first,
		// and the views are added only after they are configured.
		stageViews(context);
		assignCustomAttributes(context, null);
		addViewsToLayout();
	}

	public SearchEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		stageViews(context);
		assignCustomAttributes(context, attrs);
		addViewsToLayout();
	}
	
	
	protected void stageViews(Context context) {
		setPadding(0,0,0,0);
		
		// Create layouts
		mSearchLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mSearchLayout.gravity = Gravity.CENTER_VERTICAL;
		
		mClearLayout = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mClearLayout.gravity = Gravity.CENTER_VERTICAL;
		
		// Zero width with weight 1 gives the field all the width the two wrap-content buttons
		// leave over.
		mEditLayout = new LayoutParams(0, LayoutParams.MATCH_PARENT);
		mEditLayout.weight = 1;

		// Create Search Button
		this.mSearchButton = new ImageButton(context);
		this.mSearchButton.setBackgroundResource(R.drawable.selector_placeholder);
		this.mSearchButton.setLayoutParams(this.mSearchLayout);
		this.mSearchButton.setOnClickListener(this);
		
		// Create Clear Button
		this.mClearButton = new ImageButton(context);
		this.mClearButton.setBackgroundResource(R.drawable.selector_placeholder);
		this.mClearButton.setLayoutParams(this.mClearLayout);
		this.mClearButton.setOnClickListener(this);
		
		// Create EditText field
		this.mEditText = new EditText(context);
		// Resource id 0 removes the EditText's default background.
		this.mEditText.setBackgroundResource(0);
		this.mEditText.setLayoutParams(this.mEditLayout);
		this.mEditText.setSingleLine();
		this.mEditText.addTextChangedListener(this);
		
		// Instant search starts enabled, so every keystroke reaches the listener unless a caller
		// turns it off.
		this.setIsInstantSearchEnabled(true);
	}
	protected void assignCustomAttributes(Context context, AttributeSet attrs) {
		if (attrs != null) {
			
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SearchEditText);
			
			// Apply defined button states
			initClearButtonMode(a.getInt(1, 2));
			initSearchButtonMode(a.getInt(3, 1));
			
			// Apply edit text hint
			String hint = a.getString(4);
			if (hint != null)
				setSearchHint(hint);
			
			// Apply button images
			Drawable searchDrawable = a.getDrawable(2);
			if (searchDrawable != null)
				this.mSearchButton.setImageDrawable(searchDrawable);
				
			Drawable clearDrawable = a.getDrawable(0);
			if (clearDrawable != null)
				this.mClearButton.setImageDrawable(clearDrawable);
				
			// setShadowLayer takes radius, dx, dy, color, so index 9 is the radius, 7 and 8 are
			// the offsets, and 10 is the color. A zero radius gives no shadow.
			this.mEditText.setTextColor(a.getColor(6, Color.BLACK));
			this.mEditText.setShadowLayer(
					a.getFloat(9, 0),
					a.getFloat(7, 0),
					a.getFloat(8, 0),
					a.getColor(10, 0));
			
			// The value -1 marks an absent attribute and keeps the field's own size. getDimension
			// already returns pixels, hence the PX unit.
			float textSize = a.getDimension(11, -1);
			if (textSize != -1)
				this.mEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
			
			a.recycle();
		}
	}
	private void initClearButtonMode(int code) {
		switch (code) {
		case 0:
			this.mClearButtonMode = ButtonMode.Gone;
			break;
		case 1:
			this.mClearButtonMode = ButtonMode.Visible;
			break;
		case 2:
			this.mClearButtonMode = ButtonMode.Auto;
			break;
		// An unknown code leaves the mode unchanged before it is applied.
		default:
			break;
		}
		applyClearButtonMode();
	}
	/**
	 * The search button has no Auto mode, so code 2 falls through to default and leaves the mode
	 * unchanged.
	 */
	private void initSearchButtonMode(int code) {
		switch (code) {
		case 0:
			this.mSearchButtonMode = ButtonMode.Gone;
			break;
		case 1:
			this.mSearchButtonMode = ButtonMode.Visible;
			break;
		default:
			break;
		}
		applySearchButtonMode();
	}
	private void applySearchButtonMode() {
		switch (this.mSearchButtonMode) {
		case Gone:
			this.mSearchButton.setVisibility(GONE);
			break;
		case Visible:
			this.mSearchButton.setVisibility(VISIBLE);
			break;
		default:
			break;
		}
	}
	private void applyClearButtonMode() {
		switch (this.mClearButtonMode) {
		case Gone:
			this.mClearButton.setVisibility(GONE);
			break;
		case Visible:
			this.mClearButton.setVisibility(VISIBLE);
			break;
		case Auto:
			runAutoClearButtonMode(this.mEditText.getText().toString());
			break;
		default:
			break;
		}
	}
	/**
	 * Visibility follows the text: "a" shows the button and "" hides it.
	 */
	private void runAutoClearButtonMode(String text) {
		if (text.length() > 0)
			this.mClearButton.setVisibility(VISIBLE);
		else
			this.mClearButton.setVisibility(GONE);
	}

	protected void addViewsToLayout() {
		// Add Views to Layout
		addView(mSearchButton);
		addView(mEditText);
		addView(mClearButton);
	}
	
	
	protected void onSearch(String text) {
		if (this.mOnSearchListener != null) {
			mOnSearchListener.search(text);
		}
	}

	// START ONCLICK LISTENER INTERFACE
	
	@Override
	public void onClick(View v) {
		if (this.mClearButton == v) {
			// Emptying the field fires afterTextChanged, which already reports "" when instant
			// search is on. The explicit call covers only the disabled case, so the listener hears
			// once.
			this.mEditText.setText("");
			if (!this.mIsInstantSearchEnabled)
				onSearch(this.mEditText.getText().toString());
		} else if (this.mSearchButton == v) {
			onSearch(this.mEditText.getText().toString());
		}
	}
	
	// END ONCLICK LISTENER INTERFACE
	
	// START TEXTWATCHER INTERFACE
	
	@Override
	public void afterTextChanged(Editable s) {
		String text = s.toString();
		if (this.mClearButtonMode == ButtonMode.Auto)
			runAutoClearButtonMode(text);
		// With instant search off, the listener is reached only through the two buttons.
		if (this.mIsInstantSearchEnabled)
			onSearch(text);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) { }
	
	// END TEXTWATCHER INTERFACE
	
}
