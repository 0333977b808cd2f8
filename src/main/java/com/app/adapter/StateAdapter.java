/*
 * Feeds a dropdown of State entries taken from a state response, showing each row as a single text
 * view with the entry's name passed through EmojiHandler.decodeJava. addAll swaps in a new list
 * and add appends one entry, and each then refreshes attached views. Row views are reused via a
 * holder stored in the view tag.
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
import com.sydalor.object.StateResponse;

import java.util.ArrayList;

public class StateAdapter extends BaseAdapter
{
	/**
	 * Single source for count, item lookup and row text; positions run from zero to size minus
	 * one.
	 */
	private ArrayList<StateResponse.StateClass.State> data = new ArrayList<StateResponse.StateClass.State>();

	private LayoutInflater infalter;

	public StateAdapter(Context context)
	{
		infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public StateResponse.StateClass.State getItem(int position)
	{
		return data.get(position);
	}

	/**
	 * clear runs before copying, so an empty list leaves the adapter empty, and a null argument
	 * throws after the clear, is reported, and still leaves it empty.
	 */
	public void addAll(ArrayList<StateResponse.StateClass.State> result)
	{
		try
		{
			data.clear();
			data.addAll(result);
		}
		catch (Exception e)
		{
			Utils.sendExceptionReport(e);
		}
		// Runs even after a failed copy, so the list redraws from whatever data holds now.
		notifyDataSetChanged();
	}

	public void add(StateResponse.StateClass.State result)
	{
		try
		{
			data.add(result);
		}
		catch (Exception e)
		{
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	public class ViewHolder
	{
		TextView tvMenuTitle;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			// Shares the same row layout whose root is the TextView itself, hence the direct cast
			// below.
			vi = infalter.inflate(R.layout.spinner_item, null);
			holder.tvMenuTitle = (TextView) vi;
			vi.setTag(holder);
		}
		else
			holder = (ViewHolder) vi.getTag();
		try
		{
			// The empty-string concatenation makes a null name into the text null before decoding;
			// a failure here is reported and the row keeps its previous text.
			holder.tvMenuTitle.setText(EmojiHandler.decodeJava(data.get(position).name + ""));
		}
		catch (Exception e)
		{
			Utils.sendExceptionReport(e);
		}

		return vi;
	}

	@Override
	public long getItemId(int position)
	{
		// Position doubles as id, so ids are not stable across replacements.
		return position;
	}
}
