/*
 * Backs a list of users where each row shows a round avatar, a "login, age" line, a location line
 * and an action view. addAll replaces the whole list and clearAll empties it, and both notify the
 * list so it redraws. getView reuses recycled rows through a ViewHolder kept in the view tag. It
 * gives the shared click listener to every row's action view, with the row position as that view's
 * tag. The user's picture loads asynchronously, and a gender-based default avatar shows while
 * loading, on failure, or when there is no picture.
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
import com.sydalor.object.IxdaNiaUserResponse;

import java.util.ArrayList;

public class IxdaNiaUserAdapter extends BaseAdapter {

	private LayoutInflater infalter;
	private Activity activity;
	private ImageLoader imageLoader;
	/**
	 * The adapter owns this list; addAll copies the caller's elements into it instead of keeping
	 * the caller's list.
	 */
	private ArrayList<IxdaNiaUserResponse.IxdaNiaUserClass.IxdaNiaUser> data = new ArrayList<>();
	/**
	 * One listener serves all rows; getView tags each action view with its position so the clicked
	 * row can be found from the view.
	 */
	private View.OnClickListener AddClick;

	public IxdaNiaUserAdapter(Activity act, View.OnClickListener cl) {
		infalter = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = act;
		imageLoader = Utils.initImageLoaderWithCacheFolder(activity);
		this.AddClick = cl;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public IxdaNiaUserResponse.IxdaNiaUserClass.IxdaNiaUser getItem(int position) {
		return data.get(position);
	}

	public void clearAll() {
		data.clear();
		notifyDataSetChanged();
	}

	public void addAll(ArrayList<IxdaNiaUserResponse.IxdaNiaUserClass.IxdaNiaUser> array_data) {
        try
        {
            // Clearing first is what makes this a replace rather than an append; a null array_data
            // throws after the clear, so data ends up empty and the error is reported.
            data.clear();
            data.addAll(array_data);
        }catch (Exception e){
            Utils.sendExceptionReport(e);
        }
		// Runs even after a failure, so the list redraws from whatever data now holds.
		notifyDataSetChanged();
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an id refers to a slot and not to a particular user.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			vi = infalter.inflate(R.layout.mylolitem, null);
			holder.imgprofile = (CircleImageView) vi.findViewById(R.id.imgprofile);
			holder.txtname = (TextView) vi.findViewById(R.id.txtname);
			holder.txtlocation = (TextView) vi.findViewById(R.id.txtlocation);
			holder.txtadd = (TextView) vi.findViewById(R.id.txtadd);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}

		try {

			// The tag is reset on every bind because a recycled row may last have shown another
			// position.
			holder.txtadd.setTag(position);
			holder.txtadd.setOnClickListener(AddClick);
			holder.txtlocation.setText(Html.fromHtml(data.get(position).city
					+ ", " + data.get(position).state));

			// Trace: city "Oslo" with state "" first gives "Oslo, ", and the state check below
			// replaces it with "Oslo". City "" with state "TX" gives "TX". When both are empty,
			// each step runs in turn and the text ends empty.
			if (data.get(position).city.length() == 0) {
				holder.txtlocation.setText(data.get(position).state);
			}

			if (data.get(position).state.length() == 0) {
				holder.txtlocation.setText(Html
						.fromHtml(data.get(position).city));
			}

			// Only login goes through Html.fromHtml, and the string concatenation turns the result
			// back into plain text; login "Ann" with age 30 shows "Ann, 30".
			holder.txtname.setText(Html.fromHtml(data.get(position).login)
					+ ", " + data.get(position).age);

			// The placeholder is set before any load so a reused row does not keep the previous
			// user's picture while the new one arrives.
			SetDefaultAvtar(position, holder);

			if (data.get(position).pic != null
					&& data.get(position).pic.length() > 0) {
				final ViewHolder holder1 = holder;
				String Url = Utils.GetProfilePath(activity,
						data.get(position).pic, "195");
				imageLoader.displayImage(Url, holder.imgprofile,
						Utils.getFadeOption(), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								SetDefaultAvtar(position, holder1);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

								SetDefaultAvtar(position, holder1);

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
				// Cancelling a load still pending on this reused image view stops an earlier
				// user's picture from landing after the placeholder is set.
				imageLoader.cancelDisplayTask(holder.imgprofile);
				SetDefaultAvtar(position, holder);
			}
		} catch (Exception e) {
			// A failure while binding is reported, and the partly bound row is still returned.
			Utils.sendExceptionReport(e);
		}

		return vi;
	}

	/**
	 * Chooses the placeholder from the row user's gender through Utils; if that throws, the trace
	 * is printed and the image stays as it was.
	 */
	private void SetDefaultAvtar(int position, ViewHolder holder) {
		try {
            Utils.selectDefaultImageGender(holder.imgprofile,data.get(position).gender);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Holds the child views of one inflated row and is stored as its tag, so reuse skips the
	 * findViewById lookups.
	 */
	public class ViewHolder {
		CircleImageView imgprofile;
		TextView txtname, txtlocation, txtadd;

	}
}
