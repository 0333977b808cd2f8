/*
 * Binds pending friend requests to rows with name and age, city and state, a round profile
 * picture, and accept and decline buttons. The activity supplies the two click listeners once at
 * construction. getView re-attaches them on every bind and tags each button with its row position,
 * so one listener can serve all rows. addAll replaces the whole list rather than appending, and
 * the picture falls back to a gender default through SetDefaultAvtar.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.MyFriendResponse;

import java.util.ArrayList;

public class MyFriendRequestAdapter extends BaseAdapter {

	private LayoutInflater infalter;
	/**
	 * Shared by every row; getView tags each button with its Integer position so these listeners
	 * can read it from the clicked view.
	 */
	private View.OnClickListener DeclineClick, AcceptClick;
	private ArrayList<MyFriendResponse.FriendContacts> data = new ArrayList<MyFriendResponse.FriendContacts>();

	private ImageLoader imageLoader;
	private Activity activity;

	public MyFriendRequestAdapter(Activity aContext, View.OnClickListener AcceptListener, View.OnClickListener DeclineListener) {
		infalter = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity=aContext;
		imageLoader = Utils.initImageLoaderWithCacheFolder(aContext);
		DeclineClick = DeclineListener;
		AcceptClick = AcceptListener;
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
		return position;
	}


	public void addAll(ArrayList<MyFriendResponse.FriendContacts> mData) {
		try {
			// Clears first, so each call replaces all requests; passing an empty list empties the
			// adapter.
			data.clear();
			data.addAll(mData);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			vi = infalter.inflate(R.layout.myfriendrequestitem, null);
			holder.imgaccept = (ImageView) vi.findViewById(R.id.imgaccept);
			holder.imgdecline = (ImageView) vi.findViewById(R.id.imgdecline);
			holder.imgprofile = (CircleImageView) vi.findViewById(R.id.imgprofile);
			holder.txtcitystate = (TextView) vi.findViewById(R.id.txtcitystate);
			holder.txtnameage = (TextView) vi.findViewById(R.id.txtnameage);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		try {
			holder.txtnameage.setText(data.get(position).c_login + ", " + data.get(position).c_age);
			holder.txtcitystate.setText(Html.fromHtml(data.get(position).c_city + ", " + data.get(position).c_state));
			
			if (data.get(position).c_pic != null && data.get(position).c_pic.length() > 0) {
				
				String url = Utils.GetProfilePath(activity, data.get(position).c_pic,"195");
				Debug.e("GetProfilePath", "url===="+url);

				imageLoader.displayImage(url, holder.imgprofile, Utils.getFadeOption(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						// The default shows while loading, so a recycled row does not briefly show
						// the previous requester's picture.
						SetDefaultAvtar(position, holder);
					}

					@Override
					public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
						SetDefaultAvtar(position, holder);
					}

					@Override
					public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

					}

					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
						// The row has been bound again; its new binding owns the image.
					}
				});
				
			} else {
				// Cancels a load left from this view's earlier binding, so it cannot replace the
				// default avatar.
				imageLoader.cancelDisplayTask(holder.imgprofile);
				SetDefaultAvtar(position, holder);

				
			}
			
			// The tag must be reset on each bind, because a recycled row would otherwise still
			// carry the position it showed before.
			holder.imgaccept.setTag(position);
			holder.imgaccept.setOnClickListener(AcceptClick);
			holder.imgdecline.setTag(position);
			holder.imgdecline.setOnClickListener(DeclineClick);
			
		} catch (Exception e) {
			try {
				Utils.sendExceptionReport(e);
			} catch (Exception e1) {

				Utils.sendExceptionReport(e1);
			}
		}
		return vi;
	}

	private void SetDefaultAvtar(final int position, ViewHolder holder) {
		try {
			// For a position in range the default comes from Utils; otherwise data.get throws and
			// the catch below handles it.
			if(data.size()>position){
				Utils.selectDefaultImageGender(holder.imgprofile, data.get(position).c_gender);
			}else{
				if (data.get(position).c_gender == Constant.Male) {
					holder.imgprofile.setImageResource(R.drawable.no_pic_boy);
				}
				if (data.get(position).c_gender == Constant.FeMale) {
					holder.imgprofile.setImageResource(R.drawable.no_pic_girl);
				}
			}

		}
		catch (Exception e){
			// Last-resort picture used when no gender-based default could be chosen, including for
			// a position past the list's end.
			holder.imgprofile.setImageResource(R.drawable.no_gender);
		}

	}

	public class ViewHolder {
		ImageView imgaccept, imgdecline;
		TextView txtnameage;
		TextView txtcitystate;
		CircleImageView imgprofile;

	}

}
