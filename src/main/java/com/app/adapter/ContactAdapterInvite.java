/*
 * Lists contacts by name, each row with an invite control, and narrows the rows by a typed search.
 * Two lists are kept: data is what the rows show, and mFilterList is the full set that filter
 * searches. addAll loads both lists, filter rebuilds data from mFilterList, and each change ends
 * with notifyDataSetChanged. One click listener, passed in, serves every invite control and learns
 * its row from the view's tag.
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
import com.sydalor.object.ContactScrap;

import java.util.ArrayList;
import java.util.Locale;

public class ContactAdapterInvite extends BaseAdapter {
    private LayoutInflater inflater;
    private ArrayList<ContactScrap> data = new ArrayList<>();
    /**
     * Full contact set that filter draws from; data holds only the current matches.
     */
    private ArrayList<ContactScrap> mFilterList = new ArrayList<>();
    private View.OnClickListener InviteClick;

    public ContactAdapterInvite(Context context, View.OnClickListener InviteClick) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.InviteClick = InviteClick;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public ContactScrap getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Puts the same items in both lists, so a later empty filter restores exactly this set. A null
     * argument throws after the clears, leaving both lists empty before the refresh.
     */
    public void addAll(ArrayList<ContactScrap> addAll) {
        try {
            this.data.clear();
            this.data.addAll(addAll);

            this.mFilterList.clear();
            this.mFilterList.addAll(addAll);

        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    public void add(ContactScrap add) {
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

            convertView = inflater.inflate(R.layout.smsitem_signup, null);

            viewHolder.txtContactName = (TextView) convertView.findViewById(R.id.txtcontactname);
            viewHolder.txtInvite = (TextView) convertView.findViewById(R.id.txtinvite);
            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        try {
            viewHolder.txtContactName.setText(data.get(position).name);

            // The tag is a position in data, the filtered list, so it lines up with getItem and
            // not with the full set.
            viewHolder.txtInvite.setTag(position);
            viewHolder.txtInvite.setOnClickListener(InviteClick);

        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        return convertView;

    }

    public class ViewHolder {
        TextView txtContactName, txtInvite;
    }

    /**
     * Matching is a case-insensitive substring test in the default locale; for "An" over Anna, Dan
     * and Bob, data becomes Anna and Dan. Returns the adapter's own list, so later calls change
     * what the caller holds. A null charText throws before data is cleared.
     */
    public ArrayList<ContactScrap> filter(String charText) {
        charText = charText.toLowerCase(Locale.getDefault());
        data.clear();
        if (charText.length() == 0) {
            data.addAll(mFilterList);
        } else {
            for (ContactScrap s : mFilterList) {
                if (s.name.toLowerCase(Locale.getDefault())
                        .contains(charText)) {
                    data.add(s);
                }
            }
        }
        notifyDataSetChanged();
        return data;
    }
}
