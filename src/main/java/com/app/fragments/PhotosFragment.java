/*
 * Shows the signed-in user's photo-related alerts in a paged list and opens the matching photo or
 * profile when a row is tapped. LoadFreshAlerts resets paging, then starts two requests: one fills
 * photoslist with the user's own photos, the other fetches the first page of alerts into
 * alertlist. Scrolling to the bottom fetches further pages through GetAlerts while isFinished,
 * NoLoadMore, Skip and the footer spinner keep to one request at a time and stop after a short
 * page. A broadcast registered in onCreateView and removed in onDestroyView pushes alertlist back
 * into the adapter.
 */
package com.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.adapter.GetPhotoAlertAdapter;
import com.app.dashboard.BecomePrivilegedActivity;
import com.app.dashboard.MyProfileActivity;
import com.app.dashboard.MyProfilePhotoViewActivity;
import com.app.dashboard.OtherProfileActivity;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.PreferenceField;
import com.app.utils.URLs;
import com.app.utils.Utils;
import com.app.views.ProgressWheel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.ixdania.R;
import com.sydalor.object.GetAlertResponse;
import com.sydalor.object.GetPhotosResponse;
import com.sydalor.object.Photos;

import cz.msebera.android.httpclient.Header;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class PhotosFragment extends BaseFragment {

    private String TAG = PhotosFragment.class.getSimpleName();

    /**
     * Top is the page size sent with each alerts request and Skip the offset; Skip grows by Top
     * only after a full page arrives.
     */
    private int Top = 20, Skip = 0;
    /**
     * True only from the end of an alert request until the next one starts, so scrolling cannot
     * start a second request; it begins false, so no scroll load happens before the first response
     * finishes.
     */
    private boolean isFinished = false;
    /**
     * Set once a page is short, empty or has an error code; only LoadFreshAlerts clears it.
     */
    private boolean NoLoadMore = false;

    private View Footerview;
    private ListView lstphoto;
    private TextView txterror;

    private GetPhotoAlertAdapter getAlertAdapter;
    /**
     * Accumulates alerts across all pages; item clicks index it directly by list position.
     */
    private ArrayList<GetAlertResponse.GetAlert.Alerts> alertlist = new ArrayList<GetAlertResponse.GetAlert.Alerts>();
    private ProgressWheel wheel;

    private UpdatePrivilegedData updatePrivilegedData;

    private AsyncHttpClient asyncHttpClient;

    /**
     * Filled by getPhotos and searched by convertCustomLink to find the photo an alert link points
     * at.
     */
    private ArrayList<Photos> photoslist = new ArrayList<Photos>();

    private GetPhotosResponse getPhotosResponse;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Paired with the registration in onCreateView; the catch covers unregistering a
            // receiver that was never registered, which throws.
            getActivity().unregisterReceiver(updatePrivilegedData);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class UpdatePrivilegedData extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            LoadPrivilegedData();
        }
    }

    private void LoadPrivilegedData() {
        // Re-feeds the adapter with the current alerts and shows the empty message if there are
        // none.
        getAlertAdapter.addAll(alertlist);
        ShowEmptyScreen();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photos, container, false);
        try {
            updatePrivilegedData = new UpdatePrivilegedData();
            // The receiver is registered before the views exist; a broadcast arriving before
            // SetupView would reach a null adapter.
            getActivity().registerReceiver(updatePrivilegedData, new IntentFilter(Constant.UPDATE_PRIVILEGED));
            SetupView(view);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    private View AddFooterView() {
        LayoutInflater layoutInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The footer holds a spinner that stays invisible until a further page is requested.
        Footerview = layoutInflater.inflate(R.layout.materialprogress, null);
        wheel = (ProgressWheel) Footerview.findViewById(net.ixdania.R.id.progress_wheel);
        wheel.getLayoutParams().height = (int) getResources().getDimension(R.dimen.footer_progress_h_w);
        wheel.getLayoutParams().width = (int) getResources().getDimension(R.dimen.footer_progress_h_w);
        wheel.setRimWidth(4);
        wheel.setBarWidth(4);
        wheel.setVisibility(View.INVISIBLE);
        wheel.setBarColor(Utils.getColor(getActivity(), R.color.header_bg_color));
        wheel.setSpinSpeed(0.5f);
        wheel.setProgress(1);
        wheel.spin();
        return Footerview;
    }

    private void SetupView(View view) {
        lstphoto = (ListView) view.findViewById(R.id.lstphoto);
        lstphoto.setOnScrollListener(onScrollListener);
        if (lstphoto.getFooterViewsCount() == 0) {
            // Added with no data and not selectable, so the footer row cannot be clicked.
            lstphoto.addFooterView(AddFooterView(), null, false);
        }
        getAlertAdapter = new GetPhotoAlertAdapter(getActivity());
        lstphoto.setAdapter(getAlertAdapter);
        getAlertAdapter.addAll(alertlist);
        lstphoto.setOnItemClickListener(ItemClick);

        txterror = (TextView) view.findViewById(net.ixdania.R.id.txterror);
        txterror.setVisibility(View.GONE);
    }

    AbsListView.OnScrollListener onScrollListener = new AbsListView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {

        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (totalItemCount > 0) {
                if (IsInternetConnected()) {
                    if (isFinished && !NoLoadMore) {
                        // Counts the rows below the visible window, e.g. total 21, visible 8,
                        // first 13 gives 0, meaning the last row is on screen.
                        int i = (totalItemCount - visibleItemCount) - firstVisibleItem;
                        if (i == 0) {
                            // Cleared before the request so further scroll callbacks during the
                            // load do nothing.
                            isFinished = false;
                            wheel.setVisibility(View.VISIBLE);
                            GetAlerts();
                        }
                    }
                } else {
                    // When offline, the no-network screen is shown instead of any loading.
                    ShowNoNetworkScreen();
                }
            }
        }
    };

    private void getPhotos() {
        // A new list replaces the old one, so photos from an earlier load do not pile up.
        photoslist = new ArrayList<Photos>();
        final AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(Constant.TimeOut);
        // The request uses the stored userIdClean preference, which defaults to an empty string.
        asyncHttpClient.get(URLs.getProfilePhotos(getActivity(), Utils.getPref(getActivity(), PreferenceField.userIdClean, "")), new getPhotosHandlerFragment());
    }

    public class getPhotosHandlerFragment extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "getPhotosHandler response " + response);
                getPhotosResponse = new Gson().fromJson(response, GetPhotosResponse.class);
                if (getPhotosResponse != null) {
                    // Photos are added only for error code 0; any other code leaves photoslist
                    // empty.
                    if (getPhotosResponse.getPhotosClass.error.code == 0) {
                        if (getPhotosResponse.getPhotosClass.photoslist.size() > 0) {
                            photoslist.addAll(getPhotosResponse.getPhotosClass.photoslist);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
        }
    }

    public class GetPhotosHandler extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            super.onStart();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            try {
                String response = new String(responseBody, "UTF-8");
                Debug.e(TAG, "response " + response);
                if (response.length() > 0) {
                    GetAlertResponse getAlertResponse = new Gson().fromJson(response, GetAlertResponse.class);
                    if (getAlertResponse != null) {
                        // Codes 0 and 2 are both handled as a valid page; any other code ends
                        // paging.
                        if (getAlertResponse.getAlert.error.code == 0 || getAlertResponse.getAlert.error.code == 2) {
                            if (getAlertResponse.getAlert.alertsList != null && getAlertResponse.getAlert.alertsList.size() > 0) {
                                alertlist.addAll(getAlertResponse.getAlert.alertsList);
                                getAlertAdapter.addAll(alertlist);
                                int alert_length = getAlertResponse.getAlert.alertsList.size();
                                // With Top 20, a page of 20 moves Skip from 0 to 20 for the next
                                // request; a page of 7 sets NoLoadMore instead.
                                if (alert_length == Top) {
                                    Skip += Top;
                                } else {
                                    NoLoadMore = true;
                                }
                            } else {
                                NoLoadMore = true;
                                ShowEmptyScreen();
                            }
                        } else {
                            NoLoadMore = true;
                            ShowEmptyScreen();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
            Debug.e(TAG, "arg3 " + error.getMessage());
        }

        @Override
        public void onFinish() {
            super.onFinish();
            // onFinish runs after success or failure, so scroll loading is re-enabled even when a
            // request fails; the spinner is hidden only once paging has ended.
            isFinished = true;
            if (NoLoadMore) {
                wheel.setVisibility(View.GONE);
            }
        }
    }

    public void LoadInitialData() {
        LoadFreshAlerts();
    }

    /**
     * Resets paging, hides the error and spinner, empties the alerts, then starts the photos and
     * alerts requests, which run in parallel.
     */
    private void LoadFreshAlerts() {
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen();
            return;
        }
        Skip = 0;
        NoLoadMore = false;
        isFinished = false;
        txterror.setVisibility(View.GONE);
        wheel.setVisibility(View.GONE);
        alertlist.clear();
        getAlertAdapter.addAll(alertlist);
        getPhotos();
        GetAlerts();
    }

    private void GetAlerts() {
        if (asyncHttpClient != null) {
            // Cancels requests the previous client made with this activity context before starting
            // a new page.
            asyncHttpClient.cancelRequests(getActivity(), true);
        }
        asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setTimeout(Constant.TimeOut);
        // The alerts request carries the current Top and Skip values as strings.
        asyncHttpClient.get(getActivity(), URLs.GetNotifications(getActivity(), "" + 4, "" + Top, "" + Skip), new GetPhotosHandler());
    }

    private void ShowEmptyScreen() {
        // The empty message is shown only when no alerts have loaded at all, not when a later page
        // comes back empty.
        if (alertlist.size() == 0) {
            txterror.setVisibility(View.VISIBLE);
        }
    }

    AdapterView.OnItemClickListener ItemClick = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Alerts of type 52 open a photo through their custom link; all other types open a
            // profile.
            if (alertlist.get(position).type == 52) {
                String custom_link = alertlist.get(position).custom_id;
                convertCustomLink(custom_link);
            } else {
                // Users who are not privileged are sent to BecomePrivilegedActivity instead of a
                // profile.
                if (Utils.UserPrivileged(getActivity())) {
                    String profileId = "" + alertlist.get(position).id;
                    if (Utils.IsMyProfile(getActivity(), profileId)) {
                        Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), OtherProfileActivity.class);
                        intent.putExtra("profileId", profileId);
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(getActivity(), BecomePrivilegedActivity.class);
                    startActivity(intent);
                }
            }
        }
    };

    private void convertCustomLink(String custom_link) {
        // Both markers become the same separator so split yields three parts, e.g.
        // "x&gal_pic_id=5&gal_pp_id=9" gives ["x","5","9"], so pt_id is 5 and pp_id is 9.
        custom_link = custom_link.replace("&gal_pp_id=", "uou");
        custom_link = custom_link.replace("&gal_pic_id=", "uou");
        String[] links = custom_link.split("uou");
        final long pp_id = Long.parseLong(links[2]);
        final long pt_id = Long.parseLong(links[1]);
        Debug.e(TAG, "pp_id " + pp_id);
        Debug.e(TAG, "pt_id " + pt_id);
        // Navigates only when a loaded photo matches both ids; with no match, or before the photos
        // request returns, the tap does nothing.
        for (int i = 0; i < photoslist.size(); i++) {
            long pp_id2 = photoslist.get(i).pp_id;
            long pt_id2 = photoslist.get(i).pt_id;
            if (pp_id2 == pp_id && pt_id2 == pt_id) {
                goToPhoto("" + pt_id, "" + pp_id);
                break;
            }
        }
    }

    private void goToPhoto(String ptId, String ppId) {
        if (photoslist.size() > 0) {
            // The TypeToken keeps the generic element type so Gson serializes the list as Photos
            // objects.
            Type arrayListType = new TypeToken<ArrayList<Photos>>() {
            }.getType();
            // The whole photo list is passed as JSON along with the ids of the tapped photo.
            String jsonLIst = new Gson().toJson(photoslist, arrayListType);
            Intent intent = new Intent(getActivity(), MyProfilePhotoViewActivity.class);
            intent.putExtra("photolist", jsonLIst);
            intent.putExtra("profileId", Utils.getPref(getActivity(), PreferenceField.userIdClean, ""));
            intent.putExtra("pp_id", "" + ppId);
            intent.putExtra("pt_id", "" + ptId);
            startActivity(intent);
        }
    }
}
