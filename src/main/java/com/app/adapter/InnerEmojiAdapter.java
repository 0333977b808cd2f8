/*
 * Fills a grid with emoji images taken from drawable resource ids. addAll replaces the contents
 * and triggers a redraw. getView inflates a cell only when none is recycled, caches its views in
 * the ViewHolder tag, and sets the emoji image for the position. Each image view also carries its
 * own position as a tag.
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

import com.app.utils.Debug;
import com.app.utils.Utils;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.sydalor.object.MainEmojiObject;

import java.util.ArrayList;

public class InnerEmojiAdapter extends BaseAdapter {

	private LayoutInflater infalter;
	private ArrayList<MainEmojiObject> data = new ArrayList<MainEmojiObject>();
	private Activity activity;
	private ImageLoader imageLoader;

	public InnerEmojiAdapter(Activity activity) {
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
			// Clear-then-add makes this a replace; a null argument leaves the grid empty after the
			// exception is reported.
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

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();

			convertView = infalter.inflate(R.layout.emoji_gvd_item, null);
			holder.imgemoji = (ImageView) convertView
					.findViewById(R.id.imgemoji);
			holder.lnrbackgrd = (LinearLayout) convertView
					.findViewById(R.id.lnrbackgrd);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {

			Debug.e("Position", "" + position);
			// resid must be a valid drawable id; an invalid one throws and is reported, leaving
			// the recycled cell's old image and tag.
			holder.imgemoji.setImageResource(data.get(position).resid);
			// The tag is rewritten on each successful bind, so a recycled cell's tag matches the
			// item it now shows, for example 5 after binding position 5.
			holder.imgemoji.setTag(position);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		return convertView;
	}
}
