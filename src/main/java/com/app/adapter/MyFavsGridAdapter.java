/*
 * Lays out favourite contacts as grid cells, each sized to half of Constant.SCREEN_WIDTH and
 * showing login and age, city and state, and a round profile picture. The adapter owns a private
 * list: addAll replaces it and clearAll empties it, and each then calls notifyDataSetChanged.
 * getView reuses cells through a ViewHolder kept in the view's tag and binds every cell again on
 * each call. Pictures load asynchronously through the image loader. A gender default avatar is
 * shown while a load runs, when it fails, or when a contact has no picture.
 */
package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.utils.Constant;
import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.MyFavFriendResponse;

import java.util.ArrayList;

public class MyFavsGridAdapter extends BaseAdapter {
    /**
     * The adapter owns this list. addAll copies entries into it, so later changes to the caller's
     * list have no effect here.
     */
    private ArrayList<MyFavFriendResponse.FavFriendContacts> data = new ArrayList<MyFavFriendResponse.FavFriendContacts>();
    private LayoutInflater infalter;
    private ImageLoader imageLoader;
    private Activity activity;
    private String TAG = MyFavsGridAdapter.class.getSimpleName();

    public MyFavsGridAdapter(Activity activity) {
        this.infalter = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        imageLoader = Utils.initImageLoaderWithCacheFolder(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MyFavFriendResponse.FavFriendContacts getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they change whenever the list is replaced or cleared.
        return position;
    }

    public void clearAll() {
        try {
            data.clear();
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        // This runs even if clearing threw, so the grid always refreshes.
        notifyDataSetChanged();
    }

    /**
     * Clears the list, then copies the new entries in. A null argument throws after the clear; the
     * exception is reported, the grid refreshes, and the list is left empty.
     */
    public void addAll(ArrayList<MyFavFriendResponse.FavFriendContacts> data) {
        try {
            this.data.clear();
            this.data.addAll(data);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    /**
     * Appends without notifying the grid and drops any exception silently, so the new cell shows
     * only after a later notifyDataSetChanged.
     */
    public void add(MyFavFriendResponse.FavFriendContacts data) {
        try {
            this.data.add(data);
        } catch (Exception e) {
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // No parent is passed to inflate, so the layout_ attributes on the item layout's root
            // are not applied. The size set below takes their place.
            convertView = infalter.inflate(R.layout.myfriendgriditem, null);
            holder.txtnameage = (TextView) convertView.findViewById(R.id.txtnameage);
            holder.txtcitystate = (TextView) convertView.findViewById(R.id.txtcitystate);
            holder.imgprofile = (CircleImageView) convertView.findViewById(R.id.imgprofile);
            // The size is set only when a cell is first inflated, and recycled cells keep it. With
            // Constant.SCREEN_WIDTH at 1080, a cell is 540 px wide. The height is 160 passed
            // through Utils.dpToPx.
            convertView.setLayoutParams(
                    new AbsListView.LayoutParams(Constant.SCREEN_WIDTH / 2, Utils.dpToPx(activity, 160)));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // Html.fromHtml decodes entities in the login. Joining the result with a String keeps
            // only its plain text, so any styling is lost.
            holder.txtnameage.setText(Html.fromHtml(data.get(position).login) + ", " + data.get(position).age);
            holder.txtcitystate.setText(Html.fromHtml((data.get(position).city) + ", " + (data.get(position).state)));
            if (data.get(position).pic != null && data.get(position).pic.length() > 0) {
                String url = Utils.GetProfilePath(activity, data.get(position).pic, "195");
                imageLoader.displayImage(url, holder.imgprofile, Utils.getFadeOption(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // Shows the gender default as a placeholder until the loaded bitmap takes
                        // its place.
                        SetDefaultAvtar(position, holder);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        SetDefaultAvtar(position, holder);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        // The row has been bound again; its new binding owns the image.
                    }
                });
            } else {
                // A reused cell may still have a load in progress for its former contact.
                // Cancelling it stops that image from replacing the default set on the next line.
                imageLoader.cancelDisplayTask(holder.imgprofile);
                SetDefaultAvtar(position, holder);
            }
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        return convertView;
    }

    private void SetDefaultAvtar(int position, ViewHolder holder) {
        try {
            // An empty list is skipped. Any other failure is swallowed, such as a late callback
            // whose position is past the end of a list that has shrunk (position 5 after a shrink
            // to 2 items), so the callback does nothing.
            if (data.size() != 0) {
                Utils.selectDefaultImageGender(holder.imgprofile, data.get(position).gender);
            }
        } catch (Exception e) {
        }
    }

    public class ViewHolder {
        TextView txtnameage, txtcitystate;
        CircleImageView imgprofile;
    }
}
