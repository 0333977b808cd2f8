/*
 * Fills a three-column grid with a profile's photo thumbnails. addAll replaces the list and
 * refreshes. getView sizes each new cell as a square one third of the screen wide, recycles cells
 * through a ViewHolder tag, and loads each photo through the image loader. A missing photo name or
 * a failed load shows a broken-image drawable instead.
 */
package com.app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.app.utils.Constant;
import com.app.utils.Utils;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.Photos;

import java.util.ArrayList;

public class ProfilePhotoAdapter extends BaseAdapter {
    private ArrayList<Photos> data = new ArrayList<Photos>();
    private LayoutInflater infalter;
    private ImageLoader imageLoader;
    private Activity activity;
    private String TAG = ProfilePhotoAdapter.class.getSimpleName();

    public ProfilePhotoAdapter(Activity activity) {
        this.infalter = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.imageLoader = Utils.initImageLoaderWithCacheFolder(activity);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Photos getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Clears before adding, so this replaces the contents. A null list leaves the grid empty after
     * the refresh.
     */
    public void addAll(ArrayList<Photos> list) {
        try {
            this.data.clear();
            this.data.addAll(list);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        this.notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View v;
        if (view == null) {
            holder = new ViewHolder();
            v = infalter.inflate(R.layout.profile_photo_item, null);

            holder.imgprofile = (ImageView) v.findViewById(R.id.imgprofile);
            // Square cells one third of the stored screen width; a width of 1080 gives 360 by 360
            // pixels. Recycled cells keep these params, so they are set only at inflate.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(Constant.SCREEN_WIDTH / 3, Constant.SCREEN_WIDTH / 3);
            v.setLayoutParams(params);
            v.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
            v = view;
        }

        try {
            if (data.get(position).photo != null && data.get(position).photo.length() > 0) {
                final String feedpath = Utils.GetProfilePath(activity, data.get(position).photo, "195");

                final ViewHolder finalHolder = holder;
                // Only a failure swaps in the broken-image drawable; start and completion leave
                // the view to the loader.
                imageLoader.displayImage(feedpath, holder.imgprofile, Utils.getFadeOption(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                        SetDefaultAvtar(position, finalHolder);
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View loadedView) {
                        // The row has been bound again; its new binding owns the image.
                    }
                });
            } else {
                // Cancels any load still pending on this recycled view so it cannot overwrite the
                // broken-image drawable.
                imageLoader.cancelDisplayTask(holder.imgprofile);
                SetDefaultAvtar(position, holder);
            }

        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }

        return v;
    }

    /**
     * Ignores position: every fallback is the same broken-image drawable, not a gender-based
     * default as in the avatar adapters.
     */
    private void SetDefaultAvtar(int position, ViewHolder holder) {
        holder.imgprofile.setImageResource(R.drawable.broken_image);
    }

    public class ViewHolder {
        ImageView imgprofile;

    }
}
