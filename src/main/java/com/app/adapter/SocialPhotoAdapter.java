/*
 * Shows photo thumbnails, each loaded from its photo path by an image loader built in the
 * constructor. Items whose type is 1 get a fade overlay shown on top. addAll replaces the list,
 * add appends one item, and each refreshes the view afterward.
 */
package com.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.app.utils.Utils;
import com.app.views.ProgressWheel;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.PhotosResponse;

import java.util.ArrayList;

public class SocialPhotoAdapter extends BaseAdapter {
	/**
	 * Backing list; getView reads type and photo from each entry.
	 */
	private ArrayList<PhotosResponse.Photos.PhotoObject> data = new ArrayList<PhotosResponse.Photos.PhotoObject>();
	private LayoutInflater infalter;
	private ImageLoader imageLoader;
	private Context c;
	private String ProfilePath = "";
	private ProgressWheel wheel;
	private boolean inEditMode = false;

	public SocialPhotoAdapter(Context c) {
		infalter = (LayoutInflater) c
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.c = c;
		// Loader set up by Utils.initImageLoader and shared by every row of this adapter.
		imageLoader = Utils.initImageLoader(c);
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public PhotosResponse.Photos.PhotoObject getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change after addAll.
		return position;
	}

	public class ViewHolder {
		ImageView image;
		FrameLayout selected;
	}

	public void addAll(ArrayList<PhotosResponse.Photos.PhotoObject> reviews) {
		try {
			data.clear();
			data.addAll(reviews);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	public void add(PhotosResponse.Photos.PhotoObject review) {
		try {
			data.add(review);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = infalter.inflate(R.layout.social_photo_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.spi_photo);
			holder.selected = (FrameLayout) convertView.findViewById(R.id.spi_fade);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Each bind sets the overlay one way or the other, since a recycled view may still show
		// the overlay from its last row.
		if (data.get(position).type == 1)
			holder.selected.setVisibility(View.VISIBLE);
		else
			holder.selected.setVisibility(View.GONE);

		try {
			// Exceptions from starting the download are reported, and the row is still returned.
			DownloadPhoto(data.get(position).photo, "195", holder.image);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}

		return convertView;
	}

	/**
	 * Hands path to the loader with the fade option; the listener does nothing on any event, so
	 * the loader alone puts the bitmap into the view.
	 */
	private void DownloadPhoto(String path, String size, ImageView imgview)
			{
		imageLoader.displayImage(path, imgview, Utils.getFadeOption(),
				new ImageLoadingListener() {
					@Override
					public void onLoadingStarted(String s, View arg1) {

					}

					@Override
					public void onLoadingFailed(String s, View arg1,
							FailReason failReason) {
					}

					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {

					}

					@Override
					public void onLoadingCancelled(String s, View arg1) {

					}
				});
	}
}
