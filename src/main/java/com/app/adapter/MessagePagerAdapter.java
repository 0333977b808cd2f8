/*
 * Supplies three fragment pages to a FragmentPagerAdapter-backed pager, building a new fragment
 * for position 0, 1 or 2 in getItem.
 */
package com.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.app.fragments.MessagesFragment;
import com.app.fragments.MessagesFragmentFavs;
import com.app.fragments.MessagesFragmentFriends;

public class MessagePagerAdapter extends FragmentPagerAdapter {

    String TAG = getClass().getName();

    public MessagePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment frag = null;
        // FragmentPagerAdapter calls this only when it holds no fragment for the position, so each
        // page is normally built once.
        if (position == 0)
            frag = new MessagesFragment();
        else if (position == 1) {
            frag = new MessagesFragmentFriends();
        } else if (position == 2) {
            frag = new MessagesFragmentFavs();
        }
        return frag;
    }

    @Override
    public int getCount() {
        // Must match the positions handled in getItem; any other position there returns null.
        return 3;
    }
}
