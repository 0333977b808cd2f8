// Stand-in for the Appodeal ads SDK (not served by Maven Central): no ad network is here, so nothing loads or shows.
package com.appodeal.ads;

import android.app.Activity;
import android.content.Context;

public class Appodeal {
    public static final int INTERSTITIAL = 3;
    public static final int BANNER = 4;
    public static final int BANNER_VIEW = 64;

    public static void initialize(Activity activity, String appKey, int adTypes) {
    }

    public static void disableNetwork(Context context, String network) {
    }

    public static void setBannerViewId(int viewId) {
    }

    public static boolean isLoaded(int adTypes) {
        return false;
    }

    public static boolean show(Activity activity, int adTypes) {
        return false;
    }
}
