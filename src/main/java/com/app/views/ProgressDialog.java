/*
 * Wraps a title-less, transparent Dialog that holds a ProgressWheel inflated from the
 * materialprogress layout. The constructor builds the dialog and the wheel. SetBottomDialog can
 * move the dialog to the bottom of the screen, run shows it and starts the wheel spinning, and
 * ClosePD dismisses it. The class extends Thread, so the thread that runs run depends on whether
 * the caller invokes run directly or calls start.
 */
package com.app.views;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.app.utils.Debug;
import com.app.utils.Utils;
import com.ixdania.R;

public class ProgressDialog extends Thread {
    private View view;
    private Dialog pd;
    private ProgressWheel wheel;

    /**
     * The back button cancels the dialog but taps outside it do not; an exception partway through
     * is printed and leaves pd or wheel unset.
     */
    public ProgressDialog(Activity ctx) {
        try {
            pd = new Dialog(ctx);
            pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
            pd.getWindow().setBackgroundDrawable(new ColorDrawable(
                    android.graphics.Color.TRANSPARENT));
            pd.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(false);

            view = ctx.getLayoutInflater().inflate(R.layout.materialprogress, null);
            pd.setContentView(view);

            wheel = (ProgressWheel) view.findViewById(net.ixdania.R.id.progress_wheel);
            wheel.setSpinSpeed(0.5f);
            wheel.setProgress(1.0f);

            wheel.setBarColor(Utils.getColor(ctx, R.color.spinner));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Changes only the gravity and keeps the other window attributes.
     */
    public void SetBottomDialog() {
        Window window = pd.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.BOTTOM;
        window.setAttributes(wlp);
    }


    @Override
    public void run() {
        super.run();
        try {
            // Shows the dialog before spinning the wheel; any exception is printed and logged with
            // an empty tag.
            pd.show();
            wheel.spin();
        } catch (Exception e) {
            e.printStackTrace();
            Debug.e("", "run " + e.getMessage());
        }
    }


    public void ClosePD() {
        try {
            pd.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
