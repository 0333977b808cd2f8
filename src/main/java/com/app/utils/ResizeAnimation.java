/*
 * Grows or shrinks a view's height by rewriting its layout params on each animation frame and
 * asking for a new layout.
 */
package com.app.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/** Animates a view's height from its current height to the given one. */
public class ResizeAnimation extends Animation {
    private final View view;
    private final int targetHeight;
    private final int startHeight;

    public ResizeAnimation(View view, int targetHeight) {
        this.view = view;
        this.targetHeight = targetHeight;
        // The start height is read once, when the animation is built. Before the view is laid out,
        // getHeight is 0 and the animation starts from zero.
        this.startHeight = view.getHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear blend of the two heights: going from 100 to 300, interpolated time 0.25 gives 100
        // + 200 * 0.25 = 150.
        view.getLayoutParams().height = (int) (startHeight + (targetHeight - startHeight) * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
