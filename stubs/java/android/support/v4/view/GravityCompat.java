// Stand-in for the old Android support library's GravityCompat (support-v4 is not served by Maven Central), for the
// served swipe layout (com.daimajia.swipe 1.2.0): it hands the work on to AndroidX's GravityCompat.
package android.support.v4.view;

public class GravityCompat {
    public static int getAbsoluteGravity(int gravity, int layoutDirection) {
        return androidx.core.view.GravityCompat.getAbsoluteGravity(gravity, layoutDirection);
    }
}
