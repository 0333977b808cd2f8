/*
 * Writes a bitmap into the shared image collection through the MediaStore. insertImage first
 * inserts a row of metadata to obtain a content Uri, then streams the JPEG into that Uri. A
 * failure at any step after the insert deletes the row again, so no empty gallery entry is left
 * behind.
 */
package com.app.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.OutputStream;

/** Saves a bitmap to the phone's picture gallery. */
public class CapturePhotoUtils {

    /** Stores the bitmap as a JPEG in the gallery; returns its content URL, or null on failure. */
    public static String insertImage(ContentResolver cr, Bitmap source, String title, String description) {
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, title);
        values.put(MediaStore.Images.Media.DISPLAY_NAME, title);
        values.put(MediaStore.Images.Media.DESCRIPTION, description);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
        // DATE_ADDED is counted in seconds and DATE_TAKEN in milliseconds, hence the division by
        // 1000 on the first only.
        values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
        Uri url = null;
        try {
            url = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            // insert answers null when the provider refused the row; nothing was created, so there
            // is nothing to delete.
            if (url == null) return null;
            if (source != null) {
                OutputStream out = cr.openOutputStream(url);
                try {
                    // JPEG at quality 90 of 100; the finally block closes the stream even when
                    // compress throws.
                    source.compress(Bitmap.CompressFormat.JPEG, 90, out);
                } finally {
                    if (out != null) out.close();
                }
            } else {
                // No bitmap means no image data, so the row just inserted is removed rather than
                // left empty.
                cr.delete(url, null, null);
                return null;
            }
        } catch (Exception e) {
            if (url != null) {
                try {
                    // A failure during cleanup is swallowed so the caller still gets null instead
                    // of an exception.
                    cr.delete(url, null, null);
                } catch (Exception ignored) {
                }
            }
            return null;
        }
        return url.toString();
    }
}
