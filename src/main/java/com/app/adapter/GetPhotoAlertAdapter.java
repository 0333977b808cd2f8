/*
 * Shows photo alerts as rows with an avatar, a title sentence and a date. addAll replaces the
 * whole list, and getView builds the title through Utils.GetPhotoString from the sender, the
 * custom text and the alert type. It loads the sender's picture only when Utils.UserPrivileged is
 * true. Unprivileged users see the same sentence with a generic label in place of the sender, plus
 * a gender default image.
 */
package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.GetAlertResponse;

import java.util.ArrayList;

public class GetPhotoAlertAdapter extends BaseAdapter{
    private LayoutInflater infalter;
    private Activity activity;
    private ArrayList<GetAlertResponse.GetAlert.Alerts> data = new ArrayList<GetAlertResponse.GetAlert.Alerts>();
    private ImageLoader imageLoader;

    public GetPhotoAlertAdapter(Activity activity) {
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
     * Clears first, so each call shows only the given alerts; a null argument throws after the
     * clear and the view refreshes empty.
     */
    public void addAll(ArrayList<GetAlertResponse.GetAlert.Alerts> addAll) {
        try {
            data.clear();
            data.addAll(addAll);

        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();

            convertView = infalter.inflate(R.layout.photoitem, null);
            viewHolder.imgprofile = (CircleImageView) convertView.findViewById(R.id.imgprofile);
            viewHolder.txttitle = (TextView) convertView.findViewById(R.id.txttitle);
            viewHolder.txtdate = (TextView) convertView.findViewById(R.id.txtdate);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        try {

            // last_date is shown as received, with no date conversion.
            viewHolder.txtdate.setText(data.get(position).last_date);

            // The privilege check decides both title and picture on every bind, so a change in
            // privilege shows up on the next refresh.
            if (Utils.UserPrivileged(activity)) {
                viewHolder.txttitle.setText(Utils.GetPhotoString(activity, data.get(position).login, data.get(position).custom, data.get(position).type));

                if (data.get(position).pic != null && data.get(position).pic.length() > 0) {

                    String img_url = Utils.GetProfilePath(activity, data.get(position).pic, "195");
                    final ViewHolder finalViewHolder = viewHolder;
                    // The default avatar is applied as loading starts and again on failure, so a
                    // recycled row shows no stale picture; a successful load replaces it.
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
                    // Cancelling any pending load on this reused view keeps an earlier row's
                    // picture from arriving after the default is set.
                    imageLoader.cancelDisplayTask(viewHolder.imgprofile);
                    SetDefaultAvtar(position, viewHolder);
                }
            } else {
                imageLoader.cancelDisplayTask(viewHolder.imgprofile);
                SetDefaultAvtar(position, viewHolder);
                // The login is swapped for the generic label, while custom and type still shape
                // the sentence.
                viewHolder.txttitle.setText(Utils.GetPhotoString(activity, activity.getResources().getString(R.string.someone), data.get(position).custom, data.get(position).type));
            }


        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        return convertView;
    }

    /**
     * Any exception here propagates; from getView it reaches that method's catch and is reported.
     */
    private void SetDefaultAvtar(int mPosition, ViewHolder viewHolder) {
        Utils.selectDefaultImageGender(viewHolder.imgprofile, data.get(mPosition).gender);
    }

    public class ViewHolder {
        CircleImageView imgprofile;
        TextView txttitle, txtdate;

    }

}
