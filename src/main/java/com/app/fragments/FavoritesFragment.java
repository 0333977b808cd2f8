/*
 * Shows the user's favourite contacts in a two-column grid, loaded page by page from the server.
 * LoadInitialData resets paging and requests the first page. GetMyFavFriendHandler appends each
 * page to favfriendContactslist and advances Skip, and the scroll listener requests the next page
 * once the last cell is visible and the previous request has ended. Taps run a block check before
 * opening a profile. Long presses hand the removal prompt to the parent FriendsFragment, and a
 * successful delete drops the entry locally and asks the parent to reload its counters.
 */
package com.app.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.adapter.MyFavsGridAdapter;
import com.app.dashboard.ConversationViewActivity;
import com.app.dashboard.MyProfileActivity;
import com.app.dashboard.OtherProfileActivity;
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
import com.sydalor.object.MyFavFriendResponse;
import com.sydalor.object.SampleResponse;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.apache.commons.httpclient.util.URIUtil;

public class FavoritesFragment extends BaseFragment {
	
	private String TAG = FavoritesFragment.class.getSimpleName();
	private GridView lstmyfavfriends;
	private MyFavsGridAdapter myFavFriendAdapter;
	private View Footerview;
	/**
	 * Page size sent to the server; a reply with exactly this many items means more may follow.
	 */
	private int Top = 20;
	/**
	 * Offset of the next page. It grows by Top for each full page and drops by one for each
	 * removed entry.
	 */
	private int Skip = 0;
	/**
	 * Set true when a list request ends, whether it succeeded or not; the scroll listener only
	 * loads another page while this is true.
	 */
	private boolean isFinished = false;
	/**
	 * Set once a short page, an empty page or an error reply shows there is nothing more to load;
	 * only LoadFreshMyFriends clears it.
	 */
	private boolean NoLoadMore = false;
	private Dialog removefrddialog;
	private LinearLayout favsErrorWrap;
	/**
	 * Backing data for the grid. It lives on the fragment, so it outlives a recreated view.
	 */
	private ArrayList<MyFavFriendResponse.FavFriendContacts> favfriendContactslist = new ArrayList<MyFavFriendResponse.FavFriendContacts>();
	/**
	 * Grid position of the last long press, read by DoUnFavorite; it is -1 until a long press
	 * happens.
	 */
	private int selectedListPosition = -1;
	/**
	 * asyncHttpClient carries the list page requests and client carries the block checks, so a new
	 * request cancels only a pending one of its own kind.
	 */
	private AsyncHttpClient asyncHttpClient;
	private AsyncHttpClient client;
	private ProgressWheel wheel;
	
	public FavoritesFragment() {
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater,ViewGroup container, Bundle savedInstanceState) {
		View view  = inflater.inflate(R.layout.fragment_favorites,container,false);
		
		SetupView(view);
		
		return view;
	}
	
	private void SetupView(View view) {
		
		favsErrorWrap = (LinearLayout) view.findViewById(R.id.favsErrorWrap);
		favsErrorWrap.setVisibility(View.GONE);
		
		lstmyfavfriends = (GridView) view.findViewById(R.id.lstmyfavfriends);
		lstmyfavfriends.setOnScrollListener(onScrollListener);
		
		myFavFriendAdapter = new MyFavsGridAdapter(getActivity());
		lstmyfavfriends.setAdapter(myFavFriendAdapter);
		lstmyfavfriends.setNumColumns(2);
		// Each of the two columns takes half of Constant.SCREEN_WIDTH.
		lstmyfavfriends.setColumnWidth(Constant.SCREEN_WIDTH/2);
		// Refills the adapter from the retained list, so a recreated view shows what was already
		// loaded.
		myFavFriendAdapter.addAll(favfriendContactslist);
		lstmyfavfriends.setOnItemClickListener(ItemClick);
		
		lstmyfavfriends.setOnItemLongClickListener(LongItemClick);
		
	}
	
	public void LoadInitialData() {
		LoadFreshMyFriends();
	}
	
	/**
	 * Without a connection it opens the no-network screen and leaves the current list and paging
	 * state untouched.
	 */
	private void LoadFreshMyFriends() {
		if(!IsInternetConnected()) {
			ShowNoNetworkScreen();
			return;
		}
		
		//Resetting pagination values
		Skip = 0;
		NoLoadMore = false;
		isFinished = false;
		favsErrorWrap.setVisibility(View.GONE);
		favfriendContactslist.clear();
		myFavFriendAdapter.addAll(favfriendContactslist);
		LoadFavFriend();
	}
	
	/**
	 * Cancels any page request still pending before sending the next one. The page is chosen by
	 * the current Top and Skip values.
	 */
	private void LoadFavFriend() {
		
		if(asyncHttpClient != null) {
			asyncHttpClient.cancelRequests(getActivity(), true);
		}
		asyncHttpClient = new AsyncHttpClient();
		asyncHttpClient.setTimeout(Constant.TimeOut);
		asyncHttpClient.get(getActivity(), URLs.getFavorites(getActivity(), Top + "", Skip + ""), new GetMyFavFriendHandler());
	}
	
	/**
	 * Remembers the pressed position and asks the parent FriendsFragment to show its delete prompt
	 * with the contact's login. Returning true consumes the press, so no item click follows.
	 */
	AdapterView.OnItemLongClickListener LongItemClick = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> adapter, View view, int position, long id) {
			Debug.e(TAG, "longPressClick");
			selectedListPosition = position;
			// The cast expects this fragment to sit inside a FriendsFragment; with no parent, the
			// prompt is skipped.
			FriendsFragment friendsFragment = (FriendsFragment) getParentFragment();
			if(friendsFragment != null) {
				friendsFragment.triggerDelPop(true,1,favfriendContactslist.get(position).login);
			}
			return true;
		}
	};
	
	// ItemClick event for lstview
	AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
			// The numeric id is turned into a string for the block check and the profile extra.
			String ProfileId = favfriendContactslist.get(position).id + "";
			CheckprofileBlocked(ProfileId);
		}
	};
	
	/*
	 * Checking profile is blocked or not
	 * If not blocked goes to profile page
	 */
	private void CheckprofileBlocked(String ProfileId) {
		// Shares client with CheckprofileBlockedMessage, so a tap here cancels a message check
		// still waiting, and the other way round.
		if(client != null) {
			client.cancelRequests(getActivity(), true);
		}
		client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		
		try {
			// The checkBlocked URL is query-encoded as UTF-8 before sending; if encoding throws,
			// no request is made.
			String urlencodedstr =URIUtil.encodeQuery(URLs.checkBlocked(getActivity(), ProfileId),"UTF-8"); 
			client.get(getActivity(), urlencodedstr, new CheckprofileBlockedHandler(ProfileId));
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	//Remove favourite confirmation dialog
	public void RemoveFavFriendDialog(String friendId,String login) {
        // The friend id rides on the action button's tag so that ActionClick can read it back, and
        // @replace in the message is swapped for the login.
        this.removefrddialog = new Dialog(getActivity());
        this.removefrddialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.removefrddialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        this.removefrddialog.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT); 
        LayoutInflater localLayoutInflater = getActivity().getLayoutInflater();
        View localView = localLayoutInflater.inflate(R.layout.custom_dialog_report_0, null);
        TextView txttitle = (TextView) localView.findViewById(R.id.txttitle);
        txttitle.setText(getResources().getString(R.string.remove));
        txttitle.setTextSize(20);
        TextView txtmsg = (TextView) localView.findViewById(R.id.txtmsg);
        txtmsg.setText(getResources().getString(R.string.remove_fav_msg).replace("@replace", login));
        
        TextView txtcancel = (TextView) localView.findViewById(R.id.txtcancel);
        txtcancel.setText(getResources().getString(R.string.cancel));
        txtcancel.setOnClickListener(CancelClick);
        
        TextView txtaction = (TextView) localView.findViewById(R.id.txtaction);
        txtaction.setTag(friendId);
        txtaction.setText(getResources().getString(R.string.remove));
        txtaction.setOnClickListener(ActionClick);
        
        removefrddialog.setContentView(localView);
        removefrddialog.show();
    }
	
	View.OnClickListener ActionClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Dismisses first, then calls the server only when the tag holds a non-empty id.
			removefrddialog.dismiss();
			if(v.getTag() != null) {
				String friendId = (String) v.getTag();
				if(friendId != null && friendId.length() > 0) {
					RemoveFavFriendCall(friendId);
				}
			}
		}
	};
	
	View.OnClickListener CancelClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			removefrddialog.dismiss();
		}
	};
	
	/**
	 * Removes the contact at the last long-pressed position; it does nothing before any long
	 * press.
	 */
	public void DoUnFavorite() {
		if(selectedListPosition != -1) {
			RemoveFavFriendCall(favfriendContactslist.get(selectedListPosition).id + "");
		}
	}
	
	/**
	 * Uses a fresh local client that nothing cancels, so a later list or block request never drops
	 * a removal.
	 */
	private void RemoveFavFriendCall(String friendId) {
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		String url = URLs.deleteFavorite(getActivity(), friendId);
		client.get(url, new RemoveFavFriendHandler(friendId));
	}
	
	/**
	 * Keeps the friend id so that a success reply can remove the matching entry. A success value
	 * other than 1 shows the server's error description as a toast instead.
	 */
	public class RemoveFavFriendHandler extends AsyncHttpResponseHandler {
		
		private String to_id = "";
		
		public RemoveFavFriendHandler(String to_id) {
			this.to_id = to_id;
		}

	    @Override
	    public void onStart() {
	        // called before request is started
	    	super.onStart();
	    }

	    @Override
	    public void onSuccess(int statusCode,Header[] headers, byte[] response) {
			try {
				String strresponse = new String(response, "UTF-8");
				Debug.e(TAG, "response " + strresponse);
				
				Gson gson = new Gson();
				SampleResponse objsampleResponse = gson.fromJson(strresponse, SampleResponse.class);
				if(objsampleResponse != null) {
					if(objsampleResponse.commonResponse.success == 1) {
						RemoveFriendFromList(to_id);
					}else {
						Utils.ShowToast(getActivity(), objsampleResponse.commonResponse.error.desc);
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
	    }

	    @Override
	    public void onFailure(int statusCode,Header[] headers, byte[] errorResponse, Throwable error) {
			Debug.e(TAG, "arg3 " + error.getMessage());
	    }

	    @Override
	    public void onFinish() {
	        super.onFinish();
	    }
	}
	
	/**
	 * Removes the first entry whose id equals friendId and rebuilds the adapter from the list.
	 * Skip drops by one so that the offset follows the shorter list: after one full page Skip is
	 * 20, and a removal makes the next request start at 19. The parent's counters reload even if
	 * no entry matched, and an emptied list shows the empty screen.
	 */
	private void RemoveFriendFromList(String friendId) {
		
		for(int i=0; i < favfriendContactslist.size(); i++) {
			if(favfriendContactslist.get(i).id == Long.valueOf(friendId)) {
				favfriendContactslist.remove(i);
				if (Skip > 0) Skip--;
				myFavFriendAdapter.clearAll();
				myFavFriendAdapter.addAll(favfriendContactslist);
				break;
			}
		}
		FriendsFragment friendsFragment = (FriendsFragment) getParentFragment();
		if(friendsFragment != null) {
			friendsFragment.getCounters(); // Reloading only counters
		}
		if(favfriendContactslist.size() == 0) {
			ShowEmptyScreen();
		}
	}
	
	/**
	 * Handles one page. An error code of zero with items appends them and advances paging. No
	 * items, or a nonzero code, stops paging and may show the empty screen. An empty body or a
	 * parse error changes nothing but isFinished, which onFinish sets.
	 */
	public class GetMyFavFriendHandler extends AsyncHttpResponseHandler {

	    @Override
	    public void onStart() {
	        // called before request is started
	    	super.onStart();
	    }

	    @Override
	    public void onSuccess(int statusCode,Header[] headers, byte[] response) {
			try {
				String strresponse = new String(response, "UTF-8");
				Debug.e(TAG, "response " + strresponse);
				
				if(strresponse.length() > 0) {
					Gson gson = new Gson();
					MyFavFriendResponse objmyfavFriendResponse = gson.fromJson(strresponse, MyFavFriendResponse.class);
					if(objmyfavFriendResponse != null) {
						if(objmyfavFriendResponse.myfavFriend.error.code == 0) {
							if(objmyfavFriendResponse.myfavFriend.favfriendContactslist.size() > 0) {
								// A first page replaces the list: a load started twice answers twice.
								if (Skip == 0) favfriendContactslist.clear();
								favfriendContactslist.addAll(objmyfavFriendResponse.myfavFriend.favfriendContactslist);
								myFavFriendAdapter.addAll(favfriendContactslist);
								// A full page means another may follow. With Top at 20, a reply of
								// 20 items moves Skip from 0 to 20, while a reply of 7 sets
								// NoLoadMore and keeps Skip.
								if(objmyfavFriendResponse.myfavFriend.favfriendContactslist.size() == Top) {
									Skip = Skip + Top;
								}else {
									NoLoadMore = true;
								}
							}else {
								NoLoadMore = true;
								ShowEmptyScreen();
							}
						}else {
							NoLoadMore = true;
							ShowEmptyScreen();
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
	    }

	    @Override
	    public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable error) {
			Debug.e(TAG, "arg3 " + error.getMessage());
	    }

	    @Override
	    public void onFinish() {
	        super.onFinish();
	        // Runs after success and failure alike, so a failed page can be retried by scrolling
	        // again.
	        isFinished = true;
	    }
	}

	//ScrollListener
	AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
			// An empty grid never triggers paging; the first page comes only from
			// LoadFreshMyFriends.
			if (totalItemCount > 0) {
				if (IsInternetConnected()) {
					if (isFinished && !NoLoadMore) {
						// Zero means the last cell is on screen: with 20 items, 6 visible and the
						// first at 14, 20 - 6 - 14 = 0. isFinished is cleared before loading, so
						// further scroll events cannot start a second request until this one ends.
						if ((totalItemCount - visibleItemCount - firstVisibleItem) == 0) {
							isFinished = false;
							LoadFavFriend();
						}
					}
				}else {
					// Without a connection, each scroll event over a non-empty grid opens the
					// no-network screen.
					ShowNoNetworkScreen();
				}
			}
		}
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
		}
	};
	
	/**
	 * Decides in this order. The user's own profile opens MyProfileActivity whatever the block
	 * flag says. Otherwise, blocked == 1 opens ProfileBlockedActivity, and any other value opens
	 * OtherProfileActivity with the id as profileId.
	 */
	public class CheckprofileBlockedHandler extends AsyncHttpResponseHandler {
		private String to_id;
		
		public CheckprofileBlockedHandler(String to_id) {
			this.to_id = to_id;
		}

	    @Override
	    public void onStart() {
	        // called before request is started
	    	super.onStart();
	    }

	    @Override
	    public void onSuccess(int statusCode,Header[] headers, byte[] response) {
			try {
				String strresponse = new String(response, "UTF-8");
				if(strresponse.length() > 0) {
					Debug.e(TAG, "CheckprofileBlockedHandler "+strresponse);
					Gson gson = new Gson();
					CheckBlockResponse objcheckBlockResponse = gson.fromJson(strresponse, CheckBlockResponse.class);
					if(objcheckBlockResponse != null) {
						if(Utils.IsMyProfile(getActivity(), to_id)) {
							Intent profile = new Intent(getActivity(), MyProfileActivity.class);
							profile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(profile);
						}else {
							if(objcheckBlockResponse.checkBlock.blocked == 1) {
								Intent intent = new Intent(getActivity(), ProfileBlockedActivity.class);
								startActivity(intent);
							}else {
								Intent profile = new Intent(getActivity(), OtherProfileActivity.class);
								profile.putExtra("profileId", to_id);
								startActivity(profile);
							}
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
	    }

	    @Override
	    public void onFailure(int statusCode,Header[] headers, byte[] errorResponse, Throwable error) {
	    }

	    @Override
	    public void onFinish() {
	        super.onFinish();
	    }
	}
	
	/*
	 * Checking profile is blocked or not
	 * If not blocked goes to message ConversationViewActivity
	 */
	
	View.OnClickListener MessageClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The view's tag must hold the Integer grid position; without a tag the click does
			// nothing.
			if(v.getTag() != null) {
				int position = (Integer) v.getTag();
				String ToProfileId = favfriendContactslist.get(position).id + "";
				CheckprofileBlockedMessage(ToProfileId);
			}
		}
	};
	
	/**
	 * Same request as CheckprofileBlocked, but the reply leads to a conversation; it shares and
	 * cancels the same client.
	 */
	private void CheckprofileBlockedMessage(String ToProfileId) {
		if(client != null) {
			client.cancelRequests(getActivity(), true);
		}
		client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		try {
			String urlencodedstr =URIUtil.encodeQuery(URLs.checkBlocked(getActivity(), ToProfileId),"UTF-8"); 
			client.get(getActivity(), urlencodedstr, new CheckprofileBlockedMessageHandler(ToProfileId));
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Same decision order as CheckprofileBlockedHandler, except that an unblocked other user opens
	 * ConversationViewActivity with the id as to_id.
	 */
	public class CheckprofileBlockedMessageHandler extends AsyncHttpResponseHandler {
		private String to_id;
		
		public CheckprofileBlockedMessageHandler(String to_id) {
			this.to_id = to_id;
		}

	    @Override
	    public void onStart() {
	        // called before request is started
	    	super.onStart();
	    }

	    @Override
	    public void onSuccess(int statusCode,Header[] headers, byte[] response) {
			try {
				String strresponse = new String(response, "UTF-8");
				if(strresponse.length() > 0) {
					Debug.e(TAG, "CheckprofileBlockedMessageHandler "+strresponse);
					Gson gson = new Gson();
					CheckBlockResponse objcheckBlockResponse = gson.fromJson(strresponse, CheckBlockResponse.class);
					if(objcheckBlockResponse != null) {
						if(Utils.IsMyProfile(getActivity(), to_id)) {
							Intent profile = new Intent(getActivity(), MyProfileActivity.class);
							profile.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
							startActivity(profile);
						}else {
							if(objcheckBlockResponse.checkBlock.blocked == 1) {
								Intent intent = new Intent(getActivity(), ProfileBlockedActivity.class);
								startActivity(intent);
							}else {
								Intent intent = new Intent(getActivity(), ConversationViewActivity.class);
								intent.putExtra("to_id", to_id + "");
								startActivity(intent);
							}
						}
					}
				}
			} catch(Exception e) {
				e.printStackTrace();
			}
	    }

	    @Override
	    public void onFailure(int statusCode,Header[] headers, byte[] errorResponse, Throwable error) {
	    }

	    @Override
	    public void onFinish() {
	        super.onFinish();
	    }
	}

	/*
	 * Show EmptyList text if there is no friends available for user
	 */
	private void ShowEmptyScreen() {
		// The size check keeps the error view hidden when a later page comes back empty or with an
		// error after earlier pages were shown. With 20 entries loaded, an empty second page
		// leaves the grid as it is.
		if(favfriendContactslist.size() == 0) {
			favsErrorWrap.setVisibility(View.VISIBLE);
		}
	}
}
