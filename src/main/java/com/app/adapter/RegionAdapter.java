/*
 * Feeds a spinner with the region names of the objects in its list. addAll swaps in a whole new
 * list and add appends one entry; both report list errors and refresh the spinner even when the
 * change fails.
 */
package com.app.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.utils.Utils;
import com.ixdania.R;
import com.sydalor.object.RegionResponse;

import java.util.ArrayList;

public class RegionAdapter extends BaseAdapter {
	private ArrayList<RegionResponse.CityClass.Region> data = new ArrayList<RegionResponse.CityClass.Region>();
	private LayoutInflater infalter;

	public RegionAdapter(Context c) {
		infalter = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public RegionResponse.CityClass.Region getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift whenever the list is replaced.
		return position;
	}

	public void addAll(ArrayList<RegionResponse.CityClass.Region> reviews) {
		try {
			data.clear();
			data.addAll(reviews);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	public void add(RegionResponse.CityClass.Region review) {
		try {
			data.add(review);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	public class ViewHolder {
		TextView tvMenuTitle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			// The root of spinner_item is itself the TextView, which is why the inflated view is
			// cast and stored directly in the holder.
			convertView = infalter.inflate(
					R.layout.spinner_item, null);
			holder.tvMenuTitle = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// Concatenating with "" turns a null region into the text "null" instead of throwing.
			holder.tvMenuTitle.setText("" + data.get(position).region);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		return convertView;
	}
}
