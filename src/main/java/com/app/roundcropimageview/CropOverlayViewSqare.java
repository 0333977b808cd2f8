/*
 * Reuses the parent overlay's placement and drawing; only the aspect ratio changes, so the frame
 * becomes the largest square that fits within the margins.
 */
package com.app.roundcropimageview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The square crop frame used for profile photos.
 */
public class CropOverlayViewSqare extends CropOverlayView {

    public CropOverlayViewSqare(Context context) {
        super(context);
    }

    public CropOverlayViewSqare(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected float getAspectRatio() {
        return 1f;
    }
}
