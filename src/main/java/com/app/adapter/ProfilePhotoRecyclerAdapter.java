package com.app.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.utils.Constant;
import com.app.utils.Utils;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.sydalor.object.Photos;

import java.util.ArrayList;

/**
 * The horizontal photo strip of the profile screens, one profile_photo_item per photo, a third of
 * the screen wide. A photo not yet uploaded (isLiveURL false) shows from its local file. A tap
 * hands the position to the listener.
 */
public class ProfilePhotoRecyclerAdapter extends RecyclerView.Adapter<ProfilePhotoRecyclerAdapter.MyViewHolder> {

	public interface OnPhotoClickListener {
		/**
		 * This adapter ignores the boolean returned.
		 */
		boolean onPhotoClick(int position);
	}

	private ArrayList<Photos> data = new ArrayList<Photos>();
	private ImageLoader imageLoader;
	private Activity activity;
	private OnPhotoClickListener onPhotoClickListener;

	public ProfilePhotoRecyclerAdapter(Activity activity, OnPhotoClickListener onPhotoClickListener) {
		this.activity = activity;
		imageLoader = Utils.initImageLoaderWithCacheFolder(activity);
		this.onPhotoClickListener = onPhotoClickListener;
	}

	/**
	 * Replaces the photos with the given list.
	 */
	public void setListOfPhotos(ArrayList<Photos> photos) {
		try {
			data.clear();
			// The clear runs before addAll, so a null list leaves the strip empty: the clear
			// succeeds, addAll throws and the exception is reported.
			data.addAll(photos);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	/**
	 * Adds one photo at the end, as an upload starts.
	 */
	public void addItem(Photos photo) {
		data.add(photo);
		// After the add the new photo sits at size - 1; with three photos already shown, slot 3 is
		// announced as inserted.
		notifyItemInserted(data.size() - 1);
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.profile_photo_item, parent, false);
		// The width is set before the holder exists, using integer division. A screen width of
		// 1080 gives items 360 wide, so three fill the screen.
		itemView.getLayoutParams().width = Constant.SCREEN_WIDTH / 3;
		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, int position) {
		Photos photo = data.get(position);
		// The position is read when the tap happens rather than at bind time, so it stays right
		// after inserts; RecyclerView gives NO_POSITION (-1) for an item being removed.
		holder.itemView.setOnClickListener(view -> onPhotoClickListener.onPhotoClick(holder.getAdapterPosition()));

		if (photo.photo != null && photo.photo.length() > 0) {
			String path = photo.isLiveURL ? Utils.GetProfilePath(activity, photo.photo, "195") : "file://" + photo.photo;
			imageLoader.displayImage(path, holder.imgprofile, Utils.getFadeOption(), new SimpleImageLoadingListener() {
				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					holder.imgprofile.setImageResource(R.drawable.broken_image);
				}
			});
		} else {
			// A null or empty photo string shows the broken image directly, without asking the
			// loader.
			holder.imgprofile.setImageResource(R.drawable.broken_image);
		}
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {
		ImageView imgprofile;

		public MyViewHolder(View view) {
			super(view);
			imgprofile = (ImageView) view.findViewById(R.id.imgprofile);
		}
	}
}
