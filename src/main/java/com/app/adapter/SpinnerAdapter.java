/*
 * Feeds a dropdown from an in-memory list of Spinner objects, showing each row as one text view
 * with the item's type field. Callers either replace the whole list with addAll or append one item
 * with add, and both refresh attached views afterwards. Row views are reused through a holder kept
 * in each view's tag.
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
import com.sydalor.object.Spinner;

import java.util.ArrayList;

public class SpinnerAdapter extends BaseAdapter
{
	/**
	 * Owned by the adapter; getCount, getItem and getView all index into it, so valid positions
	 * are 0 to size minus one.
	 */
	private ArrayList<Spinner> data = new ArrayList<Spinner>();

	private LayoutInflater infalter;

	public SpinnerAdapter(Context context)
	{
		infalter = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Spinner getItem(int position)
	{
		return data.get(position);
	}

	/**
	 * Replaces rather than appends, because clear runs first, so an empty argument empties the
	 * adapter; a null argument makes addAll throw after the clear, leaving the list empty.
	 */
	public void addAll(ArrayList<Spinner> result)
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
		// Outside the try, so views refresh even when the copy failed.
		notifyDataSetChanged();
	}

	public void add(Spinner result)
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
			// The layout's root is itself the TextView, so it is cast directly instead of looked
			// up by id.
			vi = infalter.inflate(R.layout.spinner_item, null);
			holder.tvMenuTitle = (TextView) vi;
			vi.setTag(holder);
		}
		else
			holder = (ViewHolder) vi.getTag();

		try
		{
			// Concatenating with an empty string turns type into text, so a null type shows as the
			// word null.
			holder.tvMenuTitle.setText(data.get(position).type + "");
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
		// Ids are positions, so they shift whenever the list is replaced.
		return position;
	}
}
