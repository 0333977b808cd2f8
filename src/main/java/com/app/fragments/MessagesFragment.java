/*
 * Shows the user's conversations as a paged list and opens, hides or deletes them through web
 * requests. Pages of Top rows are fetched from offset Skip, and the scroll listener asks for the
 * next page only after the previous load has finished and while more pages may exist. Every change
 * lands in myfriendlist first, and the whole list is then handed to the adapter again. A tap, or a
 * "NewMessage" broadcast naming a listed user, first checks block status and then opens the user's
 * own profile, the blocked screen, or the conversation for result 101. A long press records
 * selectedMessagePosition, and the parent fragment later settles it through DeleteItem, HideItem
 * or CancelItem.
 */
package com.app.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.adapter.MyFriendListAdapter;
import com.app.dashboard.ConversationViewActivity;
import com.app.dashboard.DashBoardActivity;
import com.app.dashboard.MyProfileActivity;
import com.app.dashboard.ProfileBlockedActivity;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.views.ProgressWheel;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.R;
import com.sydalor.object.CheckBlockResponse;
import com.sydalor.object.FriendListResponse;
import com.sydalor.object.SampleResponse;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.apache.commons.httpclient.util.URIUtil;

public class MessagesFragment extends BaseFragment {

	private String TAG = this.getClass().getName();
	private View Footerview;
	private ListView lstfrdlist;
	/**
	 * Page size sent with each list request; Skip is the offset of the next page. For example, a
	 * full first page of 20 moves Skip from 0 to 20, and a second page of 7 rows sets NoLoadMore
	 * instead.
	 */
	private int Top = 20;
	private int Skip = 0;
	/**
	 * Set true in the page handler's onFinish and false as a load starts, so scrolling triggers at
	 * most one page request at a time.
	 */
	private boolean isFinished = false;
	private ProgressWheel wheel;
	/**
	 * Set when a page is short, empty or carries a nonzero error code; only LoadFreshData clears
	 * it again.
	 */
	private boolean NoLoadMore = false;
	private MyFriendListAdapter myFriendListAdapter;
	/**
	 * Backing rows for the list; the adapter is refilled from this list after each change, so
	 * positions here match list positions apart from the footer.
	 */
	private ArrayList<FriendListResponse.FriendListClass.FriendList> myfriendlist = new ArrayList<FriendListResponse.FriendListClass.FriendList>();
	/**
	 * asyncHttpClient carries page loads and client carries block checks; each is cancelled before
	 * being replaced, so only the latest request of that kind gets an answer.
	 */
	private AsyncHttpClient asyncHttpClient, client;
	private LinearLayout txterror;
	private Dialog hideconversationdialog;
	/**
	 * -1 means no row is chosen; a long press sets it and DeleteItem, HideItem or CancelItem reset
	 * it.
	 */
	private int selectedMessagePosition = -1;

	private LoadNewMessage loadNewMessage;

	/* For message shake ad */
	private FrameLayout msgListShake;
	private ImageView msgListShakeClose;

	/**
	 * Cleared for two seconds after a tap so repeated taps do not start several block checks and
	 * screens.
	 */
	private boolean allowListClick = true;

	/**
	 * Conversation id of the row last tapped or matched by a broadcast, sent as the friend_id
	 * extra.
	 */
	private long mFriendId;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_messages, container, false);

		Utils.googleTrack("Message View", getActivity().getApplication());
		// Setup errors are only printed, so the inflated view is still returned.
		try {
			SetUpView(view);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return view;
	} 

	/**
	 * adds footer view for load more
	 * 
	 * @return view
	 */
	private View AddFooterView() {

		LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		Footerview = inflater.inflate(R.layout.materialprogress, null);

		wheel = (ProgressWheel) Footerview.findViewById(net.ixdania.R.id.progress_wheel);
		// The same dimension drives both height and width, so the wheel stays square.
		wheel.getLayoutParams().height = (int) getResources().getDimension(R.dimen.footer_progress_h_w);
		wheel.getLayoutParams().width = (int) getResources().getDimension(R.dimen.footer_progress_h_w);
		wheel.setRimWidth(4);
		wheel.setBarWidth(4);
		// Starts hidden and spinning; the scroll listener shows it when a further page is
		// requested.
		wheel.setVisibility(View.INVISIBLE);
		wheel.setBarColor(Utils.getColor(getActivity(), R.color.header_bg_color));
		wheel.setSpinSpeed(0.5f);
		wheel.setProgress(1.0f);
		wheel.spin();
		return Footerview;
	}

	/**
	 * set up elements to initial
	 * 
	 * @param view
	 */
	private void SetUpView(View view) {
		txterror = (LinearLayout) view.findViewById(net.ixdania.R.id.txterror);

		txterror.setVisibility(View.GONE);
		lstfrdlist = (ListView) view.findViewById(R.id.lstfrdlist);

		lstfrdlist.setOnScrollListener(onScrollListener);

		// Guards against adding a second footer to the same list.
		if (lstfrdlist.getFooterViewsCount() == 0)
			lstfrdlist.addFooterView(AddFooterView());

		msgListShake = (FrameLayout) view.findViewById(R.id.msgListShake);
		msgListShakeClose = (ImageView) view.findViewById(R.id.msgListShakeClose);
		msgListShakeClose.setOnClickListener(CloseShakeAd);
		
		myFriendListAdapter = new MyFriendListAdapter(getActivity());
		lstfrdlist.setAdapter(myFriendListAdapter);

		// Fills the new adapter with rows already held, which matters when the view is rebuilt for
		// the same fragment instance.
		myFriendListAdapter.addAll(myfriendlist);
		
		lstfrdlist.setOnItemClickListener(ItemClick);

		lstfrdlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
				Debug.e(TAG, "long item click " + position);
				// A position equal to the row count is the footer, which is not a conversation.
				if (position >= myfriendlist.size()) return true; // the footer row
				selectedMessagePosition = position;

				// The parent shows the delete/hide popup and later calls back into DeleteItem,
				// HideItem or CancelItem.
				MessagesMainFragment parentFragment = ((MessagesMainFragment) MessagesFragment.this.getParentFragment());
				if (parentFragment != null)
					parentFragment.triggerDelPop(true);

				return true;
			}
		});

		loadNewMessage = new LoadNewMessage();
		// Registered here and unregistered in onDestroyView; RECEIVER_NOT_EXPORTED keeps
		// broadcasts from other apps out.
		getActivity().registerReceiver(loadNewMessage, new IntentFilter("NewMessage"),
				Context.RECEIVER_NOT_EXPORTED);
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// Unregistering throws if the receiver is not registered, so the exception is caught
			// and printed.
			getActivity().unregisterReceiver(loadNewMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void CheckprofileBlocked(String friendId, int position) {
		// Cancels an earlier block check so that only the latest tap or broadcast leads to
		// navigation.
		if (client != null)
			client.cancelRequests(getActivity(), true);

		client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		try {
			// Percent-encodes the query part of the URL before the request is sent.
			String Url = URIUtil.encodeQuery(URLs.checkBlocked(getActivity(), friendId), "UTF-8");
			client.get(getActivity(), Url, new CheckprofileBlockedHandler(friendId, position));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Carries the other user's id and the row position so the answer can open the right screen and
	 * clear that row's unread count.
	 */
	public class CheckprofileBlockedHandler extends AsyncHttpResponseHandler {
		private String to_id;
		private int position;

		public CheckprofileBlockedHandler(String to_id, int position) {
			this.to_id = to_id;
			this.position = position;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
			try {
				String Response = new String(responseBody, "UTF-8");
				if (Response.length() > 0) {
					Debug.e(TAG, "CheckprofileBlockedHandler " + Response);
					CheckBlockResponse checkBlockResponse = new Gson().fromJson(Response, CheckBlockResponse.class);

					if (checkBlockResponse != null) {
						// The own-profile check comes before the blocked flag, so the user's own
						// id always opens MyProfileActivity.
						if (Utils.IsMyProfile(getActivity(), to_id)) {
							Intent intent = new Intent(getActivity(), MyProfileActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						} else if (checkBlockResponse.checkBlock.blocked == 1) {
							Intent intent = new Intent(getActivity(), ProfileBlockedActivity.class);
							startActivity(intent);
						} else {
							Intent intent = new Intent(getActivity(), ConversationViewActivity.class);
							intent.putExtra("to_id", "" + to_id);
							intent.putExtra("friend_id", mFriendId);
							// Request code 101 is matched in onActivityResult to take the
							// conversation's last message back into the list.
							MessagesFragment.this.startActivityForResult(intent, 101);

							// After 500 ms, clears the unread count of the tapped row; the size
							// check skips it if the list has shrunk below that position meanwhile.
							new Handler().postDelayed(new Runnable() {
								@Override
								public void run() {
									try {
										if (myfriendlist.size() > position) {
											// Reset the new msg count
											myfriendlist.get(position).nbr_new = 0;
											myFriendListAdapter.addAll(myfriendlist);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}, 500);
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * On failure nothing is opened.
		 */
		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

	}

	/**
	 * When the conversation screen reports an update, writes the last message and reply flag into
	 * the matching row and moves that row to the top. For example, with rows A,B,C and C matching
	 * at i=2, add(0,C) gives C,A,B,C and remove(3) gives C,A,B.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 101 && data != null) {
				boolean update = data.getBooleanExtra("IsUpdate", false);
				if (update) {
					String lastMessage = data.getStringExtra("LastMsg");

					int isReply = data.getIntExtra("IsReply", 0);

					String to_id = data.getStringExtra("to_id");
					if (lastMessage != null && lastMessage.length() > 0) {
						for (int i = 0; i < myfriendlist.size(); i++) {
							if (myfriendlist.get(i).fr_pro_id == Long.parseLong(to_id)) {
								myfriendlist.get(i).last_mess = lastMessage;
								myfriendlist.get(i).isreply = isReply;
								myfriendlist.add(0, myfriendlist.get(i));
								myfriendlist.remove(i + 1);
								myFriendListAdapter.addAll(myfriendlist);
								break;
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Used to delete messg items.
	 */
	public void DeleteItem() {
		// Deletion goes straight to the server with the row's conversation id, with no
		// confirmation; the position is reset even if the call throws.
		try {
			if (selectedMessagePosition >= 0) {
				DeleteConversation("" + myfriendlist.get(selectedMessagePosition).id);
			}
			selectedMessagePosition = -1;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Used to hide message items.
	 */
	public void HideItem() {

		// Hiding, unlike deleting, first asks for confirmation in a dialog.
		if (selectedMessagePosition >= 0) {

			HideConversation(selectedMessagePosition);
		}
		selectedMessagePosition = -1;
	}

	/**
	 * Used to cancel message items.
	 */
	public void CancelItem() {
		selectedMessagePosition = -1;
	}

	/*******************************
	 * Hide conversation dialog handler
	 **********************************/

	private void HideConversation(final int position) {

		// Builds a full-screen, transparent, untitled dialog whose action button carries the
		// conversation id as its tag.
		hideconversationdialog = new Dialog(getActivity());
		hideconversationdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		hideconversationdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		hideconversationdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		View dialoglayout = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_report_0, null);
		TextView title = (TextView) dialoglayout.findViewById(R.id.txttitle);
		title.setText(getResources().getString(R.string.hide));
		TextView msg = (TextView) dialoglayout.findViewById(R.id.txtmsg);
		// The "@replace" marker in the message text is swapped for the other user's login name.
		msg.setText(getResources().getString(R.string.hide_conv_msg).replace("@replace", myfriendlist.get(position).fr_login));
		TextView cancel = (TextView) dialoglayout.findViewById(R.id.txtcancel);
		cancel.setText(getResources().getString(R.string.cancel));
		cancel.setOnClickListener(CancelHideClick);
		TextView action = (TextView) dialoglayout.findViewById(R.id.txtaction);
		action.setTag("" + myfriendlist.get(position).id);
		action.setText(getResources().getString(R.string.hide));
		action.setOnClickListener(ActionHideClick);
		hideconversationdialog.setContentView(dialoglayout);
		hideconversationdialog.show();

	}

	/**
	 * Closes the hide dialog without any request.
	 */
	View.OnClickListener CancelHideClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideconversationdialog.dismiss();
		}
	};

	/**
	 * Dismisses the dialog and passes the tag's conversation id to the String overload, which
	 * sends the hide request.
	 */
	View.OnClickListener ActionHideClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			hideconversationdialog.dismiss();
			if (v.getTag() != null) {
				String message_id = (String) v.getTag();
				HideConversation(message_id);
			}
		}
	};

	/****************************
	 * Hide conversation webservice handler
	 ***************************************/

	private void HideConversation(String message_id) {

		// Uses a local client that is never stored, so other loads do not cancel this request.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.hideConversation(getActivity(), message_id), new HideconvHandler(message_id));
	}

	/**
	 * On success == 1 removes the hidden conversation from the list; otherwise shows the server's
	 * error description as a toast.
	 */
	public class HideconvHandler extends AsyncHttpResponseHandler {
		private String message_id = "";

		public HideconvHandler(String message_id) {
			this.message_id = message_id;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			try {
				String Response = new String(arg2, "UTF-8");
				Debug.e(TAG, "response " + Response);
				SampleResponse sampleResponse = new Gson().fromJson(Response, SampleResponse.class);
				if (sampleResponse != null) {
					if (sampleResponse.commonResponse.success == 1)
						RemoveFriendFromListUsingMessageID(message_id);
					else
						Utils.ShowToast(getActivity(), sampleResponse.commonResponse.error.desc);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			Debug.e(TAG, "arg3 " + arg3.getMessage());
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

	}

	/****************************
	 * Delete conversation webservice handler (Delete from server)
	 ***************************************/

	private void DeleteConversation(String message_id) {

		// Same request pattern as hiding, with the delete URL and its own local client.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.deleteConversation(getActivity(), message_id), new DeleteconvHandler(message_id));
	}

	/**
	 * Handles the delete answer exactly as HideconvHandler handles a hide answer.
	 */
	public class DeleteconvHandler extends AsyncHttpResponseHandler {
		private String message_id = "";

		public DeleteconvHandler(String message_id) {
			this.message_id = message_id;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			try {
				String Response = new String(arg2, "UTF-8");
				Debug.e(TAG, "response " + Response);
				SampleResponse sampleResponse = new Gson().fromJson(Response, SampleResponse.class);
				if (sampleResponse != null) {
					if (sampleResponse.commonResponse.success == 1)
						RemoveFriendFromListUsingMessageID(message_id);
					else
						Utils.ShowToast(getActivity(), sampleResponse.commonResponse.error.desc);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			Debug.e(TAG, "arg3 " + arg3.getMessage());
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}
	}

	/* Removing messages from list by id */
	private void RemoveFriendFromListUsingMessageID(String message_id) {
		// Removes the first row whose conversation id matches, then refreshes the adapter; the tab
		// refresh broadcast below is sent whether or not a row matched.
		for (int i = 0; i < myfriendlist.size(); i++) {
			if (myfriendlist.get(i).id == Long.valueOf(message_id)) {
				myfriendlist.remove(i);
				myFriendListAdapter.addAll(myfriendlist);
				break;
			}
		}
		// Refreshing the message tab
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constant.UPDATE_TAB_Refresh));

	}

	/**
	 * on scrollListener to provide "loadmore" functionality
	 */
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView absListView, int i) {}

		@Override
		public void onScroll(AbsListView absListView, int firstvisibleItem, int visibleitemcount, int totalitemcount) {
			// The next page loads when the last row, counting the footer, is visible. For example,
			// 21 items with 8 visible starting at 13 give 21-8-13=0, so a load starts.
			if (totalitemcount > 0) {
				if (!IsInternetConnected()) {
					ShowNoNetworkScreen();
				} else {
					if (isFinished && !NoLoadMore) {
						if ((totalitemcount - visibleitemcount - firstvisibleItem) == 0) {
							// Cleared before the request so further scroll callbacks wait for this
							// load's onFinish.
							isFinished = false;
							wheel.setVisibility(View.VISIBLE);
							LoadFriendList(false);
						}
					}
				}
			}
		}
	};

	// CLick events
	AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adp, View view, final int position, long id) {
			// A tap on the footer gives a position equal to the row count, so get throws and the
			// catch below prints it.
			try {
				if (myfriendlist.size() != 0) {
					mFriendId = myfriendlist.get(position).id;
					if (allowListClick) {
						allowListClick = false;
						CheckprofileBlocked("" + myfriendlist.get(position).fr_pro_id, position);
						// Taps are accepted again after two seconds whether or not the block check
						// has answered.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								allowListClick = true;
							}
						}, 2 * 1000);
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Public entry point that starts the list from its first page.
	 */
	public void LoadInitialData() {
		LoadFreshData();
	}

	private void LoadFreshData() {
		// Without a network only the no-network screen is shown and the paging state is left as it
		// was.
		if (!IsInternetConnected()) {
			ShowNoNetworkScreen();
		} else {
			// Resets paging and empties the list before the request, so rows from an earlier load
			// are not shown next to the new first page.
			Skip = 0;
			NoLoadMore = false;
			isFinished = false;
			myfriendlist.clear();
			myFriendListAdapter.addAll(myfriendlist);
			wheel.setVisibility(View.GONE);
			LoadFriendList(true);
		}
	}

	/**
	 * pull out list of my friend
	 * 
	 * @param IsFirstLogin
	 */
	private void LoadFriendList(boolean IsFirstLogin) {
		// Cancels a page load still running; listHandler is replaced below, so a late answer to
		// the old load is ignored too.
		if (asyncHttpClient != null)
			asyncHttpClient.cancelRequests(getActivity(), true);

		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(Constant.TimeOut);
		asyncHttpClient.get(getActivity(), URLs.getConversation(getActivity(), "" + Top, "" + Skip, "0"),
				listHandler = new GetMyFriendListHandler(IsFirstLogin));
	}

	// The last page load started: an answer to a load it replaced is dropped (its rows were cleared).
	private GetMyFriendListHandler listHandler;

	/**
	 * The first page shows the progress dialog from onStart to onFinish; later pages rely on the
	 * footer wheel.
	 */
	public class GetMyFriendListHandler extends AsyncHttpResponseHandler {

		private boolean IsFirstLoad = false;

		public GetMyFriendListHandler(boolean IsFirstLoad) {
			this.IsFirstLoad = IsFirstLoad;
		}

		@Override
		public void onStart() {
			super.onStart();
			if (IsFirstLoad)
				ShowProgressDialog(true);

		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			if (this != listHandler) return;
			try {
				String Response = new String(arg2, "UTF-8");
				Debug.e(TAG, "GetMyFriendListHandler response " + Response);
				if (Response.length() > 0) {
					FriendListResponse friendListResponse = new Gson().fromJson(Response, FriendListResponse.class);
					if (friendListResponse != null) {
						// Error code 0 is treated as success; any other code ends paging.
						if (friendListResponse.friendListClass.error.code == 0) {
							if (friendListResponse.friendListClass.friendlist.size() > 0) {
								myfriendlist.addAll(friendListResponse.friendListClass.friendlist);
								myFriendListAdapter.addAll(myfriendlist);
								// Only a full page advances Skip; a shorter one is the last page.
								if (friendListResponse.friendListClass.friendlist.size() == Top) {
									Skip = Skip + Top;
								} else {
									NoLoadMore = true;
								}

								// To show messages delete tutorial only once to
								// the users
								if (!Utils.isPrefExist(getActivity(), PreferenceField.messageDeleteTutorial)) {
									// The preference is written before the tutorial is triggered,
									// so the tutorial runs on only one successful non-empty load.
									Utils.setPref(getActivity(), PreferenceField.messageDeleteTutorial, true);
									DashBoardActivity dashboardActivity = ((DashBoardActivity) getActivity());
									if (dashboardActivity != null)
										dashboardActivity.triggerMessageTutorial(true);
								}

								// TO load shake from only once
								if (!Utils.isPrefExist(getActivity(), PreferenceField.messageShakeAd)) {
									// The shake banner is shown once, on the first non-empty page
									// after the preference is missing.
									Utils.setPref(getActivity(), PreferenceField.messageShakeAd, true);
									msgListShake.setVisibility(View.VISIBLE);
								}

							} else {
								NoLoadMore = true;
							}
						} else {
							NoLoadMore = true;
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			Debug.e(TAG, "arg3 " + arg3.getMessage());
		}

		@Override
		public void onFinish() {
			super.onFinish();
			if (IsFirstLoad)
				ShowProgressDialog(false);

			// Runs after success or failure, so scrolling can request a page again even after a
			// failed load.
			isFinished = true;

			if (NoLoadMore) {
				wheel.setVisibility(View.GONE);
			}
			// The empty-state view is shown whenever no rows are held once the load ends.
			if (myfriendlist.size() > 0)
				txterror.setVisibility(View.GONE);
			else
				txterror.setVisibility(View.VISIBLE);
		}

	}

	/************* Message tab latest notification update ************************/

	public void GetUpdatedConversation() {
		// Fetches one conversation from offset 0 and merges it into the list through
		// UpdateConversation.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(getActivity(), URLs.getConversation(getActivity(), "1", "0", "0"), new GetUpdatedConversationHandler());
	}

	/**
	 * Passes a successful, non-empty answer to UpdateConversation; all other answers change
	 * nothing.
	 */
	public class GetUpdatedConversationHandler extends AsyncHttpResponseHandler {

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
			try {
				String Response = new String(arg2, "UTF-8");
				Debug.e(TAG, "GetMyFriendListHandler response " + Response);
				if (Response.length() > 0) {
					FriendListResponse friendListResponse = new Gson().fromJson(Response, FriendListResponse.class);
					if (friendListResponse != null) {
						if (friendListResponse.friendListClass.error.code == 0) {
							if (friendListResponse.friendListClass.friendlist.size() > 0) {
								UpdateConversation(friendListResponse);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
			Debug.e(TAG, "arg3 " + arg3.getMessage());
		}

		@Override
		public void onFinish() {
			super.onFinish();
		}

	}

	/**
	 * Drops any row for the same user and puts the fetched rows at the top. For example, rows
	 * A,B,C with the newest row B become A,C and then B,A,C.
	 */
	private void UpdateConversation(FriendListResponse friendListResponse) {

		if (friendListResponse.friendListClass.friendlist.size() == 0) {
			return;
		}
		long pro_id = friendListResponse.friendListClass.friendlist.get(0).fr_pro_id;
		for (int i = 0; i < myfriendlist.size(); i++) {
			if (myfriendlist.get(i).fr_pro_id == pro_id) {
				myfriendlist.remove(i);
				break;
			}
		}
		myfriendlist.addAll(0, friendListResponse.friendListClass.friendlist);
		myFriendListAdapter.addAll(myfriendlist);

	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows from the adapter's current data each time the fragment resumes.
		myFriendListAdapter.notifyDataSetChanged();
	}

	// ///////////////Add new msg to list //////////////////////////////////

	private class LoadNewMessage extends BroadcastReceiver {

		public LoadNewMessage() {
		}

		@Override
		public void onReceive(Context context, Intent intent) {

			// Opens the conversation named by the broadcast's to_id by finding its row and running
			// the same block check as a tap; broadcasts without to_id, or for users not in the
			// list, are ignored.
			if (intent == null)
				return;
			if (!intent.hasExtra("to_id"))
				return;
			String to_id = intent.getStringExtra("to_id");

			int position = -1;
			for (int i = 0; i < myfriendlist.size(); i++) {
				// Compares as strings because to_id arrives as a String while fr_pro_id is
				// numeric.
				if (to_id.equals("" + myfriendlist.get(i).fr_pro_id)) {
					position = i;
					break;
				}
			}
			if (position != -1) {
				mFriendId = myfriendlist.get(position).id;
				CheckprofileBlocked(to_id, position);
			}
		}
	}

	/* Close shake ad */
	View.OnClickListener CloseShakeAd = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only hides the banner; the preference written at load time keeps it from showing
			// again.
			msgListShake.setVisibility(View.GONE);
		}
	};
}
