/*
 * Backs the city results list. addAll replaces the whole list and refreshes, and getView reuses
 * cityitem rows whose root is a TextView. Each row shows the city and province joined by a comma.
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
import com.sydalor.object.CityResponse;

import java.util.ArrayList;

/**
 * City search results of CityScreen, one "city, province" row each, in the order of the list
 * given, so a tapped position indexes the caller's list.
 */
public class CityAdapter extends BaseAdapter {
	private ArrayList<CityResponse.CityClass.CityObect> data = new ArrayList<CityResponse.CityClass.CityObect>();
	private LayoutInflater infalter;

	public CityAdapter(Context c) {
		infalter = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public CityResponse.CityClass.CityObect getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Positions serve as ids, and a new addAll gives them to different cities.
		return position;
	}

	/**
	 * Replaces the rows with the given list.
	 */
	public void addAll(ArrayList<CityResponse.CityClass.CityObect> cities) {
		try {
			// The clear runs first, so a null list leaves the adapter empty: the clear succeeds,
			// addAll throws and the exception is reported.
			data.clear();
			data.addAll(cities);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	public class ViewHolder {
		TextView txtcity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = infalter.inflate(R.layout.cityitem, null);
			// The layout's root is the TextView, so the holder keeps the inflated view itself.
			holder.txtcity = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// City "X" with province "Y" shows as "X, Y". A null field prints as "null", because
			// string concatenation does not throw.
			holder.txtcity.setText(data.get(position).city + ", " + data.get(position).province);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		return convertView;
	}
}
