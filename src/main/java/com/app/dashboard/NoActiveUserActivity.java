/*
 * Shows a fixed screen for an inactive profile, records a view event through Utils.googleTrack,
 * and runs the session check on every resume. The back arrow and the go-back text share one
 * listener, so either one closes the screen.
 */
package com.app.dashboard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.Utils;
import com.ixdania.BaseActivity;
import com.ixdania.R;

public class NoActiveUserActivity extends BaseActivity {
	
	private ImageView imgback;
	private TextView txtgoback;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.nouseractive);
		Utils.googleTrack("Profile View Inactive", getApplication());
		initview();
	}
	@Override
	protected void onResume() {
		super.onResume();
		CheckSessionExpire();
	}
	private void initview() {

		imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
		imgback.setOnClickListener(this.BackClick);
		txtgoback = (TextView) findViewById(R.id.txtgoback);
		txtgoback.setOnClickListener(this.BackClick);

	}
	View.OnClickListener BackClick = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {

			finish();
			
		}
	};
	
}
