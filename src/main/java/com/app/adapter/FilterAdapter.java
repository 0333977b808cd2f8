/*
 * Lists app filter choices as single text rows, decoding each filter's text through EmojiHandler
 * before showing it. addAll swaps in a new list, add appends, and both end in
 * notifyDataSetChanged; rows are recycled through a ViewHolder held in the view's tag.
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
import com.sydalor.object.AppFilterResponse;

import java.util.ArrayList;

public class FilterAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<AppFilterResponse.GetAppFilters.Filter> data = new ArrayList<>();

    public FilterAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AppFilterResponse.GetAppFilters.Filter getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Clearing first means the adapter shows only the latest list; if the argument is null the
     * copy throws after the clear and the view refreshes empty.
     */
    public void addAll(ArrayList<AppFilterResponse.GetAppFilters.Filter> addAll) {
        try {
            this.data.clear();
            this.data.addAll(addAll);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    public void add(AppFilterResponse.GetAppFilters.Filter add) {
        try {
            this.data.add(add);

        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    /**
     * Any exception while binding is reported, and the row is returned with whatever text it held
     * from its previous use.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // Uses the same spinner_item row as the country list; its root view is the TextView,
            // hence the direct cast.
            convertView = inflater.inflate(R.layout.spinner_item, null);

            viewHolder.tvMenuTitle = (TextView) convertView;
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // A null text becomes the string "null" through the + "" before decoding.
            viewHolder.tvMenuTitle.setText(EmojiHandler.decodeJava(data.get(position).text + ""));

        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        return convertView;

    }

    public class ViewHolder {
        TextView tvMenuTitle;
    }

}
