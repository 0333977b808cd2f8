/*
 * Shows a list of users from a search request and lets the user open a profile or send a friend
 * request. LoadInitialData starts searchForUser, and GetSearchUserHandler appends the returned
 * users to ixdaNiaUserlist and pushes the whole list to the adapter. Tapping a row runs a block
 * check, and its handler opens the user's own profile, a blocked screen, or the other profile. The
 * add button's tag opens a confirmation dialog; confirming calls AddFriendCall, and a successful
 * reply removes that user from the list. The list, the adapter and the dialog field are shared
 * between these steps.
 */
package com.app.fragments;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.adapter.IxdaNiaUserAdapter;
import com.app.dashboard.MyProfileActivity;
import com.app.dashboard.OtherProfileActivity;
import com.app.dashboard.ProfileBlockedActivity;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.R;
import com.sydalor.object.CheckBlockResponse;
import com.sydalor.object.IxdaNiaUserResponse;
import com.sydalor.object.SampleResponse;

import cz.msebera.android.httpclient.Header;

import java.util.ArrayList;

import org.apache.commons.httpclient.util.URIUtil;

public class NearbyFragment extends BaseFragment
{
	/**
	 * Log tag that the response handlers pass to Debug.e.
	 */
	private String TAG = NearbyFragment.class.getSimpleName();

	//	Variable
	private AsyncHttpClient asyncHttpClient;
	/**
	 * Holds only the most recently shown friend-request dialog, so that CancelClick and
	 * ActionClick can dismiss it.
	 */
	private Dialog sendfrdrequestdialog;

	private ListView lstmylol;
	private IxdaNiaUserAdapter ixdaNiaUserAdapter;
	/**
	 * Backing list shared by the adapter, the click listeners and the response handlers. Row
	 * positions and add-button tags index into it, so its order must match the adapter's rows.
	 */
	private ArrayList<IxdaNiaUserResponse.IxdaNiaUserClass.IxdaNiaUser> ixdaNiaUserlist=new ArrayList<>();
	/**
	 * Used only for the block check, and kept so that a newer row tap can cancel the older
	 * request. The search uses the separate asyncHttpClient field.
	 */
	private AsyncHttpClient client;

	@Override
	public View onCreateView(final LayoutInflater inflater,
							 final ViewGroup container,
							 final Bundle savedInstanceState)
	{
		final View view = inflater.inflate(R.layout.fragment_nearby, null);
		SetupView(view);
		return view;
	}

	private void SetupView(View view)
	{
		// Each view setup starts from a fresh empty list, so users held from a previous view are
		// dropped. The adapter shows nothing until a search returns.
		ixdaNiaUserlist = new ArrayList<IxdaNiaUserResponse.IxdaNiaUserClass.IxdaNiaUser>();
		lstmylol = (ListView) view.findViewById(R.id.lstmylol);
		lstmylol.setOnItemClickListener(ItemClick);
		ixdaNiaUserAdapter = new IxdaNiaUserAdapter(getActivity(),AddClick);
		lstmylol.setAdapter(ixdaNiaUserAdapter);
		ixdaNiaUserAdapter.addAll(ixdaNiaUserlist);
	}

	/**
	 * Must run after onCreateView, because the search handler writes into the adapter that
	 * SetupView creates.
	 */
	public void LoadInitialData()
	{
		searchForUser();
	}

	AdapterView.OnItemClickListener ItemClick=new AdapterView.OnItemClickListener() 
	{
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) 
		{
			// The row's numeric id is turned into a string, which is then carried into the
			// block-check handler and the profile intent.
			CheckprofileBlocked(ixdaNiaUserlist.get(position).id+"");
		}
	};

	/*
	 * Check whether the profile is blocked before opening it
	 * */
	private void CheckprofileBlocked(String profileId)
	{
		// Cancelling any earlier block check means only the most recently tapped row can lead to a
		// screen being opened.
		if (client != null)
		{
			client.cancelRequests(getActivity(), true);
		}
		client = new AsyncHttpClient();

		client.setTimeout(Constant.TimeOut);

		try
		{
			String profileUrl= URLs.checkBlocked(getActivity(), profileId);
			// Encodes the query part as UTF-8. Any exception here is only printed, so no request
			// is sent and no screen opens.
			String encodedurl= URIUtil.encodeQuery(profileUrl,"UTF-8");

			client.get(getActivity(), encodedurl, new CheckprofileBlockedHandler(profileId));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Handles the block-check reply for one user id and chooses which screen to open. An empty
	 * body, a null parse or any exception opens nothing.
	 */
	public class CheckprofileBlockedHandler extends AsyncHttpResponseHandler
	{
		private String to_id;
		public CheckprofileBlockedHandler(String to_id)
		{
			this.to_id = to_id;
		}
		@Override
		public void onStart()
		{
			super.onStart();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2)
		{
			try
			{
				String strresponse = new String(arg2, "UTF-8");
				if (strresponse.length() > 0)
				{
					Debug.e(TAG, "CheckprofileBlockedHandler " + strresponse);
					CheckBlockResponse checkBlockResponse = new Gson().fromJson(strresponse, CheckBlockResponse.class);
					if (checkBlockResponse != null)
					{
						// The own-profile check comes before the blocked flag is read, so tapping
						// yourself always opens MyProfileActivity. SINGLE_TOP with CLEAR_TOP
						// reuses an instance already in the task.
						if (Utils.IsMyProfile(getActivity(),to_id))
						{
							Intent myivntent=new Intent(getActivity(), MyProfileActivity.class);
							myivntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(myivntent);
						}
						else
						{
							// Only the value 1 counts as blocked. Any other value opens the
							// profile and passes the id as "profileId".
							if (checkBlockResponse.checkBlock.blocked==1)
							{
								Intent intent=new Intent(getActivity(), ProfileBlockedActivity.class);
								startActivity(intent);
							}
							else
							{
								Intent intent=new Intent(getActivity(), OtherProfileActivity.class);
								intent.putExtra("profileId", to_id);
								startActivity(intent);
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		/**
		 * A failed block check is ignored: nothing is logged and no screen opens.
		 */
		@Override
		public void onFailure(int arg0, Header[] arg1,
							  byte[] arg2, Throwable arg3)
		{
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
		}

	}



	/*
	 * Add Click
	 * */
	View.OnClickListener AddClick = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The adapter sets this tag. A view without a tag does nothing.
			if (view.getTag()!=null)
			{
				// The tag must be an Integer position into ixdaNiaUserlist. The adapter sets it, and
				// ShowSendFriendRequestDialog indexes the list with it.
				int tagItem=(Integer)view.getTag();
				ShowSendFriendRequestDialog(tagItem);
			}
		}
	};

	/*
	 * Cancel Click Dialog
	 * */
	View.OnClickListener CancelClick = new View.OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			// Dismisses whichever dialog ShowSendFriendRequestDialog created last.
			sendfrdrequestdialog.dismiss();
		}
	};

	/*
	 * Action Click
	 * */
	View.OnClickListener ActionClick=new View.OnClickListener() 
	{

		@Override
		public void onClick(View v) 
		{
			// The dialog closes before the tag is read, so a missing tag simply closes it without
			// sending a request.
			sendfrdrequestdialog.dismiss();
			if (v.getTag()!=null)
			{
				final String tagItem=(String) v.getTag();
				AddFriendCall(tagItem);
			}
		}
	};

	/*
	 * Send Request Dialog
	 * */
	private void ShowSendFriendRequestDialog(int position)
	{
		// A new dialog is built on each call, and the field is overwritten with it. The window is
		// full-screen with a transparent background so the custom layout supplies the look.
		sendfrdrequestdialog = new Dialog(getActivity());
		sendfrdrequestdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		sendfrdrequestdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		sendfrdrequestdialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

		View orgView=getActivity().getLayoutInflater().inflate(R.layout.custom_dialog_report_0, null);

		TextView txttitle=(TextView)orgView.findViewById(R.id.txttitle);
		txttitle.setText(getResources().getString(R.string.add_frd_dialog_title));

		TextView txtmsg=(TextView)orgView.findViewById(R.id.txtmsg);
		// The "@replace" token in the message string is replaced with the chosen user's login.
		txtmsg.setText(getResources().getString(R.string.add_frd_dialog_msg).replace("@replace", ixdaNiaUserlist.get(position).login));

		TextView txtcancel=(TextView)orgView.findViewById(R.id.txtcancel);
		txtcancel.setText(getResources().getString(R.string.cancel));
		txtcancel.setOnClickListener(CancelClick);


		TextView txtaction=(TextView)orgView.findViewById(R.id.txtaction);
		// The id is stored as a String tag, which ActionClick casts back before calling
		// AddFriendCall.
		txtaction.setTag(""+ixdaNiaUserlist.get(position).id);
		txtaction.setText(getResources().getString(R.string.add_frd_dialog_action));
		txtaction.setOnClickListener(ActionClick);

		sendfrdrequestdialog.setContentView(orgView);
		sendfrdrequestdialog.show();
	}




	/*
	 * Make Friend Call
	 * */
	private void AddFriendCall(String to_id)
	{
		// A local client is created for each call and is never cancelled, so requests for
		// different users all run to completion.
		AsyncHttpClient client = new AsyncHttpClient();
		client.setTimeout(Constant.TimeOut);
		client.get(URLs.addContact(getActivity(),to_id),new AcceptFriendCallHandler(to_id));
	}

	/**
	 * Removes the user from the list when the add-contact reply reports success equal to 1. Any
	 * other value leaves the list unchanged.
	 */
	public class AcceptFriendCallHandler extends AsyncHttpResponseHandler
	{
		private String to_id="";
		public AcceptFriendCallHandler(String to_id)
		{
			this.to_id=to_id;
		}

		@Override
		public void onStart()
		{
			super.onStart();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) 
		{
			try 
			{
				String strresponse = new String(arg2, "UTF-8");
				Debug.e(TAG, "response "+strresponse);
				SampleResponse sampleResponse=new Gson().fromJson(strresponse, SampleResponse.class);
				if (sampleResponse!=null && sampleResponse.commonResponse.success==1)
				{
					// Remove Data
					RemoveFriendFromList(to_id);
				}
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) 
		{

			// A failed add-contact request is only logged, and the user stays in the list.
			Debug.e(TAG, "arg3 "+arg3.getMessage());
		}

		@Override
		public void onFinish() 
		{
			super.onFinish();
		}
	}

	/*
	 * Remove Friend from List
	 * */
	private void RemoveFriendFromList(String to_id)
	{
		// Scans linearly for the first user with this id, removes it and refreshes the adapter
		// with the whole list. For example, ids [5, 9, 12] with to_id "9" become [5, 12].
		for (int i=0;i<ixdaNiaUserlist.size();i++)
		{
			// Long.valueOf throws on a non-numeric id. The exception reaches the try block in
			// onSuccess, which only prints it.
			if (ixdaNiaUserlist.get(i).id==Long.valueOf(to_id))
			{
				ixdaNiaUserlist.remove(i);
				ixdaNiaUserAdapter.addAll(ixdaNiaUserlist);
				// Stopping after the first match keeps the loop clear of the index shift that
				// remove causes.
				break;
			}
		}
	}

	/*
	 * Search For User
	 * */
	private void searchForUser()
	{
		// Cancels a search that is still running so that two replies cannot both append to the
		// list.
		if (asyncHttpClient!=null)
		{
			asyncHttpClient.cancelRequests(getActivity(), true);
		}
		asyncHttpClient=new AsyncHttpClient();
		asyncHttpClient.setTimeout(Constant.TimeOut);
		// Results are added to the existing ixdaNiaUserlist. The list is not cleared here, so each
		// successful load adds to what is already shown.
		asyncHttpClient.get(getActivity(), URLs.searchUsers(getActivity(),"","0","15"),new GetSearchUserHandler());
	}

	/**
	 * Appends the search results to the shared list and refreshes the adapter after each user it
	 * adds.
	 */
	public class GetSearchUserHandler extends AsyncHttpResponseHandler 
	{
		@Override
		public void onStart() {
			super.onStart();
		}

		@Override
		public void onSuccess(int arg0, Header[] arg1, byte[] arg2) 
		{

			try
			{
				String strresponse = new String(arg2, "UTF-8");
				Debug.e(TAG, "response "+strresponse);
				if (strresponse.length()>0)
				{
					IxdaNiaUserResponse ixdaNiaUserResponse=new Gson().fromJson(strresponse, IxdaNiaUserResponse.class);
					// Results are used only when the error code is 0. A missing error object
					// throws, and the catch only prints it.
					if (ixdaNiaUserResponse!=null && ixdaNiaUserResponse.ixdaNiaUserClass.error.code==0)
					{
						for (int i=0;i<ixdaNiaUserResponse.ixdaNiaUserClass.ixdaNiaUserlist.size();i++)
						{
							// Users whose request field equals "1" are skipped. For example,
							// request values "0", "1", "0" add two users. A null request throws,
							// which stops the loop, so the users after it are not added.
							if (!ixdaNiaUserResponse.ixdaNiaUserClass.ixdaNiaUserlist.get(i).request.equals("1"))
							{
								ixdaNiaUserlist.add(ixdaNiaUserResponse.ixdaNiaUserClass.ixdaNiaUserlist.get(i));
								ixdaNiaUserAdapter.addAll(ixdaNiaUserlist);
							}
						}
					}
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}

		@Override
		public void onFailure(int arg0, Header[] arg1, byte[] arg2,
							  Throwable arg3) 
		{
			Debug.e(TAG, "arg3 "+arg3.getMessage());
		}

		@Override
		public void onFinish()
		{
			super.onFinish();
		}

	}

}
