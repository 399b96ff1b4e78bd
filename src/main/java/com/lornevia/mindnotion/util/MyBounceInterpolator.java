package com.lornevia.mindnotion.util;

import android.view.animation.Interpolator;

/**
 * A damped bounce: amplitude sets how far the value overshoots, frequency how often it swings
 * before it settles at 1.
 */
public class MyBounceInterpolator implements Interpolator {
    private final double amplitude;
    private final double frequency;

    public MyBounceInterpolator(double amplitude, double frequency) {
        this.amplitude = amplitude;
        this.frequency = frequency;
    }

    @Override
    public float getInterpolation(float time) {
        return (float) (-1 * Math.pow(Math.E, -time / amplitude) * Math.cos(frequency * time) + 1);
    }
}
