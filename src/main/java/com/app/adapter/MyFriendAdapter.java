/*
 * Binds the friend list to swipeable rows showing login and age, city and state, a profile picture
 * and a message button, with a click listener and a swipe listener supplied by the caller. The
 * swipe base class inflates rows through generateView and binds them through fillValues each time
 * they are shown. generateView attaches the swipe listener and stores a ViewHolder in the tag.
 * fillValues writes the row's position into the tags of the message button and the swipe layout
 * for those shared listeners. Pictures load asynchronously, with a gender default avatar as
 * placeholder, on failure, and when a contact has no picture.
 */
package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.swipe.SwipeLayout;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.MyFriendResponse;

import java.util.ArrayList;

public class MyFriendAdapter extends BaseSwipeAdapter {
    /**
     * The adapter owns this list. addAll copies entries into it, so the caller can reuse or change
     * its own list afterwards without affecting the rows.
     */
    private ArrayList<MyFriendResponse.FriendContacts> data = new ArrayList<MyFriendResponse.FriendContacts>();
    private LayoutInflater infalter;
    private ImageLoader imageLoader;
    /**
     * This field is shared, and each generateView and fillValues call overwrites it, so it refers
     * only to the row handled last.
     */
    private ViewHolder holder;
    private Activity activity = null;
    private SwipeLayout.SwipeListener UnFriendCancelClick;
    private View.OnClickListener MessageClick;

    public MyFriendAdapter(Activity activity, View.OnClickListener MessageClick, SwipeLayout.SwipeListener UnFriendCancelClick) {
        this.infalter = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.imageLoader = Utils.initImageLoaderWithCacheFolder(activity);
        this.activity = activity;
        this.MessageClick = MessageClick;
        this.UnFriendCancelClick = UnFriendCancelClick;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public MyFriendResponse.FriendContacts getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions and shift whenever addAll replaces the list.
        return position;
    }

    /**
     * Replaces the whole list rather than appending. A null argument throws after the clear; the
     * exception is reported, the list stays empty, and the view still refreshes.
     */
    public void addAll(ArrayList<MyFriendResponse.FriendContacts> data) {
        try {
            this.data.clear();
            this.data.addAll(data);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The same id is returned for every position, because every row uses the one item layout
        // and holds its SwipeLayout under R.id.swipe.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        // No parent is passed, so layout_ attributes on the item layout's root are not applied to
        // this view.
        View v = infalter.inflate(R.layout.myfrienditem, null);
        holder = new ViewHolder();
        holder.swipelayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        holder.swipelayout.setDragEdge(SwipeLayout.DragEdge.Right);
        // fillValues runs again on every rebind of a recycled row. Attaching the listener there
        // instead would pile duplicate listeners onto the same SwipeLayout.
        holder.swipelayout.addSwipeListener(UnFriendCancelClick);
        holder.txtnameage = (TextView) v.findViewById(R.id.txtnameage);
        holder.txtcitystate = (TextView) v.findViewById(R.id.txtcitystate);
        holder.imgmessage = (ImageView) v.findViewById(R.id.imgmessage);
        holder.imgprofile = (CircleImageView) v.findViewById(R.id.imgprofile);
        v.setTag(holder);
        return v;
    }

    @Override
    public void fillValues(final int position, final View convertView) {
        holder = (ViewHolder) convertView.getTag();
        // The load callbacks capture this local copy because the shared holder field may already
        // point at a different row when they run.
        final ViewHolder rowHolder = holder;
        try {
            // Login and age are joined as plain text. City and state go through Html.fromHtml, so
            // entities in them are rendered.
            holder.txtnameage.setText(data.get(position).c_login + ", " + data.get(position).c_age);
            holder.txtcitystate.setText(Html.fromHtml(
                    (data.get(position).c_city) + ", " + (data.get(position).c_state)));
            // A null or empty c_pic skips the loader and falls through to the default avatar.
            if (data.get(position).c_pic != null && data.get(position).c_pic.length() > 0) {
                String url = Utils.GetProfilePath(activity, data.get(position).c_pic, "195");
                Debug.e("GetProfilePath", "url====" + url);
                imageLoader.displayImage(url, holder.imgprofile, Utils.getFadeOption(), new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String s, View view) {
                        // Shows the gender default while the picture is fetched; a successful load
                        // then replaces it.
                        SetDefaultAvtar(position, rowHolder);
                    }

                    @Override
                    public void onLoadingFailed(String s, View view, FailReason failReason) {
                        SetDefaultAvtar(position, rowHolder);
                    }

                    @Override
                    public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                    }

                    @Override
                    public void onLoadingCancelled(String s, View view) {
                        // On cancellation the row has already been bound to another position,
                        // whose own load now owns the image, so nothing is done here.
                    }
                });
            } else {
                // A recycled row can still have a load running for its earlier contact. Cancelling
                // it stops that bitmap from arriving after the default is set.
                imageLoader.cancelDisplayTask(holder.imgprofile);
                SetDefaultAvtar(position, holder);
            }
            // Positions are written on every bind because views are recycled, so the listeners
            // shared by all rows read the row's current index from these tags.
            holder.imgmessage.setTag(position);
            holder.imgmessage.setOnClickListener(MessageClick);

            holder.swipelayout.setTag(position);
            // UnFriendCancelClick is added once per row in generateView.
            holder.swipelayout.setShowMode(SwipeLayout.ShowMode.PullOut);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
    }

    private void SetDefaultAvtar(int position, ViewHolder holder) {
        try {
            // Only positions inside the current list are looked up. This matters because load
            // callbacks can fire after addAll has shortened the list.
            if (data.size() > position) {
                Utils.selectDefaultImageGender(holder.imgprofile, data.get(position).c_gender);
            } else {
                if (data.get(position).c_gender == Constant.Male) {
                    holder.imgprofile.setImageResource(R.drawable.no_pic_boy);
                }
                if (data.get(position).c_gender == Constant.FeMale) {
                    holder.imgprofile.setImageResource(R.drawable.no_pic_girl);
                }
            }
        } catch (Exception e) {
            // Any exception while choosing the avatar leaves the neutral no_gender drawable in the
            // view.
            holder.imgprofile.setImageResource(R.drawable.no_gender);
        }
    }

    public class ViewHolder {
        TextView txtnameage, txtcitystate;
        CircleImageView imgprofile;
        ImageView imgmessage;
        SwipeLayout swipelayout;
    }
}
