/*
 * Binds a list of favourite contacts to swipeable rows showing login and age, city and state, a
 * profile picture and a message button. The swipe base class builds rows through generateView and
 * binds data through fillValues. generateView finds the views, attaches the caller's swipe
 * listener and stores a ViewHolder in the tag. fillValues writes the row's position into the tags
 * of the message button and the swipe layout, so the listeners given to the constructor can read
 * it. Pictures load asynchronously, with a gender default avatar shown while loading, on failure,
 * or when there is no picture.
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
import com.app.utils.Debug;
import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.MyFavFriendResponse;

import java.util.ArrayList;

public class MyFavFriendAdapter extends BaseSwipeAdapter {
	private ArrayList<MyFavFriendResponse.FavFriendContacts> data = new ArrayList<MyFavFriendResponse.FavFriendContacts>();
	private LayoutInflater infalter;
	private ImageLoader imageLoader;
	/**
	 * This field is shared, and every generateView and fillValues call overwrites it, so it only
	 * ever points at the most recently handled row.
	 */
	private ViewHolder holder;
	private Activity activity = null;
	private SwipeLayout.SwipeListener RemoveCancelClick;
	private View.OnClickListener MessageClick;

	public MyFavFriendAdapter(Activity activity, View.OnClickListener MessageClick, SwipeLayout.SwipeListener RemoveCancelClick) {
		this.infalter = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = Utils.initImageLoaderWithCacheFolder(activity);
		this.activity = activity;
		this.MessageClick = MessageClick;
		this.RemoveCancelClick = RemoveCancelClick;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public MyFavFriendResponse.FavFriendContacts getItem(int position) {
		return data.get(position);
	}

	/**
	 * Clears the list, then copies the new entries in. A null argument throws after the clear; the
	 * exception is reported, the list stays empty, and the view still refreshes.
	 */
	public void addAll(ArrayList<MyFavFriendResponse.FavFriendContacts> data) {
		try {
			this.data.clear();
			this.data.addAll(data);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	@Override
	public View generateView(int position, ViewGroup parent) {
		View v = infalter.inflate(R.layout.myfavfrienditem, null);
		holder = new ViewHolder();
		// getSwipeLayoutResourceId returns R.id.swipe for every position, so each row's
		// SwipeLayout is found by that one id.
		holder.swipelayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
		holder.swipelayout.setDragEdge(SwipeLayout.DragEdge.Right);
		// The listener is added here, once per inflated view. fillValues runs on every rebind, so
		// adding it there would stack duplicate listeners on the same layout.
		holder.swipelayout.addSwipeListener(RemoveCancelClick);
		holder.txtnameage = (TextView) v.findViewById(R.id.txtnameage);
		holder.txtcitystate = (TextView) v.findViewById(R.id.txtcitystate);
		holder.imgmessage = (ImageView) v.findViewById(R.id.imgmessage);

		holder.imgprofile = (CircleImageView) v.findViewById(R.id.imgprofile);
		v.setTag(holder);
		return v;
	}

	@Override
	public void fillValues(final int position, View convertView) {
		holder = (ViewHolder) convertView.getTag();
		// The callbacks need this local copy because the shared field may point at another row by
		// the time a load finishes.
		final ViewHolder rowHolder = holder;

		try {
			// Joining the Spanned from Html.fromHtml with a String keeps only its text. Entities
			// in login are decoded, but any styling is lost.
			holder.txtnameage.setText(Html.fromHtml(data.get(position).login) + ", " + data.get(position).age);
			holder.txtcitystate.setText(Html.fromHtml((data.get(position).city) + ", " + (data.get(position).state)));

			if (data.get(position).pic != null && data.get(position).pic.length() > 0) {
				String url = Utils.GetProfilePath(activity, data.get(position).pic, "195");
				Debug.e("GetProfilePath", "url===="+url);
				imageLoader.displayImage(url, holder.imgprofile, Utils.getFadeOption(), new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View view) {
						// Callbacks use the holder captured for this row when they are registered.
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
						// The row has been bound again; its new binding owns the image.
					}
				});
			} else {
				// A recycled row may still have a load pending for its previous contact.
				// Cancelling it keeps that bitmap from replacing the default avatar.
				imageLoader.cancelDisplayTask(holder.imgprofile);
				SetDefaultAvtar(position, holder);
			}

			// Tags are rewritten on every bind because rows are recycled, so a listener that reads
			// them gets the row's current position.
			holder.imgmessage.setTag(position);
			holder.imgmessage.setOnClickListener(MessageClick);

			holder.swipelayout.setTag(position);
			holder.swipelayout.setShowMode(SwipeLayout.ShowMode.PullOut);

		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
	}

	private void SetDefaultAvtar(int position, ViewHolder holder) {
		// Load callbacks can run after addAll has swapped in a shorter list. For example, with 3
		// items left, a pending callback for position 7 returns here instead of throwing.
		if (position >= data.size()) {
			return;
		}
		Utils.selectDefaultImageGender(holder.imgprofile, data.get(position).gender);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		return R.id.swipe;
	}

	public class ViewHolder{
		TextView txtnameage, txtcitystate;
		CircleImageView imgprofile;
		ImageView imgmessage;
		SwipeLayout swipelayout;
	}
}
