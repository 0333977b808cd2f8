/*
 * Shows the user's alerts in one ListView, fetched over Volley 20 at a time and filtered by iType,
 * which picks both the adapter bound to the list and the request sent. init wires up the list, the
 * filter overlay and the click handlers, then starts getPhotos and loadFreshAlerts. callAPI binds
 * the adapter for the current filter and calls its fetch method. Each response appends a page and
 * updates iSkip, isFinished and noLoadMore, which the scroll listener reads to request the next
 * page. Tapping a row checks privileges, then opens a poll, a photo from photoslist or a profile
 * (after checkProfileBlocked), or sends a wink back.
 */
package com.app.fragments

import android.animation.Animator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RadioButton
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.app.adapter.AllNotificationAdapter
import com.app.adapter.GetMatchesAlertAdapter
import com.app.adapter.GetVisitAlertAdapter
import com.app.adapter.GetVotesAlertAdapter
import com.app.adapter.PollNotificationAdapter
import com.app.dashboard.BecomePrivilegedActivity
import com.app.dashboard.CreatePollActivity
import com.app.dashboard.DashBoardActivity
import com.app.dashboard.MyProfileActivity
import com.app.dashboard.MyProfilePhotoViewActivity
import com.app.dashboard.OtherProfileActivity
import com.app.dashboard.PollDetailsActivity
import com.app.dashboard.ProfileBlockedActivity
import com.app.utils.PreferenceField
import com.app.utils.URLs
import com.app.utils.Utils
import com.app.views.ProgressWheel
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ixdania.R
import com.sydalor.`object`.AlertPollListResponse
import com.sydalor.`object`.CheckBlockResponse
import com.sydalor.`object`.GetAlertResponse
import com.sydalor.`object`.GetPhotosResponse
import com.sydalor.`object`.Photos
import com.sydalor.`object`.PhotosResponse

import org.apache.commons.httpclient.util.URIUtil

/**
 * Also handles clicks for the filter toggle, cancel, apply and add-poll views, all registered in
 * init.
 */
class NotificationNewFragment : BaseFragment(), View.OnClickListener {

    /**
     * Page size sent with every alert request; a response with exactly this many items means
     * another page may exist.
     */
    private val iTop = 20
    /**
     * Offset of the next page. Each full page advances it by iTop (0 → 20 → 40…), and
     * loadFreshAlerts and the filter apply action reset it to 0.
     */
    private var iSkip = 0
    private lateinit var alertVisitAdapter: GetVisitAlertAdapter
    private lateinit var alertWinksAdapter: GetMatchesAlertAdapter
    private lateinit var alertVotesAdapter: GetVotesAlertAdapter
    private lateinit var pollAllAdapter: PollNotificationAdapter
    private lateinit var alertAllAdapter: AllNotificationAdapter
    /**
     * Paging gate: false while a page request is in flight, true once its response has been
     * handled, so onScroll cannot start a second request for the same page.
     */
    private var isFinished = false
    /**
     * Set once a page comes back short, empty or failed; after that, scrolling stops requesting
     * pages.
     */
    private var noLoadMore = false
    private var footerview: View? = null
    private var wheel: ProgressWheel? = null
    /**
     * Active filter, 0 to 4. It selects the adapter in callAPI, the fetch in onScroll, the click
     * routing and the radio button checked in showFilterView. It starts at 4, so the rbAllAlert
     * list loads first.
     */
    private var iType = 4
    /**
     * The user's own photos, filled by getPhotos and searched by convertCustomLink to find the
     * photo an alert points at.
     */
    private var photoslist = java.util.ArrayList<Photos>()
    /**
     * Counts fresh loads; a response that belongs to an earlier load is ignored.
     */
    private var iLoad = 0
    /**
     * One request queue shared by every request of this fragment, stopped in onDestroy.
     */
    private var mQueue: RequestQueue? = null
    /**
     * Infinite-scroll trigger for the shared ListView; it fetches the next page for whichever
     * filter is active.
     */
    internal var onScrollListener: AbsListView.OnScrollListener = object : AbsListView.OnScrollListener {
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            // Skips the callback while the list is empty, which includes the first layout pass
            // before any adapter data arrives.
            if (totalItemCount > 0) {
                // check internet connection
                if (IsInternetConnected()) {
                    if (isFinished) {
                        if (!noLoadMore) {
                            // True only when the last row is on screen. Example: total 21 (20
                            // alerts plus the footer), 8 visible from index 13 gives 21 - 8 - 13 =
                            // 0. The footer counts in totalItemCount, so it is the row that has to
                            // appear.
                            if (totalItemCount - visibleItemCount - firstVisibleItem == 0) {
                                // Closes the gate before the request so later scroll events do
                                // nothing until the response sets isFinished back to true.
                                isFinished = false
                                when (iType) {
                                    0 -> getVisitAlerts()
                                    1 -> getVotesAlerts()
                                    2 -> getWinksAlerts()
                                    3 -> getPollAlert()
                                    4 -> getAllAlert()
                                }
                            }
                        }
                    }
                } else {
                    ShowNoNetworkScreen()
                }
            }

        }

        // Scroll state is unused; paging depends only on positions in onScroll.
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_notifications_new,
                container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    override fun onDestroy() {
        mQueue?.stop()
        mQueue = null
        super.onDestroy()
    }

    private fun getQueue(): RequestQueue {
        if (mQueue == null)
            mQueue = Volley.newRequestQueue(activity!!.applicationContext)
        return mQueue!!
    }

    private fun init() {
        // Every adapter is created up front; switching filters (tvAlertFilterApply, setInitialItem)
        // builds fresh ones, since the adapters append.
        alertVisitAdapter = GetVisitAlertAdapter(activity!!)
        alertVotesAdapter = GetVotesAlertAdapter(activity!! as Activity)
        alertWinksAdapter = GetMatchesAlertAdapter(activity!! as Activity)
        pollAllAdapter = PollNotificationAdapter(activity as Activity)
        alertAllAdapter = AllNotificationAdapter(activity as Activity)

        requireView().findViewById<ListView>(R.id.lstVisits).adapter = alertVisitAdapter
        // Only adds the progress footer when none is present, so the list never gets a second
        // footer.
        if (requireView().findViewById<ListView>(R.id.lstVisits).footerViewsCount == 0)
            requireView().findViewById<ListView>(R.id.lstVisits).addFooterView(addFooterView())
        requireView().findViewById<ListView>(R.id.lstVisits).setOnScrollListener(onScrollListener)

        // Routes a tap by iType and, for the mixed lists, by the alert's type. Any tap from a user
        // without privileges opens BecomePrivilegedActivity instead.
        requireView().findViewById<ListView>(R.id.lstVisits).onItemClickListener = object : AdapterView.OnItemClickListener {
            override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {

                if (iType == 0 || iType == 1 || iType == 2) {

                    if (Utils.UserPrivileged(activity as Activity)) {

                        try {
                            // Stays "0" when position is not below the adapter's count, for
                            // example a tap on the footer row.
                            var inProfileId = "0"

                            if (iType == 0) {
                                if (alertVisitAdapter.count > position)
                                    inProfileId = "" + alertVisitAdapter.getItem(position).id
                            } else if (iType == 1) {
                                if (alertVotesAdapter.count > position)
                                    inProfileId = "" + alertVotesAdapter.getItem(position).id
                            } else if (iType == 2) {
                                if (alertWinksAdapter.count > position) {

                                    // An item id of -1 sends a wink back for that row instead of
                                    // opening a profile; this only happens for winks here and for
                                    // type 36 in the all-alerts list.
                                    if (id == -1L) {
                                        sendWink(position)
                                    } else {

                                        inProfileId = "" + alertWinksAdapter.getItem(position).id


                                    }
                                }
                            }

                            // After a wink (id -1) the tap ends here; otherwise it opens a photo
                            // or a profile.
                            if (id != -1L) {
                                if (iType == 1) {

                                    if (Utils.UserPrivileged(activity as Activity)) {

                                        // Votes alerts of type 52 or 4 carry a photo link in
                                        // custom_id and open that photo. Any other type opens the
                                        // voter's profile.
                                        if (alertVotesAdapter.getItem(position).type == 52 || alertVotesAdapter.getItem(position).type == 4) {

                                            convertCustomLink(alertVotesAdapter.getItem(position).custom_id)

                                        } else {
                                            checkProfileBlocked(inProfileId)
                                        }
                                    } else {
                                        val intent = Intent(activity, BecomePrivilegedActivity::class.java)
                                        this@NotificationNewFragment.startActivity(intent)
                                    }

                                } else {
                                    checkProfileBlocked(inProfileId)
                                }
                            }

                        } catch (ex: Exception) {
                            ex.printStackTrace()
                        }

                    } else {
                        val intent = Intent(activity, BecomePrivilegedActivity::class.java)
                        this@NotificationNewFragment.startActivity(intent)
                    }
                } else if (iType == 3) {
                    if (pollAllAdapter.count > position) {
                        val photos = pollAllAdapter.getItem(position)

                        if (Utils.UserPrivileged(activity as Activity)) {
                            val poll = Intent(activity, PollDetailsActivity::class.java)
                            // custom2 of the poll alert is passed as the quiz id that
                            // PollDetailsActivity opens.
                            poll.putExtra(PollDetailsActivity.ARG_QUIZ_ID, photos.custom2)
                            this@NotificationNewFragment.startActivity(poll)
                        } else {
                            val intent = Intent(activity, BecomePrivilegedActivity::class.java)
                            this@NotificationNewFragment.activity!!.startActivity(intent)
                        }
                    }
                } else if (iType == 4) {
                    if (alertAllAdapter.count > position) {
                        val alertPoll = alertAllAdapter.getItem(position)

                        if (Utils.UserPrivileged(activity as Activity)) {

                            // In the all-alerts list the alert's type picks the target: 43 opens a
                            // poll, 36 behaves like the winks list, 52 or 4 open a photo, and
                            // anything else opens the sender's profile.
                            if (alertPoll.type == 43) {
                                val poll = Intent(activity, PollDetailsActivity::class.java)
                                poll.putExtra(PollDetailsActivity.ARG_QUIZ_ID, alertPoll.custom2)
                                this@NotificationNewFragment.startActivity(poll)
                            } else if (alertPoll.type == 36) {

                                if (id == -1L) {
                                    sendWink(position)
                                } else {
                                    val inProfileId = "" + alertPoll.id
                                    checkProfileBlocked(inProfileId)
                                }
                            } else if (alertPoll.type == 52 || alertPoll.type == 4) {
                                convertCustomLink(alertPoll.custom_id)
                            } else {

                                try {
                                    val inProfileId = "" + alertPoll.id
                                    checkProfileBlocked(inProfileId)
                                } catch (ex: Exception) {
                                    ex.printStackTrace()
                                }

                            }
                        } else {
                            val intent = Intent(activity, BecomePrivilegedActivity::class.java)
                            this@NotificationNewFragment.activity!!.startActivity(intent)
                        }
                    }
                }
            }
        }

        // Both calls only queue async requests. photoslist may still be empty when the first
        // alerts arrive, and convertCustomLink then reports the photo as deleted.
        getPhotos()
        loadFreshAlerts()

        // buttonTintList on a RadioButton needs API 21, so older devices keep the default radio
        // colours.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            // State list pairing: disabled buttons are tinted black, enabled ones use txt_ff6d00.
            val states = arrayOf(
                    intArrayOf(-android.R.attr.state_enabled),
                    intArrayOf(android.R.attr.state_enabled)
            )

            val colors = intArrayOf(
                    Color.BLACK,
                    ContextCompat.getColor(activity!!, R.color.txt_ff6d00)
            )

            val myList = ColorStateList(states, colors)

            requireView().findViewById<RadioButton>(R.id.rbVisit).buttonTintList = myList//Set tint color


            requireView().findViewById<RadioButton>(R.id.rbVotes).buttonTintList = myList//Set tint color
            requireView().findViewById<RadioButton>(R.id.rbWinks).buttonTintList = myList//Set tint color
            requireView().findViewById<RadioButton>(R.id.rbQuizzes).buttonTintList = myList//Set tint color

            requireView().findViewById<RadioButton>(R.id.rbAllAlert).buttonTintList = myList//Set tint color
        }


        // Any checked change on a filter button, whether it is being checked or unchecked, forces
        // two of the rbExtra buttons checked. Visit and votes force extras 2 and 3, winks and
        // quizzes force 1 and 3, and all-alerts forces 1 and 2.
        requireView().findViewById<RadioButton>(R.id.rbVisit).setOnCheckedChangeListener { buttonView, isChecked ->
            requireView().findViewById<RadioButton>(R.id.rbExtra2).isChecked = true
            requireView().findViewById<RadioButton>(R.id.rbExtra3).isChecked = true
        }
        requireView().findViewById<RadioButton>(R.id.rbVotes).setOnCheckedChangeListener { buttonView, isChecked ->
            requireView().findViewById<RadioButton>(R.id.rbExtra2).isChecked = true
            requireView().findViewById<RadioButton>(R.id.rbExtra3).isChecked = true
        }
        requireView().findViewById<RadioButton>(R.id.rbWinks).setOnCheckedChangeListener { buttonView, isChecked ->
            requireView().findViewById<RadioButton>(R.id.rbExtra1).isChecked = true
            requireView().findViewById<RadioButton>(R.id.rbExtra3).isChecked = true
        }
        requireView().findViewById<RadioButton>(R.id.rbQuizzes).setOnCheckedChangeListener { buttonView, isChecked ->
            requireView().findViewById<RadioButton>(R.id.rbExtra1).isChecked = true
            requireView().findViewById<RadioButton>(R.id.rbExtra3).isChecked = true
        }
        requireView().findViewById<RadioButton>(R.id.rbAllAlert).setOnCheckedChangeListener { buttonView, isChecked ->
            requireView().findViewById<RadioButton>(R.id.rbExtra1).isChecked = true
            requireView().findViewById<RadioButton>(R.id.rbExtra2).isChecked = true
        }

        // All four views share this fragment's onClick, which dispatches on view id.
        requireView().findViewById<ImageView>(R.id.tvAlertFilter).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvCancel).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvAlertFilterApply).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvAddPoll).setOnClickListener(this)


    }

    /**
     * Parses a photo link and opens the matching photo from photoslist. Example:
     * "x&gal_pic_id=12&gal_pp_id=34" becomes "xuou12uou34", which splits to ["x","12","34"],
     * giving pt_id 12 and pp_id 34.
     */
    private fun convertCustomLink(custom: String) {
        val notification = custom.replace("&gal_pic_id=", "uou").replace("&gal_pp_id=", "uou")
        // Trailing empty parts are dropped after the split. Fewer than three parts, or a
        // non-numeric part, throws from the index or parseLong below.
        val allParams = notification.split("uou".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()

        val pp_id = java.lang.Long.parseLong(allParams[2])
        val pt_id = java.lang.Long.parseLong(allParams[1])


        var match_found = false


        // First param will be gal_pic_link
        // 2nd will be gal_pic_id
        for (object_photo in photoslist) {

            val checkpp_id = object_photo.pp_id
            val checkpt_id = object_photo.pt_id
            // A photo matches only when both ids match. The first match opens the photo; with no
            // match the user sees the photo_deleted toast.
            if (checkpp_id == pp_id && checkpt_id == pt_id) {
                match_found = true
                goToPhoto("$pt_id", "$pp_id")
                break
            }

        }
        if (!match_found)
            Utils.ShowToast(activity as Activity, R.string.photo_deleted)
    }

    /*
    Method to go to My Photo View Activity
    */
    private fun goToPhoto(pt_id: String, pp_id: String) {

        // Does nothing when photoslist is empty. convertCustomLink only calls this after a match,
        // so the list is then non-empty.
        if (photoslist.size > 0) {
            val type = object : TypeToken<ArrayList<PhotosResponse.Photos>>() {

            }.type
            // The whole photo list goes to the viewer as JSON, together with the current user's id
            // and the two ids of the photo to show first.
            val json = Gson().toJson(photoslist, type)
            val intent = Intent(activity, MyProfilePhotoViewActivity::class.java)
            intent.putExtra("photolist", json)
            intent.putExtra("profileId", Utils.getPref(activity, PreferenceField.userIdClean, ""))
            intent.putExtra("pp_id", "" + pp_id)
            intent.putExtra("pt_id", "" + pt_id)
            this@NotificationNewFragment.startActivity(intent)
        }
    }


    /**
     * Builds the spinner row that sits under the list. Its wheel is kept in a field so
     * loadFreshAlerts can hide it.
     */
    private fun addFooterView(): View {
        val li = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        footerview = li.inflate(R.layout.materialprogress, null)
        wheel = footerview?.findViewById<View>(net.ixdania.R.id.progress_wheel) as ProgressWheel
        if (wheel != null) {
            wheel!!.layoutParams.height = resources.getDimension(R.dimen.footer_progress_h_w).toInt()
            wheel!!.layoutParams.width = resources.getDimension(R.dimen.footer_progress_h_w).toInt()
            wheel!!.setRimWidth(4)
            wheel!!.setBarWidth(4)
            // Starts invisible but still takes up layout space, so the footer row keeps its
            // height.
            wheel!!.visibility = View.INVISIBLE
            wheel!!.setBarColor(Utils.getColor(activity as Context, R.color.header_bg_color))
            wheel!!.setSpinSpeed(0.5f)
            wheel!!.setProgress(1.0f)
            wheel!!.spin()
        }
        return footerview!!
    }

    /**
     * Resets paging and fetches page one for the current filter. While offline it shows the
     * no-network screen and leaves all paging state unchanged.
     */
    private fun loadFreshAlerts() {
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen()
            return
        }
        iSkip = 0
        iLoad++
        noLoadMore = false
        isFinished = false
        // Hides any empty-state panel from an earlier load before the new request runs.
        requireView().findViewById<LinearLayout>(R.id.txterror).visibility = View.GONE
        if (wheel != null)
            wheel!!.visibility = View.GONE
        callAPI()
    }

    /**
     * Binds the adapter for iType before fetching, so rows arriving from the response go into the
     * list the user is looking at. Values outside 0 to 4 do nothing.
     */
    private fun callAPI() {

        when (iType) {

            0 -> {
                requireView().findViewById<ListView>(R.id.lstVisits).adapter = alertVisitAdapter
                getVisitAlerts()
            }
            1 -> {
                requireView().findViewById<ListView>(R.id.lstVisits).adapter = alertVotesAdapter
                getVotesAlerts()
            }
            2 -> {
                requireView().findViewById<ListView>(R.id.lstVisits).adapter = alertWinksAdapter
                getWinksAlerts()
            }
            3 -> {
                requireView().findViewById<ListView>(R.id.lstVisits).adapter = pollAllAdapter
                getPollAlert()
            }
            4 -> {
                requireView().findViewById<ListView>(R.id.lstVisits).adapter = alertAllAdapter
                getAllAlert()
            }
        }
    }

    /**
     * Fetches one page of category "1" at offset iSkip and appends it to alertVisitAdapter. The
     * sibling fetch methods follow the same paging rules.
     */
    private fun getVisitAlerts() {
        // Sets the empty-state text first so that, if this page turns out empty, showEmptyScreen
        // shows the message for this filter.
        requireView().findViewById<TextView>(R.id.tvNoVisit).text = getString(R.string.no_visits_just_yet)
        requireView().findViewById<TextView>(R.id.tvAddPoll).visibility = View.GONE
        val url = URLs.GetNotifications(activity as Activity, "1", "" + iTop, "" + iSkip)
        val load = iLoad
        val stringRequest = StringRequest(Request.Method.GET, url,
                Response.Listener<String> { response ->
                    if (load != iLoad) return@Listener
                    try {
                        val gson = Gson()
                        val mGetAlert = gson.fromJson(response, GetAlertResponse::class.java)
                        // A null parse result, a non-zero error code or an empty list all end
                        // paging and ask for the empty screen. Rows already in the adapter stay.
                        if (mGetAlert != null && mGetAlert.getAlert.error.code == 0 && mGetAlert.getAlert.alertsList.size != 0) {
                            alertVisitAdapter.addAll(mGetAlert.getAlert.alertsList)
                            // check that is it completed
                            if (mGetAlert.getAlert.alertsList.size == iTop) {
                                iSkip += iTop
                            } else {
                                noLoadMore = true
                            }
                        } else {
                            noLoadMore = true
                            // show top error message
                            showEmptyScreen()
                        }
                        // Reopens the scroll gate. On the error path the gate stays closed, but
                        // noLoadMore alone already stops further paging.
                        isFinished = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        noLoadMore = true
                        showEmptyScreen()
                    }

                }, Response.ErrorListener {
            if (load != iLoad) return@ErrorListener
            noLoadMore = true
            showEmptyScreen()
        })
        getQueue().add(stringRequest)
    }

    /**
     * Same paging flow as getVisitAlerts for category "6", feeding alertVotesAdapter.
     */
    private fun getVotesAlerts() {
        requireView().findViewById<TextView>(R.id.tvNoVisit).text = getString(R.string.no_votes_just_yet)
        requireView().findViewById<TextView>(R.id.tvAddPoll).visibility = View.GONE
        val url = URLs.GetNotifications(activity as Activity, "6", "" + iTop, "" + iSkip)
        val load = iLoad
        val stringRequest = StringRequest(Request.Method.GET, url,
                Response.Listener<String> { response ->
                    if (load != iLoad) return@Listener
                    try {
                        val gson = Gson()
                        val mGetAlert = gson.fromJson(response, GetAlertResponse::class.java)
                        if (mGetAlert != null && mGetAlert.getAlert.error.code == 0 && mGetAlert.getAlert.alertsList.size != 0) {
                            alertVotesAdapter.addAll(mGetAlert.getAlert.alertsList)
                            // check that is it completed
                            if (mGetAlert.getAlert.alertsList.size == iTop) {
                                iSkip += iTop
                            } else {
                                noLoadMore = true
                            }
                        } else {
                            noLoadMore = true
                            // show top error message
                            showEmptyScreen()
                        }
                        isFinished = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        noLoadMore = true
                        showEmptyScreen()
                    }

                }, Response.ErrorListener {
            if (load != iLoad) return@ErrorListener
            noLoadMore = true
            showEmptyScreen()
        })
        getQueue().add(stringRequest)
    }

    /**
     * Same paging flow as getVisitAlerts for category "3", feeding alertWinksAdapter.
     */
    private fun getWinksAlerts() {
        requireView().findViewById<TextView>(R.id.tvNoVisit).text = getString(R.string.no_winks_just_yet)
        requireView().findViewById<TextView>(R.id.tvAddPoll).visibility = View.GONE
        val url = URLs.GetNotifications(activity as Activity, "3", "" + iTop, "" + iSkip)
        val load = iLoad
        val stringRequest = StringRequest(Request.Method.GET, url,
                Response.Listener<String> { response ->
                    if (load != iLoad) return@Listener
                    try {
                        val gson = Gson()
                        val mGetAlert = gson.fromJson(response, GetAlertResponse::class.java)
                        if (mGetAlert != null && mGetAlert.getAlert.error.code == 0 && mGetAlert.getAlert.alertsList.size != 0) {
                            alertWinksAdapter.addAll(mGetAlert.getAlert.alertsList)
                            // check that is it completed
                            if (mGetAlert.getAlert.alertsList.size == iTop) {
                                iSkip += iTop
                            } else {
                                noLoadMore = true
                            }
                        } else {
                            noLoadMore = true
                            // show top error message
                            showEmptyScreen()
                        }
                        isFinished = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        noLoadMore = true
                        showEmptyScreen()
                    }

                }, Response.ErrorListener {
            if (load != iLoad) return@ErrorListener
            noLoadMore = true
            showEmptyScreen()
        })
        getQueue().add(stringRequest)
    }

    /**
     * Same paging flow for category "7", but the response is parsed as AlertPollListResponse (list
     * field alertList), and the add-poll button is shown while this filter is active.
     */
    private fun getPollAlert() {
        requireView().findViewById<TextView>(R.id.tvNoVisit).text = getString(R.string.no_polls)
        requireView().findViewById<LinearLayout>(R.id.txterror).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvAddPoll).visibility = View.VISIBLE
        val url = URLs.GetNotifications(activity as Activity, "7", "" + iTop, "" + iSkip)
        val load = iLoad
        val stringRequest = StringRequest(Request.Method.GET, url,
                Response.Listener<String> { response ->
                    if (load != iLoad) return@Listener
                    try {
                        val gson = Gson()
                        val mGetAlert = gson.fromJson(response, AlertPollListResponse::class.java)
                        if (mGetAlert != null && mGetAlert.getAlert.error.code == 0 && mGetAlert.getAlert.alertList.size != 0) {
                            pollAllAdapter.addAll(mGetAlert.getAlert.alertList)
                            // check that is it completed
                            if (mGetAlert.getAlert.alertList.size == iTop) {
                                iSkip += iTop
                            } else {
                                noLoadMore = true
                            }
                        } else {
                            noLoadMore = true
                            // show top error message
                            showEmptyScreen()
                        }
                        isFinished = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        noLoadMore = true
                        showEmptyScreen()
                    }

                }, Response.ErrorListener {
            if (load != iLoad) return@ErrorListener
            noLoadMore = true
            showEmptyScreen()
        })
        getQueue().add(stringRequest)
    }

    /**
     * Category "0" feeds alertAllAdapter through the same poll-style response. It shows tvAddPoll
     * and the no_polls empty text, just like getPollAlert.
     */
    private fun getAllAlert() {
        requireView().findViewById<TextView>(R.id.tvNoVisit).text = getString(R.string.no_polls)
        requireView().findViewById<LinearLayout>(R.id.txterror).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.tvAddPoll).visibility = View.VISIBLE
        val url = URLs.GetNotifications(activity as Activity, "0", "" + iTop, "" + iSkip)
        val load = iLoad
        val stringRequest = StringRequest(Request.Method.GET, url,
                Response.Listener<String> { response ->
                    if (load != iLoad) return@Listener
                    try {
                        val gson = Gson()
                        val mGetAlert = gson.fromJson(response, AlertPollListResponse::class.java)
                        if (mGetAlert != null && mGetAlert.getAlert.error.code == 0 && mGetAlert.getAlert.alertList.size != 0) {
                            alertAllAdapter.addAll(mGetAlert.getAlert.alertList)
                            // check that is it completed
                            if (mGetAlert.getAlert.alertList.size == iTop) {
                                iSkip += iTop
                            } else {
                                noLoadMore = true
                            }
                        } else {
                            noLoadMore = true
                            // show top error message
                            showEmptyScreen()
                        }
                        isFinished = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        noLoadMore = true
                        showEmptyScreen()
                    }
                }, Response.ErrorListener {
            if (load != iLoad) return@ErrorListener
            noLoadMore = true
            showEmptyScreen()
        })
        getQueue().add(stringRequest)
    }

    /*
       Method to check that the user's profile is blocked
    */
    private fun checkProfileBlocked(toId: String) {

        // The URL's query is percent-encoded as UTF-8 before the request, so ids or parameters
        // with reserved characters survive.
        val completeURL = URIUtil.encodeQuery(URLs.checkBlocked(activity as Activity, toId), "UTF-8")
        val stringRequest = StringRequest(Request.Method.GET, completeURL, Response.Listener<String> { response ->
            try {
                val gson = Gson()
                val mCheckBlock: CheckBlockResponse?
                with(gson) {
                    mCheckBlock = fromJson(response, CheckBlockResponse::class.java)
                }
                // Navigation happens only when the response parses. An empty error listener means
                // a failed request leaves the user where they are.
                if (mCheckBlock != null) {

                    // The user's own id always opens MyProfileActivity, whatever the block flag
                    // says. CLEAR_TOP with SINGLE_TOP brings back an existing instance on the back
                    // stack instead of stacking a new one.
                    if (Utils.IsMyProfile(activity as Activity, toId)) {
                        val intent = Intent(activity, MyProfileActivity::class.java)
                        intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or
                                Intent.FLAG_ACTIVITY_SINGLE_TOP
                        this@NotificationNewFragment.startActivity(intent)
                    } else {
                        // A blocked flag of exactly 1 opens the blocked screen. Any other value
                        // opens the other user's profile with toId.
                        if (mCheckBlock!!.checkBlock.blocked == 1) {
                            val intent = Intent(activity, ProfileBlockedActivity::class.java)
                            this@NotificationNewFragment.startActivity(intent)
                        } else {
                            val intent = Intent(activity, OtherProfileActivity::class.java)
                            intent.putExtra("profileId", toId)
                            this@NotificationNewFragment.startActivity(intent)
                        }
                    }

                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }, Response.ErrorListener { })
        getQueue().add(stringRequest)

    }

    /*
     Method to send wink back to the user's profile
 */
    private fun sendWink(position: Int) {

        // Updates the row in the adapter for the active filter before the request is sent. The
        // empty error listener means a failed request leaves that update in place.
        if (iType == 4)
            alertAllAdapter.updateItem(position)
        else
            alertWinksAdapter.updateItem(position)


        // The target id is read from the same adapter that was just updated, so iType must still
        // be 4 or 2 here.
        val id = if (iType == 4) alertAllAdapter.getItem(position).id else alertWinksAdapter.getItem(position).id
        // for vote
        val completeURL = URLs.profileVote(activity as Activity, id, "20")
        // The response is only logged; nothing else in the fragment depends on it.
        val stringRequest = StringRequest(Request.Method.GET, completeURL, Response.Listener<String> { Log.e("Tag", "Resp Wink Back:" + it) }, Response.ErrorListener { })
        getQueue().add(stringRequest)
    }

    /**
     * Opens the list a push names (DashBoardActivity's innerScreen): 1 votes and 2 winks (matches),
     * the iType of those filters. 0, the tab opened with no list named, keeps the list shown.
     */
    fun setInitialItem(position: Int) {
        var item = position
        // A banner tap asks for the votes once: the preference is read, then deleted.
        if (Utils.getPref(activity, PreferenceField.notificationToVotes, false)) {
            Utils.delPref(activity, PreferenceField.notificationToVotes)
            item = 1
        }
        if (item == 0 || item == iType) return
        iType = item
        // The adapters append, so the chosen list starts from fresh ones and page one.
        alertVisitAdapter = GetVisitAlertAdapter(activity!!)
        alertVotesAdapter = GetVotesAlertAdapter(activity!! as Activity)
        alertWinksAdapter = GetMatchesAlertAdapter(activity!! as Activity)
        pollAllAdapter = PollNotificationAdapter(activity as Activity)
        alertAllAdapter = AllNotificationAdapter(activity as Activity)
        loadFreshAlerts()
    }

    fun getAlertCounts() {
    }

    /*
     Method to get initial photo data
 */
    private fun getPhotos() {
        // Fetches the current user's photos using the userIdClean preference. convertCustomLink
        // depends on this list.
        val completeURL = URLs.getProfilePhotos(activity as Activity, Utils.getPref(activity, PreferenceField.userIdClean, ""))

        val stringRequest = StringRequest(Request.Method.GET, completeURL,
                Response.Listener<String> { response ->
                    try {
                        val gson = Gson()
                        val mGetPhotos = gson.fromJson(response, GetPhotosResponse::class.java)
                        if (mGetPhotos != null && mGetPhotos.getPhotosClass.error.code == 0 &&
                                mGetPhotos.getPhotosClass.photoslist.size > 0) {
                            // Appends without clearing, so each call adds to what is already in
                            // photoslist.
                            photoslist.addAll(mGetPhotos.getPhotosClass.photoslist)
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                        // A failed photo fetch leaves alert paging and the empty-state panel as
                        // they are.
                    }

                }, Response.ErrorListener { })
        getQueue().add(stringRequest)
    }

    /**
     * Shows the txterror panel when the list shows no alert rows and hides it otherwise.
     */
    private fun showEmptyScreen() {
        if (requireView().findViewById<ListView>(R.id.lstVisits).count == requireView().findViewById<ListView>(R.id.lstVisits).footerViewsCount)

            requireView().findViewById<LinearLayout>(R.id.txterror).visibility = View.VISIBLE
        else requireView().findViewById<LinearLayout>(R.id.txterror).visibility = View.GONE
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            net.ixdania.R.id.tvAlertFilter -> {
                // The filter icon and Cancel both toggle the overlay, using isShown to tell
                // whether it is currently open.
                if (requireView().findViewById<FrameLayout>(R.id.flAlertFilterMain).isShown)
                    showFilterView(false)
                else
                    showFilterView(true)
            }
            net.ixdania.R.id.tvCancel -> {
                if (requireView().findViewById<FrameLayout>(R.id.flAlertFilterMain).isShown)
                    showFilterView(false)
                else
                    showFilterView(true)
            }

            net.ixdania.R.id.tvAlertFilterApply -> {
                // The first checked button, in this order, decides the new filter. If none is
                // checked, iType keeps its old value.
                if (requireView().findViewById<RadioButton>(R.id.rbVisit).isChecked)
                    iType = 0
                else if (requireView().findViewById<RadioButton>(R.id.rbVotes).isChecked)
                    iType = 1
                else if (requireView().findViewById<RadioButton>(R.id.rbWinks).isChecked)
                    iType = 2
                else if (requireView().findViewById<RadioButton>(R.id.rbQuizzes).isChecked)
                    iType = 3
                else if (requireView().findViewById<RadioButton>(R.id.rbQuizzes).isChecked)
                    iType = 3
                else if (requireView().findViewById<RadioButton>(R.id.rbAllAlert).isChecked)
                    iType = 4


                // Closes the overlay, then reloads from offset 0 with the adapter for the chosen
                // filter.
                showFilterView(false)
                // The adapters append, so the chosen list starts from fresh ones and page one.
                alertVisitAdapter = GetVisitAlertAdapter(activity!!)
                alertVotesAdapter = GetVotesAlertAdapter(activity!! as Activity)
                alertWinksAdapter = GetMatchesAlertAdapter(activity!! as Activity)
                pollAllAdapter = PollNotificationAdapter(activity as Activity)
                alertAllAdapter = AllNotificationAdapter(activity as Activity)
                loadFreshAlerts()

            }


            net.ixdania.R.id.tvAddPoll -> {

                startActivity(Intent(activity, CreatePollActivity::class.java))
            }
        }
    }

    /**
     * Fades the filter overlay in or out over 300 ms and shows or hides the host's bottom bar to
     * match.
     */
    private fun showFilterView(isShow: Boolean) {
        if (isShow) {
            when (iType) {
                // Checks the button for the active filter so the overlay opens showing the current
                // selection.
                0 -> requireView().findViewById<RadioButton>(R.id.rbVisit).isChecked = true
                1 -> requireView().findViewById<RadioButton>(R.id.rbVotes).isChecked = true
                2 -> requireView().findViewById<RadioButton>(R.id.rbWinks).isChecked = true
                3 -> requireView().findViewById<RadioButton>(R.id.rbQuizzes).isChecked = true
                4 -> requireView().findViewById<RadioButton>(R.id.rbAllAlert).isChecked = true
            }
            requireView().findViewById<FrameLayout>(R.id.flAlertFilterMain).animate().setDuration(300).alpha(1f)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {
                            // Alpha is set to 0 before the view becomes visible so it fades in
                            // from transparent instead of flashing at full opacity.
                            requireView().findViewById<FrameLayout>(R.id.flAlertFilterMain).alpha = 0f
                            requireView().findViewById<FrameLayout>(R.id.flAlertFilterMain).visibility = View.VISIBLE
                        }

                        override fun onAnimationEnd(animator: Animator) {
                            // Clears the listener at the end so later animations on this view
                            // don't run this start callback again.
                            requireView().findViewById<FrameLayout>(R.id.flAlertFilterMain).animate().setListener(null)
                        }

                        override fun onAnimationCancel(animator: Animator) {}

                        override fun onAnimationRepeat(animator: Animator) {}
                    }).start()
        } else {
            requireView().findViewById<FrameLayout>(R.id.flAlertFilterMain).animate().setDuration(300).alpha(0f)
                    .setListener(object : Animator.AnimatorListener {
                        override fun onAnimationStart(animator: Animator) {}

                        override fun onAnimationEnd(animator: Animator) {
                            // Set to GONE once the fade ends, so isShown turns false and the next
                            // tap on the filter icon opens the overlay again.
                            requireView().findViewById<FrameLayout>(R.id.flAlertFilterMain).visibility = View.GONE
                        }

                        override fun onAnimationCancel(animator: Animator) {}

                        override fun onAnimationRepeat(animator: Animator) {}
                    }).start()
        }
        // Hide Show Bottom bar
        if (activity is DashBoardActivity) {
            val dashBoardActivity = activity as DashBoardActivity?
            dashBoardActivity?.triggerBottomBar(isShow)
        }
    }


}
