/*
 * Shows a static screen for a blocked profile whose back icon and go-back text both finish the
 * activity, and records a screen-view event on creation.
 */
package com.app.dashboard;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.Utils;
import com.ixdania.BaseActivity;
import com.ixdania.R;

public class ProfileBlockedActivity extends BaseActivity {
	private ImageView imgback;
	private TextView txtgoback;

	OnClickListener BackClick = new OnClickListener() {

		@Override
		public void onClick(View v) {
			finish();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.profileblockedactivity);
		imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
		imgback.setOnClickListener(BackClick);
		txtgoback = (TextView) findViewById(R.id.txtgoback);
		// The text shares the icon's listener, so either one closes the screen.
		txtgoback.setOnClickListener(BackClick);
		Utils.googleTrack("Profile View Blocked", getApplication());
	}
}
