package com.belralix.uscan.view.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view about its vertical centre line, in perspective, from one angle to another. The
 * view moves away by depthZ as it turns (towards it when reverse is set, so a flip-out followed
 * by a flip-in ends where it began). flipView turns the second half of a flip (90 to 180 degrees)
 * into the face of a new card coming round (-90 to 0), so it does not show mirrored.
 */
public class RotateAboutYAxisAnimation extends Animation {
    private final float fromDegrees;
    private final float toDegrees;
    private final float depthZ;
    private final boolean reverse;
    private final boolean flipView;

    private float centerX;
    private float centerY;
    private Camera camera;

    public RotateAboutYAxisAnimation(float fromDegrees, float toDegrees, float depthZ, boolean reverse, boolean flipView) {
        this.fromDegrees = fromDegrees;
        this.toDegrees = toDegrees;
        this.depthZ = depthZ;
        this.reverse = reverse;
        this.flipView = flipView;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
        camera = new Camera();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        float degrees = fromDegrees + ((toDegrees - fromDegrees) * interpolatedTime);
        if (flipView) {
            degrees -= 180f;
        }

        final Matrix matrix = t.getMatrix();

        camera.save();
        if (reverse) {
            camera.translate(0f, 0f, depthZ * (1f - interpolatedTime));
        } else {
            camera.translate(0f, 0f, depthZ * interpolatedTime);
        }
        camera.rotateY(degrees);
        camera.getMatrix(matrix);
        camera.restore();

        // Turn about the centre rather than the left edge.
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
