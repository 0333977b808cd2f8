/*
 * Feeds a list of news-feed rows whose block type is chosen by position, not by the row's string.
 * One inflated layout holds every kind of block: a details text, a post image, a quiz block and a
 * new-friend frame. getView hides them all, then shows the block for positions 0 to 4, and
 * positions from 5 on show none. The user line and avatar depend on Utils.UserPrivileged. When it
 * is true they show a fixed name and load a fixed picture address; otherwise they show a string
 * resource and the default avatar. addAll appends, and the adapter has no method to clear rows.
 */
package com.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class NewsFeedAdapter extends BaseAdapter {

    private LayoutInflater infalter;
    private Activity activity;
    private ImageLoader imageLoader;
    private View.OnClickListener onClickListener;
    /**
     * The row list; its size alone sets how many rows the list shows.
     */
    private ArrayList<String> data = new ArrayList<>();

    public NewsFeedAdapter(Activity act, View.OnClickListener onClickListener) {
        infalter = (LayoutInflater) act
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        activity = act;
        imageLoader = Utils.initImageLoaderWithCacheFolder(activity);
        this.onClickListener = onClickListener;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public String getItem(int position) {
        return data.get(position);
    }

    public void addAll(ArrayList<String> array_data) {
        try
        {
            // A null array_data throws here, and the error is reported with the list left
            // unchanged.
            data.addAll(array_data);
        }catch (Exception e){
            Utils.sendExceptionReport(e);
        }
        // Runs even after a failed add, so the list always redraws.
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Only a fresh row is inflated; a recycled row keeps the views, and the quiz defaults,
            // of its first inflation.
            vi = infalter.inflate(R.layout.item_news_feed, null);
            holder.flNewFriend = (FrameLayout) vi.findViewById(R.id.flNewFriend);
            holder.llMainFeed  = (LinearLayout) vi.findViewById(R.id.llMainFeed);
            holder.llQuiz = (LinearLayout) vi.findViewById(R.id.llQuiz);
            holder.imgprofile = (CircleImageView) vi.findViewById(R.id.imgprofile);
            holder.ivFeedPost = (ImageView) vi.findViewById(R.id.ivFeedPost);
            holder.ivQuiz = (ImageView) vi.findViewById(R.id.ivQuiz);
            holder.txtUserName = (TextView) vi.findViewById(R.id.txtUserName);
            holder.tvDetails = (TextView) vi.findViewById(R.id.tvDetails);
            holder.tvTitle = (TextView) vi.findViewById(R.id.tvTitle);
            holder.tvQuizTitle = (TextView) vi.findViewById(R.id.tvQuizTitle);
            // Read before anything can change them, because a row that served position 3 has both
            // overwritten.
            holder.quizIcon = holder.ivQuiz.getDrawable();
            holder.quizTitle = holder.tvQuizTitle.getText();
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        String user = data.get(position);
        // Every block is hidden first because a recycled row may still show the block of the
        // position it last held; a row moved from position 1 to 2 would otherwise show both the
        // post image and the quiz.
        holder.tvDetails.setVisibility(View.GONE);
        holder.ivFeedPost.setVisibility(View.GONE);
        holder.llQuiz.setVisibility(View.GONE);
        holder.flNewFriend.setVisibility(View.GONE);
        // Each position shows a different kind of feed entry
        if (position == 0) {
            holder.tvDetails.setVisibility(View.VISIBLE);
        } else if (position == 1) {
            holder.ivFeedPost.setVisibility(View.VISIBLE);
        } else if (position == 2) {
            holder.llQuiz.setVisibility(View.VISIBLE);
            holder.ivQuiz.setImageDrawable(holder.quizIcon);
            holder.tvQuizTitle.setText(holder.quizTitle);
        }
        else if (position == 3) {
            // Position 3 reuses the quiz block with a different icon and caption. Position 2
            // restores the icon and caption captured from the layout when the row was inflated.
            holder.llQuiz.setVisibility(View.VISIBLE);
            holder.ivQuiz.setImageResource(R.drawable.ic_round_eye);
            holder.tvQuizTitle.setText("Visit Profile");
        }
        else if (position == 4) {
            holder.flNewFriend.setVisibility(View.VISIBLE);
        }
        // This part runs for every position after the block is chosen, so rows at position 5 or
        // more show only this user line and avatar.
        if (Utils.UserPrivileged(activity)) {
            holder.txtUserName.setText(Html.fromHtml("Sam"));

            // The path is built from a fixed picture address with the size argument "195", as in
            // the other adapters.
            String Url = Utils.GetProfilePath(activity,
                    "http://storage.example/profile_pics/195_sample.jpg",
                    "195");

            // An empty result from GetProfilePath skips the load and falls to the default avatar
            // below.
            if (Url.length() != 0) {
                // A final copy so the anonymous listener can reach this row's views.
                final ViewHolder holder1 = holder;
                imageLoader.displayImage(Url, holder1.imgprofile,
                        Utils.getFadeOption(), new ImageLoadingListener() {

                            @Override
                            public void onLoadingStarted(String imageUri,
                                                         View view) {
                                SetDefaultAvtar(position, holder1);
                            }

                            @Override
                            public void onLoadingFailed(String imageUri,
                                                        View view, FailReason failReason) {

                                SetDefaultAvtar(position, holder1);

                            }

                            @Override
                            public void onLoadingComplete(String imageUri,
                                                          View view, Bitmap loadedImage) {
                            }

                            @Override
                            public void onLoadingCancelled(String imageUri,
                                                           View view) {
                                // Here cancellation also resets the avatar, unlike the user
                                // adapters where a cancel leaves the image to the row's new
                                // binding.
                                SetDefaultAvtar(position, holder1);
                            }
                        });

            } else {
                // Passing 1 instead of position makes no difference, because SetDefaultAvtar
                // ignores its position argument.
                SetDefaultAvtar(1, holder);
            }
        } else {
            // Non-privileged users always see the default avatar and a generic name from
            // resources.
            SetDefaultAvtar(position, holder);
            holder.txtUserName.setText(activity.getResources().getString(R.string.someone));
        }

        return vi;
    }

    /**
     * Ignores both the position and the row data, always passing the constant 1 as the gender to
     * Utils; any exception is printed.
     */
    private void SetDefaultAvtar(int position, ViewHolder holder1) {
        try {
            Utils.selectDefaultImageGender(holder1.imgprofile,
                    1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Besides the child views, keeps the quiz icon and caption read from the layout at inflation
     * time.
     */
    public class ViewHolder {
        CircleImageView imgprofile;
        TextView txtUserName, tvDetails, tvTitle, tvQuizTitle;
        ImageView ivFeedPost, ivQuiz;
        FrameLayout flNewFriend;
        LinearLayout llQuiz, llMainFeed;
        Drawable quizIcon;
        CharSequence quizTitle;

    }
}
