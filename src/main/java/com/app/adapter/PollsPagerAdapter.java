package com.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.app.fragments.PollAllFragment;
import com.app.fragments.PollMyFragment;

public class PollsPagerAdapter extends FragmentPagerAdapter {
    String TAG = getClass().getName();

    public PollsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * Tabs: 0 polls to vote on, 1 my polls. Other positions return null, so getCount must stay
     * at 2.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new PollAllFragment();
        } else if (position == 1) {
            return new PollMyFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return 2;
    }
}
