package com.app.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The app's spinning progress wheel: materialish-progress's wheel under the app's own name.
 */
public class ProgressWheel extends com.pnikosis.materialishprogress.ProgressWheel {

    public ProgressWheel(Context context) {
        super(context);
    }

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
