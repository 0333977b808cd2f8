/*
 * Supplies spinner rows showing sex preference types, passing each type through
 * EmojiHandler.decodeJava before display. addAll replaces the list and add appends to it; both
 * catch and report list errors and then call notifyDataSetChanged.
 */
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
import com.sydalor.object.SexPreferenceResponse;

import java.util.ArrayList;

public class SexPreferenceAdapter extends BaseAdapter {
	private ArrayList<SexPreferenceResponse.SexPreferenceClass.SexPreference> data = new ArrayList<SexPreferenceResponse.SexPreferenceClass.SexPreference>();
	private LayoutInflater infalter;

	public SexPreferenceAdapter(Context c) {
		infalter = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public SexPreferenceResponse.SexPreferenceClass.SexPreference getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Clearing before adding makes this a full replacement rather than a merge.
	 */
	public void addAll(ArrayList<SexPreferenceResponse.SexPreferenceClass.SexPreference> reviews) {
		try {
			data.clear();
			data.addAll(reviews);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	public void add(SexPreferenceResponse.SexPreferenceClass.SexPreference review) {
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
			convertView = infalter.inflate(
					R.layout.spinner_item, null);
			// The root of spinner_item is the TextView, so the inflated view itself serves as the
			// holder's text field, and the holder is kept in its tag for reuse.
			holder.tvMenuTitle = (TextView) convertView;
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		try {
			// The "" prefix turns type into a string of any kind, so a null type reaches
			// decodeJava as "null".
			holder.tvMenuTitle.setText(EmojiHandler.decodeJava(""
					+ data.get(position).type));
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		return convertView;
	}
}
