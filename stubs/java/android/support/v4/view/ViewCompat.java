// Stand-in for the old Android support library's ViewCompat (support-v4 is not served by Maven Central), for the
// served swipe layout (com.daimajia.swipe 1.2.0): it hands the work on to AndroidX's ViewCompat.
package android.support.v4.view;

import android.view.View;

public class ViewCompat {
    public static int getLayoutDirection(View view) {
        return androidx.core.view.ViewCompat.getLayoutDirection(view);
    }

    public static void postInvalidateOnAnimation(View view) {
        androidx.core.view.ViewCompat.postInvalidateOnAnimation(view);
    }
}
