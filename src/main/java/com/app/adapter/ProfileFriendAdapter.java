/*
 * Lays out a profile's friends as half-screen-wide cells, each showing an avatar, the login with
 * age, and the city with state. addAll replaces the list and refreshes, while add appends without
 * refreshing. An entry with a negative c_id is drawn as an add-friend cell, with a fixed icon and
 * only the add label visible. Other entries get their texts and a photo from the image loader,
 * falling back to a gender-based default. Cells are recycled through a ViewHolder on the view's
 * tag, so every bind resets the image and the visibility of each text.
 */
package com.app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.Constant;
import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.GetFriendResponse;

import java.util.ArrayList;

public class ProfileFriendAdapter extends BaseAdapter {
    private ArrayList<GetFriendResponse.GetFriendClass.FriendContact> data = new ArrayList<GetFriendResponse.GetFriendClass.FriendContact>();
    private LayoutInflater infalter;
    private ImageLoader imageLoader;
    private Activity activity;

    public ProfileFriendAdapter(Activity activity) {
        this.infalter = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.imageLoader = Utils.initImageLoaderWithCacheFolder(activity);
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public GetFriendResponse.GetFriendClass.FriendContact getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Clears before adding, so this replaces the contents. A null list leaves the adapter empty
     * after the refresh.
     */
    public void addAll(ArrayList<GetFriendResponse.GetFriendClass.FriendContact> list) {
        try {
            this.data.clear();
            this.data.addAll(list);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        this.notifyDataSetChanged();
    }

    /**
     * Appends without calling notifyDataSetChanged, so the new friend appears only after something
     * else triggers a refresh. Any exception is ignored.
     */
    public void add(GetFriendResponse.GetFriendClass.FriendContact friend) {
        try {
            this.data.add(friend);
        } catch (Exception e) {
        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        final ViewHolder holder;
        View v;
        if (view == null) {
            holder = new ViewHolder();
            v = infalter.inflate(R.layout.profile_friend_item, null);

            holder.imgprofile = (CircleImageView) v.findViewById(R.id.imgprofile);
            holder.profileFriendAdd = (TextView) v.findViewById(R.id.profileFriendAdd);
            holder.profileLogin = (TextView) v.findViewById(R.id.profileLogin);
            holder.profileLocation = (TextView) v.findViewById(R.id.profileLocation);

            holder.itemWrapper = (LinearLayout) v.findViewById(R.id.profileFriendWrapper);

            // Each cell gets a fixed size of half the stored screen width by 160dp; a width of
            // 1080 pixels, for example, gives cells 540 pixels wide. This is set only at inflate
            // because recycled cells keep their params.
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(Constant.SCREEN_WIDTH / 2, Utils.dpToPx(activity, 160));
            v.setLayoutParams(params);

            v.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
            v = view;
        }
        try {
            // Clearing both the bitmap and the resource removes the previous avatar from a
            // recycled cell before the new one is chosen.
            holder.imgprofile.setImageBitmap(null);
            holder.imgprofile.setImageResource(0);
            // A negative c_id marks the add-friend entry, which carries no profile data to bind.
            if (data.get(position).c_id < 0) {
                //for Add Friend item

                imageLoader.cancelDisplayTask(holder.imgprofile);
                // The cancel above stops a load left over from the cell's previous binding from
                // replacing this icon.
                holder.imgprofile.setImageDrawable(activity.getResources().getDrawable(R.drawable.add_frd_list_icon));
                holder.profileFriendAdd.setVisibility(View.VISIBLE);
                holder.profileLogin.setVisibility(View.GONE);
                holder.profileLocation.setVisibility(View.GONE);
            } else {
                //Bind values
                holder.profileFriendAdd.setVisibility(View.GONE);
                holder.profileLogin.setVisibility(View.VISIBLE);
                holder.profileLocation.setVisibility(View.VISIBLE);
                // A login x with age 30 shows "x, 30"; a null field prints as "null".
                holder.profileLogin.setText(data.get(position).c_login + ", " + data.get(position).c_age);
                holder.profileLocation.setText(data.get(position).c_city + ", " + data.get(position).c_state);
                if (data.get(position).c_pic != null && data.get(position).c_pic.length() > 0) {
                    String feedpath = Utils.GetProfilePath(activity, data.get(position).c_pic, "195");
                    final ViewHolder finalHolder = holder;
                    // The default avatar is shown when loading starts and again on failure, so the
                    // cell never shows the earlier friend's photo in the meantime.
                    imageLoader.displayImage(feedpath, holder.imgprofile, Utils.getFadeOption(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            SetDefaultAvtar(position, finalHolder);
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
                    // With no picture name, any old load is cancelled before the gender default is
                    // shown.
                    imageLoader.cancelDisplayTask(holder.imgprofile);
                    SetDefaultAvtar(position, holder);
                }
            }

        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }

        return v;
    }

    /**
     * Picks the default avatar from c_gender of the entry at position.
     */
    private void SetDefaultAvtar(int position, ViewHolder holder) {
        Utils.selectDefaultImageGender(holder.imgprofile, data.get(position).c_gender);
    }

    /**
     * Child views are found once for each inflated cell.
     */
    public class ViewHolder {
        CircleImageView imgprofile;
        TextView profileFriendAdd, profileLocation, profileLogin;
        LinearLayout itemWrapper;
    }
}
