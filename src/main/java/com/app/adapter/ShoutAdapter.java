/*
 * Renders shout-out posts, each with the poster's avatar, message or sticker, a like button and
 * count, and the time elapsed since posting. add and addList put new items at the front, addAll
 * replaces everything, and each change ends with notifyDataSetChanged. Like, report and row clicks
 * go to listeners supplied by the caller, which read the row position from the tag on the tapped
 * view. Rows are recycled, so each visual state getView sets in one branch is reset in the other.
 */
package com.app.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.Debug;
import com.app.utils.EmojiHandler;
import com.app.utils.PreferenceField;
import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.ShoutOutInfoResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

public class ShoutAdapter extends BaseAdapter {
	private ArrayList<ShoutOutInfoResponse.ShoutInfo.ShoutUser> data = new ArrayList<ShoutOutInfoResponse.ShoutInfo.ShoutUser>();
	private LayoutInflater infalter;
	private ImageLoader imageLoader;
	/**
	 * Base URL for profile pictures, read once from preferences when the adapter is built; a later
	 * change to that preference is not seen by this instance.
	 */
	private String ProfilePath = "";
	private String TAG = "ShoutAdapter";
	private Context ctx;
	/**
	 * Caller-supplied handlers; each finds its row through the position tag that getView puts on
	 * the like button, report button or row wrapper.
	 */
	private View.OnClickListener likeClick, reportClick, itemClick;
	private View parent;

	public ShoutAdapter(Context ctx, ImageLoader imageLoader,
			View.OnClickListener likeClick,
			View.OnClickListener reportClick, View.OnClickListener clickItem) {
		this.ctx = ctx;
		infalter = (LayoutInflater) ctx
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader = imageLoader;
		
			ProfilePath = Utils.getPref(ctx, PreferenceField.PROFILE_PATH, "");
		
		this.likeClick = likeClick;
		this.reportClick = reportClick;
		this.itemClick = clickItem;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public ShoutOutInfoResponse.ShoutInfo.ShoutUser getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public class ViewHolder {
		CircleImageView imgprofile;
		ImageView imgsticker, shoutarrow;
		TextView txtmsg, txttime, sLikeButton, sReportButton, sLikeNumber;
		LinearLayout sItemWrap;
	}

	public void addAll(ArrayList<ShoutOutInfoResponse.ShoutInfo.ShoutUser> shout) {
		try {
			data.clear();
			data.addAll(shout);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	public void add(ShoutOutInfoResponse.ShoutInfo.ShoutUser shout) {
		try {
			// Index 0 puts the newest shout at the top of the list.
			data.add(0, shout);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	public void addList(ArrayList<ShoutOutInfoResponse.ShoutInfo.ShoutUser> shout) {
		try {
			// The whole batch goes to the front in its own order, ahead of the existing items.
			data.addAll(0, shout);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}
	
	public void remove(int pos) {
		try {
			// A bad index throws inside the try, is reported, and the list is left as it was; the
			// refresh still runs.
			data.remove(pos);
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		this.parent = parent;
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = infalter.inflate(R.layout.shoutoutitem, null);
			holder.imgprofile = (CircleImageView) convertView
					.findViewById(R.id.imgprofile);
			holder.imgsticker = (ImageView) convertView
					.findViewById(R.id.imgsticker);
			holder.txtmsg = (TextView) convertView.findViewById(R.id.txtmsg);
			holder.txttime = (TextView) convertView.findViewById(R.id.txttime);
			holder.shoutarrow = (ImageView) convertView.findViewById(R.id.shoutArrow);

			holder.sLikeNumber = (TextView) convertView.findViewById(R.id.sLikeNumber);
			holder.sLikeButton = (TextView) convertView.findViewById(R.id.sLikeButton);
			holder.sReportButton = (TextView) convertView.findViewById(R.id.sReportButton);
			holder.sItemWrap = (LinearLayout) convertView.findViewById(R.id.sItemWrap);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		try
		{
			// Tags are rewritten on each bind because a recycled row may still carry an older
			// position.
			holder.sLikeButton.setTag(position);
			holder.sReportButton.setTag(position);
			holder.sItemWrap.setTag(position);
			
			holder.sItemWrap.setOnClickListener(null);
			holder.sItemWrap.setOnClickListener(itemClick);
			
			// An empty stored id always leads to the like-enabled branch, since the membership
			// check is skipped.
			String userId = Utils.getPref(ctx, PreferenceField.userIdClean, "");

			// The like button is disabled once the current user's id is one of the comma-separated
			// likes_ids.
			if(!userId.isEmpty() && Arrays.asList(data.get(position).likes_ids.split(",")).contains(userId))
			{
				// Clearing the listener matters on recycled rows that were earlier bound to
				// likeClick; otherwise an already liked shout would still pass clicks to
				// likeClick.
				holder.sLikeButton.setOnClickListener(null);
				
				// Background and text color change only on API 16 and above; older devices get the
				// text change alone.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.sLikeButton.setBackground(ctx.getResources().getDrawable(R.drawable.grey_light_button_border1));
					holder.sLikeButton.setTextColor(Utils.getColor(ctx,R.color.color_ccc));
				}
				
				holder.sLikeButton.setText(ctx.getResources().getString(R.string.liked_shout));
			}else{
				holder.sLikeButton.setOnClickListener(likeClick);
					
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					holder.sLikeButton.setBackground(ctx.getResources().getDrawable(R.drawable.orange_button_border1));
					holder.sLikeButton.setTextColor(Utils.getColor(ctx,R.color.txt_ff6d00));
				}
				
				holder.sLikeButton.setText(ctx.getResources().getString(R.string.like_shout));
			}

			holder.sReportButton.setOnClickListener(reportClick);

			// The arrow is hidden on the current user's own shouts, matched by login.
			if(Utils.getPref(ctx, PreferenceField.userLogin, "").equals(data.get(position).pro_login))
			{
				holder.shoutarrow.setVisibility(View.GONE);
			}else{
				holder.shoutarrow.setVisibility(View.VISIBLE);
			}
				String photo = data.get(position).pro_pic;
				// The sticker view starts hidden and is shown again further down only for sticker
				// messages.
				holder.imgsticker.setVisibility(View.GONE);

				if (photo != null && photo.length() > 0) {
					// Example: pro_pic "pro_7.jpg" becomes "195_pro_7.jpg", and the final URL is
					// ProfilePath followed by that name.
					String replace = photo.replace("pro_", "195_pro_");

					final ViewHolder capturedHolder = holder;
					final String finalPhotoUrl = ProfilePath + replace ;
					ImageViewAware imageAwareSource = new ImageViewAware(holder.imgprofile, false);

					// The tag holds the URL last requested for this view. The branch with the
					// gender placeholder runs when the view is untagged or a different URL was
					// tagged before.
					if(holder.imgprofile.getTag() == null || holder.imgprofile.getTag().equals(finalPhotoUrl) == false) 
					{
						// Here the placeholder chosen by pro_sex (0 gives default_pic_boy,
						// anything else default_pic_girl) is shown as loading starts, and the URL
						// is tagged at that moment, so a later bind of the same URL on this view
						// takes the else branch.
						imageLoader.displayImage(finalPhotoUrl, imageAwareSource,
								Utils.getFadeOption(), new ImageLoadingListener() {
						
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
									if(data.get(position).pro_sex == 0)
									{
										capturedHolder.imgprofile.setImageResource(R.drawable.default_pic_boy);
									}else{
										capturedHolder.imgprofile.setImageResource(R.drawable.default_pic_girl);
									}

									capturedHolder.imgprofile.setTag(finalPhotoUrl);
							}
				
							@Override
							public void onLoadingFailed(String arg0, View arg1,
							                            FailReason arg2) {
							}
				
							@Override
							public void onLoadingComplete(String imageUri, View arg1,
							                              Bitmap loadedImage) {
								capturedHolder.imgprofile.setImageBitmap(loadedImage);
							}
				
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
				
							}
						});
					}
					else
					{
						// With the same URL already tagged, no placeholder is set, so the picture
						// on screen stays until the new bitmap arrives.
						imageLoader.displayImage(finalPhotoUrl, imageAwareSource,
								Utils.getFadeOption(), new ImageLoadingListener() {
                                    @Override
                                    public void onLoadingStarted(String arg0, View arg1) {
                                    }

                                    @Override
                                    public void onLoadingFailed(String arg0, View arg1,
                                                                FailReason arg2) {
                                    }

                                    @Override
                                    public void onLoadingComplete(String imageUri, View arg1,
                                                                  Bitmap loadedImage) {
                                        capturedHolder.imgprofile.setImageBitmap(loadedImage);
                                    }

                                    @Override
                                    public void onLoadingCancelled(String arg0, View arg1) {

                                    }
                                });
					}

					// The white border of 5 appears only around real photos; the placeholder
					// branch sets width 0 and a transparent color so recycled rows lose it.
					holder.imgprofile.setBorderWidth(5);
					holder.imgprofile.setBorderColor(ctx.getResources()
							.getColor(R.color.txt_white));
				} else {
					// Cancelling stops a pending load started for an earlier row from overwriting
					// the placeholder in this reused view.
					imageLoader.cancelDisplayTask(holder.imgprofile);
					if (data.get(position).pro_sex == 0) {
						holder.imgprofile.setImageResource(R.drawable.default_pic_boy);
					} else {
						holder.imgprofile.setImageResource(R.drawable.default_pic_girl);
					}
					
					holder.imgprofile.setBorderWidth(0);
						holder.imgprofile.setBorderColor(ctx.getResources().getColor((android.R.color.transparent)));
				}

			// Example: 1 like shows "1 " plus like_shout, 3 likes show "3 " plus likes_shout, and
			// 0 hides the count.
			if(data.get(position).likes_nbr > 0)
			{
				if(data.get(position).likes_nbr > 1)
				{
					holder.sLikeNumber.setText(data.get(position).likes_nbr + " " + ctx.getResources().getString(R.string.likes_shout));
				}else{
					holder.sLikeNumber.setText(data.get(position).likes_nbr + " " + ctx.getResources().getString(R.string.like_shout));
				}
				holder.sLikeNumber.setVisibility(View.VISIBLE);
			}else{ 
				holder.sLikeNumber.setVisibility(View.GONE);
			}
					
			// Sticker messages carry a marker in their text instead of plain content
			if (data.get(position).text.contains("ST1C43R")) {
				holder.imgsticker.setVisibility(View.VISIBLE);

				// Both clears wipe a sticker left from a previous row before the new one loads.
				holder.imgsticker.setImageResource(0);
				holder.imgsticker.setImageBitmap(null);
				
					// Utils.Convertsticker turns the message text into the image URI handed to the
					// loader.
					String sticker = Utils.Convertsticker(data.get(position).text);
					
				final ViewHolder capturedHolder = holder;
				imageLoader.displayImage(sticker, holder.imgsticker,
						Utils.getFadeOption(), new ImageLoadingListener() {
			
					@Override
					public void onLoadingStarted(String arg0, View arg1) {
					}
		
					@Override
					public void onLoadingFailed(String s, View arg1,
							FailReason failReason) {
						Debug.e("failReason#","failReason# "+failReason);
						Debug.e("s#","s# "+s);
					}
		
					@Override
					public void onLoadingComplete(String imageUri, View arg1,
							Bitmap loadedImage) {
						capturedHolder.imgsticker.setImageBitmap(loadedImage);
					}
		
					@Override
					public void onLoadingCancelled(String arg0, View arg1) {
		
					}
				});

				// Sticker messages show only the poster's login, with an empty string in the
				// message slot of shout_msg_gray.
				holder.txtmsg.setText(Html.fromHtml(String.format(
						ctx.getString(R.string.shout_msg_gray),
						EmojiHandler.decodeJava(data.get(position).pro_login),
						"")), TextView.BufferType.SPANNABLE);
			} else {
				holder.imgsticker.setVisibility(View.GONE);
				// Plain messages fill the second slot with the text after
				// FriendDetailAdapter.getFormattedString and Utils.DecodeJava; Html.fromHtml then
				// renders the markup from the format string.
				holder.txtmsg.setText(Html.fromHtml(String.format(
						ctx.getString(R.string.shout_msg_gray),
				 		EmojiHandler.decodeJava(data.get(position).pro_login),
					Utils.DecodeJava(FriendDetailAdapter.getFormattedString(data.get(position).text)))),
					TextView.BufferType.SPANNABLE);
			}
				
			// wa_date is parsed and re-formatted with the same pattern, then read by the Date
			// string constructor; diff_second is the gap between now and that time, turned into
			// display text by convertDateToLeft.
			String formattedDate = Utils.parseTime(data.get(position).wa_date,
		                "MM/dd/yyyy hh:mm:ss a",
		                "MM/dd/yyyy hh:mm:ss a");
			long diff_second = Utils.getDiffSecs(new Date(), new Date(formattedDate));
			
			Debug.e(TAG, "date_left"+data.get(position).date_left);
			holder.txttime.setText(Utils.convertDateToLeft(diff_second));
		}
		catch (Exception e) {
			// Any failure while binding is reported, and the partly bound row is still returned.
			Utils.sendExceptionReport(e);
		}
		return convertView;
	}
}
