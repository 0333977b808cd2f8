// Stand-in for the iOSDialog library (not served by Maven Central): a dialog with a title, a subtitle and one
// positive button, laid out in code.
package com.iOSDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class iOSDialog extends Dialog {

    iOSDialog(Context context, String title, String subtitle, String positiveLabel, boolean boldPositiveLabel,
              boolean cancelable, iOSDialogClickListener positiveListener) {
        super(context);
        setCancelable(cancelable);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setGravity(Gravity.CENTER_HORIZONTAL);
        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTypeface(Typeface.DEFAULT_BOLD);
        titleView.setGravity(Gravity.CENTER);
        root.addView(titleView);
        TextView subtitleView = new TextView(context);
        subtitleView.setText(subtitle);
        subtitleView.setGravity(Gravity.CENTER);
        root.addView(subtitleView);
        Button positive = new Button(context);
        positive.setText(positiveLabel);
        positive.setTypeface(boldPositiveLabel ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
        positive.setOnClickListener(v -> {
            if (positiveListener != null) {
                positiveListener.onClick(this);
            } else {
                dismiss();
            }
        });
        root.addView(positive);
        setContentView(root);
    }
}
