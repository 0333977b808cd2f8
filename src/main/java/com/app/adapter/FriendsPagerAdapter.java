/*
 * Backs a three-page fragment pager: page 0 is my friends, 1 is requests and 2 is favorites, each
 * built fresh when the pager requests it. Positions outside 0 to 2 yield null, which getCount's
 * fixed 3 keeps the pager from requesting.
 */
package com.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.app.fragments.FavoritesFragment;
import com.app.fragments.MyFriendsFragment;
import com.app.fragments.RequestsFragment;

public class FriendsPagerAdapter extends FragmentPagerAdapter {
    String TAG = getClass().getName();

    public FriendsPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        if (position == 0) {
            return new MyFriendsFragment();
        } else if (position == 1) {
            return new RequestsFragment();
        } else if (position == 2) {
            return new FavoritesFragment();
        }
        return null;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
