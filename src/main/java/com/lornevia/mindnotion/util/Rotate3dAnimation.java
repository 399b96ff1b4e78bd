package com.lornevia.mindnotion.util;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ImageView;

/**
 * Turns a coin image in 3D. The first pair of angles turns it about its vertical axis, the second
 * about its horizontal axis and the third in its plane. Each run shows the other face from its
 * half-way point on, so the face changes once a run: an even number of runs ends on the starting
 * face.
 */
public class Rotate3dAnimation extends Animation {
    private final ImageView view;
    private final int fromDrawable;
    private final int toDrawable;
    private final float fromYDegrees, toYDegrees, fromXDegrees, toXDegrees, fromZDegrees, toZDegrees;
    private float centerX, centerY;
    private Camera camera;
    private int run;
    private float lastTime;
    private boolean turned;

    public Rotate3dAnimation(ImageView view, int fromDrawable, int toDrawable,
                             float fromYDegrees, float toYDegrees, float fromXDegrees, float toXDegrees,
                             float fromZDegrees, float toZDegrees) {
        this.view = view;
        this.fromDrawable = fromDrawable;
        this.toDrawable = toDrawable;
        this.fromYDegrees = fromYDegrees;
        this.toYDegrees = toYDegrees;
        this.fromXDegrees = fromXDegrees;
        this.toXDegrees = toXDegrees;
        this.fromZDegrees = fromZDegrees;
        this.toZDegrees = toZDegrees;
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
        centerX = width / 2f;
        centerY = height / 2f;
        camera = new Camera();
        run = 0;
        lastTime = 0;
        turned = false;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime < lastTime) {
            // A repeat has started.
            run++;
            turned = false;
        }
        lastTime = interpolatedTime;
        if (!turned && interpolatedTime >= 0.5f) {
            turned = true;
            view.setImageResource(run % 2 == 0 ? toDrawable : fromDrawable);
        }
        float yDegrees = fromYDegrees + (toYDegrees - fromYDegrees) * interpolatedTime;
        float xDegrees = fromXDegrees + (toXDegrees - fromXDegrees) * interpolatedTime;
        float zDegrees = fromZDegrees + (toZDegrees - fromZDegrees) * interpolatedTime;
        if (turned) {
            // The new face is shown the right way round.
            yDegrees -= 180f;
        }
        Matrix matrix = t.getMatrix();
        camera.save();
        camera.rotateY(yDegrees);
        camera.rotateX(xDegrees);
        camera.rotateZ(zDegrees);
        camera.getMatrix(matrix);
        camera.restore();
        matrix.preTranslate(-centerX, -centerY);
        matrix.postTranslate(centerX, centerY);
    }
}
