/*
 * An ImageView that plays a frame AnimationDrawable while a lock-guarded on/off flag says it
 * should. XML attributes may supply the drawable and ask for it to start on. Turning on shows the
 * stored drawable and posts a start to the view's handler. onAttachedToWindow posts that start
 * again while the flag is on, which covers views turned on before they had a handler. Each posted
 * task rechecks the flag under the lock, so a turn-off that lands before the task runs keeps the
 * drawable stopped.
 */
package com.belralix.uscan.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belralix.uscan.R;

import java.util.concurrent.locks.ReentrantLock;

public class AnimationListImageView extends ImageView {

	/**
	 * Guards mIsAnimationOn and the start/stop calls. It is created in assignCustomAttributes, so
	 * every constructor must call that before any other method runs.
	 */
	private ReentrantLock mLock;
	private boolean mIsAnimationOn;

	private AnimationDrawable mAnimationDrawable;

	public boolean getIsAnimationOn() {
		return this.mIsAnimationOn;
	}

	public AnimationDrawable getAnimationDrawable() {
		return this.mAnimationDrawable;
	}

	/**
	 * Only stores the drawable. It is shown by the next turnAnimationOn from the off state,
	 * because setImageDrawable is called only when the flag was off.
	 */
	public void setAnimationDrawable(AnimationDrawable animationDrawable) {
		this.mAnimationDrawable = animationDrawable;
	}

	public AnimationListImageView(Context context) {
		super(context);

		assignCustomAttributes(context, null);
	}

	public AnimationListImageView(Context context, AttributeSet attrs) {
		super(context, attrs);

		assignCustomAttributes(context, attrs);
	}

	public AnimationListImageView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);

		assignCustomAttributes(context, attrs);
	}

	protected void assignCustomAttributes(Context context, AttributeSet attrs) {
		mLock = new ReentrantLock();

		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs,
					R.styleable.AnimationListImageView);

			// Get animation drawable and animation status (running or stopped)
			mAnimationDrawable = (AnimationDrawable) a.getDrawable(0);
			// Runs during construction, before the view is attached, so getHandler() is null and
			// the actual start waits for onAttachedToWindow.
			if (a.getBoolean(1, false))
				turnAnimationOn();

			a.recycle();
		}
	}

	public void resetAnimation() {
		mLock.lock();

		if (mIsAnimationOn) {
			// Casts the displayed drawable, expecting the one installed by turnAnimationOn; stop
			// followed by start makes it play again from its first frame.
			AnimationDrawable drawable = (AnimationDrawable) getDrawable();
			drawable.stop();
			drawable.start();
		}

		mLock.unlock();
	}

	public void turnAnimationOn() {
		boolean startAnimation = false;

		mLock.lock();

		if (!mIsAnimationOn) {
			mIsAnimationOn = true;
			setImageDrawable(mAnimationDrawable);
			startAnimation = true;
		}

		// Released before runAnimation, which takes the same lock again inside the posted task.
		mLock.unlock();

		// The start is posted to the view's handler after unlocking. With no handler yet, nothing
		// is posted here and onAttachedToWindow starts the drawable once the view is attached.
		if (startAnimation)
			runAnimation(this);
	}

	public void turnAnimationOff() {
		mLock.lock();

		if (mIsAnimationOn) {
			mIsAnimationOn = false;
			// The displayed image may have been replaced through setImageDrawable, so only an
			// AnimationDrawable is stopped; the flag is cleared either way.
			if (getDrawable() instanceof AnimationDrawable)
				((AnimationDrawable) getDrawable()).stop();
		}

		mLock.unlock();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		if (mIsAnimationOn && getDrawable() instanceof AnimationDrawable)
			runAnimation(this);
	}

	private void runAnimation(final ImageView imageView) {
		if (imageView.getHandler() != null) {

			imageView.getHandler().post(new Runnable() {
				@Override
				public void run() {
					// Runs later on the handler's thread, so the flag is read again here rather
					// than trusted from the time of posting.
					mLock.lock();

					// Make sure animation is on; otherwise, skip this
					if (mIsAnimationOn) {
						AnimationDrawable drawable = (AnimationDrawable) imageView
								.getDrawable();

						// Start animation if not already running
						if (!drawable.isRunning())
							drawable.start();
					}

					mLock.unlock();
				}
			});

		}
	}

}
