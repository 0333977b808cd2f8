/*
 * Shows a paged list of conversations in a ListView, fetching Top rows per request from the
 * conversation endpoint with type "2" whenever the user scrolls onto the footer spinner. All rows
 * live in myfriendlist; every path (paging, new-message broadcasts, results from the conversation
 * screen, hide/delete, single-conversation refresh) edits that list and then pushes the whole of
 * it into the adapter with addAll. Tapping a row, or a "NewMessage" broadcast matching a row,
 * first asks the server whether that profile is blocked, then opens the own profile, a blocked
 * screen or the conversation. A long press stores the row index and asks the parent fragment for a
 * menu, which later calls DeleteItem, HideItem or CancelItem. LoadInitialData needs the adapter
 * and wheel, so it can only run after the view has been set up.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.adapter.MyFriendListAdapter;
import com.app.dashboard.ConversationViewActivity;
import com.app.dashboard.MyProfileActivity;
import com.app.dashboard.ProfileBlockedActivity;
import com.app.utils.Constant;
import com.app.utils.Debug;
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

public class MessagesFragmentFavs extends BaseFragment {
	private String					TAG			= getClass().getName();

	/**
	 * Server id of the row last tapped or checked; it is passed as "friend_id" to the conversation
	 * screen.
	 */
	private long					mFriendId	= 0;
	private View					Footerview;
	private ProgressWheel			wheel;

	private ListView				lstfrdlist;
	private MyFriendListAdapter		myFriendListAdapter;

	/**
	 * Top is both the page size sent to the server and the test for whether another page exists;
	 * Skip is the offset of the next page and grows by Top after each full page.
	 */
	private int						Top			= 20;
	private int						Skip		= 0;
	/**
	 * isFinished becomes true when a list request ends, so scrolling starts at most one page load
	 * at a time; NoLoadMore stops paging after a short or empty page or a server error.
	 */
	private boolean					isFinished	= false;
	private boolean					NoLoadMore	= false;

	private LoadNewMessage			loadNewMessage;

	private ArrayList<FriendListResponse.FriendListClass.FriendList>	myfriendlist	= new ArrayList<FriendListResponse.FriendListClass.FriendList>();

	private AsyncHttpClient			asyncHttpClient;
	private AsyncHttpClient			client;

	private LinearLayout			txterror;

	/**
	 * Index of the long-pressed row, or -1 when none; DeleteItem, HideItem and CancelItem each
	 * reset it.
	 */
	private int						selectedMessagePosition	= -1;
	/**
	 * Cleared on a tap and restored 2 seconds later, so a quick double tap starts only one block
	 * check.
	 */
	private boolean					allowListClick			= true;

	private static int				mItemPosition			= 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_messages_favs, container, false);
		Utils.googleTrack("Message View", getActivity().getApplication());
		try {
			// Setup errors are caught and printed, so the inflated view is still returned to the
			// framework.
			SetUpView(rootView);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rootView;
	}

	private View AddFooterView() {
		// The footer stays in the list, so its row index always equals myfriendlist.size(); click
		// handlers rely on that to ignore it.
		Footerview = ((LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.materialprogress, null);
		wheel = (ProgressWheel) Footerview.findViewById(net.ixdania.R.id.progress_wheel);
		wheel.getLayoutParams().height = (int) getResources().getDimension(R.dimen.footer_progress_h_w);
		wheel.getLayoutParams().width = (int) getResources().getDimension(R.dimen.footer_progress_h_w);
		wheel.setRimWidth(4);
		wheel.setBarWidth(4);
		wheel.setVisibility(View.INVISIBLE);
		wheel.setBarColor(Utils.getColor(getActivity(), R.color.header_bg_color));
		wheel.setSpinSpeed(.5f);
		wheel.setProgress(1);
		wheel.spin();

		return Footerview;
	}

	private void SetUpView(View rootView) {
		txterror = (LinearLayout) rootView.findViewById(net.ixdania.R.id.txterror);
		txterror.setVisibility(View.GONE);

		lstfrdlist = (ListView) rootView.findViewById(R.id.lstfrdlist);

		lstfrdlist.setOnScrollListener(onScrollListener);

		// Adds the spinner footer only when the ListView has none yet.
		if (lstfrdlist.getFooterViewsCount() == 0)
			lstfrdlist.addFooterView(AddFooterView());

		myFriendListAdapter = new MyFriendListAdapter(getActivity());
		lstfrdlist.setAdapter(myFriendListAdapter);
		// Fills the new adapter with rows already held in myfriendlist, such as when the view is
		// rebuilt while the fragment instance is kept.
		myFriendListAdapter.addAll(myfriendlist);
		lstfrdlist.setOnItemClickListener(ItemClick);
		lstfrdlist.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				Debug.e(TAG, "long item click " + position);
				if (position >= myfriendlist.size()) return true; // the footer row
				selectedMessagePosition = position;
				// Nothing is deleted or hidden here; the parent shows the choice and the stored
				// index is used only when DeleteItem or HideItem is called.
				MessagesMainFragment mMessagesMainFragment = (MessagesMainFragment) getParentFragment();
				if (mMessagesMainFragment != null) {
					mMessagesMainFragment.triggerDelPop(true);
				}
				return true;
			}
		});

		loadNewMessage = new LoadNewMessage();
		// Registered each time the view is built and unregistered in onDestroyView, so the
		// receiver follows the view's lifetime.
		getActivity().registerReceiver(loadNewMessage, new IntentFilter("NewMessage"));
	}

	/**
	 * Handles a "NewMessage" broadcast carrying "to_id": finds the first row whose fr_pro_id, as
	 * text, equals it (for example "42" matches fr_pro_id 42) and runs the block check for that
	 * row; with no match nothing happens.
	 */
	private class LoadNewMessage extends BroadcastReceiver {
		@Override
		public void onReceive(Context c, Intent i) {
			if (i != null && i.hasExtra("to_id")) {
				String TO_ID = i.getStringExtra("to_id");
				int matched_position = -1;
				for (int position = 0; position < myfriendlist.size(); position++) {
					if (TO_ID.equals("" + myfriendlist.get(position).fr_pro_id)) {
						matched_position = position;
						break;
					}
				}
				if (matched_position != -1) {
					CheckprofileBlocked(TO_ID, matched_position);
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		try {
			// unregisterReceiver throws if the receiver was never registered, for example when
			// SetUpView failed before registering it, hence the catch.
			getActivity().unregisterReceiver(loadNewMessage);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	AdapterView.OnItemClickListener	ItemClick	= new AdapterView.OnItemClickListener() {

										@Override
										public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
											if (position >= myfriendlist.size()) return; // the footer row
											mFriendId = myfriendlist.get(position).id;
											mItemPosition = position;

											try {
												if (allowListClick) {
													allowListClick = false;
													CheckprofileBlocked("" + myfriendlist.get(position).fr_pro_id, position);
													// Taps are re-enabled after 2000 ms whatever the
													// outcome of the block request.
													new Handler().postDelayed(new Runnable() {

														@Override
														public void run() {
															allowListClick = true;
														}
													}, 2000);
												}

											} catch (Exception e) {
												e.printStackTrace();
											}

										}
									};

	private void CheckprofileBlocked(String from_id, int position) {
		// Cancels any earlier block check still running, so only the newest request can open a
		// screen.
		if (client != null)
			client.cancelRequests(getActivity(), true);
		client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		mFriendId = myfriendlist.get(position).id;
		try {
			// encodeQuery percent-encodes the query part of the URL as UTF-8 before the request is
			// sent.
			String URLData = URIUtil.encodeQuery(URLs.checkBlocked(getActivity(), from_id), "UTF-8");
			client.get(getActivity(), URLData, new CheckprofileBlockedHandler(from_id, position));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * Carries the profile id and row index of one block check; on a parsed answer it opens the own
	 * profile, the blocked screen or the conversation, and on failure it opens nothing.
	 */
	public class CheckprofileBlockedHandler extends AsyncHttpResponseHandler {

		private String	to_id	= "";
		private int		position;

		public CheckprofileBlockedHandler(String from_id, int position) {
			this.to_id = from_id;
			this.position = position;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int status, Header[] headers, byte[] response) {
			try {
				String str = new String(response, "UTF-8");
				if (str.length() > 0) {

					Debug.e(TAG, "CheckprofileBlockedHandler " + str);

					CheckBlockResponse mCheckBlockResponse = new Gson().fromJson(str, CheckBlockResponse.class);
					if (mCheckBlockResponse != null) {
						// The own-profile test comes before the blocked flag; CLEAR_TOP with
						// SINGLE_TOP reuses an existing MyProfileActivity instead of stacking a
						// new one.
						if (Utils.IsMyProfile(getActivity(), to_id)) {
							Intent intent = new Intent(getActivity(), MyProfileActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(intent);
						} else {
							if (mCheckBlockResponse.checkBlock.blocked == 1) {
								Intent i = new Intent(getActivity(), ProfileBlockedActivity.class);
								startActivity(i);
							} else {
								Intent i = new Intent(getActivity(), ConversationViewActivity.class);
								i.putExtra("to_id", "" + to_id);
								i.putExtra("friend_id", mFriendId);
								// Request code 101; the reply is handled in onActivityResult,
								// which looks only at the result code and extras.
								startActivityForResult(i, 101);
								// Clear the unread count shortly after opening the conversation
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										try {
											// The list may have shrunk or been reloaded during the
											// 500 ms, so the index is checked before clearing its
											// unread count.
											if (myfriendlist.size() > position) {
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
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		/**
		 * A failed block check is dropped silently and no screen opens.
		 */
		@Override
		public void onFailure(int statuscode, Header[] headers, byte[] arg2, Throwable arg3) {

		}

		@Override
		public void onFinish() {
			super.onFinish();

		}

	}

	AbsListView.OnScrollListener	onScrollListener	= new AbsListView.OnScrollListener() {

																	@Override
																	public void onScrollStateChanged(AbsListView view, int scrollState) {

																	}

																	@Override
																	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

																		if (totalItemCount > 0) {
																			// Rows below the visible window, footer included;
																			// e.g. 20 rows plus the footer give total 21, and
																			// with first 15 and 6 visible the result is 0, so
																			// the next page loads.
																			int lastItem = totalItemCount - visibleItemCount - firstVisibleItem;
																			if (IsInternetConnected()) {
																				if (isFinished) {
																					if (!NoLoadMore) {
																						if (lastItem == 0) {
																							// Cleared before the request so further scroll
																							// events cannot start a second load until onFinish
																							// sets it again.
																							isFinished = false;
																							wheel.setVisibility(View.VISIBLE);
																							LoadFriendList(false);
																						}
																					}
																				}
																			} else {
																				// While offline, every scroll event on a non-empty
																				// list shows the no-network screen.
																				ShowNoNetworkScreen();
																			}
																		}
																	}
																};

	@Override
	public void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On a successful return with IsUpdate and a non-empty LastMsg, the row whose fr_pro_id
		// equals the returned to_id gets the new last message and reply flag.
		if (resultCode == Activity.RESULT_OK) {
			if (data != null) {
				boolean isUpdate = data.getBooleanExtra("IsUpdate", false);
				data.getStringExtra("result");

				if (isUpdate) {
					String mLastMsg = data.getStringExtra("LastMsg");
					int mIsReply = data.getIntExtra("IsReply", 0);
					String mTOID = data.getStringExtra("to_id");

					if (mLastMsg != null && mLastMsg.length() > 0) {

						// Move the updated conversation to the top of the list
						for (int i = 0; i < myfriendlist.size(); i++) {
							if (myfriendlist.get(i).fr_pro_id == Long.parseLong(mTOID)) {
								myfriendlist.get(i).last_mess = mLastMsg;
								myfriendlist.get(i).isreply = mIsReply;
								// Inserting at 0 shifts the old entry to i + 1, so removing i + 1
								// drops the duplicate; e.g. with i = 3 the row moves to 0 and the
								// copy now at 4 is removed.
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
	 * Sends the row's id field, not its profile id, to the delete endpoint; the row leaves the
	 * list only after the server confirms.
	 */
	public void DeleteItem() {
		if (selectedMessagePosition >= 0)
			DeleteConversation("" + myfriendlist.get(selectedMessagePosition).id);

		selectedMessagePosition = -1;
	}

	public void HideItem() {
		if (selectedMessagePosition >= 0)
			HideConversation(selectedMessagePosition);

		selectedMessagePosition = -1;
	}

	public void CancelItem() {
		selectedMessagePosition = -1;
	}

	private Dialog	hideconversationdialog;

	/**
	 * Builds a full-screen, untitled confirmation dialog for hiding one row; the row's id is
	 * stored as the action button's tag, so confirming does not depend on the position later.
	 */
	private void HideConversation(int position) {

		hideconversationdialog = new Dialog(getActivity());
		hideconversationdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		hideconversationdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		hideconversationdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

		View view = getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_report_0, null);

		TextView txttitle = (TextView) view.findViewById(R.id.txttitle);
		txttitle.setText(getResources().getString(R.string.hide));

		TextView txtmsg = (TextView) view.findViewById(R.id.txtmsg);
		// The "@replace" marker in the message text is swapped for the row's fr_login.
		txtmsg.setText(getResources().getString(R.string.hide_conv_msg).replace("@replace", myfriendlist.get(position).fr_login));

		TextView txtcancel = (TextView) view.findViewById(R.id.txtcancel);
		txtcancel.setText(getResources().getString(R.string.cancel));
		txtcancel.setOnClickListener(CancelHideClick);

		TextView txtaction = (TextView) view.findViewById(R.id.txtaction);
		txtaction.setTag("" + myfriendlist.get(position).id);
		txtaction.setText(getResources().getString(R.string.hide));
		txtaction.setOnClickListener(ActionHideClick);

		hideconversationdialog.setContentView(view);
		hideconversationdialog.show();

	}

	View.OnClickListener	CancelHideClick	= new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											hideconversationdialog.dismiss();
										}
									};

	View.OnClickListener	ActionHideClick	= new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											hideconversationdialog.dismiss();
											if (v.getTag() != null) {
												String message_id = (String) v.getTag();
												HideConversation(message_id);
											}

										}
									};

	/**
	 * Sends the hide request for an id taken from the dialog's tag; each call uses its own client,
	 * so earlier requests are not cancelled.
	 */
	private void HideConversation(String message_id) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);

		client.get(URLs.hideConversation(getActivity(), message_id), new HideconvHandler(message_id));
	}

	private void DeleteConversation(String message_id) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);

		client.get(URLs.deleteConversation(getActivity(), message_id), new DeleteconvHandler(message_id));

	}

	/**
	 * On success code 1 removes the row with this id; any other code shows the server's error text
	 * as a toast, and failures are only logged.
	 */
	public class HideconvHandler extends AsyncHttpResponseHandler {

		private String	message_id	= "";

		public HideconvHandler(String message_id) {
			this.message_id = message_id;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int status, Header[] headers, byte[] response) {
			try {
				String str = new String(response, "UTF-8");

				Debug.e(TAG, "response " + str);

				SampleResponse mResponse = new Gson().fromJson(str, SampleResponse.class);
				if (mResponse != null) {
					if (mResponse.commonResponse.success == 1) {
						RemoveFriendFromListUsingMessageID(message_id);
					} else {
						Utils.ShowToast(getActivity(), mResponse.commonResponse.error.desc);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		public void onFailure(int statuscode, Header[] headers, byte[] arg2, Throwable arg3) {

			Debug.e(TAG, "arg3 " + arg3.getMessage());
		}

		@Override
		public void onFinish() {
			super.onFinish();

		}

	}

	/**
	 * Handled like a hide: success code 1 removes the row, otherwise the server's error text is
	 * shown.
	 */
	public class DeleteconvHandler extends AsyncHttpResponseHandler {

		private String	message_id	= "";

		public DeleteconvHandler(String message_id) {
			this.message_id = message_id;
		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int status, Header[] headers, byte[] response) {
			try {
				String str = new String(response, "UTF-8");

				Debug.e(TAG, "response " + str);

				SampleResponse mResponse = new Gson().fromJson(str, SampleResponse.class);
				if (mResponse != null) {
					if (mResponse.commonResponse.success == 1) {
						RemoveFriendFromListUsingMessageID(message_id);
					} else {
						Utils.ShowToast(getActivity(), mResponse.commonResponse.error.desc);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		public void onFailure(int statuscode, Header[] headers, byte[] arg2, Throwable arg3) {

			Debug.e(TAG, "arg3 " + arg3.getMessage());
		}

		@Override
		public void onFinish() {
			super.onFinish();

		}

	}

	/**
	 * Removes the first row whose numeric id equals message_id and refreshes the adapter; the
	 * local UPDATE_TAB_Refresh broadcast is sent even if no row matched.
	 */
	private void RemoveFriendFromListUsingMessageID(String message_id) {
		for (int j = 0; j < myfriendlist.size(); j++) {
			if (myfriendlist.get(j).id == Long.valueOf(message_id)) {
				myfriendlist.remove(j);
				myFriendListAdapter.addAll(myfriendlist);
				break;
			}
		}
		LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent(Constant.UPDATE_TAB_Refresh));
	}

	public void LoadInitialData() {
		LoadFreshData();
	}

	/**
	 * Resets paging to the first page and empties the list before loading, and the first request
	 * shows a progress dialog instead of the footer spinner.
	 */
	private void LoadFreshData() {
		if (IsInternetConnected()) {
			Skip = 0;
			NoLoadMore = false;
			isFinished = false;

			myfriendlist.clear();
			myFriendListAdapter.addAll(myfriendlist);
			wheel.setVisibility(View.GONE);
			LoadFriendList(true);
		} else {
			ShowNoNetworkScreen();
		}
	}

	private void LoadFriendList(boolean showProgress) {
		// Cancels the earlier page request; the listHandler check in onSuccess also drops any
		// answer that still arrives for it.
		if (asyncHttpClient != null)
			asyncHttpClient.cancelRequests(getActivity(), true);
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(Constant.TimeOut);
		asyncHttpClient.get(getActivity(), URLs.getConversation(getActivity(), "" + Top, "" + Skip, "2"), listHandler = new GetMyFriendListHandler(showProgress));
	}

	// The last page load started: an answer to a load it replaced is dropped (its rows were cleared).
	private GetMyFriendListHandler listHandler;

	public class GetMyFriendListHandler extends AsyncHttpResponseHandler {
		private boolean	IsFirstLoad	= false;

		public GetMyFriendListHandler(boolean IsFirstLoad) {
			this.IsFirstLoad = IsFirstLoad;
		}

		@Override
		public void onStart() {
			super.onStart();
			if (this.IsFirstLoad)
				ShowProgressDialog(true);
		}

		@Override
		public void onSuccess(int status, Header[] headers, byte[] response) {
			// Only the handler of the newest load may add rows, so a replaced load cannot append
			// pages to a fresh list.
			if (this != listHandler) return;
			try {
				String str = new String(response, "UTF-8");

				Debug.e(TAG, "GetMyFriendListHandler response " + str);

				if (str.length() > 0) {

					FriendListResponse mResponse = new Gson().fromJson(str, FriendListResponse.class);
					if (mResponse != null) {
						// Any nonzero error code ends paging for this list.
						if (mResponse.friendListClass.error.code != 0) {
							NoLoadMore = true;
						} else {
							if (mResponse.friendListClass.friendlist.size() > 0) {
								myfriendlist.addAll(mResponse.friendListClass.friendlist);
								myFriendListAdapter.addAll(myfriendlist);
								myFriendListAdapter.notifyDataSetChanged();

								// With Top 20, a page of 20 moves Skip from 0 to 20; a page of 13
								// means the end was reached and sets NoLoadMore.
								if (mResponse.friendListClass.friendlist.size() == Top)
									Skip += Top;
								else
									NoLoadMore = true;
							} else {
								NoLoadMore = true;
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		public void onFailure(int statuscode, Header[] headers, byte[] arg2, Throwable arg3) {

			Debug.e(TAG, "arg3 " + arg3.getMessage());
		}

		/**
		 * Runs after success or failure: hides the first-load dialog, allows the next scroll load,
		 * hides the spinner once paging has ended and shows the empty view when there are no rows.
		 */
		@Override
		public void onFinish() {
			super.onFinish();
			if (this.IsFirstLoad)
				ShowProgressDialog(false);
			isFinished = true;
			if (NoLoadMore)
				wheel.setVisibility(View.GONE);

			if (myfriendlist.size() > 0)
				txterror.setVisibility(View.GONE);
			else
				txterror.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * Fetches only the newest conversation (Top "1", Skip "0") so a single changed row can be
	 * refreshed without reloading the list.
	 */
	public void GetUpdatedConversation() {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(getActivity(), URLs.getConversation(getActivity(), "1", "0", "2"), new GetUpdatedConversationHandler());
	}

	public class GetUpdatedConversationHandler extends AsyncHttpResponseHandler {

		public GetUpdatedConversationHandler() {

		}

		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int status, Header[] headers, byte[] response) {
			try {
				String str = new String(response, "UTF-8");

				Debug.e(TAG, "GetMyFriendListHandler response " + str);

				if (str.length() > 0) {

					FriendListResponse mResponse = new Gson().fromJson(str, FriendListResponse.class);
					if (mResponse != null) {
						if (mResponse.friendListClass.error.code == 0) {
							if (mResponse.friendListClass.friendlist.size() > 0) {
								UpdateConversation(mResponse);
							}
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();

			}
		}

		@Override
		public void onFailure(int statuscode, Header[] headers, byte[] arg2, Throwable arg3) {

			Debug.e(TAG, "arg3 " + arg3.getMessage());
		}

		@Override
		public void onFinish() {
			super.onFinish();

		}

	}

	/**
	 * Drops the existing row whose fr_pro_id equals the first received row, then puts the received
	 * rows at the top; e.g. if profile 7 was at index 5, it ends at index 0 with no duplicate.
	 */
	private void UpdateConversation(FriendListResponse mResponse) {
		if (mResponse.friendListClass.friendlist.size() == 0)
			return;
		for (int i = 0; i < myfriendlist.size(); i++) {
			if (myfriendlist.get(i).fr_pro_id == mResponse.friendListClass.friendlist.get(0).fr_pro_id) {
				myfriendlist.remove(i);
				break;
			}
		}

		myfriendlist.addAll(0, mResponse.friendListClass.friendlist);
		myFriendListAdapter.addAll(myfriendlist);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws the rows on resume so that changes made while the fragment was paused become
		// visible.
		myFriendListAdapter.notifyDataSetChanged();
	}
}
