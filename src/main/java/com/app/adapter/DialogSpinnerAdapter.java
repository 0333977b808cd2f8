/*
 * Shows a list of Spinner items by their type text, one row each. addAll replaces the contents,
 * add appends one, and both refresh the view even after a reported failure; rows reuse a holder
 * kept in the view's tag.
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

public class DialogSpinnerAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<Spinner> data = new ArrayList<>();

    public DialogSpinnerAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Spinner getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * A null argument throws after the clear, so the list ends empty and the refresh still runs.
     */
    public void addAll(ArrayList<Spinner> addAll) {
        try {
            this.data.clear();
            this.data.addAll(addAll);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    public void add(Spinner add) {
        try {
            this.data.add(add);

        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            // The row layout's root is the TextView itself, so no child lookup is needed.
            convertView = inflater.inflate(R.layout.dialog_spinner_item, null);

            viewHolder.tvMenuTitle = (TextView) convertView;
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            // Concatenating "" gives text for any type value, including "null" when it is null.
            viewHolder.tvMenuTitle.setText(data.get(position).type + "");

        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        return convertView;

    }

    public class ViewHolder {
        TextView tvMenuTitle;
    }

}
