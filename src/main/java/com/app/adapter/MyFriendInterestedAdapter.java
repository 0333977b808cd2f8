/*
 * Binds users from a shout response to list rows that show name and age, city and state, and a
 * round profile picture. addAll and add fill the shared list. getView reuses each recycled row's
 * holder, writes the texts, and then either loads the picture with a fallback to the gender
 * default or shows that default directly.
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
import com.sydalor.object.ShoutInfoResponse;

import java.util.ArrayList;

public class MyFriendInterestedAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	/**
	 * This adapter has no clear method, so entries only accumulate across addAll and add calls.
	 */
	private ArrayList<ShoutInfoResponse.ShoutInfo.ShoutUser> data = new ArrayList<ShoutInfoResponse.ShoutInfo.ShoutUser>();
	private String TAG = MyFriendInterestedAdapter.class.getSimpleName();
	
	private ImageLoader imageLoader;
	private Activity activity;
	
	public MyFriendInterestedAdapter(Activity aContext) {
		inflater = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity=aContext;
		imageLoader = Utils.initImageLoaderWithCacheFolder(aContext);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ShoutInfoResponse.ShoutInfo.ShoutUser getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	public void addAll(ArrayList<ShoutInfoResponse.ShoutInfo.ShoutUser> mData) {
		try {
			// Appends to what is already held; a null argument throws, is reported, and leaves the
			// list as it was.
			data.addAll(mData);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}
	public void add(ShoutInfoResponse.ShoutInfo.ShoutUser mData) {
		try {
			// No observers are notified here, so callers must call notifyDataSetChanged before the
			// row appears.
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
			vi = inflater.inflate(R.layout.myfriendinteresteditem, null);
			holder.txtnameage = (TextView) vi.findViewById(R.id.txtnameage);
			holder.txtcitystate = (TextView) vi.findViewById(R.id.txtcitystate);
			holder.imgprofile = (CircleImageView) vi.findViewById(R.id.imgprofile);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		try {
			
			// The login passes through Html.fromHtml and is then joined as plain text, so entities
			// are decoded but styling is dropped; city and state below keep their spans.
			holder.txtnameage.setText(Html.fromHtml(data.get(position).login) + ", " + data.get(position).age);
			holder.txtcitystate.setText(Html.fromHtml(data.get(position).city + ", " + data.get(position).state));
			
			if (data.get(position).pic != null && data.get(position).pic.length() > 0) {
				
				String url = Utils.GetProfilePath(activity, data.get(position).pic,"195");	

				imageLoader.displayImage(url, holder.imgprofile, Utils.getFadeOption(), new ImageLoadingListener() {

					@Override
					public void onLoadingStarted(String arg0, View arg1) {
						// The placeholder covers the load time, so a recycled row never shows
						// someone else's picture.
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
				// Cancels a load left from this view's earlier binding, so it cannot overwrite the
				// default avatar.
				imageLoader.cancelDisplayTask(holder.imgprofile);
				SetDefaultAvtar(position, holder);
				
			}
			
			
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		return vi;
	}

	private void SetDefaultAvtar(final int position, ViewHolder holder) {
		// There is no try here, so a failure propagates to the caller; from getView it is reported
		// by that method's catch.
		Utils.selectDefaultImageGender(holder.imgprofile, data.get(position).gender);
	}

	public class ViewHolder {
		TextView txtnameage;
		TextView txtcitystate;
		CircleImageView imgprofile;
	}

}
