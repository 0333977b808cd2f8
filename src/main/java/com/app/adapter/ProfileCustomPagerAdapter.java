/*
 * Pages through a profile's photos, inflating one view per page and loading it at the original
 * size with Glide. addAll replaces the photos and records which profile they belong to. Tapping a
 * page serialises the whole list to JSON and opens the full-screen viewer at that page, passing
 * the profile id along. getItemPosition returns POSITION_NONE, so every page is rebuilt after a
 * refresh.
 */
package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import com.app.dashboard.ProfilePhotoViewActivity;
import com.app.glide.GlideApp;
import com.app.utils.Utils;
import com.app.views.SquareImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydalor.object.Photos;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class ProfileCustomPagerAdapter extends PagerAdapter {
    Activity context;
    private ArrayList<Photos> data = new ArrayList<Photos>();
    /**
     * Sent to the viewer on each tap; it stays "0" until addAll supplies an id.
     */
    private String profileId = "0";
    LayoutInflater layoutInflater;
    private ImageLoader imageLoader;

    public ProfileCustomPagerAdapter(Activity context) {
        this.context = context;
        this.imageLoader = Utils.initImageLoaderWithCacheFolder(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key is the root view that instantiateItem returns, and the cast expects that
        // root to be a LinearLayout.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // attachToRoot is false because the view is added to the container explicitly below.
        View itemView = layoutInflater.inflate(R.layout.profile_item, container, false);

        SquareImageView imageView = (SquareImageView) itemView.findViewById(R.id.imageView);
        String path = Utils.GetProfilePath(context, data.get(position).photo, "ori");
        GlideApp.with(context)
                .load(path)
                .placeholder(R.drawable.no_photo)
                .into(imageView);
        // The list is serialised when the tap happens, so the viewer gets the photos current at
        // that moment, with pos marking the tapped one.
        imageView.setOnClickListener(view -> {
            Type type = new TypeToken<ArrayList<Photos>>() {
            }.getType();
            String json = new Gson().toJson(data, type);
            Intent intent = new Intent(context, ProfilePhotoViewActivity.class);
            intent.putExtra("photolist", json);
            intent.putExtra("pos", position);
            intent.putExtra("profileId", profileId);
            context.startActivity(intent);
        });
        container.addView(itemView);

        return itemView;
    }

    /**
     * profileId is assigned after the copy, inside the try. If data is null, the list ends up
     * empty and the old id is kept.
     */
    public void addAll(ArrayList<Photos> data, String profileid) {
        try {
            this.data.clear();
            this.data.addAll(data);
            this.profileId = profileid;
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the page root that instantiateItem added and returned.
        container.removeView((LinearLayout) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting every page as gone makes notifyDataSetChanged rebuild all pages instead of
        // keeping images from the old list.
        return POSITION_NONE;
    }
}
