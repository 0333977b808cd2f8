/*
 * Shows match alerts as rows with a sender avatar, title, detail text, elapsed time and a
 * wink-back button. getView binds each row, choosing between active and spent wink buttons and
 * between a large and small variant by screen width. It loads the avatar only when
 * Utils.UserPrivileged is true; otherwise the sender appears under a generic label with a gender
 * default image. Wink taps are routed back as item clicks on the ListView that last asked for a
 * row, and updateItem marks an alert as matched so its row switches to the spent buttons.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.GetAlertResponse;

import java.util.ArrayList;

public class GetMatchesAlertAdapter extends BaseAdapter {
    private LayoutInflater infalter;
    private Activity activity;
    private ArrayList<GetAlertResponse.GetAlert.Alerts> data = new ArrayList<GetAlertResponse.GetAlert.Alerts>();
    private ImageLoader imageLoader;
    private String TAG = GetMatchesAlertAdapter.class.getSimpleName();
    /**
     * Set on each getView call and read by WinkBackClick; it has to be a ListView, since the click
     * handler casts it.
     */
    private ViewGroup parent;

    public GetMatchesAlertAdapter(Activity activity) {
        this.infalter = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        imageLoader = Utils.initImageLoaderWithCacheFolder(activity);

    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public GetAlertResponse.GetAlert.Alerts getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Sets match to 1 so the next bind shows the off buttons; the position indexes data and throws
     * if out of range, uncaught here.
     */
    public void updateItem(int position) {
        data.get(position).match = 1;
        notifyDataSetChanged();
    }


    /**
     * Appends instead of replacing, so each call adds alerts after those already shown.
     */
    public void addAll(ArrayList<GetAlertResponse.GetAlert.Alerts> addAll) {
        try {
            data.addAll(addAll);

        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        this.parent = parent;
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = infalter.inflate(R.layout.matchitem, null);
            viewHolder.wrapper = (LinearLayout) convertView.findViewById(R.id.itemwrapper);
            viewHolder.imgprofile = (CircleImageView) convertView.findViewById(R.id.imgprofile);
            viewHolder.txttitle = (TextView) convertView.findViewById(R.id.txttitle);
            viewHolder.txtdetails = (TextView) convertView.findViewById(R.id.txtdetails);
            viewHolder.txttime = (TextView) convertView.findViewById(R.id.txtdate);

            viewHolder.winkBtnLarge = (TextView) convertView.findViewById(R.id.winkBackLarge);
            viewHolder.winkBtnSmall = (TextView) convertView.findViewById(R.id.winkBackSmall);

            viewHolder.winkBtnLargeOff = (TextView) convertView.findViewById(R.id.winkBackLargeOff);
            viewHolder.winkBtnSmallOff = (TextView) convertView.findViewById(R.id.winkBackSmallOff);

            // Only the active buttons get the listener; the off variants have none set here.
            viewHolder.winkBtnLarge.setOnClickListener(WinkBackClick);

            viewHolder.winkBtnSmall.setOnClickListener(WinkBackClick);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // recycled rows must carry the current position for the wink click
        viewHolder.winkBtnLarge.setTag(position);
        viewHolder.winkBtnSmall.setTag(position);

        try {

            // time_since is read as milliseconds; a non-numeric value throws, and the catch below
            // skips the rest of this row's binding, leaving recycled contents in place.
            long milliseconds = Long.parseLong(data.get(position).time_since);
            viewHolder.txttime.setText(Utils.convertDateToLeft(milliseconds));

            viewHolder.txtdetails.setText(Utils.GetMatchString(activity, data.get(position).login, data.get(position).custom));


            int match = data.get(position).match;

            TextView winkBtnLarge, winkBtnSmall;
            // Match 1 selects the off pair, anything else the active pair; the chosen pair is then
            // narrowed to one button below.
            if (data.get(position).match == 1) {
                viewHolder.winkBtnSmallOff.setVisibility(View.VISIBLE);
                viewHolder.winkBtnLargeOff.setVisibility(View.VISIBLE);
                viewHolder.winkBtnSmall.setVisibility(View.GONE);
                viewHolder.winkBtnLarge.setVisibility(View.GONE);

                winkBtnSmall = viewHolder.winkBtnSmallOff;
                winkBtnLarge = viewHolder.winkBtnLargeOff;

            } else {
                viewHolder.winkBtnSmallOff.setVisibility(View.GONE);
                viewHolder.winkBtnLargeOff.setVisibility(View.GONE);
                viewHolder.winkBtnSmall.setVisibility(View.VISIBLE);
                viewHolder.winkBtnLarge.setVisibility(View.VISIBLE);

                winkBtnSmall = viewHolder.winkBtnSmall;
                winkBtnLarge = viewHolder.winkBtnLarge;
            }

            // Widths under 680 in Constant.SCREEN_WIDTH get the small button; for example 600
            // shows small and hides large, and 720 does the reverse. The other pair stays GONE
            // from the branch above.
            if (Constant.SCREEN_WIDTH < 680) {
                winkBtnSmall.setVisibility(View.VISIBLE);
                winkBtnLarge.setVisibility(View.GONE);
            } else {
                winkBtnSmall.setVisibility(View.GONE);
                winkBtnLarge.setVisibility(View.VISIBLE);
            }

            if (Utils.UserPrivileged(activity)) {

                // Privileged users see the sender's login, rendered as HTML.
                viewHolder.txttitle.setText(Html.fromHtml(data.get(position).login));
                if (data.get(position).pic != null && data.get(position).pic.length() > 0) {

                    String img_url = Utils.GetProfilePath(activity, data.get(position).pic, "195");
                    final ViewHolder finalViewHolder = viewHolder;
                    // The default avatar is set when loading starts, so a recycled row does not
                    // show the previous sender's picture during the load, and it is set again if
                    // the load fails.
                    imageLoader.displayImage(img_url, viewHolder.imgprofile, Utils.getFadeOption(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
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
                    // Cancelling stops a load started for this view's earlier row from later
                    // filling the avatar meant for this row.
                    imageLoader.cancelDisplayTask(viewHolder.imgprofile);
                    SetDefaultAvtar(position, viewHolder);
                }
            } else {
                imageLoader.cancelDisplayTask(viewHolder.imgprofile);
                SetDefaultAvtar(position, viewHolder);
                // Without privilege the title is a generic label and no picture is requested.
                viewHolder.txttitle.setText(activity.getResources().getString(R.string.someone));
            }


        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        return convertView;
    }

    /**
     * Exceptions are printed rather than reported, so a bad gender value or stale position leaves
     * the image unchanged without failing the caller.
     */
    private void SetDefaultAvtar(int position, ViewHolder viewHolder) {
        try {

            Utils.selectDefaultImageGender(viewHolder.imgprofile, data.get(position).gender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    View.OnClickListener WinkBackClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // getView set this tag to the row's position; it is passed as the clicked item with id
            // -1, so the list's item-click listener handles the wink-back.
            int position = (Integer) v.getTag();
            Debug.e(TAG, position + "");
            ((ListView) parent).performItemClick(v, position, -1);

        }
    };

    public class ViewHolder {
        CircleImageView imgprofile;
        TextView txttitle, txtdetails, txttime, winkBtnLarge, winkBtnSmall, winkBtnLargeOff, winkBtnSmallOff;
        LinearLayout wrapper;

    }

}
