/*
 * Feeds a list of countries to a spinner-style view, one text row per country name. addAll
 * replaces the list, add appends, and each change refreshes the view; rows are recycled through a
 * holder stored in the view's tag.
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
import com.sydalor.object.CountryResponse;

import java.util.ArrayList;

public class CountryAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<CountryResponse.CountriesClass.Countries> data = new ArrayList<>();

    public CountryAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public CountryResponse.CountriesClass.Countries getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Clears before copying, so a null argument throws after the clear, the catch reports it, and
     * the spinner is left empty.
     */
    public void addAll(ArrayList<CountryResponse.CountriesClass.Countries> addAll) {
        try {
            this.data.clear();
            this.data.addAll(addAll);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    public void add(CountryResponse.CountriesClass.Countries add) {
        try {
            this.data.add(add);

        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    /**
     * BaseAdapter's default drop-down view is also built here, so the closed and opened spinner
     * rows look alike.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // The layout's root is itself the TextView, which is why the inflated view is cast
            // directly below.
            convertView = inflater.inflate(R.layout.spinner_item, null);

            viewHolder.tvMenuTitle = (TextView) convertView;
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // Appending "" turns a null name into the text "null" before decoding, rather than
            // passing null on.
            viewHolder.tvMenuTitle.setText(EmojiHandler.decodeJava(data.get(position).name + ""));

        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        return convertView;

    }

    public class ViewHolder {
        TextView tvMenuTitle;
    }

}
