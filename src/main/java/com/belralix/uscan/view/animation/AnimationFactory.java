/*
 * Builds the app's predefined view animations from an enum key. create switches on the key and
 * hands off to one private builder per constant, each returning a newly configured animation with
 * a linear interpolator. The two flips fit end to end: the out-flip stops at 90 degrees, exactly
 * where the in-flip starts.
 */
package com.belralix.uscan.view.animation;

import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;

public class AnimationFactory {
    public enum PreDefinedAnimation {
        FlipIn,
        FlipOut,
        RotateProgressAnimation
    }

    /**
     * Every constant has a case, so a non-null key never yields null; a null key makes the switch
     * throw NullPointerException.
     */
    public static Animation create(PreDefinedAnimation predefined) {
        Animation result = null;

        switch (predefined) {
            case FlipIn:
                result = createFlipIn();
                break;
            case FlipOut:
                result = createFlipOut();
                break;
            case RotateProgressAnimation:
                result = createRotateProgress();
                break;
        }

        return result;
    }

    /**
     * Turns from 0 to 90 degrees in 500 ms; only the two false flags and the angle range set it
     * apart from createFlipIn.
     */
    private static RotateAboutYAxisAnimation createFlipOut() {
        final float rotateFrom = 0f;
        final float rotateTo = 90f;
        final float depthZ = 400f;

        final boolean reverse = false;
        final boolean flipView = false;

        final RotateAboutYAxisAnimation rotation;
        rotation = new RotateAboutYAxisAnimation(rotateFrom, rotateTo, depthZ, reverse, flipView);

        rotation.setInterpolator(new LinearInterpolator());
        rotation.setDuration(500);

        return rotation;
    }

    /**
     * Picks up at 90 degrees, where createFlipOut stops, and ends at 180 over the same 500 ms, so
     * the pair runs one second in total.
     */
    private static RotateAboutYAxisAnimation createFlipIn() {
        final float rotateFrom = 90f;
        final float rotateTo = 180f;
        final float depth = 400f;

        final boolean reverse = true;
        final boolean flipView = true;

        final RotateAboutYAxisAnimation rotate;
        rotate = new RotateAboutYAxisAnimation(rotateFrom, rotateTo, depth, reverse, flipView);

        rotate.setInterpolator(new LinearInterpolator());
        rotate.setDuration(500);

        return rotate;
    }

    /**
     * Pivot values of 0.5 relative to the view itself put the pivot at its centre; with a linear
     * interpolator and infinite repeats it turns at a steady 180 degrees per second until
     * cancelled.
     */
    private static RotateAnimation createRotateProgress() {
        final float rotateFrom = 0f;
        final float rotateTo = 360f;

        final int pivotMode = Animation.RELATIVE_TO_SELF;
        final float pivotPoint = 0.5F;

        final RotateAnimation rotateBarAnimation = new RotateAnimation(rotateFrom, rotateTo, pivotMode, pivotPoint, pivotMode, pivotPoint);
        rotateBarAnimation.setInterpolator(new LinearInterpolator());
        rotateBarAnimation.setRepeatCount(Animation.INFINITE);
        rotateBarAnimation.setDuration(2000);

        return rotateBarAnimation;
    }
}
