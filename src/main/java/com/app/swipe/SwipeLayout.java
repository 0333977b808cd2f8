package com.app.swipe;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's swipe-to-reveal row: daimajia's SwipeLayout under the app's own name.
 */
public class SwipeLayout extends com.daimajia.swipe.SwipeLayout {

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
