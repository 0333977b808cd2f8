/*
 * Shows emoji choices as list items whose background marks the selected one. The owner replaces
 * the items through addAll. getView draws each emoji from its drawable id and paints its
 * background grey when IsSelected is set. GetSelectedItem reads the same flag to return the chosen
 * emoji, so the flags in the data items are the only selection state.
 */
package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.app.utils.Utils;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydalor.object.MainEmojiObject;

import java.util.ArrayList;

public class MainEmojiAdapter extends BaseAdapter {

	private LayoutInflater infalter;
	private ArrayList<MainEmojiObject> data = new ArrayList<MainEmojiObject>();
	private Activity activity;
	private ImageLoader imageLoader;

	public MainEmojiAdapter(Activity activity) {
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
	public MainEmojiObject getItem(int positon) {
		return data.get(positon);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	/**
	 * Adding items to arraylist
	 * 
	 * @param mArrData
	 *            It is the arraylist which is used to maintain the list of
	 *            items which needs to be populated on the screen.
	 */
	public void addAll(ArrayList<MainEmojiObject> mArrData) {
		try {
			// Replaces the current items; with a null list the clear still runs and the adapter
			// ends up empty.
			data.clear();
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
		ImageView imgemoji;
		LinearLayout lnrbackgrd;
	}

	/**
	 * A linear scan that returns the first flagged item; if several are flagged the lowest
	 * position wins, and an empty list or no flag gives null.
	 */
	public MainEmojiObject GetSelectedItem() {
		for (int i = 0; i < data.size(); i++) {
			if (data.get(i).IsSelected) {
				return data.get(i);
			}
		}
		return null;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = infalter.inflate(R.layout.emoji_photo_item, null);
			holder.imgemoji = (ImageView) convertView
					.findViewById(R.id.imgemoji);
			holder.lnrbackgrd = (LinearLayout) convertView
					.findViewById(R.id.lnrbackgrd);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {

			// Both branches set a color because recycled rows keep the background of the item they
			// last showed; without the transparent branch an unselected emoji could stay grey.
			if (data.get(position).IsSelected)
				holder.lnrbackgrd.setBackgroundColor(Utils.getColor(activity,
						R.color.bg_cbcbcb));
			else
				holder.lnrbackgrd.setBackgroundColor(Utils.getColor(activity,
						android.R.color.transparent));

			holder.imgemoji.setImageResource(data.get(position).resid);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		return convertView;
	}

}
