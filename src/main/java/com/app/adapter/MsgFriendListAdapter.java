/*
 * Shows a list of friend contacts, one row per contact with login and age, city and state, and a
 * round profile picture. The adapter owns a private list: addAll replaces it and clearAll empties
 * it, and each then calls notifyDataSetChanged. getView reuses rows through a ViewHolder kept in
 * the view's tag. Pictures load asynchronously through the image loader. A gender-based default
 * avatar is shown while a picture loads, when the load fails or is cancelled, and when a contact
 * has no picture. Each holder records the contact it last displayed, so late loader callbacks can
 * check whether the row still shows that contact.
 */
package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.MyFriendResponse;

import java.util.ArrayList;

public class MsgFriendListAdapter extends BaseAdapter {
    /**
     * The adapter owns this list. addAll copies entries into it and does not keep the caller's
     * list, so later changes to the caller's list do not change getCount or getItem.
     */
    private ArrayList<MyFriendResponse.FriendContacts> data = new ArrayList<MyFriendResponse.FriendContacts>();
    private LayoutInflater infalter;
    private ImageLoader imageLoader;
    private Activity activity;
    private String TAG = MsgFriendListAdapter.class.getSimpleName();

    public MsgFriendListAdapter(Activity activity){
        this.infalter = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.imageLoader = Utils.initImageLoaderWithCacheFolder(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MyFriendResponse.FriendContacts getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable across a call to addAll or clearAll.
        return position;
    }

    public void clearAll() {
        try {
            data.clear();
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        // This runs even when clearing threw, so the view refreshes in every case.
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents rather than appending: the list is cleared first, then filled. A null
     * argument throws after the clear; the exception is reported, the list stays empty, and the
     * view still refreshes.
     */
    public void addAll(ArrayList<MyFriendResponse.FriendContacts> data) {
        try {
            this.data.clear();
            this.data.addAll(data);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    public void add(MyFriendResponse.FriendContacts data) {
        try {
            // Appends without calling notifyDataSetChanged, so the new row appears only after a
            // later notify. Any exception is dropped silently.
            this.data.add(data);
        } catch (Exception e) {

        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(convertView == null){
            holder = new ViewHolder();
            convertView = infalter.inflate(R.layout.msgfrienditem,null);
            holder.txtnameage = (TextView) convertView.findViewById(R.id.txtnameage);
            holder.txtlocation = (TextView) convertView.findViewById(R.id.txtlocation);
            holder.imgprofile = (CircleImageView) convertView.findViewById(R.id.imgprofile);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        try {
            // Age is joined to the login as plain text. Location goes through Html.fromHtml, so
            // markup or entities in city or state are rendered rather than shown raw.
            holder.txtnameage.setText(data.get(position).c_login + ", " + data.get(position).c_age);
            // This is set before the load starts, so the identity check in setDefaultAvtarIfBound
            // compares against the contact now bound to this row.
            holder.item = data.get(position);
            holder.txtlocation.setText(Html.fromHtml(data.get(position).c_city + ", " + data.get(position).c_state));
            // A null or empty c_pic skips the loader and goes to the default avatar.
            if (data.get(position).c_pic != null && data.get(position).c_pic.length() > 0) {
                String url = Utils.GetProfilePath(activity, data.get(position).c_pic, "195");
                final MyFriendResponse.FriendContacts item = holder.item;
				// Holder and item are captured by the callbacks. If the row is recycled before
				// the load finishes, the default avatar is only set while the row still shows
				// this item.
				imageLoader.displayImage(url, holder.imgprofile, Utils.getFadeOption(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String url1, View view) {
                        // Puts the gender default in place as a placeholder until the fetched
                        // bitmap replaces it.
                        SetDefaultAvtar(position, holder);
					}

					@Override
					public void onLoadingFailed(String url1, View view, FailReason failReason) {
                        setDefaultAvtarIfBound(holder, item);
					}

					@Override
					public void onLoadingComplete(String url1, View view, Bitmap bitmap) {

					}

					@Override
					public void onLoadingCancelled(String url1, View view) {
                        setDefaultAvtarIfBound(holder, item);
					}
				});
            } else {
                // A recycled row may still have a load running for its previous contact.
                // Cancelling it stops that bitmap from later overwriting the default set on the
                // next line.
                imageLoader.cancelDisplayTask(holder.imgprofile);
                SetDefaultAvtar(position, holder);
            }

        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        return convertView;
    }

    private void SetDefaultAvtar(int position, ViewHolder holder) {
        Utils.selectDefaultImageGender(holder.imgprofile, data.get(position).c_gender);
    }

    private void setDefaultAvtarIfBound(ViewHolder holder, MyFriendResponse.FriendContacts item) {
        // This is a reference comparison: a row rebound to a different object is left untouched,
        // even if that object holds equal values.
        if (holder.item == item) {
            Utils.selectDefaultImageGender(holder.imgprofile, item.c_gender);
        }
    }

    public class ViewHolder{
        TextView txtnameage, txtlocation;
        CircleImageView imgprofile;
        MyFriendResponse.FriendContacts item;
    }
}
