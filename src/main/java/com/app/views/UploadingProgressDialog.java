/*
 * Wraps a title-less Dialog for upload progress: the constructor builds it and sets 0 percent, run
 * shows it and starts the wheel, SetUploadingText updates the label while it is open, and ClosePD
 * dismisses it. The constructor, run and ClosePD each catch and print their own exceptions.
 */
package com.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ixdania.R;

/**
 * A dialog with a spinning wheel and the upload's percentage under it; the back button and
 * touches outside do not close it.
 */
public class UploadingProgressDialog {
    private Activity activity;
    private Dialog pd;
    private ProgressWheel wheel;
    private TextView txtuploading;

    public UploadingProgressDialog(Activity ctx) {
        activity = ctx;
        try {
            pd = new Dialog(ctx);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // A transparent window background leaves only the inflated layout visible.
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
            pd.setCancelable(false);
            pd.setCanceledOnTouchOutside(false);

            View view = ctx.getLayoutInflater().inflate(R.layout.uploadingprogress, null);
            pd.setContentView(view);

            // The layout's progress_wheel view must be this package's ProgressWheel for the cast
            // to succeed.
            wheel = (ProgressWheel) view.findViewById(R.id.progress_wheel);
            wheel.setBarColor(ContextCompat.getColor(ctx, R.color.spinner));
            txtuploading = (TextView) view.findViewById(R.id.txtuploading);
            SetUploadingText(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void run() {
        try {
            pd.show();
            wheel.spin();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows how much of the upload is done, in percent.
     */
    public void SetUploadingText(int percent) {
        // The percent fills the uploading_percent format string, so 42 gives that string with 42
        // inserted.
        txtuploading.setText(activity.getString(R.string.uploading_percent, percent));
    }

    public void ClosePD() {
        try {
            pd.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
