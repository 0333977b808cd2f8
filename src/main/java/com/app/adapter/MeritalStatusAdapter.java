package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.utils.EmojiHandler;
import com.app.utils.Utils;
import com.ixdania.R;
import com.sydalor.object.MeritalstatusResponse.MeritalStatusClass.MeritalStatus;

import java.util.ArrayList;

/**
 * Spinner adapter for marital status options; addAll replaces the list and add appends one entry.
 */
public class MeritalStatusAdapter extends BaseAdapter {

	private LayoutInflater infalter;
	private ArrayList<MeritalStatus> data = new ArrayList<MeritalStatus>();

	public MeritalStatusAdapter(Context context) {
		infalter = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MeritalStatus getItem(int positon) {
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
	public void addAll(ArrayList<MeritalStatus> mArrData) {
		// The list is cleared before adding, so repeated loads never duplicate options.
		try {
			data.clear();
			data.addAll(mArrData);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	/**
	 * Adding a single item to arraylist
	 * 
	 * @param mArrData
	 *            the item to append to the list shown on the screen.
	 */
	public void add(MeritalStatus mArrData) {
		try {
			data.add(mArrData);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	/**
	 * Holder Class for list item views
	 */
	public class ViewHolder {
		TextView tvMenuTitle;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ViewHolder holder;
		if (convertView == null) {

			holder = new ViewHolder();
			convertView = infalter.inflate(R.layout.spinner_item, null);
			// The spinner_item layout's root is itself the TextView, so it is cast directly
			// without a lookup.
			holder.tvMenuTitle = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try {
			// The type is turned into a string and passed through EmojiHandler.decodeJava before
			// display.
			holder.tvMenuTitle.setText(EmojiHandler.decodeJava("" + data.get(position).type));
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		return convertView;
	}
}
