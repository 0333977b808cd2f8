/*
 * Shows a full-screen alert anchored to the bottom of the screen, whose text depends on a
 * preference flag read once in the constructor. Tapping its button closes the dialog and then
 * finishes the host activity. Closing sends a local Constant.UPDATE_PROFILE_INFO broadcast so that
 * listeners such as MyProfileDialog refresh the name and avatar.
 */
package com.app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.Utils;
import com.ixdania.R;

public class PrivDialog {

	private String TAG = PrivDialog.class.getSimpleName();
	private Activity activity;
	private Dialog dialog;

	private View view;
	private TextView privTitle;
	private TextView privText;
	private TextView txttaphere;

	/**
	 * CloseDialog runs before finish(), so the broadcast goes out and the dialog is dismissed
	 * while the activity is still alive.
	 */
	View.OnClickListener TahHereClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {			
			CloseDialog();
			activity.finish();
		}
	};

	public PrivDialog(Activity activty) {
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
			this.view = activty.getLayoutInflater().inflate(R.layout.privalert, null);

			this.privTitle = (TextView) this.view.findViewById(R.id.privAlertTitle);
			this.privText = (TextView) this.view.findViewById(R.id.privAlertText);
			this.txttaphere = (TextView) this.view.findViewById(R.id.txttaphere);			
			// When the privMinutesAdded flag is valid, the minutes-added message replaces the
			// title and the flag is deleted, so the next PrivDialog that is built shows the
			// congratulation variant instead.
			if(Utils.isPrefValid(this.activity, PreferenceField.privMinutesAdded)){
				this.privTitle.setVisibility(View.GONE);				
				// The string resource is parsed as HTML, so any markup in it is rendered as
				// styling.
				this.privText.setText(Html.fromHtml(activity.getResources().getString(R.string.added_minutes)));
				this.txttaphere.setText(R.string.awesome);
				Utils.delPref(activity, PreferenceField.privMinutesAdded);
			} else {
				this.privTitle.setVisibility(View.VISIBLE);				
				this.privText.setText(activity.getResources().getString(R.string.congrates_));
				this.txttaphere.setText(R.string.tap_here);
			}
			this.txttaphere.setOnClickListener(TahHereClick);
			this.dialog.setContentView(view);

		} catch (Exception e) { e.printStackTrace(); }
	}

	/**
	 * Keeps the attributes set in the constructor and only changes the size so the window fills
	 * the screen.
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
			// Sent before the dialog is dismissed; only receivers registered with
			// LocalBroadcastManager for this action get it.
			Intent intent = new Intent(Constant.UPDATE_PROFILE_INFO);
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);			
			this.dialog.dismiss();			
		} catch (Exception e) { e.printStackTrace(); }
	}
}
