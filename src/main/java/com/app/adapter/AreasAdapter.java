/*
 * Backs a dropdown of areas. addAll swaps in a whole new list and refreshes, and getView reuses
 * spinner_item rows whose root view is itself the TextView. Each row shows the area name after
 * passing it through EmojiHandler.decodeJava.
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
import com.sydalor.object.AreasResponse;

import java.util.ArrayList;

/**
 * Same dropdown adapter as StateAdapter, but for the areas of the home search filter.
 */
public class AreasAdapter extends BaseAdapter
{
	private ArrayList<AreasResponse.AreasClass.Areas> data = new ArrayList<AreasResponse.AreasClass.Areas>();

	private LayoutInflater infalter;

	public AreasAdapter(Context context)
	{
		infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public AreasResponse.AreasClass.Areas getItem(int position)
	{
		return data.get(position);
	}

	/**
	 * Replaces the rows with the given list.
	 */
	public void addAll(ArrayList<AreasResponse.AreasClass.Areas> result)
	{
		try
		{
			// The clear runs before addAll, so a null list leaves the adapter empty: the clear
			// succeeds, addAll throws and the exception is reported.
			data.clear();
			data.addAll(result);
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
			vi = infalter.inflate(R.layout.spinner_item, null);
			// The layout's root is the TextView, so the holder keeps the inflated view itself.
			holder.tvMenuTitle = (TextView) vi;
			vi.setTag(holder);
		}
		else
			holder = (ViewHolder) vi.getTag();
		try
		{
			// The + "" turns a null name into the text "null" instead of throwing.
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
		// Positions serve as ids, so they change whenever addAll replaces the list.
		return position;
	}
}
