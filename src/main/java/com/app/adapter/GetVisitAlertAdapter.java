/*
 * Shows profile-visit alerts as list rows, each with an avatar, a visitor name, a fixed "visited
 * your profile" text and a relative time. The owner appends pages of Alerts through addAll, which
 * triggers a redraw. getView then binds one row at a time, reusing inflated rows through the
 * ViewHolder kept in each view's tag. Whether the visitor is revealed depends on
 * Utils.UserPrivileged: if it returns true the row shows the login and a loaded photo, otherwise
 * it shows a "someone" label and a gender-based default avatar. SetDefaultAvtar supplies that
 * default image, and it is also the placeholder while a photo loads or after a load fails.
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

import com.app.utils.Constant;
import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.GetAlertResponse.GetAlert.Alerts;

import java.util.ArrayList;

public class GetVisitAlertAdapter extends BaseAdapter {

	private LayoutInflater infalter;
	/**
	 * Rows are read back by position from this list, which only grows because addAll appends.
	 */
	private ArrayList<Alerts> data = new ArrayList<Alerts>();
	private Activity activity;
	private ImageLoader imageLoader;

	public GetVisitAlertAdapter(Activity activity) {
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
		// The position itself serves as the row id, so ids shift if earlier items change.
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
			// Appends rather than replaces, so successive pages accumulate; a null list makes
			// addAll throw, which is reported, and notifyDataSetChanged still runs with the data
			// unchanged.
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
		// Final so the anonymous loading listener below can capture it.
		final ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();

			// Inflated only when there is no recycled row to reuse; the holder caches the four
			// child lookups so later binds skip findViewById.
			convertView = infalter.inflate(R.layout.visitsitem, null);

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
			// If time_since is not a decimal long, parseLong throws and the catch below reports
			// it, so none of this row's later fields are set on this pass.
			final long mTimeSince = Long.parseLong(data.get(position).time_since);
			holder.txttime
					.setText(Utils.convertDateToLeft(mTimeSince));
			holder.txtdetails.setText(R.string.visited_your_profile);

			if (Utils.UserPrivileged(activity)) {
				// login goes through Html.fromHtml, so markup or entities in it are rendered
				// rather than shown literally.
				holder.txttitle.setText(Html
						.fromHtml(data.get(position).login));
				if (data.get(position).pic != null
						&& data.get(position).pic.length() > 0) {
					String path = Utils.GetProfilePath(activity,
							data.get(position).pic, "195");
					// The loader places the finished bitmap into the view itself, which is why
					// onLoadingComplete is empty; the default avatar fills the view while loading
					// and stays there on failure.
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
					// A recycled row may still have a pending load from the item it showed before;
					// cancelling it stops that image from later replacing the default avatar.
					imageLoader.cancelDisplayTask(holder.imgprofile);
					SetDefaultAvtar(position, holder);
				}
			} else {
				holder.txttitle.setText(activity.getResources().getString(
						R.string.someone));
				imageLoader.cancelDisplayTask(holder.imgprofile);
				SetDefaultAvtar(position, holder);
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
			// A position at or past the end falls to the else branch, where data.get throws; that,
			// like any other exception here, ends in the catch with the no_gender image.
			if (data.size() > pos)
				Utils.selectDefaultImageGender(holder.imgprofile, data.get(pos).gender);
			else {
				if (data.get(pos).gender == Constant.Male)
					holder.imgprofile.setImageResource(R.drawable.no_pic_boy);
				if (data.get(pos).gender == Constant.FeMale)
					holder.imgprofile.setImageResource(R.drawable.no_pic_girl);
			}
		} catch (Exception e) {
			holder.imgprofile.setImageResource(R.drawable.no_gender);
		}
	}
}
