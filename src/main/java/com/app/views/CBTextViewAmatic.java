/*
 * Text view that swaps in the typeface from Utils.getAmatic when it is built; each of the three
 * standard view constructors calls init.
 */
package com.app.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.app.utils.Utils;

public class CBTextViewAmatic extends TextView {
    public CBTextViewAmatic(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public CBTextViewAmatic(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CBTextViewAmatic(Context context) {
        super(context);
        init();
    }

    public void init() {
        // Skipped in the layout editor preview, and any failure is swallowed, so the default
        // typeface stays.
        if (!isInEditMode()) {
            try {
                setTypeface(Utils.getAmatic(getContext()));
            } catch (Exception e) {
            }
        }
    }

}
