/*
 * Hosts three friend-finding fragments in one container. All three are added at once and switched
 * with hide and show rather than replaced, so each keeps its state across tab changes. The three
 * tab labels share TabClick, which shows the tapped page, marks only that tab selected and starts
 * that page's load. onCreate opens the suggestions tab through the same listener.
 */
package com.app.dashboard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.app.fragments.IxdaNiaFragment;
import com.app.fragments.NearbyFragment;
import com.app.fragments.SmsFragment;
import com.app.utils.Utils;
import com.ixdania.BaseActivity;
import com.ixdania.R;

/**
 * Finding friends, in three tabs: members by name (IxdaNiaFragment), suggested members
 * (NearbyFragment) and phone contacts to invite by SMS (SmsFragment).
 */
public class AddFriendActivity extends BaseActivity {

    private ImageView imgback;
    private TextView txtTabSearch, txtTabNearby, txtTabSms;
    private IxdaNiaFragment ixdaNiaFragment;
    private NearbyFragment nearbyFragment;
    private SmsFragment smsFragment;
    /** The suggestions add to their list on each load, so they load once. */
    private boolean nearbyLoaded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_friend);
        Utils.googleTrack("Add Friend View", getApplication());

        imgback = (ImageView) findViewById(net.ixdania.R.id.imgback);
        imgback.setOnClickListener(view -> finish());
        txtTabSearch = (TextView) findViewById(R.id.txtTabSearch);
        txtTabNearby = (TextView) findViewById(R.id.txtTabNearby);
        txtTabSms = (TextView) findViewById(R.id.txtTabSms);
        txtTabSearch.setOnClickListener(TabClick);
        txtTabNearby.setOnClickListener(TabClick);
        txtTabSms.setOnClickListener(TabClick);

        ixdaNiaFragment = new IxdaNiaFragment();
        nearbyFragment = new NearbyFragment();
        smsFragment = new SmsFragment();
        // commitNow makes the three fragments exist at once, before the TabClick call below hides
        // them and calls LoadInitialData on NearbyFragment.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.addFriendContainer, ixdaNiaFragment)
                .add(R.id.addFriendContainer, nearbyFragment)
                .add(R.id.addFriendContainer, smsFragment)
                .commitNow();
        // Opening on the suggestions tab also sets nearbyLoaded, so the first load happens here.
        TabClick.onClick(txtTabNearby);
    }

    /**
     * Shows the tapped tab's page; the suggestions load when their tab first opens, the contacts
     * whenever it opens while their list is empty.
     */
    View.OnClickListener TabClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Any view other than the search and nearby tabs selects the SMS page.
            Fragment shown = view == txtTabSearch ? ixdaNiaFragment : view == txtTabNearby ? nearbyFragment : smsFragment;
            getSupportFragmentManager().beginTransaction()
                    .hide(ixdaNiaFragment).hide(nearbyFragment).hide(smsFragment).show(shown)
                    .commitNow();
            // Exactly one tab is marked selected, so the tab styles follow the page shown.
            txtTabSearch.setSelected(view == txtTabSearch);
            txtTabNearby.setSelected(view == txtTabNearby);
            txtTabSms.setSelected(view == txtTabSms);
            if (shown == nearbyFragment && !nearbyLoaded) {
                nearbyLoaded = true;
                nearbyFragment.LoadInitialData();
            } else if (shown == smsFragment) {
                smsFragment.LoadContactList();
            }
        }
    };
}
