/*
 * An offer screen for privileged membership. Back and "not now" both just finish. The offer button
 * starts MemberShipActivity and then finishes, so this screen is not left underneath. The reason
 * text changes only when ARG_TYPE is true; otherwise the layout's own text stays.
 */
package com.app.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.Utils;
import com.ixdania.BaseActivity;
import com.ixdania.R;

/**
 * Offers the privileged membership where a feature needs it. The extra ARG_TYPE (true) comes from
 * the spotlight and tells that reason. The purchase itself is MemberShipActivity's.
 */
public class BecomePrivilegedActivity extends BaseActivity {

    private ImageView imgback;
    private TextView tvPrivilegedReason, tvBecomePrivileged, tvNotNow;

    /**
     * Shared by the back arrow and "not now", which both only close this screen.
     */
    View.OnClickListener BackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    View.OnClickListener BecomePrivilegedClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(getActivity(), MemberShipActivity.class);
            startActivity(intent);
            // Finishing right after starting the membership screen keeps back from there from
            // landing here again.
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_become_privileged);
        Utils.googleTrack("Become Privileged View", getApplication());

        imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(BackClick);
        tvNotNow = (TextView) findViewById(R.id.tvNotNow);
        tvNotNow.setOnClickListener(BackClick);
        tvBecomePrivileged = (TextView) findViewById(R.id.tvBecomePrivileged);
        tvBecomePrivileged.setOnClickListener(BecomePrivilegedClick);
        tvPrivilegedReason = (TextView) findViewById(R.id.tvPrivilegedReason);
        // If the extra is missing it counts as false, and the layout's default reason stays.
        if (getIntent().getBooleanExtra("ARG_TYPE", false)) {
            tvPrivilegedReason.setText(R.string.become_privileged_spotlight);
        }
    }
}
