/*
 * Supplies a bounce curve to Android animations: the output is 0 at time 0, then swings around 1
 * with shrinking overshoot.
 */
package com.ralmevia.videoplayer.Model;

import android.view.animation.Interpolator;

public class MyBounceInterpolator implements Interpolator {
    private double mAmplitude = 1;
    private double mFrequency = 10;

    public MyBounceInterpolator(double amplitude, double frequency) {
        mAmplitude = amplitude;
        mFrequency = frequency;
    }

    // Exponentially damped cosine that settles at 1
    @Override
    public float getInterpolation(float time) {
        // A larger amplitude slows the decay; with amplitude 0.2 and frequency 20, time 1 gives 1
        // - e^-5 times cos 20, about 0.997.
        return (float) (-1 * Math.pow(Math.E, -time / mAmplitude) * Math.cos(mFrequency * time) + 1);
    }
}
