package com.app.utils;

import android.view.View;

/** Animates a view's height (a menu bar opening or closing) to the given height. */
public class ResizeAnimationHeight extends ResizeAnimation {

    public ResizeAnimationHeight(View view, int targetHeight) {
        super(view, targetHeight);
    }
}
