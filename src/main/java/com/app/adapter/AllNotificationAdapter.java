/*
 * Feeds a ListView with alerts of mixed types, each bound into a recycled matchitem row through a
 * ViewHolder kept in the row's tag. Pages arrive through addAll and are appended. updateItem
 * changes one alert's match flag, so the next bind swaps in the "off" wink buttons. getView
 * records its parent so the one shared WinkBackClick listener can cast it to ListView and forward
 * the tapped row's position. Avatars load through the universal image loader; SetDefaultAvtar puts
 * back the gender default whenever no picture is to be shown.
 */
package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.Constant;
import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.AlertPollListResponse;

import java.util.ArrayList;

/**
 * The "all alerts" list: one matchitem row per alert of any kind, its text chosen by type as the
 * single-kind adapters choose it. Wink alerts (type 36) keep the wink-back buttons, which forward
 * their click to the list's item click with id -1, as GetMatchesAlertAdapter does.
 */
public class AllNotificationAdapter extends BaseAdapter {
    private LayoutInflater infalter;
    private Activity activity;
    /**
     * The only store behind getCount, getItem and getView. It starts empty, and addAll and
     * updateItem only add to it or change an item in place.
     */
    private ArrayList<AlertPollListResponse.GetAppFilters.PollAlert> data = new ArrayList<AlertPollListResponse.GetAppFilters.PollAlert>();
    private ImageLoader imageLoader;
    /**
     * Overwritten on every getView call and read by WinkBackClick, which casts it to ListView.
     */
    private ViewGroup parent;

    public AllNotificationAdapter(Activity activity) {
        this.infalter = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        imageLoader = Utils.initImageLoaderWithCacheFolder(activity);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public AlertPollListResponse.GetAppFilters.PollAlert getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are positions, 0 or more, so the -1 id that WinkBackClick passes never matches
        // the id of a plain row tap.
        return position;
    }

    /**
     * Marks the wink as answered, so the row shows the "off" buttons.
     */
    public void updateItem(int position) {
        // getView tests only match == 1, and notifyDataSetChanged rebinds the rows. That rebind
        // moves this row from the live wink buttons to the Off pair.
        data.get(position).match = 1;
        notifyDataSetChanged();
    }

    /**
     * Appends a page of alerts.
     */
    public void addAll(ArrayList<AlertPollListResponse.GetAppFilters.PollAlert> addAll) {
        try {
            // A null page makes ArrayList.addAll throw NullPointerException; it is reported, the
            // list is left as it was, and the refresh below still runs.
            data.addAll(addAll);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Kept for WinkBackClick, which only has the clicked button and needs the list in order to
        // raise an item click.
        this.parent = parent;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Listeners are attached only when a row is inflated; one listener object serves every
            // row, so a recycled row only needs its tags refreshed below.
            convertView = infalter.inflate(R.layout.matchitem, null);
            viewHolder.imgprofile = (CircleImageView) convertView.findViewById(R.id.imgprofile);
            viewHolder.txttitle = (TextView) convertView.findViewById(R.id.txttitle);
            viewHolder.txtdetails = (TextView) convertView.findViewById(R.id.txtdetails);
            viewHolder.txttime = (TextView) convertView.findViewById(R.id.txtdate);
            viewHolder.winkBtnLarge = (TextView) convertView.findViewById(R.id.winkBackLarge);
            viewHolder.winkBtnSmall = (TextView) convertView.findViewById(R.id.winkBackSmall);
            viewHolder.winkBtnLargeOff = (TextView) convertView.findViewById(R.id.winkBackLargeOff);
            viewHolder.winkBtnSmallOff = (TextView) convertView.findViewById(R.id.winkBackSmallOff);
            viewHolder.winkBtnLarge.setOnClickListener(WinkBackClick);
            viewHolder.winkBtnSmall.setOnClickListener(WinkBackClick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Re-tagged on every bind because a recycled row may have shown another position;
        // WinkBackClick reads this Integer back as the row index.
        viewHolder.winkBtnLarge.setTag(position);
        viewHolder.winkBtnSmall.setTag(position);

        AlertPollListResponse.GetAppFilters.PollAlert item = data.get(position);
        try {
            try {
                // A null or non-numeric time_since makes Long.parseLong throw
                // NumberFormatException, and the row then shows last_date as raw text instead.
                viewHolder.txttime.setText(Utils.convertDateToLeft(Long.parseLong(item.time_since)));
            } catch (Exception e) {
                viewHolder.txttime.setText(item.last_date);
            }

            // 43 poll, 36 wink, 4 and 52 photo, 24 shout like, 2 profile vote; any other alert is
            // a visit.
            if (item.type == 43) {
                viewHolder.txtdetails.setText(Html.fromHtml(item.custom));
            } else if (item.type == 36) {
                viewHolder.txtdetails.setText(Utils.GetMatchString(activity, item.login, item.custom));
            } else if (item.type == 4 || item.type == 52) {
                viewHolder.txtdetails.setText(Utils.GetPhotoString(activity, item.login, item.custom, item.type));
            } else if (item.type == 24) {
                viewHolder.txtdetails.setText(Utils.GetShoutString(activity, item.login, item.custom));
            } else if (item.type == 2) {
                viewHolder.txtdetails.setText(Utils.GetVotedString(activity, item.login, item.custom));
            } else {
                viewHolder.txtdetails.setText(R.string.visited_your_profile);
            }

            // All four are hidden first because a recycled row may still show buttons from an
            // earlier wink alert.
            viewHolder.winkBtnLarge.setVisibility(View.GONE);
            viewHolder.winkBtnSmall.setVisibility(View.GONE);
            viewHolder.winkBtnLargeOff.setVisibility(View.GONE);
            viewHolder.winkBtnSmallOff.setVisibility(View.GONE);
            if (item.type == 36) {
                // An answered wink (match 1) gets the Off pair. This adapter gives the Off pair no
                // click listener, so only unanswered winks forward clicks.
                TextView winkBtnLarge = item.match == 1 ? viewHolder.winkBtnLargeOff : viewHolder.winkBtnLarge;
                TextView winkBtnSmall = item.match == 1 ? viewHolder.winkBtnSmallOff : viewHolder.winkBtnSmall;
                // One size per row. For example, a width of 600 shows the small button and 720
                // shows the large one.
                if (Constant.SCREEN_WIDTH < 680) {
                    winkBtnSmall.setVisibility(View.VISIBLE);
                } else {
                    winkBtnLarge.setVisibility(View.VISIBLE);
                }
            }

            // Shouts always show the sender; other alerts only to a privileged user.
            if (Utils.UserPrivileged(activity) || item.type == 24) {
                viewHolder.txttitle.setText(Html.fromHtml(item.login));
                if (item.pic != null && item.pic.length() > 0) {
                    // A final copy, so the anonymous listener below can capture the holder.
                    final ViewHolder finalViewHolder = viewHolder;
                    // The default avatar is set both when loading starts and when it fails, so the
                    // row never keeps a previous binding's picture while the download runs or
                    // after it fails.
                    imageLoader.displayImage(Utils.GetProfilePath(activity, item.pic, "195"), viewHolder.imgprofile, Utils.getFadeOption(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            // SetDefaultAvtar looks up data.get(position) when the callback fires,
                            // using the position captured at bind time.
                            SetDefaultAvtar(position, finalViewHolder);
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {
                            SetDefaultAvtar(position, finalViewHolder);
                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {
                            // The row has been bound again; its new binding owns the image.
                        }
                    });
                } else {
                    // Cancels any pending load aimed at this recycled ImageView, so a late result
                    // from an earlier binding cannot replace the default avatar set next.
                    imageLoader.cancelDisplayTask(viewHolder.imgprofile);
                    SetDefaultAvtar(position, viewHolder);
                }
            } else {
                imageLoader.cancelDisplayTask(viewHolder.imgprofile);
                SetDefaultAvtar(position, viewHolder);
                viewHolder.txttitle.setText(activity.getResources().getString(R.string.someone));
            }
        } catch (Exception e) {
            // Any exception while binding is reported and the row is still returned, possibly only
            // partly filled.
            Utils.sendExceptionReport(e);
        }
        return convertView;
    }

    private void SetDefaultAvtar(int position, ViewHolder viewHolder) {
        try {
            // Uses the gender of the alert at the given position; a failure here is only printed.
            Utils.selectDefaultImageGender(viewHolder.imgprofile, data.get(position).gender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    View.OnClickListener WinkBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // This reads the Integer tag set in getView; performItemClick hands the list's
            // item-click listener the button, that position and id -1.
            int position = (Integer) v.getTag();
            ((ListView) parent).performItemClick(v, position, -1);
        }
    };

    /**
     * Stored as the row's tag so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        CircleImageView imgprofile;
        TextView txttitle, txtdetails, txttime, winkBtnLarge, winkBtnSmall, winkBtnLargeOff, winkBtnSmallOff;
    }
}
