/*
 * Shows vote-style alerts as list rows with an avatar, a name, a description that depends on the
 * alert type, and a relative time. Pages of Alerts are appended through addAll, and getView binds
 * each row, reusing inflated views through the ViewHolder stored in their tags. The sender's name
 * and photo are shown when Utils.UserPrivileged is true or the alert is type 24; otherwise the row
 * gets a "someone" label and a gender-based default avatar. SetDefaultAvtar provides that default,
 * which also serves as the placeholder during a photo load and after a failed one.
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

import com.app.utils.Debug;
import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.GetAlertResponse.GetAlert.Alerts;

import java.util.ArrayList;

public class GetVotesAlertAdapter extends BaseAdapter {

	private LayoutInflater infalter;
	private ArrayList<Alerts> data = new ArrayList<Alerts>();
	private Activity activity;
	private ImageLoader imageLoader;

	public GetVotesAlertAdapter(Activity activity) {
		infalter = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
		imageLoader = Utils.initImageLoaderWithCacheFolder(activity);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Alerts getItem(int positon) {
		return data.get(positon);
	}

	@Override
	public long getItemId(int arg0) {
		// The position doubles as the id, so ids are not stable if items before it change.
		return arg0;
	}

	/**
	 * Adding items to arraylist
	 * 
	 * @param mArrData
	 *            It is the arraylist which is used to maintain the list of
	 *            items which needs to be populated on the screen.
	 */
	public void addAll(ArrayList<Alerts> mArrData) {
		try {
			// Appends, so pages accumulate; a null argument throws, is reported, and the list is
			// left as it was when notifyDataSetChanged runs.
			data.addAll(mArrData);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	/**
	 * Holder Class for list item views
	 */
	public class ViewHolder {
		CircleImageView imgprofile;
		TextView txttitle, txtdetails, txttime;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Final so the image-loading listener can reach this row's views.
		final ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = infalter.inflate(R.layout.votesitem, null);

			holder.imgprofile = (CircleImageView) convertView
					.findViewById(R.id.imgprofile);
			holder.txttitle = (TextView) convertView
					.findViewById(R.id.txttitle);
			holder.txtdetails = (TextView) convertView
					.findViewById(R.id.txtdetails);
			holder.txttime = (TextView) convertView
					.findViewById(R.id.txtdate);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// A time_since that is not a decimal long throws here, and the catch skips the rest of
			// this row's binding.
			final long mTimeSince = Long.parseLong(data.get(position).time_since);
			holder.txttime
					.setText(Utils.convertDateToLeft(mTimeSince));
			// types 4 and 52 are photo alerts, 24 is a shout
			if (data.get(position).type == 4
					|| data.get(position).type == 52) {
				holder.txtdetails.setText(Utils.GetPhotoString(activity,
						data.get(position).login, data.get(position).custom,
						data.get(position).type));
			} else {
				if (data.get(position).type == 24) {

					holder.txtdetails.setText(Utils.GetShoutString(activity,
							data.get(position).login, data.get(position).custom));
					Debug.e("textdetails", data.get(position).custom);

				} else
					holder.txtdetails.setText(Utils.GetVotedString(activity, data.get(position).login, data.get(position).custom));
			}
			// Type 24 reveals the sender even to users who are not privileged, so such an alert
			// shows the name and, when pic is non-empty, the photo.
			if (Utils.UserPrivileged(activity) || data.get(position).type == 24) {
				holder.txttitle.setText(Html
						.fromHtml(data.get(position).login));
				if (data.get(position).pic != null
						&& data.get(position).pic.length() > 0) {
					String path = Utils.GetProfilePath(activity,
							data.get(position).pic, "195");
					// The loader sets the loaded bitmap on the view itself; the listener only puts
					// back the default avatar when a load starts or fails.
					imageLoader.displayImage(path, holder.imgprofile, Utils
							.getFadeOption(), new ImageLoadingListener() {
						@Override
						public void onLoadingStarted(String imageUri, View view) {
							SetDefaultAvtar(position, holder);
						}

						@Override
						public void onLoadingFailed(String imageUri,
								View view, FailReason failReason) {
							SetDefaultAvtar(position, holder);
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
							// The row has been bound again; its new binding owns the image.
						}
					});
				} else {
					// Cancelling first keeps a pending load left from the row's earlier item from
					// overwriting the default avatar.
					imageLoader.cancelDisplayTask(holder.imgprofile);
					SetDefaultAvtar(position, holder);
				}
			} else {
				imageLoader.cancelDisplayTask(holder.imgprofile);
				SetDefaultAvtar(position, holder);
				holder.txttitle.setText(activity.getResources().getString(
						R.string.someone));
			}
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		return convertView;
	}

	/**
	 * Set Default Profile Image
	 */
	private void SetDefaultAvtar(int pos, ViewHolder holder) {
		try {
			// An empty list is skipped outright; a position past the end throws, and the empty
			// catch leaves the current image in place.
			if (data.size() != 0)
				Utils.selectDefaultImageGender(holder.imgprofile, data.get(pos).gender);
		} catch (Exception e) {
		}
	}
}
