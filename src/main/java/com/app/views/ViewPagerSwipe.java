/*
 * ViewPager whose single flag gates both touch hooks; with the flag false the pager neither takes
 * nor handles drags.
 */
package com.app.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A view pager whose swiping between pages can be turned off (pages still change from code).
 */
public class ViewPagerSwipe extends ViewPager {

    private boolean pagingEnabled = true;

    public ViewPagerSwipe(Context context) {
        super(context);
    }

    public ViewPagerSwipe(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // False while disabled, so the touch stream goes on to child views instead of being
        // claimed for a page drag.
        return pagingEnabled && super.onInterceptTouchEvent(ev);
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false means the gesture is not consumed here.
        return pagingEnabled && super.onTouchEvent(ev);
    }
}
