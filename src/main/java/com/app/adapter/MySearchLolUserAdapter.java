/*
 * Shows searched users in a list, each row with a round avatar, a "login, age" line and a "city,
 * state" line. Rows are recycled through a ViewHolder kept in the view tag. The profile picture
 * loads asynchronously, and a gender-based placeholder shows while loading, on failure, or when
 * the user has no picture. To replace the rows a caller runs clearAll and then addAll, since
 * addAll alone keeps the existing users.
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
import com.sydalor.object.ShoutInfoResponse;

import java.util.ArrayList;

/**
 * Works like IxdaNiaUserAdapter but has no per-row action. Here addAll appends instead of replacing.
 */
public class MySearchLolUserAdapter extends BaseAdapter {
	
	private LayoutInflater infalter;
	private Activity activity;
	private ImageLoader imageLoader;
	/**
	 * The list of rows, which grows with every addAll and empties only through clearAll.
	 */
	private ArrayList<ShoutInfoResponse.ShoutInfo.ShoutUser> data = new ArrayList<>();
	
	public MySearchLolUserAdapter(Activity act) {
		infalter = (LayoutInflater) act
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = act;
		imageLoader = Utils.initImageLoaderWithCacheFolder(activity);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ShoutInfoResponse.ShoutInfo.ShoutUser getItem(int position) {
		return data.get(position);
	}

	public void clearAll() {
		data.clear();
		notifyDataSetChanged();
	}

	public void addAll(ArrayList<ShoutInfoResponse.ShoutInfo.ShoutUser> al_data) {
        try
        {
            // A null al_data throws here; the error is reported and data keeps its earlier rows.
            data.addAll(al_data);
        }catch (Exception e){
            Utils.sendExceptionReport(e);
        }
		// Runs even if the add failed, so the list always redraws.
		notifyDataSetChanged();
	}
	

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so the same user gets a different id if rows shift.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		ViewHolder holder = null;
		// Inflates a new row and caches its views only when no recycled row is given.
		if (convertView == null) {
			holder = new ViewHolder();
			vi = infalter.inflate(R.layout.mysearchlolitem, null);
			holder.imgprofile = (CircleImageView) vi.findViewById(R.id.imgprofile);
			holder.txtname = (TextView) vi.findViewById(R.id.txtname);
			holder.txtlocation = (TextView) vi.findViewById(R.id.txtlocation);
			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		
		try
		{
			// Unlike IxdaNiaUserAdapter, empty city or state is not special-cased, so ", state" or
			// "city, " can appear.
			holder.txtlocation.setText(Html.fromHtml(data.get(position).city+ ", "+ data.get(position).state));

			// Only login is parsed as HTML, and the concatenation makes the result plain text;
			// login "Ann" with age 30 gives "Ann, 30".
			holder.txtname.setText(Html.fromHtml(data.get(position).login)+ ", "+ data.get(position).age);

			// The placeholder goes in before the load starts, so a reused row never shows the
			// previous user's photo meanwhile.
			setDefaultAvtar(position, holder);
			// A null or empty pic skips the network load entirely.
			if (data.get(position).pic != null && data.get(position).pic.length()> 0) {
				final ViewHolder holder1 = holder;
				String Url = Utils.GetProfilePath(activity, data.get(position).pic, "195");
				imageLoader.displayImage(Url, holder.imgprofile,
						Utils.getFadeOption(), new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								setDefaultAvtar(position, holder1);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {

								setDefaultAvtar(position, holder1);

							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
							}

							@Override
							public void onLoadingCancelled(String imageUri,View view) {
								// The row has been bound again; its new binding owns the image.
							}
						});

			} else {
				// Stops any load still pending on this reused view so an older image cannot
				// replace the placeholder.
				imageLoader.cancelDisplayTask(holder.imgprofile);
				setDefaultAvtar(position, holder);
			}
			
		}catch(Exception e){
            // Binding errors are reported, and the row is returned as far as it was filled.
            Utils.sendExceptionReport(e);
		}

		return vi;
	}

	/**
	 * Uses the Utils gender picker while position lies inside data. Any exception, including one
	 * from an index past the end of data, ends with the no_gender drawable, so this method always
	 * sets some image.
	 */
	private void setDefaultAvtar(int position, ViewHolder holder) {
		try {
			if (data.size()>position) {
                Utils.selectDefaultImageGender(holder.imgprofile,data.get(position).gender);
			} else {
				if (data.get(position).gender==Constant.Male) {
					holder.imgprofile.setImageResource(R.drawable.no_pic_boy);
				}
				if (data.get(position).gender==Constant.FeMale) {
					holder.imgprofile.setImageResource(R.drawable.no_pic_girl);
				}
			}
		} catch (Exception e) {
			holder.imgprofile.setImageResource(R.drawable.no_gender);
		}
	}

	/**
	 * Holds the child views of one row and is stored in its tag for reuse.
	 */
	public class ViewHolder {
		CircleImageView imgprofile;
		TextView txtname, txtlocation;

	}
}
