/*
 * Binds a list of friend contacts to two-column grid cells that show name and age, city and state,
 * and a round profile picture. Callers fill the shared list with addAll or add and empty it with
 * clearAll. getView reads the entry at a position, reuses a recycled cell's holder, and starts an
 * image load whose callbacks fall back to a gender-based default avatar through SetDefaultAvtar.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.Constant;
import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.MyFriendResponse;

import java.util.ArrayList;

public class MyFriendGridAdapter extends BaseAdapter {

	private LayoutInflater infalter;
	/**
	 * Backing list that getCount, getItem and getView all index by position; it starts empty, so
	 * the grid shows nothing until it is filled.
	 */
	private ArrayList<MyFriendResponse.FriendContacts> data = new ArrayList<MyFriendResponse.FriendContacts>();
	private String TAG = MyFriendGridAdapter.class.getSimpleName();
	private ImageLoader imageLoader;
	private Activity activity;

	public MyFriendGridAdapter(Activity aContext) {
		infalter = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity=aContext;
		imageLoader = Utils.initImageLoaderWithCacheFolder(aContext);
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
		// The id is just the position, so it does not follow an entry when the list is cleared or
		// reordered.
		return position;
	}

	public void clearAll() {
		try {

			data.clear();
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		// Runs even if clearing failed, so the grid always redraws from whatever the list still
		// holds.
		notifyDataSetChanged();
	}

	public void addAll(ArrayList<MyFriendResponse.FriendContacts> mData) {
		try {
			// Appends rather than replaces; a null argument throws inside the try, is reported,
			// and leaves the list unchanged.
			data.addAll(mData);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}
	public void add(MyFriendResponse.FriendContacts mData) {
		try {
			// Unlike addAll this does not notify observers, so callers must call
			// notifyDataSetChanged before the new entry appears.
			data.add(mData);
		} catch (Exception e) {
			
		}
		
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		final ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// Inflating with a null parent drops the layout's own root size, which is why explicit
			// grid layout params are set below.
			vi = infalter.inflate(R.layout.myfriendgriditem, null);
			holder.friendGridItemWrap=(LinearLayout)vi.findViewById(R.id.friendGridItemWrap);
			holder.txtnameage = (TextView) vi.findViewById(R.id.txtnameage);
			holder.txtcitystate = (TextView) vi.findViewById(R.id.txtcitystate);
			holder.imgprofile = (CircleImageView) vi.findViewById(R.id.imgprofile);
			// Each cell is half the screen width, integer-divided, by 160 dp; for a
			// 1081-pixel-wide screen the width is 540 pixels.
			AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams((Constant.SCREEN_WIDTH / 2), Utils.dpToPx(activity, 160));
			vi.setLayoutParams(layoutParams);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		try {
			
			holder.txtnameage.setText(data.get(position).c_login + ", " + data.get(position).c_age);
			holder.txtcitystate.setText(Html.fromHtml(data.get(position).c_city + ", " + data.get(position).c_state));
			
			if (data.get(position).c_pic != null && data.get(position).c_pic.length() > 0) {
				
				String url = Utils.GetProfilePath(activity, data.get(position).c_pic,"195");	

				imageLoader.displayImage(url, holder.imgprofile, Utils.getFadeOption(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						// Shows the default avatar while loading, so a recycled cell does not keep
						// the previous person's picture.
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
						// The cell has been bound again; its new binding owns the image.
					}
				});
				
			} else {
				// Stops any load started for this view under an earlier binding, so it cannot
				// later replace the default avatar.
				imageLoader.cancelDisplayTask(holder.imgprofile);
				SetDefaultAvtar(position, holder);
				
			}
			
			
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		return vi;
	}

	private void SetDefaultAvtar(final int position, ViewHolder holder) {
		try {
			// Any failure is only printed, and the view keeps whatever image it already had.
			Utils.selectDefaultImageGender(holder.imgprofile, data.get(position).c_gender);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public class ViewHolder {
		LinearLayout friendGridItemWrap;
		TextView txtnameage;
		TextView txtcitystate;
		CircleImageView imgprofile;
	}

}
