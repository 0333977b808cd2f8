package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.FriendListResponse;

import java.util.ArrayList;

/**
 * Conversation list adapter. Each row shows a friend, an unread marker, a preview of the last
 * message and its age.
 */
public class MyFriendListAdapter extends BaseAdapter {

	private LayoutInflater infalter;
	private ArrayList<FriendListResponse.FriendListClass.FriendList> data = new ArrayList<FriendListResponse.FriendListClass.FriendList>();
	

	private ImageLoader imageLoader;
	private Activity activity;


	public MyFriendListAdapter(Activity aContext) {
		infalter = (LayoutInflater) aContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = Utils.initImageLoaderWithCacheFolder(aContext);
		this.activity=aContext;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public FriendListResponse.FriendListClass.FriendList getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	/**
	 * Replaces the whole list rather than appending. An empty input therefore clears the list.
	 */
	public void addAll(ArrayList<FriendListResponse.FriendListClass.FriendList> mData) {
		try {
			data.clear();
			data.addAll(mData);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		View vi = convertView;

		final ViewHolder holder;
		if (convertView == null) {
			vi = infalter.inflate(R.layout.myfriendlistitem, null);
			holder = new ViewHolder();
			holder.txtdate = (TextView) vi.findViewById(R.id.txtdate);

			holder.txtnameage = (TextView) vi.findViewById(R.id.txtnameage);

			holder.txtmessage = (TextView) vi.findViewById(R.id.txtmessage);
			holder.imgprofile = (CircleImageView) vi.findViewById(R.id.imgprofile);
			holder.lnrmain = (LinearLayout) vi.findViewById(R.id.lnrmain);
			holder.newMessageIcon = (ImageView) vi.findViewById(R.id.newMessageIcon);

			vi.setTag(holder);
		} else {
			holder = (ViewHolder) vi.getTag();
		}
		try {
			// The unread icon must be set both ways, because recycled rows keep the previous
			// visibility.
			if(data.get(position).nbr_new>0){
				holder.newMessageIcon.setVisibility(View.VISIBLE);
			}else{
				holder.newMessageIcon.setVisibility(View.GONE);
			}
			
			// Rows with id 0 or below are shown with the app name and logo instead of a friend's
			// login and photo.
			if (data.get(position).id > 0)
				holder.txtnameage.setText(data.get(position).fr_login + ", " + data.get(position).fr_age);
			else
				holder.txtnameage.setText(activity.getResources().getString(R.string.ixdania));
			
			if (data.get(position).id > 0) {
				if (data.get(position).fr_pic != null && data.get(position).fr_pic.length() > 0) {
					String url = Utils.GetProfilePath(activity, data.get(position).fr_pic,"195");
					Debug.e("GetProfilePath", "url===="+url);

					imageLoader.displayImage(url, holder.imgprofile, Utils.getFadeOption(), new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {
							SetDefaultAvtar(position, holder);
						}

						@Override
						public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
							SetDefaultAvtar(position, holder);
						}

						@Override
						public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {
							// The row has been bound again; its new binding owns the image.
						}
					});
					
				} else {
					imageLoader.cancelDisplayTask(holder.imgprofile);
					SetDefaultAvtar(position, holder);
				}
			} else {
				holder.imgprofile.setImageDrawable(activity.getResources().getDrawable(R.drawable.admin_logo));
			}
			
			// Stickers, GIFs and photos are checked in that order. Only plain text is decoded and
			// rendered as HTML. isreply 1 picks the "you sent" wording.
			if (Utils.checkIfSticker(data.get(position).last_mess)) {
				if (data.get(position).isreply == 1)
					holder.txtmessage.setText(activity.getResources().getString(R.string.you_send_sticker));
				else
					holder.txtmessage.setText(activity.getResources().getString(R.string.send_you_sticker));

			} else if (Utils.checkIfGif(data.get(position).last_mess)){
				if (data.get(position).isreply == 1)
					holder.txtmessage.setText(activity.getResources().getString(R.string.you_send_gif));
				else
					holder.txtmessage.setText(activity.getResources().getString(R.string.send_you_gif));
			}else if (Utils.checkIfPhoto(data.get(position).last_mess)){
				if (data.get(position).isreply == 1)
					holder.txtmessage.setText(activity.getResources().getString(R.string.you_send_photo));
				else
					holder.txtmessage.setText(activity.getResources().getString(R.string.send_you_photo));
			}
			else {
				holder.txtmessage.setText(Html.fromHtml(Utils.DecodeJava(data.get(position).last_mess)));
			}
			
			// last_timestamp must be a numeric string. A parse failure jumps to the catch, which
			// leaves the date from the recycled row.
			String date = Utils.convertDateToLeft(Long.parseLong(data.get(position).last_timestamp));
			holder.txtdate.setText(date);
			
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		return vi;
	}

	/**
	 * When the gender lookup throws, the image falls back to the neutral no-gender placeholder.
	 */
	private void SetDefaultAvtar(final int position, ViewHolder holder) {
		try {
			if(data.size()>position){
				Utils.selectDefaultImageGender(holder.imgprofile, data.get(position).fr_sex);
			}else{
				if (data.get(position).fr_sex == Constant.Male) {
					holder.imgprofile.setImageResource(R.drawable.no_pic_boy);
				}
				if (data.get(position).fr_sex == Constant.FeMale) {
					holder.imgprofile.setImageResource(R.drawable.no_pic_girl);
				}
			}

		}
		catch (Exception e){
			holder.imgprofile.setImageResource(R.drawable.no_gender);
		}

	}

	public class ViewHolder {

		TextView txtdate;
		TextView txtnameage;
		TextView txtmessage;
		LinearLayout lnrmain;
		CircleImageView imgprofile;
		ImageView newMessageIcon;
	}

}
