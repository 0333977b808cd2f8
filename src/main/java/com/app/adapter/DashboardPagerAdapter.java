/*
 * Backs a fragment pager with a fixed seven pages, building each page's fragment when the pager
 * asks for it. getCount bounds the positions the pager requests, so getItem's null fallback is
 * reached only if the two disagree.
 */
package com.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.app.fragments.FeedFragment;
import com.app.fragments.FriendsFragment;
import com.app.fragments.HomeFragment;
import com.app.fragments.MessagesMainFragment;
import com.app.fragments.NotificationNewFragment;
import com.app.fragments.PollFragment;
import com.app.fragments.ShoutOutFragment;

public class DashboardPagerAdapter extends FragmentPagerAdapter {
    String TAG = getClass().getName();

    public DashboardPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /**
     * A new fragment for each tab: 0 home, 1 notifications, 2 friends, 3 shout-outs, 4 polls, 5
     * messages, 6 news feed. Any other position returns null.
     */
    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new HomeFragment();
        } else if (position == 1) {
            return new NotificationNewFragment();
        } else if (position == 2) {
            return new FriendsFragment();
        } else if (position == 3) {
            return new ShoutOutFragment();
        } else if (position == 4) {
            return new PollFragment();
        }else if (position == 5) {
            return new MessagesMainFragment();
        } else if (position == 6) {
            return new FeedFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        // Must match the positions getItem handles, 0 through 6; a count above that would hand the
        // pager null for the extra pages.
        return 7;
    }
}
