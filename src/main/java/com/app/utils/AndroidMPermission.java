/*
 * Checks and requests the run-time permissions behind photo access and location. Each check walks
 * its permission list through granted, and each dialog method hands the same list to
 * ActivityCompat.requestPermissions with its own request code. The activity's
 * onRequestPermissionsResult then sees 201 for storage or 202 for location. The storage list is
 * chosen from the running API level on every call, so a check and a later request on one device
 * cover the same permissions.
 */
package com.app.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/** Run-time permission checks and requests for storage (photos) and location. */
public class AndroidMPermission {

    /**
     * Request codes returned to the activity with the user's answer; they differ so the two
     * results can be told apart.
     */
    private static final int READ_WRITE_PERMISSION = 201;
    private static final int LOCATION_PERMISSION = 202;

    private static String[] storagePermissions() {
        // From API 33 on, image access is the single READ_MEDIA_IMAGES permission; below it, the
        // read and write storage pair is asked for instead.
        if (Build.VERSION.SDK_INT >= 33) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES};
        }
        return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    }

    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * True only when every entry is granted: the loop returns false at the first missing one, so
     * an empty list would count as granted.
     */
    private static boolean granted(Activity activity, String[] permissions) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public boolean canReadWritePermission(Activity activity) {
        return granted(activity, storagePermissions());
    }

    public void openReadWritePermissionDialog(Activity activity) {
        ActivityCompat.requestPermissions(activity, storagePermissions(), READ_WRITE_PERMISSION);
    }

    public boolean canLocationPermission(Activity activity) {
        return granted(activity, LOCATION);
    }

    public void openLocationPermissionDialog(Activity activity) {
        ActivityCompat.requestPermissions(activity, LOCATION, LOCATION_PERMISSION);
    }
}
