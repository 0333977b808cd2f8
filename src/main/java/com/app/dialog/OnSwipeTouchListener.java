/*
 * Classifies a finished touch as a swipe by comparing where the finger went down with where it
 * lifted. The longer axis picks the direction, and that axis must pass a threshold scaled by
 * screen density. onTouch stores the down point and reads it on the up event, so those events must
 * arrive in that order. Subclasses override the four hooks, and the hook's result becomes
 * onTouch's return value.
 */
package com.app.dialog;

import android.annotation.SuppressLint;
import android.view.MotionEvent;
import android.view.View;

/**
 * A touch listener that tells which way a finger swiped across the view. Override the
 * onSwipe* methods; each returns whether it handled the swipe.
 */
public class OnSwipeTouchListener implements View.OnTouchListener {

    private static final int SWIPE_THRESHOLD_DP = 50;

    private float downX, downY;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                // Returning true claims the gesture, so the later up event is delivered to this
                // listener.
                return true;
            case MotionEvent.ACTION_UP:
                float dx = event.getX() - downX;
                float dy = event.getY() - downY;
                // 50dp in pixels: at density 2.0 the finger must move more than 100 px.
                float threshold = SWIPE_THRESHOLD_DP * v.getResources().getDisplayMetrics().density;
                // A tie goes to the vertical test; for example, dx = dy = 120 is judged as a
                // vertical swipe.
                if (Math.abs(dx) > Math.abs(dy)) {
                    if (Math.abs(dx) > threshold) {
                        return dx > 0 ? onSwipeRight() : onSwipeLeft();
                    }
                } else if (Math.abs(dy) > threshold) {
                    return dy > 0 ? onSwipeBottom() : onSwipeTop();
                }
                return false;
            default:
                return true;
        }
    }

    public boolean onSwipeRight() {
        return false;
    }

    public boolean onSwipeLeft() {
        return false;
    }

    public boolean onSwipeTop() {
        return false;
    }

    public boolean onSwipeBottom() {
        return false;
    }
}
