/*
 * Lists polls, and each row shows the question rendered from HTML, an answer count, a time text
 * and the author's round avatar. addAll replaces the contents, clearAll empties them, and both
 * notify the list. Each row's llPoll container carries its Quiz as the tag and shares one click
 * listener, so the listener can get the poll from the clicked view. The avatar loads
 * asynchronously. If that load is cancelled while the row still shows the same poll and has no
 * other load pending, getView runs again on the same view to restart it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.PollListResponse;

import java.util.ArrayList;

public class PollAllAdapter extends BaseAdapter {
    private LayoutInflater infalter;
    private Activity activity;
    private ImageLoader imageLoader;
    /**
     * The adapter owns this list; addAll copies the caller's items in after clearing it.
     */
    private ArrayList<PollListResponse.GetAppFilters.Quiz> data = new ArrayList<>();
    /**
     * The single listener for every row's llPoll container.
     */
    private View.OnClickListener onClickListener;

    public PollAllAdapter(Activity act, View.OnClickListener onClickListener) {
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
    public PollListResponse.GetAppFilters.Quiz getItem(int position) {
        return data.get(position);
    }

    public void addAll(ArrayList<PollListResponse.GetAppFilters.Quiz> array_data) {
        try {
            data.clear();
            // A null array_data throws after the clear, leaving the list empty and the error
            // reported.
            data.addAll(array_data);
        } catch (Exception e) {
            Utils.sendExceptionReport(e);
        }
        // Runs even after a failure so the list matches whatever data now holds.
        notifyDataSetChanged();
    }

    public void clearAll(){
        data.clear();
        notifyDataSetChanged();
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow slots, not polls.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View vi = convertView;
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            vi = infalter.inflate(R.layout.item_poll_all, null);
            holder.ivProfile = (CircleImageView) vi.findViewById(net.ixdania.R.id.ivProfile);
            holder.tvQuestion = (TextView) vi.findViewById(net.ixdania.R.id.tvQuestion);
            holder.tvAnswer = (TextView) vi.findViewById(R.id.tvAnswer);
            holder.tvTime = (TextView) vi.findViewById(net.ixdania.R.id.tvTime);
            holder.llPoll = (LinearLayout) vi.findViewById(R.id.llPoll);
            vi.setTag(holder);
        } else {
            holder = (ViewHolder) vi.getTag();
        }

        PollListResponse.GetAppFilters.Quiz quiz = data.get(position);
        holder.tvQuestion.setText(Html.fromHtml(quiz.pq_question));
        // The count is shown as raw text; pq_answers 12 gives "12 Answers".
        holder.tvAnswer.setText(quiz.pq_answers + " Answers");
        String strTime = Utils.getTimeFromDate(quiz.pq_date);
        holder.tvTime.setText(strTime);
        // The tag is the Quiz object itself, and onLoadingCancelled compares it by identity to
        // tell whether the row has since been bound to another poll.
        holder.llPoll.setTag(quiz);
        holder.llPoll.setOnClickListener(onClickListener);

        // A null or empty pro_pic_url starts no load.
        if (quiz.pro_pic_url != null && quiz.pro_pic_url
                .length() > 0) {
            String Url = Utils.GetProfilePath(activity, quiz.pro_pic_url,
                    "195");
            final ViewHolder holder1 = holder;
            // Kept so a cancelled load can bind this same view again instead of inflating a new
            // one.
            final View finalConvertView = vi;
            imageLoader.displayImage(Url, holder.ivProfile,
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
                            // On cancel the row is bound again only if it still shows this poll
                            // and no other load has been started for its image.
                            if (holder1.llPoll.getTag() == quiz
                                    && imageLoader.getLoadingUriForView(holder1.ivProfile) == null) {
                                // Because finalConvertView is passed as convertView, getView
                                // reuses its holder from the tag and simply makes a fresh
                                // displayImage call for the same poll.
                                getView(position, finalConvertView, parent);
                            }
                        }
                    });

        } else {
            SetDefaultAvtar(position, holder);
        }
        return vi;
    }

    // Leaves the current profile image unchanged
    private void SetDefaultAvtar(int position, ViewHolder holder) {
    }

    /**
     * Holds the child views of one row and is stored in its tag; llPoll's own tag carries the
     * bound Quiz.
     */
    public class ViewHolder {
        CircleImageView ivProfile;
        TextView tvQuestion, tvAnswer, tvTime;
        LinearLayout llPoll;
    }
}
