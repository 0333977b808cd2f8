/*
 * Shows a full-screen alert for an expired membership, anchored to the bottom of the screen, with
 * two ways out. Tapping the button runs CloseDialog, which opens BecomePrivilegedActivity and then
 * dismisses the dialog. Tapping anywhere else on the alert only dismisses it.
 */
package com.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.app.dashboard.BecomePrivilegedActivity;
import com.app.utils.Debug;
import com.ixdania.R;

public class PrivDialogExpired {

	private String TAG = PrivDialogExpired.class.getSimpleName();
	private Activity activity;
	private Dialog dialog;

	private View view;
	private TextView txttaphere;

	View.OnClickListener TahHereClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			CloseDialog();
		}
	};

	/**
	 * Closes without navigating; it is set on the root view, so it catches taps that the button's
	 * own listener does not take.
	 */
	View.OnClickListener CloseAlert = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	};

	public PrivDialogExpired(Activity activty) {
		try {
			this.activity = activty;			
			this.dialog = new Dialog(activty);
			this.dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
			this.dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
			this.dialog.getWindow().setDimAmount((float) 0.7);
			Window window = this.dialog.getWindow();
			WindowManager.LayoutParams wlp = window.getAttributes();
			wlp.gravity = Gravity.BOTTOM;
			window.setAttributes(wlp);

			dialog.getWindow().getAttributes().windowAnimations = R.style.Animations_PopDownMenu_Fade;
			this.view = activty.getLayoutInflater().inflate(R.layout.privalertexpired, null);

			this.txttaphere = (TextView) this.view.findViewById(R.id.txttaphere);			
			this.txttaphere.setOnClickListener(TahHereClick);
			this.view.setOnClickListener(CloseAlert);
			this.dialog.setContentView(view);

		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Copies the constructor's attributes, keeping gravity, dim and animation, and widens the
	 * window to the full screen.
	 */
	private void SetFullScreen() {
		Window window = this.dialog.getWindow();
		WindowManager.LayoutParams rlp = new WindowManager.LayoutParams();
		rlp.copyFrom(window.getAttributes());
		rlp.width = WindowManager.LayoutParams.MATCH_PARENT;
		rlp.height = WindowManager.LayoutParams.MATCH_PARENT;
		window.setAttributes(rlp);		
	}

	public void ShowDialog() {
		try {
			this.dialog.show();			
			SetFullScreen();
		}catch(Exception e) { e.printStackTrace();Debug.e("", "run "+e.getMessage()); }
	}

	public void CloseDialog() {		
		try {
			Debug.e("Sending Update", "-> Privileged Updated");			
			// The screen is started before the dialog is dismissed, so if startActivity throws,
			// the dialog stays open.
			Intent gotoInd = new Intent(activity,BecomePrivilegedActivity.class);
			activity.startActivity(gotoInd);

			this.dialog.dismiss();			
		} catch (Exception e) { e.printStackTrace(); }
	}
}
