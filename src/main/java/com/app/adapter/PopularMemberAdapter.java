/*
 * Shows popular members as avatar cells. addAll replaces the backing list and add appends one
 * member, each followed by a refresh. getView recycles cells through a ViewHolder kept on the
 * view's tag, dims the avatar of members marked IsSelect, and either loads the member's photo
 * through the image loader or falls back to a gender-based default. Errors during binding are
 * reported rather than thrown, so a faulty member can leave its cell only partly bound.
 */
package com.app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.app.utils.Debug;
import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.PopularMemberResponse;

import java.util.ArrayList;

public class PopularMemberAdapter extends BaseAdapter {
    /**
     * Replaced in full by addAll and extended by add; getView reads it by position.
     */
    private ArrayList<PopularMemberResponse.PopularMemberClass.PopularMember> data = new ArrayList<PopularMemberResponse.PopularMemberClass.PopularMember>();
    private LayoutInflater inflater;
    private ImageLoader imageLoader;
    private Activity activity;

    public PopularMemberAdapter(Activity activity) {
        this.imageLoader = Utils.initImageLoaderWithCacheFolder(activity);
        this.activity = activity;
        this.inflater = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public PopularMemberResponse.PopularMemberClass.PopularMember getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Clears before adding, so this replaces the contents. With a null list the clear has already
     * run, so the adapter refreshes to an empty list.
     */
    public void addAll(ArrayList<PopularMemberResponse.PopularMemberClass.PopularMember> list) {
        try {
            this.data.clear();
            this.data.addAll(list);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    public void add(PopularMemberResponse.PopularMemberClass.PopularMember object) {
        try {
            this.data.add(object);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View v;

        // New cell: the holder goes on the plain tag, and a default avatar is shown before the
        // photo binding below runs.
        if (view == null) {
            holder = new ViewHolder();
            v = inflater.inflate(R.layout.signprefitem, null);
            v.setTag(holder);
            holder.imgprofile = (CircleImageView) v.findViewById(R.id.imgprofile);
            SetDefaultAvtar(position, holder);

        } else {
            holder = (ViewHolder) view.getTag();
            v = view;
        }
        try {
            // Selected members are drawn at 40% opacity. The else branch restores full opacity,
            // because a recycled cell keeps the alpha of its last member.
            if (data.get(position).IsSelect) {
                holder.imgprofile.setAlpha(0.4f);
            } else {
                holder.imgprofile.setAlpha(1.0f);
            }

            Debug.e("Picture", "->" + data.get(position).pic);
            if (data.get(position).pic != null && data.get(position).pic.length() > 0) {
                final String profilepath = Utils.GetProfilePath(activity, data.get(position).pic, "195");
                // The listener only logs a completed load. Start, failure and cancel leave the
                // image to the loader's display options.
                imageLoader.displayImage(profilepath, holder.imgprofile, Utils.getFadeOption(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        Debug.e("Pic is Loaded", "-> True");
                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {

                    }
                });
            } else {
                // Cancels any load still pending for this recycled view before the default is set,
                // so a late photo cannot replace it.
                imageLoader.cancelDisplayTask(holder.imgprofile);
                SetDefaultAvtar(position, holder);
            }
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }

        return v;
    }

    /**
     * Has no try of its own. Errors from calls inside getView's try are reported, but a call from
     * the inflate branch lets them propagate to the caller.
     */
    private void SetDefaultAvtar(final int position, final ViewHolder holder) {
        Utils.selectDefaultImageGender(holder.imgprofile, data.get(position).gender);
    }

    /**
     * Holds only the avatar view, the one child this adapter binds.
     */
    public class ViewHolder {
        CircleImageView imgprofile;
    }
}
