/*
 * Lists people who acted on a photo, each row showing an avatar, a name and age, the action time
 * and a vote button. What a row reveals depends on Utils.UserPrivileged: privileged users see the
 * login, the profile picture and a working button on entries not yet voted, while others see a
 * placeholder name, the default avatar and an inert button. One shared click listener serves every
 * button and learns the row from the button's tag, which holds the position or -1. Pictures load
 * asynchronously, with the gender default avatar shown while loading and when loading fails.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.GetPhotoActionResponse.GetPhotoActionClass.getPhotoAction;

import java.util.ArrayList;

public class VoterFriendAdapter extends BaseAdapter
{
	private ArrayList<getPhotoAction> data = new ArrayList<getPhotoAction>();
	private LayoutInflater infalter;
	private ImageLoader imageLoader;
	private Activity activity;
	/**
	 * Shared by all rows; it must read the row position from the clicked view's tag, and -1 means
	 * no vote is possible.
	 */
	private View.OnClickListener VoteAwesome;

	public VoterFriendAdapter(Activity context1, View.OnClickListener VoteAwesome)
	{
		this.infalter = (LayoutInflater) context1.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		activity = context1;
		// One loader per adapter, set up with a cache folder for the downloaded profile pictures.
		imageLoader = Utils.initImageLoaderWithCacheFolder(context1);
		this.VoteAwesome = VoteAwesome;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public getPhotoAction getItem(int position)
	{
		return data.get(position);
	}

	/**
	 * Replaces the list wholesale; an empty argument clears it and a null one throws after the
	 * clear and is reported.
	 */
	public void addAll(ArrayList<getPhotoAction> result)
	{
		try
		{
			data.clear();
			data.addAll(result);
		}
		catch (Exception e)
		{
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	public class ViewHolder
	{
		CircleImageView imgprofile;
		TextView txtnameage, txttime;
		ImageView awesomeButton;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View vi = convertView;
		ViewHolder holder = null;
		if (convertView == null)
		{
			holder = new ViewHolder();
			vi = infalter.inflate(R.layout.voteritem, null);

			holder.imgprofile = (CircleImageView) vi.findViewById(R.id.imgprofile);
			holder.txtnameage = (TextView) vi.findViewById(R.id.txtnameage);
			holder.txttime = (TextView) vi.findViewById(R.id.txttime);
			holder.awesomeButton = (ImageView) vi.findViewById(R.id.awesomeButton);
			vi.setTag(holder);
		}
		else
			holder = (ViewHolder) vi.getTag();
		// Any failure while binding is reported and the recycled view is returned with whatever it
		// showed before.
		try
		{
			holder.txttime.setText(data.get(position).action_date);
			if (Utils.UserPrivileged(activity))
			{

				// Html.fromHtml turns markup in the login into styled text, which the string
				// concatenation with the age then flattens to plain text.
				holder.txtnameage.setText(Html.fromHtml(data.get(position).login) + ", " + data.get(position).age);
				if (data.get(position).isVoted)
				{
					// Every branch sets tag, image and listener together because a recycled view
					// keeps the settings of the row it last showed; here -1 and no listener make
					// the button do nothing.
					holder.awesomeButton.setTag(-1);
					holder.awesomeButton.setImageResource(R.drawable.pro_awesome_ic_off);
					holder.awesomeButton.setOnClickListener(null);
				}
				else
				{
					// The position in the tag is how the shared listener finds which entry to vote
					// on.
					holder.awesomeButton.setTag(position);
					holder.awesomeButton.setImageResource(R.drawable.pro_awesome_ic_on);
					holder.awesomeButton.setOnClickListener(VoteAwesome);
				}

				if (data.get(position).pic != null && data.get(position).pic.length() > 0)
				{
					// Builds the picture address from the stored name and a fixed size argument.
					String picurl = Utils.GetProfilePath(activity, data.get(position).pic, "195");
					// The anonymous listener needs a final reference to the holder of this row.
					final ViewHolder finalHolder = holder;
					imageLoader.displayImage(picurl, holder.imgprofile, Utils.getFadeOption(), new ImageLoadingListener()
					{
						@Override
						public void onLoadingStarted(String imageUri, View view)
						{
							// Puts the gender default in place at once, so the previous row's
							// picture is not shown while the new one loads.
							SetDefaultAvtar(position, finalHolder);
						}

						@Override
						public void onLoadingFailed(String imageUri, View view, FailReason failReason)
						{
							SetDefaultAvtar(position, finalHolder);
						}

						@Override
						public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage)
						{

						}

						@Override
						public void onLoadingCancelled(String imageUri, View view)
						{
							// The row has been bound again; its new binding owns the image.
						}
					});
				}
				else
				{
					// Cancels any load still pending for this reused image view, so an earlier
					// row's picture cannot arrive over the default avatar.
					imageLoader.cancelDisplayTask(holder.imgprofile);
					SetDefaultAvtar(position, holder);
				}
			}
			else
			{
				// Non-privileged rows never show a picture, so any pending load is cancelled first
				// for the same reason.
				imageLoader.cancelDisplayTask(holder.imgprofile);
				SetDefaultAvtar(position, holder);
				holder.txtnameage.setText(activity.getResources().getString(R.string.someone) + ", " + data.get(position).age);
				holder.awesomeButton.setImageResource(R.drawable.pro_awesome_ic_on);
				holder.awesomeButton.setTag(-1);
				// The on image is shown but the button stays inert, since tag -1 and a null
				// listener give it no action.
				holder.awesomeButton.setOnClickListener(null);
			}
		}
		catch (Exception e)
		{
			Utils.sendExceptionReport(e);
		}

		return vi;
	}

	private void SetDefaultAvtar(int position, ViewHolder holder)
	{
		// Chooses the default avatar from the entry's gender; position must still be inside data.
		Utils.selectDefaultImageGender(holder.imgprofile, data.get(position).gender);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
}
