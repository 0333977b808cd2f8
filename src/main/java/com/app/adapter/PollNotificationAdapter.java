/*
 * Feeds a list view with poll alert rows: addAll appends alerts to the backing list and refreshes,
 * and getView inflates or reuses a row, then binds the sender's name, avatar, HTML details and
 * elapsed time. Rows are recycled through a ViewHolder stored under a keyed tag. That leaves the
 * plain tag of llMainPoll free to hold the current alert, which the shared click listener given at
 * construction can read to learn which alert was tapped. Utils.UserPrivileged decides whether the
 * real login and photo appear; otherwise a gender-based default avatar and a generic string are
 * shown.
 */
package com.app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.AlertPollListResponse;

import java.util.ArrayList;

public class PollNotificationAdapter extends BaseAdapter {
    /**
     * Backing list for every row. It only grows, because addAll appends without clearing, and
     * getView indexes it directly by position.
     */
    private ArrayList<AlertPollListResponse.GetAppFilters.PollAlert> data = new ArrayList<AlertPollListResponse.GetAppFilters.PollAlert>();
    private LayoutInflater infalter;
    private ImageLoader imageLoader;
    private Activity activity;
    /**
     * Optional listener. When it is null, getView attaches no listener and sets no alert tag on
     * llMainPoll.
     */
    private View.OnClickListener onClickListener;

    public PollNotificationAdapter(Activity activity) {
        this.infalter = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.imageLoader = Utils.initImageLoaderWithCacheFolder(activity);
    }

    public PollNotificationAdapter(Activity activity, View.OnClickListener onClickListener) {
        this.infalter = (LayoutInflater) activity.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        this.activity = activity;
        this.imageLoader = Utils.initImageLoaderWithCacheFolder(activity);
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public AlertPollListResponse.GetAppFilters.PollAlert getItem(int i) {
        return this.data.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The id equals the position; since the data is append-only, an existing row keeps its id
        // across refreshes.
        return i;
    }

    /**
     * Appends rather than replaces, so successive pages of alerts accumulate. A null list throws
     * inside the try and is reported, and the refresh still runs with the data unchanged.
     */
    public void addAll(ArrayList<AlertPollListResponse.GetAppFilters.PollAlert> list) {
        try {
            this.data.addAll(list);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        View v;

        // A null view means there is no row to recycle, so a new row is inflated and its children
        // are looked up once.
        if (view == null) {
            holder = new ViewHolder();
            v = infalter.inflate(R.layout.item_poll_notification, null);

            holder.llMainPoll = (LinearLayout) v.findViewById(R.id.llMainPoll);
            holder.imgprofile = (CircleImageView) v.findViewById(R.id.imgprofile);
            holder.txtUserName = (TextView) v.findViewById(R.id.txtUserName);
            holder.txtDetails = (TextView) v.findViewById(R.id.txtDetails);
            holder.tvTime = (TextView) v.findViewById(net.ixdania.R.id.tvTime);

            // The holder is kept under a key: the row root is llMainPoll, whose plain tag carries
            // the alert for the click listener.
            v.setTag(R.id.llMainPoll, holder);
        } else {
            // Recycled row: the holder is read back from the same key it was stored under.
            holder = (ViewHolder) view.getTag(R.id.llMainPoll);
            v = view;
        }

        AlertPollListResponse.GetAppFilters.PollAlert item = data.get(position);

        // The tag is rewritten on every bind; otherwise a recycled row would report the alert it
        // showed before.
        if (onClickListener != null) {
            holder.llMainPoll.setTag(item);
            holder.llMainPoll.setOnClickListener(onClickListener);
        }

        // Privileged viewers see the sender's login and photo; all other viewers get a default
        // avatar and the generic someone string.
        if (Utils.UserPrivileged(activity)) {
            holder.txtUserName.setText(Html.fromHtml(item.login.trim()));

            if (data.get(position).pic != null && data.get(position).pic.length() > 0) {
                final String profilepath = Utils.GetProfilePath(activity, data.get(position).pic, "195");
                // If GetProfilePath returns an empty path, control falls to the default avatar
                // below.
                if (profilepath.length() != 0) {
                    final ViewHolder finalHolder = holder;
                    // The default avatar is set when loading starts, so a recycled row never shows
                    // the previous sender's photo while waiting. It is set again on failure or
                    // cancel, and only a completed load leaves the loader's bitmap in place.
                    imageLoader.displayImage(profilepath, holder.imgprofile, Utils.getFadeOption(), new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                            SetDefaultAvtar(position, finalHolder);
                        }

                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                            SetDefaultAvtar(position, finalHolder);
                        }

                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                            SetDefaultAvtar(position, finalHolder);
                        }
                    });

                } else {
                    // Cancelling first stops a load still pending from this view's previous
                    // binding from overwriting the default avatar later.
                    imageLoader.cancelDisplayTask(holder.imgprofile);
                    SetDefaultAvtar(position, holder);
                }
            } else {
                imageLoader.cancelDisplayTask(holder.imgprofile);
                SetDefaultAvtar(position, holder);
            }
        } else {
            imageLoader.cancelDisplayTask(holder.imgprofile);
            SetDefaultAvtar(position, holder);
            holder.txtUserName.setText(activity.getResources().getString(R.string.someone));
        }

        // Details and time share one try. If time_since is null or not numeric, Long.parseLong
        // throws, and the raw last_date text is shown in place of the computed elapsed time.
        try {
            holder.txtDetails.setText(Html.fromHtml(data.get(position).custom));

            long mills = Long.parseLong(data.get(position).time_since);
            holder.tvTime.setText(Utils.convertDateToLeft(mills));
        } catch (Exception e) {
            holder.tvTime.setText(data.get(position).last_date);
        }


        return v;
    }

    /**
     * Chooses a default avatar from the alert's gender. Errors are only printed, so after a
     * failure the view keeps whatever image it already held.
     */
    private void SetDefaultAvtar(int position, final ViewHolder finalHolder) {
        try {
            Utils.selectDefaultImageGender(finalHolder.imgprofile, data.get(position).gender);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Caches the row's child views so that findViewById runs only when a row is first inflated.
     */
    public class ViewHolder {
        LinearLayout llMainPoll;
        CircleImageView imgprofile;
        TextView txtUserName, tvTime, txtDetails;
    }
}
