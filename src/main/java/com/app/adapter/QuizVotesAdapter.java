/*
 * Shows a RecyclerView list of quiz votes, one row per voter with avatar, login, relative time and
 * the text of the answer they chose. addAll replaces the vote list and stores the quiz whose
 * answer texts onBindViewHolder looks up by answer number, so votes and answers always arrive
 * together. One click listener from the caller is shared by all rows; it tells rows apart through
 * the position stored as the row container's tag, which getItem can turn back into the vote.
 */
package com.app.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.utils.Utils;
import com.circlemageview.CircleImageView;
import com.ixdania.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sydalor.object.GetQuizResponse;
import com.sydalor.object.QuizVoteResponse;

import java.util.ArrayList;

public class QuizVotesAdapter extends RecyclerView.Adapter<QuizVotesAdapter.MyViewHolder> {

	/**
	 * Backing list, replaced as a whole by addAll; getItemCount and getItem read it directly.
	 */
	private ArrayList<QuizVoteResponse.GetAppFilters.QuizVote> data = new ArrayList<QuizVoteResponse.GetAppFilters.QuizVote>();
	private ImageLoader imageLoader;
	private Activity activity;
	/**
	 * Quiz that supplies the answer texts pq_a1 to pq_a8; it is set together with data, so it is
	 * in place whenever getItemCount is above zero and a row can be bound.
	 */
	private GetQuizResponse.GetAppFilters quizAnwser;
	private View.OnClickListener onClickListener;

	public QuizVotesAdapter(Activity activity, View.OnClickListener onClickListener) {
		this.activity = activity;
		// Loader built by Utils with a cache folder and used for every avatar in this adapter.
		imageLoader = Utils.initImageLoaderWithCacheFolder(activity);
		this.onClickListener = onClickListener;
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_quiz_vote, parent, false);

		return new MyViewHolder(itemView);
	}

	@Override
	public void onBindViewHolder(final MyViewHolder holder, final int position) {
		QuizVoteResponse.GetAppFilters.QuizVote object = data.get(position);

		// The position tag is how the shared listener learns which vote was tapped; it is
		// rewritten on each bind because holders are recycled across positions.
		holder.llVoteMain.setTag(position);
		holder.llVoteMain.setOnClickListener(onClickListener);

		holder.tvUserName.setText(object.pro_login);

		String time = Utils.getTimeFromDate(object.pqv_date);
		holder.tvTime.setText(time);

		// A null or empty picture name skips the loader and goes straight to the default avatar.
		if(object.pro_pic_url != null && object.pro_pic_url.length() > 0)
		{
			String path = Utils.GetProfilePath(activity, object.pro_pic_url, "195");
			imageLoader.displayImage(path, holder.ivProfile, Utils.getFadeOption(), new ImageLoadingListener() {

				@Override
				public void onLoadingStarted(String imageUri, View view) {
					// Showing the default while the download runs keeps a recycled holder from
					// showing the previous voter's picture.
					SetDefaultAvtar(position, holder.ivProfile);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason)
				{
					SetDefaultAvtar(position, holder.ivProfile);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
				}
			});
		}else{
			SetDefaultAvtar(position, holder.ivProfile);
		}

		// The answer number picks one of the quiz's eight texts, e.g. pqv_a_id 3 shows pq_a3; any
		// number outside 1 to 8 leaves the empty string.
		String answer = "";
		if (object.pqv_a_id == 1) {
			answer = quizAnwser.pq_a1;
		} else if (object.pqv_a_id == 2) {
			answer = quizAnwser.pq_a2;
		} else if (object.pqv_a_id == 3) {
			answer = quizAnwser.pq_a3;
		} else if (object.pqv_a_id == 4) {
			answer = quizAnwser.pq_a4;
		} else if (object.pqv_a_id == 5) {
			answer = quizAnwser.pq_a5;
		} else if (object.pqv_a_id == 6) {
			answer = quizAnwser.pq_a6;
		} else if (object.pqv_a_id == 7) {
			answer = quizAnwser.pq_a7;
		} else if (object.pqv_a_id == 8) {
			answer = quizAnwser.pq_a8;
		}
		// Html.fromHtml renders markup in the answer text instead of showing the tags.
		holder.tvVoted.setText(Html.fromHtml(answer));
	}

	@Override
	public int getItemCount() {
		return data.size();
	}

	public QuizVoteResponse.GetAppFilters.QuizVote getItem(int position) {
		return data.get(position);
	}

	public void addAll(ArrayList<QuizVoteResponse.GetAppFilters.QuizVote> quizVotes, GetQuizResponse.GetAppFilters quizAnwser) {
		try {
			// Clearing first makes this a full replacement; an exception is reported rather than
			// thrown, and notifyDataSetChanged still runs.
			data.clear();
			data.addAll(quizVotes);
			this.quizAnwser = quizAnwser;
		} catch (Exception e) {
			Utils.sendExceptionReport(e);
		}
		notifyDataSetChanged();
	}

	public class ViewHolder {
		CircleImageView ivProfile;
		TextView tvUserName;
		TextView tvVoted;
		TextView tvTime;
	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		CircleImageView ivProfile;
		TextView tvUserName, tvVoted, tvTime;
		LinearLayout llVoteMain;

		public MyViewHolder(View view) {
			super(view);
			ivProfile = (CircleImageView) view.findViewById(net.ixdania.R.id.ivProfile);
			tvUserName = (TextView) view.findViewById(net.ixdania.R.id.tvUserName);
			tvVoted = (TextView) view.findViewById(R.id.tvVoted);
			tvTime = (TextView) view.findViewById(net.ixdania.R.id.tvTime);
			llVoteMain = (LinearLayout) view.findViewById(R.id.llVoteMain);
		}
	}

	/**
	 * Sets the placeholder avatar through Utils.selectDefaultImageGender; exceptions are printed
	 * instead of reaching the caller.
	 */
	private void SetDefaultAvtar(int position, ImageView viewById) {
		try {
			Utils.selectDefaultImageGender(viewById, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
