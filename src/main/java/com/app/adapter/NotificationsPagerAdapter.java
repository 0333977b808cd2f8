/*
 * Supplies four notification tabs to a pager: index 0 visits, 1 votes, 2 matches and 3 the poll
 * list. getItem builds a new fragment each call, and FragmentPagerAdapter calls it only when that
 * index has no fragment yet.
 */
package com.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.app.fragments.MatchesFragment;
import com.app.fragments.PollListFragment;
import com.app.fragments.VisitsFragment;
import com.app.fragments.VotesFragment;

public class NotificationsPagerAdapter extends FragmentPagerAdapter {

    String TAG = getClass().getName();

    public NotificationsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        if (i == 0)
            return new VisitsFragment();
        else if (i == 1)
            return new VotesFragment();
        else if (i == 2)
            return new MatchesFragment();
        else if (i == 3)
            return new PollListFragment();
        else
            return null;
    }

    @Override
    public int getCount() {
        // Must match the branches in getItem, which returns null for any other index.
        return 4;
    }
}
