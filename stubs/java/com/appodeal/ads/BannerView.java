// Stand-in for the Appodeal ads SDK's banner view (not served by Maven Central): an empty view, as no ad shows here.
package com.appodeal.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class BannerView extends FrameLayout {
    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
