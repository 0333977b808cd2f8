/*
 * Serves one ProfilePhotoFragment per photo to a ViewPager. addAll replaces the photos, increments
 * a generation counter and refreshes. getItemId mixes that counter into each id, and
 * getItemPosition returns POSITION_NONE, so pages built for the old list are dropped and created
 * again.
 */
package com.app.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.app.fragments.ProfilePhotoFragment;
import com.app.utils.Utils;
import com.sydalor.object.Photos;

import java.util.ArrayList;

public class ProfilePhotoPagerAdapter extends FragmentPagerAdapter {

    String TAG = this.getClass().getName();
    private ArrayList<Photos> photoslist = new ArrayList<Photos>();
    private int generation = 0;

    public ProfilePhotoPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public ProfilePhotoPagerAdapter(FragmentManager fm, ArrayList<Photos> photolist) {
        super(fm);
        // Keeps the caller's list object itself, so a later addAll clear also empties the list the
        // caller passed in.
        this.photoslist = photolist;
    }

    public void addAll(ArrayList<Photos> list) {
        try {
            this.photoslist.clear();
            this.photoslist.addAll(list);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        // Incremented even when the copy failed, so ids still change and the pages are rebuilt.
        generation++;
        notifyDataSetChanged();
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter keeps fragments it has already created, so item ids change with each
        // addAll to have pages rebuilt with the new photos.
        Fragment fragment = new ProfilePhotoFragment().instance(photoslist.get(position));
        return fragment;
    }

    @Override
    public long getItemId(int position) {
        // The generation fills the high 32 bits and the position the low bits; generation 2 and
        // position 3 give 2<<32 | 3 = 8589934595.
        return ((long) generation << 32) | position;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return photoslist.size();
    }
}
