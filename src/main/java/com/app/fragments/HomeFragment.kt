/*
 * Runs the home screen: it loads a paged wall of users and shows it either as a ListView of
 * seven-user rows or as a RecyclerView of two-user rows inside a NestedScrollView, with a strip of
 * spotlight users above it. A search panel holds age, gender, country, state, area and filter
 * choices; each TextView keeps its current choice in its tag, as a String, an Int or a JSONObject,
 * and updateHomeSearch copies those tags into preferences before getWall reloads from offset zero.
 * When either scroller reaches its bottom, getWall3 fetches the next page at skipMessage. Every
 * wall answer goes through LoadWallUserHandler, which keeps only the answer of the newest request,
 * appends to walluserlist, regroups the rows and advances the offset. Country, state, area and
 * filter lists are fetched on first use and cached in fields, and each picker is built fresh into
 * the shared dialogspinner.
 */
package com.app.fragments

import android.animation.Animator
import android.app.Activity
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.res.ColorStateList
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import androidx.core.widget.NestedScrollView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.ButterKnife
import butterknife.Unbinder
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.app.adapter.AreasAdapter
import com.app.adapter.CountryAdapter
import com.app.adapter.FilterAdapter
import com.app.adapter.HomeGridAdapter
import com.app.adapter.HomeSpotlight1Adapter
import com.app.adapter.HomeSpotlightAdapter
import com.app.adapter.SexPreferenceAdapter
import com.app.adapter.SpinnerAdapter
import com.app.adapter.StateAdapter
import com.app.adapter.WallUserAdapter
import com.app.dashboard.BecomePrivilegedActivity
import com.app.dashboard.DashBoardActivity
import com.app.dashboard.MyProfileActivity
import com.app.dashboard.OtherProfileActivity
import com.app.dashboard.ProfileBlockedActivity
import com.app.dashboard.SearchResultsActivity
import com.app.dialog.MyProfileDialog
import com.app.utils.Constant
import com.app.utils.Debug
import com.app.utils.PreferenceField
import com.app.utils.URLs
import com.app.utils.Utils
import com.app.views.HorizontalListView
import com.app.views.ProgressWheel
import com.appodeal.ads.Appodeal
import com.google.gson.Gson
import com.ixdania.R
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.sydalor.`object`.AppFilterResponse
import com.sydalor.`object`.AreasResponse
import com.sydalor.`object`.AsymetricGridObject
import com.sydalor.`object`.CheckBlockResponse
import com.sydalor.`object`.CountryResponse
import com.sydalor.`object`.GlobalAdResponse
import com.sydalor.`object`.SexPreferenceResponse
import com.sydalor.`object`.ShoutInfoResponse
import com.sydalor.`object`.ShoutInfoResponse.ShoutInfo.ShoutUser
import com.sydalor.`object`.Spinner
import com.sydalor.`object`.StateResponse
import cz.msebera.android.httpclient.Header
import java.nio.charset.Charset
import java.util.ArrayList
import java.util.Date
import org.apache.commons.httpclient.util.URIUtil
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

/*
 * Home screen fragment. Holds the views, adapters, listeners, filter and
 * list data, and a broadcast receiver that closes the profile dialog.
 */
class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {

    /**
     * Volley queue created in onCreateView and used only by getSpotLight; onDestroyView stops it,
     * guarded by isInitialized because the view may be destroyed before the queue was built.
     */
    lateinit var requestQueue: RequestQueue
    private val TAG = this.javaClass.simpleName
    /**
     * Client for the blocked-profile check; each new check cancels this client's pending requests
     * before replacing it, so only the latest tap can open a profile screen.
     */
    private var client: AsyncHttpClient? = null
    /**
     * ListView that shows the wall as rows of seven users through walluserAdapter; its scroll
     * listener drives paging and the pull-to-refresh enable state while the list mode is active.
     */
    private var lstshout: ListView? = null
    /**
     * Every user loaded since the last getWall, across all pages; getWall clears it,
     * LoadWallUserHandler appends to it, and both display methods regroup rows from it on each
     * update.
     */
    private val walluserlist = ArrayList<ShoutInfoResponse.ShoutInfo.ShoutUser>()
    /**
     * Footer attached once to lstshout; it holds the wheel spinner shown while the list loads
     * another page.
     */
    private var Footerview: View? = null
    internal var isLoading = false
    internal var isLastPage = false
    /**
     * User id read from preferences in initTab; while it is empty, getWall and getWall3 return
     * without sending any request.
     */
    private var UserID = ""
    /**
     * Client for wall requests; getWall and getWall3 cancel its pending requests and replace it,
     * so at most one wall request is meant to be in flight.
     */
    private var asyncHttpClient: AsyncHttpClient? = null
    /**
     * Footer spinner of the list mode; the list's onScroll shows it before a page load, getWall
     * hides it, and LoadWallUserHandler.onFinish hides it once no further page exists.
     */
    private var wheel: ProgressWheel? = null
    /**
     * Spinner for the RecyclerView mode; the nested scroll listener shows it before a page load
     * and every wall request hides it when it finishes.
     */
    var progressMore: ProgressWheel? = null
    lateinit var unbinder: Unbinder
    /**
     * Sender ids recorded from the end of the previous page; LoadWallUserHandler checks the first
     * entries of the next page against them to skip users already shown.
     */
    private var userId = ArrayList<Int>()
    /**
     * Page size sent to the server; a response with exactly this many users means another page may
     * follow, any other count ends paging.
     */
    private val numberDiscover = 40
    private var nestedScrollView: NestedScrollView? = null
    /**
     * Display mode read from the homeDisplayOption preference in initTab; true selects the
     * ListView through updateListView and false the RecyclerView through updateGridView. It stays
     * null until initTab runs, and the !! reads would throw before then.
     */
    private var isGridViewEnable: Boolean? = null
    private var lnrhomesearch: FrameLayout? = null
    private var mSwipeRefreshWidget: SwipeRefreshLayout? = null
    private var homeSpotlightAdapter: HomeSpotlightAdapter? = null
    private var homeSpotlight1Adapter: HomeSpotlight1Adapter? = null
    private var homeGridAdapter: HomeGridAdapter? = null
    private var llDisplayView: LinearLayout? = null
    private var llDisplayView1: LinearLayout? = null
    private var rlList: RelativeLayout? = null
    private var listImageView: AppCompatImageView? = null
    private var listGridImageView: AppCompatImageView? = null
    private var listImageView1: AppCompatImageView? = null
    private var listGridImageView1: AppCompatImageView? = null
    private var rvSpotLight: RecyclerView? = null
    private var rvHorizontal: HorizontalListView? = null
    private var userGridRecyclerView: RecyclerView? = null
    private var areasAdapter: AreasAdapter? = null
    private var countryAdapter: CountryAdapter? = null
    private var stateAdapter: StateAdapter? = null
    private var mScrollView: ScrollView? = null
    private var spinneradapter: SpinnerAdapter? = null
    private var sexPreferenceAdapter: SexPreferenceAdapter? = null
    private var dialogspinner: Dialog? = null
    private var spinnerlist: ArrayList<Spinner> = ArrayList()
    private var lvSpinner: ListView? = null
    private var filteradapter: FilterAdapter? = null
    private var walluserAdapter: WallUserAdapter? = null
    private var llAddMeSpotLight: LinearLayout? = null

    /// Search Items //
    private var edtQuickSerachKeyword: EditText? = null
    private var imgAdvanceSearch: TextView? = null
    private var txtfilter: TextView? = null
    /**
     * Offset of the next wall page; getWall resets it to 0 and each full page of 40 adds 40, so
     * requests go 0, 40, 80 and so on.
     */
    private var skipMessage: Int = 0
    /**
     * Pair of flags for setDisplayVisibility: isDisplayShow is true while llDisplayView is hidden
     * by that method, and isFirstTimeShow records that it has been hidden at least once.
     */
    private var isDisplayShow: Boolean = false
    private var isFirstTimeShow: Boolean = false
    /**
     * Set by LoadWallUserHandler when a page comes back short or with an error code; only getWall
     * clears it, so both scroll listeners stop requesting pages until the next full reload.
     */
    private var NoLoadMore: Boolean = false/* No Data Found on Bottom. so no load more page. */
    private var myProfileDialog: MyProfileDialog? = null
    /**
     * Ensures only the first user whose s_delimiter is 1 gets marked with 2, across all pages of
     * one search; only the advanced search button clears it.
     */
    private var delimiterIsSet = false
    /**
     * Viewer's age parsed from preferences in initTab, or 0 if it does not parse; 18 or more
     * selects the adult age range and adult spotlight users, anything lower the under-18 ones.
     */
    private var userAge: Int = 0
    /**
     * Gate for list-mode paging: LoadWallUserHandler.onFinish sets it, and the list's onScroll
     * clears it before asking for a page, so repeated scroll callbacks start only one request per
     * page.
     */
    private var isFinished: Boolean = false
    private var clickTabItem: ClickTabItem? = null
    private var txtSearchAgeFrom: TextView? = null
    private var txtSearchAgeTo: TextView? = null
    private var txtSearchCountry: TextView? = null
    private var txtSearchState: TextView? = null
    private var txtSearchArea: TextView? = null
    private var genderFilter: TextView? = null
    private var imgQuickSearch: ImageView? = null
    private var imgHomeSearch: TextView? = null
    private var imgHomeUserSetting: ImageView? = null
    private var imgprofile: TextView? = null
    internal var room: String = "All"
    internal var stateId: Int = 0

    private var spinnerpos = 0
    private var countrypos = 0
    private var filterType = 0

    // Closes the profile dialog when a tab item broadcast carries a position.
    private inner class ClickTabItem : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null && intent.hasExtra("pos")) {
                myProfileDialog!!.CloseDialog()
            }
        }

    }

    /**
     * Opens the user's own profile screen when the profile text in the header is tapped.
     */
    private var ProfileClick: View.OnClickListener = View.OnClickListener {
        val intent = Intent(activity, MyProfileActivity::class.java)
        startActivity(intent)
    }
    /**
     * Scroll listener of lstshout; it shows the filter tutorial, toggles llDisplayView and the
     * pull-to-refresh gesture by whether the list sits at its very top, and asks for the next page
     * at the bottom.
     */
    private var onScrollListener: AbsListView.OnScrollListener = object : AbsListView.OnScrollListener {
        private var lastY: Int = 0
        private var lastVisibleItem: Int = 0

        // Runs the one-time filter tutorial check, then shows llDisplayView only when scrolling
        // has come to rest at the top of the list, and hides it during any other scroll state.
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

            filterDisplay()

            // Because && binds tighter than ||, this is true either when the list has children,
            // position 0 is first and its top edge is at 0, or when the list has no children at
            // all.
            val isSuccess = (lstshout!= null
                    && (lstshout!!.childCount > 0)
                    && (lstshout!!.firstVisiblePosition == 0)
                    && (lstshout!!.getChildAt(0).top == 0) ||
                    ((lstshout!= null
                            && lstshout!!.childCount == 0)))

            if (isSuccess && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                setDisplayVisibility(true)
            }
            else
                setDisplayVisibility(false)
        }

        // Called on every scroll frame; it enables pull-to-refresh only at the very top so the
        // refresh gesture does not take over ordinary upward scrolling, and checks whether the
        // last row is in view.
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

            val isDataAvailable = (lstshout!= null
                    && (lstshout!!.childCount > 0)
                    && (lstshout!!.firstVisiblePosition == 0)
                    && (lstshout!!.getChildAt(0).top == 0)
                    || ((lstshout != null
                         && lstshout!!.childCount == 0)))

            // Same top-of-list test as in onScrollStateChanged; for example, with the first row
            // scrolled up by a few pixels its top is negative and refresh stays disabled.
            mSwipeRefreshWidget!!.isEnabled = isDataAvailable

            if (totalItemCount > 0) {
                if (IsInternetConnected()) {
                    // Paging needs the previous request finished and the server not yet out of
                    // pages.
                    if (isFinished && !NoLoadMore) {
                        // The bottom is reached when no item lies below the visible ones; for
                        // example, 10 items with 4 visible starting at position 6 gives 10 - 4 - 6
                        // = 0. The count includes the footer, so the footer row coming into view
                        // triggers the load.
                        if (totalItemCount - visibleItemCount - firstVisibleItem == 0) {
                            // Cleared before the request so further onScroll calls during the same
                            // fling do not start another page; LoadWallUserHandler.onFinish sets
                            // it back.
                            isFinished = false
                            /**Load More **/
                            wheel!!.visibility = View.VISIBLE
                            getWall3(false)
                        }
                    }
                } else
                    ShowNoNetworkScreen()
            }

        }
    }

    var PAGE_START = 1
    var TOTAL_PAGES = 500
    var currentPage = PAGE_START

    /**
     * Pull-to-refresh reloads the wall from offset 0 with false, so no progress dialog covers the
     * list while the refresh spinner is already showing.
     */
    private var refreshListener: () -> Unit = {
        getWall(false)
    }

    /**
     * Opens the gender picker; the choice is applied in GenderClick.
     */
    private var GenderFilterClick: View.OnClickListener = View.OnClickListener {
        BindGender() /* Change Gender Filter*/
    }

    /**
     * The adapter item long click listener.
     */
    private var mOnLongClickAdapterItemClick: (() -> Boolean)? = {
        callForLongPress(true)
        true
    }

    /**
     * The adapter item click listener.
     */
    private var mOnClickAdapterItemClick: (() -> Unit) = {
        Utils.hideKeyBoard(activity!!,view) // HIDE KEYBOARD
        val mShoutContent = view?.tag as ShoutInfoResponse.ShoutInfo.ShoutUser
        if (mShoutContent != null) {
            Timber.i("User Profile %s", mShoutContent.pic)
            // An id of 0 sends no request, so nothing opens for such an entry.
            if (mShoutContent.id != 0L) {
                var toId = ""+mShoutContent.id
                CheckprofileBlocked(toId)
            }
        }
    }

    /**
     * One listener for every search-panel control; it hides the keyboard, then dispatches by view
     * identity, so each view must be one of the fields assigned in initTab.
     */
    private var mOnHomeSearchTextClick: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            Utils.hideKeyBoard(activity!!, view) /* Hide Key Board */
            when {
                // isAgeFrom tells BindAge which title to show and SpinnerClick which bound the
                // chosen age replaces.
                view === txtSearchAgeFrom -> { /* PLEASE SET FROM SETTING */
                    isAgeFrom = true
                    BindAge()
                }
                view === txtSearchAgeTo -> { /* PLEASE SET TO SETTING */
                    isAgeFrom = false
                    BindAge()
                }
                // The country list is fetched only on the first tap; GetCountry(true) makes its
                // handler click this field again once the list arrives, which then opens the
                // picker.
                view === txtSearchCountry -> { /* PLEASE SELECT COUNTRY LIST */
                    if (countrylist.size > 0)
                        BindCountry()
                    else
                        GetCountry(true)
                }
                view === txtfilter -> { /* PLEASE SELECT FILTER */
                    if (filterlist.size > 0)
                        BindFilter()
                    else
                        GetAppFilter()
                }
                // States depend on the country stored in txtSearchCountry's tag, so with no
                // country chosen nothing is fetched; a tag missing either key makes getString
                // throw, which is caught.
                view === txtSearchState -> {/* PLEASE SELECT STATE LIST */
                    try {
                        if (statelist.size > 0)
                            BindState()
                        else {
                            val jsonobject: JSONObject? = txtSearchCountry!!.tag as JSONObject?
                            if (jsonobject != null) {
                                val country_name: String = jsonobject.getString("country")
                                val country_id: String = jsonobject.getString("country_id")
                                if (Utils.IsValidString(country_name) && Utils.IsValidString(country_id))
                                    GetState(true, country_id)
                            }
                        }
                    } catch (jsoException: JSONException) {
                        jsoException.printStackTrace()
                    }
                }
                // Areas need both a country and a state tag; after a country pick both tags hold
                // the same object with state "All" and state_id 0, so areas are requested for
                // state 0 until a state is picked.
                view === txtSearchArea -> {/* PLEASE SELECT AREA LIST */
                    if (areaslist.size > 0)
                        BindArea()
                    else {
                        val jsonobject: JSONObject?
                        val jsonobject2: JSONObject?

                        try {
                            jsonobject = txtSearchCountry!!.tag as JSONObject?
                            jsonobject2 = txtSearchState!!.tag as JSONObject?
                            if (jsonobject != null && jsonobject2 != null) {
                                val country_name: String = jsonobject.getString("country")
                                val country_id: String = jsonobject.getString("country_id")
                                val state_name: String = jsonobject2.getString("state")
                                val state_id: String = jsonobject2.getString("state_id")
                                if (Utils.IsValidString(country_name) && Utils.IsValidString(country_id)
                                        && Utils.IsValidString(state_name) && Utils.IsValidString(state_id))
                                    GetAreas(true, country_id, state_id)
                            }
                        } catch (jsoException: JSONException) {
                            jsoException.printStackTrace()
                        }
                    }
                }
                // Quick search needs more than two characters after trimming: "ab" shows the
                // warning dialog, while "abc" opens the results screen, empties the field and
                // closes the panel by clicking the toggle.
                view === imgQuickSearch -> {/*PLEASE CLICK ON QUICK SEARCH */
                    if(edtQuickSerachKeyword!!.text.toString().trim().length > 2) {
                        val searchResults = Intent(activity, SearchResultsActivity::class.java)
                        searchResults.putExtra("search", edtQuickSerachKeyword!!.text.toString().trim())
                        startActivity(searchResults)
                        edtQuickSerachKeyword!!.setText("")
                        imgHomeSearch!!.performClick() /* Toggle the search screen */
                    }
                    else {
                        showSearchDialog()
                    }
                }
                // Closes the panel, empties the keyword so the reload is not also
                // keyword-filtered, saves every choice through updateHomeSearch, and clears
                // delimiterIsSet so the first delimiter user of the new result gets marked again
                // before the wall reloads with a progress dialog.
                view === imgAdvanceSearch -> {/********* Click to search Button *********/
                    imgHomeSearch!!.performClick() /* Toggle the search screen */
                    edtQuickSerachKeyword!!.setText("")
                    updateHomeSearch()/*& Get WallPost As Per Search Filter*/
                    delimiterIsSet = false
                    getWall(true)/* GET SEARCHED SHOUTING WALL*/

                }
            }
        }

    }

    /**
     * Dynamic FIlter Click
     */
    private var FilterClick: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        // Stores the chosen filter as a JSON object with filterid and filtertext in txtfilter's
        // tag; the choice is saved to preferences only when the advanced search button runs
        // updateHomeSearch.
        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            dialogspinner!!.dismiss()
            Debug.e(TAG, filterlist[position].text)
            Debug.e(TAG, "" + filterlist[position].id)
            txtfilter!!.text = filterlist[position].text

            try {
                val jObject = JSONObject()
                jObject.put("filterid", filterlist[position].id)
                jObject.put("filtertext", "" + filterlist[position].text)
                txtfilter!!.tag = jObject
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Click Listener to handled click EVENT
     */
    private var mOnClickHomeUserSetting: View.OnClickListener = object : View.OnClickListener {
        // Hides the search panel before showing the profile dialog, so the two never show
        // together, and shows the dashboard's bottom bar.
        override fun onClick(view: View?) {
            this@HomeFragment.HideSearchScreen() /* Hide the search screen */
            Utils.hideKeyBoard(activity!!, view) /* Hide Key Board */
            myProfileDialog!!.ShowDialog()
            if (activity is DashBoardActivity) {
                val actvt = activity as DashBoardActivity?
                actvt?.triggerBottomBar(true)
            }

        }
    }

    /**
     * Search Home Click
     */
    private var mOnClickHomeSearch: View.OnClickListener = object : View.OnClickListener {
        // Toggles the search panel from its current visibility: when it is gone the label becomes
        // cancel and the panel fades in, otherwise the label returns to search and the panel fades
        // out. The panel's ScrollView is first scrolled to the top.
        override fun onClick(view: View?) {
            Utils.hideKeyBoard(activity!!, view) /* Hide Key Board */
            scrollFocousUp() /* ScrollList to Top*/
            imgHomeUserSetting!!.setImageResource(R.drawable.nav_logo) /* Set UserSetting LOGO */
            if (lnrhomesearch!!.visibility == View.GONE) {
                imgHomeSearch!!.text = resources.getString(R.string.cancel)
                triggerSearchWrapper(true)
            } else {
                imgHomeSearch!!.text = resources.getString(R.string.search)
                triggerSearchWrapper(false)
            }

        }
    }

    /**
     * Sexual preference choices filled by GetSexPreferenceHandler, with an "All" entry of id -1
     * placed first.
     */
    private val sexpreferencelist = ArrayList<SexPreferenceResponse.SexPreferenceClass.SexPreference>()
    /**
     * Which age bound the next age-picker choice sets; true means the lower bound.
     */
    private var isAgeFrom = true
    /**
     * Age List Click Listener to handled click EVENT
     */
    private var SpinnerClick: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        // Applies an age choice only if it keeps from no greater than to, comparing against the
        // other bound's tag string. Example: with To tagged "30", choosing From 35 shows
        // min_bigger_error and returns before dismiss, so the picker stays open; choosing 25 sets
        // From's text and tag to "25".
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (isAgeFrom) {
                // The tag must hold a numeric String, as written by setHomeSearch and by this
                // listener; any other content makes parseInt throw.
                val maxAgeValue = Integer.parseInt(txtSearchAgeTo!!.tag as String)
                val minAgeValue = Integer.parseInt(spinnerlist[position].type_id)
                Debug.e("AgeFromSelect", "" + maxAgeValue)
                Debug.e("AgeFromSelect", "" + minAgeValue)
                if (minAgeValue > maxAgeValue) {
                    val message = resources.getString(R.string.min_bigger_error)
                    Utils.ShowToast(activity, message)
                    return
                }

                // Text and tag are kept equal; updateHomeSearch saves the tag and sends the text
                // to the server.
                txtSearchAgeFrom!!.text = "" + spinnerlist[position].type_id
                txtSearchAgeFrom!!.tag = "" + spinnerlist[position].type_id

            } else {

                val maxAgeValue: Int = Integer.parseInt(spinnerlist[position].type_id)
                val minAgeValue: Int = Integer.parseInt(txtSearchAgeFrom!!.tag as String)
                Debug.e("AgeToSelect", "" + maxAgeValue)
                Debug.e("AgeToSelect", "" + minAgeValue)
                if (maxAgeValue < minAgeValue) {
                    val message = resources.getString(R.string.max_smaller_error)
                    Utils.ShowToast(activity, message)
                    return
                }
                txtSearchAgeTo!!.text = spinnerlist[position].type_id
                txtSearchAgeTo!!.tag = "" + spinnerlist[position].type_id
            }
            dialogspinner!!.dismiss()
        }
    }


    /**
     * Cached countries, with an "All" entry of id 0 placed first by GetCountryHandler;
     * countryClick indexes it by position, so it must match the adapter filled in BindCountry.
     */
    private val countrylist = ArrayList<CountryResponse.CountriesClass.Countries>()
    /**
     * Gender  Click Listener to handled click EVENT
     */
    private var GenderClick: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        // Maps the picked entry to text and an Int tag: type id "0" gives boys, "1" girls and
        // anything else the combined label with tag 2. The gender preference is saved right away
        // by triggerGenderSearch, while the wall reloads only with the advanced search.
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            dialogspinner!!.dismiss()
            when {
                spinnerlist[position].type_id == "0" -> {
                    genderFilter!!.text = resources.getString(R.string.boys)
                    genderFilter!!.tag = 0
                }
                spinnerlist[position].type_id == "1" -> {
                    genderFilter!!.text = resources.getString(R.string.girls)
                    genderFilter!!.tag = 1
                }
                else -> {
                    genderFilter!!.text = resources.getString(R.string.boys_and_girls)
                    genderFilter!!.tag = 2
                }
            }

            triggerGenderSearch(Integer.parseInt(spinnerlist[position].type_id))/* Trigger List Search as per Gender */
        }
    }
    /**
     * Country  Click Listener to handled click EVENT
     */
    private var countryClick: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        // Clears the cached states and areas when the country changes, so the next tap on those
        // fields fetches them for the new country, then stores the new country in the tags.
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            dialogspinner!!.dismiss()

            try {
                val jsonobject: JSONObject? = txtSearchCountry!!.tag as JSONObject?
                if (jsonobject != null) {
                    val country_name: String = jsonobject.getString("country")
                    val country_id: String = jsonobject.getString("country_id")
                    if (Utils.IsValidString(country_id) && Utils.IsValidString(country_name))
                        // Both id and name must differ from the stored ones before the caches are
                        // cleared; for example, a stored id "5" named "A" against a picked id 7
                        // named "B" clears them and resets both labels to "All".
                        if (country_id != countrylist[position].id.toString() && country_name != countrylist[position].name.toString()) {
                            statelist.clear()
                            txtSearchState!!.text = "All"
                            areaslist.clear()
                            txtSearchArea!!.text = "All"
                        }
                }
            } catch (jsoException: JSONException) {
                jsoException.printStackTrace()
            }
            try {
                txtSearchCountry!!.text = countrylist[position].name
                val jObject = JSONObject()
                jObject.put("country", countrylist[position].name)
                jObject.put("country_id", "" + countrylist[position].id)
                jObject.put("state", "All")
                jObject.put("state_id", 0)
                jObject.put("area", "All")
                jObject.put("area_id", 0)

                // The same object goes into all three tags, so the state and area tags read "All"
                // with id 0 until a state or area is picked.
                txtSearchCountry!!.tag = jObject
                txtSearchState!!.tag = jObject
                txtSearchArea!!.tag = jObject

                // The state picker stays usable only for country ids 1 and 2; for any other
                // country it is dimmed to 0.3 and disabled.
                if (countrylist[position].id != 1L && countrylist[position].id != 2L) {
                    txtSearchState!!.alpha = 0.3f
                    txtSearchState!!.isEnabled = false
                } else {
                    txtSearchState!!.alpha = 1.0f
                    txtSearchState!!.isEnabled = true
                }

                // The area picker is disabled only for id 0, the "All" entry added by
                // GetCountryHandler.
                if (countrylist[position].id != 0L) {
                    txtSearchArea!!.alpha = 1.0f
                    txtSearchArea!!.isEnabled = true
                } else {
                    txtSearchArea!!.alpha = 0.3f
                    txtSearchArea!!.isEnabled = false
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    /**
     * Cached states for the current country, with an "All" entry of id 0 first; cleared whenever a
     * different country is picked.
     */
    private val statelist = ArrayList<StateResponse.StateClass.State>()
    /**
     * STATE  Click Listener to handled click EVENT
     */

    private var stateClick: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        // Clears the cached areas when a different state is picked, then replaces the state tag
        // with a state-only object, so the area tag keeps the values written at the country pick
        // until an area is chosen.
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            dialogspinner!!.dismiss()
            val jsonobject: JSONObject?
            try {
                jsonobject = txtSearchState!!.tag as JSONObject?
                if (jsonobject != null) {
                    val state_name: String = jsonobject.getString("state")
                    val state_id: String = jsonobject.getString("state_id")
                    if (Utils.IsValidString(state_id) && Utils.IsValidString(state_name))
                        if (state_id != statelist[position].id.toString() && state_name != statelist[position].name.toString())
                            areaslist.clear()
                }
            } catch (jsoException: JSONException) {
                jsoException.printStackTrace()
            }
            try {
                txtSearchState!!.text = statelist[position].name
                val jObject = JSONObject()
                jObject.put("state", statelist[position].name)
                jObject.put("state_id", "" + statelist[position].id)
                txtSearchState!!.tag = jObject
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
    private val areaslist = ArrayList<AreasResponse.AreasClass.Areas>()
    /**
     * AREA  Click Listener to handled click EVENT
     */
    private var areaClick: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        // Stores the chosen area's name and id in txtSearchArea's tag; updateHomeSearch saves them
        // to preferences later.
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            dialogspinner!!.dismiss()
            try {
                txtSearchArea!!.text = areaslist[position].name
                val jObject = JSONObject()
                jObject.put("area", areaslist[position].name)
                jObject.put("area_id", "" + areaslist[position].id)
                txtSearchArea!!.tag = jObject
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Cached app filters filled by GetAppFiltersHandler; FilterClick indexes it by position, so it
     * must match the adapter filled in BindFilter.
     */
    private val filterlist = ArrayList<AppFilterResponse.GetAppFilters.Filter>()

    /**
     * Receives clicks from the adapters built with this fragment and from the view-mode icons,
     * dispatching by view id. The list icons set isGridViewEnable to true, which showHomeList
     * turns into the ListView, and the grid icons set it to false for the RecyclerView.
     */
    override fun onClick(v: View?) {
        val id = v?.id
        if (id==com.ixdania.R.id.listImageView||id==com.ixdania.R.id.listImageView1){
            isGridViewEnable=true
            llDisplayView!!.visibility=View.VISIBLE
            showHomeList()
        }else if (id==com.ixdania.R.id.listGridImageView||id==com.ixdania.R.id.listGridImageView1){
            llDisplayView!!.visibility=View.GONE
            isGridViewEnable=false
            showHomeList()
        }else if(id==net.ixdania.R.id.llSpotLightItem)
        {
            //Showing User Profile
            try {
                Utils.hideKeyBoard(activity!!, v)
                val user = v!!.tag as ShoutInfoResponse.ShoutInfo.ShoutUser
                if (user != null)
                    if (user.id != 0L)
                        CheckprofileBlocked(user.id.toString() + "")
            } catch (ex: Exception) {
                Log.e("Tag", "Error=>" + ex.message)
            }
        }else if(id==net.ixdania.R.id.llUserProfile||id==net.ixdania.R.id.llUserProfile1)
        {
                    // Same profile route as the spotlight case: hide the keyboard, read the user
                    // from the tag, and check block status unless the id is 0.
                    Utils.hideKeyBoard(activity!!, v)
                    val user = v?.tag as ShoutInfoResponse.ShoutInfo.ShoutUser
                    if (user != null) {
                        Timber.i("User Profile %s", user.pic)
                        if (user.id != 0L)
                            CheckprofileBlocked(user.id.toString() + "")
                    }
        }else if (id==com.ixdania.R.id.frmImage01||
            id==com.ixdania.R.id.frmImage02||
            id==com.ixdania.R.id.frmImage03||
            id==com.ixdania.R.id.frmImage04||
            id==com.ixdania.R.id.frmImage05||
            id==com.ixdania.R.id.frmImage06||
            id==com.ixdania.R.id.frmImage07)
        {
                    // These seven image frames carry their user in the tag like the cases above
                    // and take the same route.
                    Utils.hideKeyBoard(activity!!, v)
                    val user = v?.tag as ShoutInfoResponse.ShoutInfo.ShoutUser
                    if (user != null) {
                        Timber.i("User Profile %s", user.pic)
                        if (user.id != 0L)
                            CheckprofileBlocked(user.id.toString() + "")
                    }

        }
    }

    /**
     * Long presses on adapter items start the dashboard filter animation and are always consumed.
     */
    override fun onLongClick(v: View?): Boolean {
        callForLongPress(true)
        return true
    }

    /**
     * Builds the adapters before any view exists; WallUserAdapter receives the fragment, which
     * implements both click-listener interfaces, so item taps end up in onClick and onLongClick.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.googleTrack("Home View", activity!!.application)
        filteradapter = FilterAdapter(activity!!)
        walluserAdapter = WallUserAdapter(activity!!, imageLoader, this, this)
        // Only report whether a push token is stored, never the token itself
        Debug.e("Tag","Token=>"+(if (Utils.getPref(activity,PreferenceField.activePushToken,"").isEmpty()) "<none>" else "<set>"))
    }

    /**
     * Order matters: the ButterKnife bind comes first, then the Volley queue that getSpotLight
     * needs, the tab receiver, initTab, which finds every view and starts the first wall load,
     * then ad settings, the banner and the spotlight button, which needs the view found in
     * initTab.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Debug.e(TAG, "onCreateView")
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        unbinder = ButterKnife.bind(this, view)
        try {
            requestQueue = Volley.newRequestQueue(activity)
            clickTabItem = ClickTabItem()
            // Registered on every view creation; onDestroyView unregisters it, so each view
            // lifetime holds one registration.
            LocalBroadcastManager.getInstance(activity!!).registerReceiver(clickTabItem!!, IntentFilter(Constant.UPDATE_TAB_CLICK))
            initTab(view)
            GetAdSettings()
            ShowGoogleAd()
            llAddMeSpotLight!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Users without a stored profile picture get a dialog instead of the spotlight
                    // flow.
                    if (Utils.getPref(activity, PreferenceField.userPic, "").length == 0) {
                        //Show No Profile Dialog
                        Utils.showNoProfileDialog(activity)
                    } else {
                        // The stored value is a timestamp in milliseconds, and its distance from
                        // now, divided by 60000 with integer division, gives whole minutes.
                        // Example: 150000 ms ahead gives 2, while 30000 ms ahead gives 0 and lets
                        // the user add again; the default 0 gives a negative value, which also
                        // allows it.
                        val ThisTime = Date().time
                        val VideoWatchedDate = Utils.getPref(activity, PreferenceField.videoWatchedDateSpotlight, 0.toLong())
                        val result = VideoWatchedDate - ThisTime
                        val spotlightinMin = result / (1000 * 60)
                        if (spotlightinMin <= 0) {
                            // Add Spotlight
                            if (Utils.UserPrivileged(activity)) {
                                Utils.addSpotlight(activity)
                                // Show Add Spotlight
                                Utils.showSpotalightDialog(activity, false)
                                getSpotLight() // refreshing
                            } else {
                                val intent = Intent(activity, BecomePrivilegedActivity::class.java)
                                intent.putExtra("ARG_TYPE", true)
                                activity!!.startActivity(intent)
                            }
                        } else {
                            showSpotalightDialog(spotlightinMin)
                        }
                    }
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return view
    }

    /**
     * Full-screen transparent dialog that reports the minutes left before the next spotlight; the
     * number is passed as a String to String.format with the remaining_spot_msg resource.
     */
    private fun showSpotalightDialog(remaningMin: Long) {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val dialogLayout = activity!!.layoutInflater.inflate(R.layout.custom_dialog, null)
        val txttitle = dialogLayout.findViewById<TextView>(R.id.txttitle)
        txttitle.text = getString(R.string.be_on_spotlight)
        var txtmsg = dialogLayout.findViewById<TextView>(R.id.txtmsg)
        val strremso = getString(R.string.remaining_spot_msg)
        val finalremainingmso = String.format(strremso,remaningMin.toString())
        txtmsg.text = finalremainingmso
        val txtok = dialogLayout.findViewById<TextView>(R.id.txtok)
        txtok.text = resources.getString(R.string.ok)
        txtok.setOnClickListener(SpotlightDialogOkListener(dialog))
        dialog.setContentView(dialogLayout)
        dialog.show()
    }

    /**
     * Same dialog layout as the spotlight dialog, with a fixed message for quick searches of fewer
     * than three characters.
     */
    private fun showSearchDialog() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val dialogLayout = activity!!.layoutInflater.inflate(R.layout.custom_dialog, null)
        val txttitle = dialogLayout.findViewById<TextView>(R.id.txttitle)
        txttitle.text = getString(R.string.search)
        val txtmsg = dialogLayout.findViewById<TextView>(R.id.txtmsg)
        txtmsg.text = "You must write at least 3 characters."
        val txtok = dialogLayout.findViewById<TextView>(R.id.txtok)
        txtok.text = resources.getString(R.string.ok)
        txtok.setOnClickListener(SearchDialogOkListener(dialog))
        dialog.setContentView(dialogLayout)
        dialog.show()
    }

    /**
     * Each time the fragment resumes it reshows the banner and reloads the spotlight strip, so a
     * spotlight added elsewhere shows up.
     */
    override fun onResume() {
        super.onResume()
        ShowGoogleAd()
        getSpotLight()

    }

    /**
     * A banner is shown only when the userIsPrivileged preference is false, which it defaults to
     * true when absent, and Utils.adCanShow allows it; the activity reference is read once so a
     * detached fragment skips the ad.
     */
    private fun ShowGoogleAd() {
        val activity = activity
        if (activity != null && !Utils.getPref(activity, PreferenceField.userIsPrivileged, true)) {
            if (Utils.adCanShow(activity)) {
                Appodeal.setBannerViewId(R.id.appodeal_banner_home)
                Appodeal.show(activity, Appodeal.BANNER_VIEW)
            }
        }

    }

    /**
     * Lets the host refresh privileged data in the profile dialog; it does nothing before initTab
     * has created the dialog.
     */
    fun UpdateDialog() {
        if (myProfileDialog != null) {
            myProfileDialog!!.BindPrivilegedData()
        }

    }

    /**
     * Builds the list footer; the wheel spins from the start but stays INVISIBLE, which keeps its
     * space, until a page load shows it.
     */
    private fun AddFooterView(): View {
        val inflater = activity!!
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.Footerview = inflater.inflate(R.layout.materialprogress, null)
        wheel = Footerview!!.findViewById(net.ixdania.R.id.progress_wheel)
        wheel!!.layoutParams.height = resources.getDimension(R.dimen.footer_progress_h_w).toInt()
        wheel!!.layoutParams.width = resources.getDimension(R.dimen.footer_progress_h_w).toInt()
        wheel!!.rimWidth = 4
        wheel!!.barWidth = 4
        wheel!!.visibility = View.INVISIBLE
        wheel!!.barColor = Utils.getColor(activity, R.color.header_bg_color)
        wheel!!.spinSpeed = 0.5f
        wheel!!.setProgress(1f)
        wheel!!.spin()
        return Footerview!!
    }

    /**
     * Closes the spotlight dialog it was built with.
     */
    private inner class SpotlightDialogOkListener(private val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.cancel()
        }
    }

    /**
     * Closes the quick-search warning dialog it was built with.
     */
    private inner class SearchDialogOkListener(private val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.cancel()
        }
    }

    /**
     * Tears down in reverse: the profile dialog, with any failure only logged, the tab receiver,
     * the Volley queue so no further spotlight requests are dispatched, and finally the
     * ButterKnife bindings.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        try {
            myProfileDialog!!.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        clickTabItem?.let { LocalBroadcastManager.getInstance(activity!!).unregisterReceiver(it) }
        if (::requestQueue.isInitialized) requestQueue.stop()
        unbinder.unbind()
    }

    /**
     * Finds and configures every view, wires listeners and adapters, then starts the first wall
     * load and restores the saved search; it runs from onCreateView before anything reads these
     * view fields.
     */
    private fun initTab(gv: View) {
        // The preference holds "true" or "false", written by updateListView and updateGridView;
        // when absent it reads "false", which selects the RecyclerView.
        isGridViewEnable = Utils.getPref(activity, PreferenceField.homeDisplayOption, "false").toBoolean()
        listImageView = gv.findViewById<View>(R.id.listImageView) as AppCompatImageView
        listImageView1 = gv.findViewById<View>(R.id.listImageView1) as AppCompatImageView
        listGridImageView = gv.findViewById<View>(R.id.listGridImageView) as AppCompatImageView
        listGridImageView1 = gv.findViewById<View>(R.id.listGridImageView1) as AppCompatImageView
        userGridRecyclerView = gv.findViewById<View>(R.id.userGridRecyclerView) as RecyclerView
        rvSpotLight = gv.findViewById<View>(R.id.rvSpotLight) as RecyclerView
        nestedScrollView = gv.findViewById<View>(R.id.nestedScrollView) as NestedScrollView
        rlList = gv.findViewById<View>(R.id.rlList) as RelativeLayout
        llDisplayView = gv.findViewById<View>(R.id.llDisplayView) as LinearLayout
        llDisplayView1 = gv.findViewById<View>(R.id.llDisplayView1) as LinearLayout
        progressMore = gv.findViewById<View>(R.id.progressMore) as ProgressWheel
        // Both spinners use the same footer size, rim and bar widths and colour.
        progressMore!!.layoutParams.height = resources.getDimension(R.dimen.footer_progress_h_w).toInt()
        progressMore!!.layoutParams.width = resources.getDimension(R.dimen.footer_progress_h_w).toInt()
        progressMore!!.setRimWidth(4)
        progressMore!!.setBarWidth(4)
        progressMore!!.setBarColor(Utils.getColor(activity, R.color.header_bg_color))
        progressMore!!.setSpinSpeed(0.5f)
        progressMore!!.setProgress(1.0f)
        progressMore!!.spin()
        llAddMeSpotLight = gv.findViewById<View>(R.id.llAddMeSpotLight) as LinearLayout

        listImageView?.setOnClickListener(this)
        listGridImageView?.setOnClickListener(this)
        listImageView1?.setOnClickListener(this)
        listGridImageView1?.setOnClickListener(this)

        imgprofile = gv.findViewById<View>(R.id.imgprofile) as TextView
        imgprofile!!.setOnClickListener(ProfileClick)

        // The profile dialog is created here; ClickTabItem, mOnClickHomeUserSetting and
        // UpdateDialog all depend on it.
        myProfileDialog = MyProfileDialog(activity)
        mSwipeRefreshWidget = gv.findViewById<View>(R.id.swipe_refresh_widget_city) as SwipeRefreshLayout
        mSwipeRefreshWidget!!.setColorSchemeResources(R.color.swipe_to_refresh_orange, R.color.swipe_to_refresh_green, R.color.swipe_to_refresh_blue, R.color.swipe_to_refresh_purple)
        // Wraps the refresh lambda as a SwipeRefreshLayout.OnRefreshListener.
        mSwipeRefreshWidget!!.setOnRefreshListener(refreshListener?.let { SwipeRefreshLayout.OnRefreshListener(it) })

        UserID = Utils.getPref(activity, PreferenceField.userId, "")

        lnrhomesearch = gv.findViewById<View>(R.id.lnrhomesearch) as FrameLayout
        // The panel starts gone and fully transparent, matching the fade that triggerSearchWrapper
        // starts from alpha 0.
        lnrhomesearch!!.visibility = View.GONE
        lnrhomesearch!!.alpha = 0f
        imgHomeUserSetting = gv.findViewById<View>(R.id.imgHomeUserSetting) as ImageView
        imgHomeSearch = gv.findViewById<View>(R.id.imgHomeSearch) as TextView
        imgHomeUserSetting!!.setOnClickListener(mOnClickHomeUserSetting)
        imgHomeSearch!!.setOnClickListener(mOnClickHomeSearch)
        genderFilter = gv.findViewById<View>(R.id.genderFilter) as TextView
        genderFilter!!.setOnClickListener(GenderFilterClick)
        // Tag 2 stands for the combined gender choice until setHomeSearch restores the saved
        // value; updateHomeSearch reads this tag as an Int.
        genderFilter!!.tag = 2

        imgAdvanceSearch = gv.findViewById<View>(R.id.imgAdvanceSearch) as TextView
        imgQuickSearch = gv.findViewById<View>(R.id.imgQuickSearch) as ImageView

        mScrollView = gv.findViewById<View>(R.id.scrollView) as ScrollView

        edtQuickSerachKeyword = gv.findViewById<View>(R.id.edtQuickSerachKeyword) as EditText

        // The keyboard's Done or Go action runs the quick search
        edtQuickSerachKeyword!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                imgQuickSearch!!.performClick()
            }
            // Returning true consumes every editor action, not only Done and Go.
            true
        }
        txtSearchAgeFrom = gv.findViewById<TextView>(R.id.txtSearchAgeFrom)
        txtSearchAgeTo = gv.findViewById<TextView>(R.id.txtSearchAgeTo)
        txtSearchCountry = gv.findViewById<TextView>(R.id.txtSearchCountry)
        txtSearchState = gv.findViewById<TextView>(R.id.txtSearchState)
        txtSearchArea = gv.findViewById<TextView>(R.id.txtSearchArea)
        txtfilter = gv.findViewById<TextView>(R.id.txtfilter)

        // All search-panel controls share one listener that dispatches by view identity.
        txtSearchAgeFrom!!.setOnClickListener(mOnHomeSearchTextClick)
        txtSearchAgeTo!!.setOnClickListener(mOnHomeSearchTextClick)
        txtSearchCountry!!.setOnClickListener(mOnHomeSearchTextClick)
        txtSearchState!!.setOnClickListener(mOnHomeSearchTextClick)
        txtSearchArea!!.setOnClickListener(mOnHomeSearchTextClick)
        txtfilter!!.setOnClickListener(mOnHomeSearchTextClick)
        imgAdvanceSearch!!.setOnClickListener(mOnHomeSearchTextClick)
        imgQuickSearch!!.setOnClickListener(mOnHomeSearchTextClick)

        lstshout = gv.findViewById<ListView>(R.id.lstshout)
        rvHorizontal = gv.findViewById<HorizontalListView>(R.id.rvHorizontal)
        homeSpotlightAdapter = HomeSpotlightAdapter(activity!! as Context, this)
        homeSpotlight1Adapter = HomeSpotlight1Adapter(activity!! as Activity, this)
        rvHorizontal!!.adapter = homeSpotlightAdapter
        rvSpotLight!!.adapter = homeSpotlight1Adapter

        // The footer is added only once and before setAdapter, which older ListView versions
        // require for footers.
        if (lstshout!!.getFooterViewsCount() == 0) {
            lstshout!!.addFooterView(AddFooterView())
        }
        lstshout!!.adapter = walluserAdapter
        lstshout!!.setOnScrollListener(onScrollListener)

        // getHomeData starts the first load; showing the current list right after gives the
        // ListView an empty set of rows until the answer arrives.
        getHomeData()
        DisplayAsymetricGridData(walluserlist)

        // A missing or non-numeric age leaves userAge at 0, which the age pickers and the
        // spotlight filter treat as under 18.
        val strAge = Utils.getPref(activity, PreferenceField.userAge, "")
        try {
            userAge = Integer.parseInt(strAge)
        } catch (e: java.lang.Exception) {
            userAge = 0
        }


        // Restores the saved search into the panel, then hides llDisplayView and sets the flags so
        // a later call with true can show it.
        setHomeSearch()
        setDisplayVisibility(false)
    }


    /**
     * Public entry that reloads the wall from offset 0 with a progress dialog, rebuilds the
     * RecyclerView adapter, and applies the display visibility for the current mode.
     */
    fun getHomeData() {
        getWall(true)
        setGridView()
        setDisplayVisibility(isGridViewEnable!!)
    }

    /**
     * Only acts on a change and only shows after a hide. Trace: both flags start false, so true
     * does nothing; false hides the view and sets both flags; a later true shows it and clears
     * isDisplayShow; a second true then does nothing.
     */
    private fun setDisplayVisibility(isShow: Boolean) {
        if (isShow) {
            if (isDisplayShow && isFirstTimeShow) {
                isDisplayShow = false
                llDisplayView!!.visibility = View.VISIBLE
            }
        } else {
            if (!isDisplayShow) {
                isDisplayShow = true
                isFirstTimeShow = true
                llDisplayView!!.visibility = View.GONE
            }
        }
    }

    /**
     * Creates a new HomeGridAdapter each time; nested scrolling is turned off on the RecyclerView
     * so the surrounding NestedScrollView does all scrolling and its listener sees the bottom.
     */
    private fun setGridView() {
        if (activity != null) {
            homeGridAdapter = HomeGridAdapter(activity!!, this, this)
            val mLayoutManager = LinearLayoutManager(activity)

            userGridRecyclerView!!.apply {
                layoutManager = mLayoutManager
                itemAnimator = DefaultItemAnimator()
                isNestedScrollingEnabled =false
                adapter = homeGridAdapter
            }

            // Show the filter tutorial after some scrolling and load more items at the bottom
            nestedScrollView?.setOnScrollChangeListener(object : NestedScrollView.OnScrollChangeListener {
                override fun onScrollChange(v: NestedScrollView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
                    // The listener needs the scroller's last child, whose height sets how far the
                    // content can scroll.
                    if (v.getChildAt(v.childCount - 1) != null) {
                        // Beyond 500 pixels of scroll the one-time filter tutorial check runs.
                        if (scrollY > 500)
                            filterDisplay()
                        // Maximum scroll offset; for example, content 3000 px tall in a 1800 px
                        // viewport gives 1200, so reaching scrollY 1200 while moving down asks for
                        // the next page. Each call replaces the pending wall request, and
                        // wallHandler makes the old one drop its answer.
                        val diff = v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight
                        // Only downward movement counts, so scrolling back up at the bottom does
                        // not request another page; none is asked once paging has ended.
                        if (scrollY >= diff && scrollY > oldScrollY && !NoLoadMore) {
                            progressMore?.visibility = View.VISIBLE
                            getWall3(false)
                        }
                    }
                }
            })

        }
    }

    /**
     * Filter Tutorial Display
     */
    private fun filterDisplay() {
        if (!Utils.isPrefExist(activity, PreferenceField.filterTutorial)) {
            Utils.setPref(activity, PreferenceField.filterTutorial, true)
            if (activity is DashBoardActivity)
                (activity as DashBoardActivity?)?.popFilterTutorial()
        }
    }

    /**
     * Restores the saved search into the panel: ages into text and tags, gender into an Int tag,
     * location choices into JSON tags, and the filter from its own preferences. A missing key in
     * the saved search makes getString throw, and the remaining values stay "".
     */
    private fun setHomeSearch() {
        var age_from: String? = ""
        var state_id: String? = ""
        var country_id: String? = ""
        var age_to: String? = ""
        var state: String? = ""
        var country: String? = ""
        var area: String? = ""
        var area_id: String? = ""
        var gender_id = 0
        try {
            val homeSearch = Utils.getHomeSearch(activity)
            Debug.e("Search Params", "" + homeSearch)
            age_from = homeSearch.getString("age_from")
            age_to = homeSearch.getString("age_to")
            gender_id = homeSearch.getInt("gender")
            homeSearch.getString("sexual_preference")
            homeSearch.getString("sexual_preference_id")
            country = homeSearch.getString("country")
            country_id = homeSearch.getString("country_id")
            state = homeSearch.getString("state")
            state_id = homeSearch.getString("state_id")
            area = homeSearch.getString("area")
            area_id = homeSearch.getString("area_id")
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The filter text defaults to "" while the id defaults to "1", so before any filter was
        // saved the list is fetched, and its handler preselects the first entry while the label is
        // blank.
        val filterTxt = Utils.getPref(activity, PreferenceField.wallMainFiltertxt, "")
        val filterId = Utils.getPref(activity, PreferenceField.wallMainFilter, "1")
        Debug.e("Set Filter Text", "->" + filterTxt)
        Debug.e("Set Filter Id", "->" + filterId)
        if (Utils.IsValidString(filterId) && Utils.IsValidString(filterTxt) && filterTxt!!.isNotEmpty() && filterId!!.isNotEmpty()) {
            try {
                SetFilterData(filterId, filterTxt)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            GetAppFilter()
        }

        // For an adult viewer the lower bound is raised to 18: a saved "16" shows "18", while a
        // saved "25" stays.
        var min_age = age_from
        var max_age: String?

        if (userAge >= 18 && Integer.parseInt(age_from) < 18) min_age = "18"
        // Example: userAge 25 with age_to "19" shows 70, with age_to "30" shows 30; under 18 shows
        // 17. age_from and age_to must be numeric strings for parseInt.
        if (userAge >= 18 && Integer.parseInt(age_to) < 20) max_age = "70" else max_age = if (userAge >= 18) age_to else "17"
        txtSearchAgeFrom!!.text = min_age
        txtSearchAgeFrom!!.tag = min_age
        txtSearchAgeTo!!.text = max_age
        txtSearchAgeTo!!.tag = max_age

        // Gender 0 and 1 map to their own labels; any other value, including the default 2, maps
        // to the combined label.
        val genderText: Int = when (gender_id) {
            0 -> R.string.boys
            1 -> R.string.girls
            else -> R.string.boys_and_girls
        }

        genderFilter!!.setText(genderText)
        genderFilter!!.tag = gender_id

        // Tags are written only for valid saved values; otherwise they keep their previous
        // content, null at first, which is why the click handlers check the tags for null.
        if (Utils.IsValidString(country)) {
            txtSearchCountry!!.text = country
            try {
                val countryObj = JSONObject()
                countryObj.put("country", country)
                countryObj.put("country_id", country_id)
                txtSearchCountry!!.tag = countryObj
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (Utils.IsValidString(state)) {
            txtSearchState!!.text = state
            try {
                val stateObj = JSONObject()
                stateObj.put("state", state)
                stateObj.put("state_id", state_id)
                txtSearchState!!.tag = stateObj
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        if (Utils.IsValidString(area)) {
            txtSearchArea!!.text = area
            try {
                val areaObj = JSONObject()
                areaObj.put("area", area)
                areaObj.put("area_id", area_id)
                txtSearchArea!!.tag = areaObj
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Cancels any earlier check, then asks the server whether the tapped user blocks the viewer;
     * CheckprofileBlockedHandler chooses the screen. If building or sending the request throws,
     * the exception is only printed and nothing opens.
     */
    private fun CheckprofileBlocked(toid: String) {
        client?.cancelRequests(activity, true)
        client = AsyncHttpClient()
        client!!.setTimeout(Constant.TimeOut)
        try {
            val urlEncoded = URIUtil.encodeQuery(URLs.checkBlocked(activity, toid), "UTF-8")
            client!![activity, urlEncoded, CheckprofileBlockedHandler(toid)]
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Copies the panel's choices into preferences, then sends them to the server. The age tags
     * must be Strings and the gender tag an Int, as the click handlers and setHomeSearch store
     * them, or the casts throw.
     */
    private fun updateHomeSearch() {
        var age = txtSearchAgeFrom!!.tag as String
        if (Utils.IsValidString(age)) {
            Utils.setPref(activity, PreferenceField.homeSearchAgeFrom, age)
        }
        age = txtSearchAgeTo!!.tag as String
        if (Utils.IsValidString(age)) {
            Utils.setPref(activity, PreferenceField.homeSearchAgeTo, age)
        }
        try {
            // A saved filter passes through SetFilterData, which writes both filter preferences.
            val filterObj = txtfilter!!.tag as JSONObject?
            if (filterObj != null) {
                val filerId = filterObj.getString("filterid")
                val filterText = filterObj.getString("filtertext")
                if (Utils.IsValidString(filerId)) {
                    SetFilterData(filerId, filterText)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        try {
            // Country, state and area each update two pairs of preferences, the user's and the
            // home search's, and only when the stored name is valid.
            val countryObj = txtSearchCountry!!.tag as JSONObject?
            if (countryObj != null) {
                val country = countryObj.getString("country")
                val country_id = countryObj.getString("country_id")
                if (Utils.IsValidString(country)) {
                    Utils.setPref(activity, PreferenceField.userCountry, country)
                    Utils.setPref(activity, PreferenceField.userCountryId, country_id)
                    Utils.setPref(activity, PreferenceField.homeSearchCountry, country)
                    Utils.setPref(activity, PreferenceField.homeSearchCountryId, country_id)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        try {
            val stateObj = txtSearchState!!.tag as JSONObject?
            if (stateObj != null) {
                val state = stateObj.getString("state")
                val state_id = stateObj.getString("state_id")
                if (Utils.IsValidString(state)) {
                    Utils.setPref(activity, PreferenceField.userState, state)
                    Utils.setPref(activity, PreferenceField.userStateId, state_id)
                    Utils.setPref(activity, PreferenceField.homeSearchState, state)
                    Utils.setPref(activity, PreferenceField.homeSearchStateId, state_id)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        try {
            val areaObj = txtSearchArea!!.tag as JSONObject?
            if (areaObj != null) {
                val area = areaObj.getString("area")
                val area_id = areaObj.getString("area_id")
                if (Utils.IsValidString(area)) {
                    Utils.setPref(activity, PreferenceField.userArea, area)
                    Utils.setPref(activity, PreferenceField.userAreaId, area_id)
                    Utils.setPref(activity, PreferenceField.homeSearchArea, area)
                    Utils.setPref(activity, PreferenceField.homeSearchAreaId, area_id)
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Saves the chosen gender preference before it is read back a few lines down.
        val searchGenderPref = genderFilter!!.tag as Int
        triggerGenderSearch(searchGenderPref)

        val min_age = txtSearchAgeFrom!!.text.toString()
        val max_age = txtSearchAgeTo!!.text.toString()


        // Gender comes back from the preference just written, and area and country from the user
        // preferences updated above; missing values fall back to "0".
        val gender = Utils.getPref(activity, PreferenceField.homeSearchGender, "0")
        val area = Utils.getPref(activity, PreferenceField.userAreaId, "0")
        val country = Utils.getPref(activity, PreferenceField.userCountryId, "0")

        updateProfilePrefrence(min_age, max_age, gender, area, country)
    }


    /**
     * Posted so the scroll runs after any pending layout of the panel's ScrollView.
     */
    fun scrollFocousUp() {
        mScrollView!!.post { mScrollView!!.fullScroll(ScrollView.FOCUS_UP) }
    }

    /**
     * Saves the gender as a String in the homeSearchGender preference; the JSON object built
     * afterwards is not stored anywhere.
     */
    private fun triggerGenderSearch(gender: Int) {
        Debug.e(TAG, "gender type - $gender")
        Utils.setPref(activity, PreferenceField.homeSearchGender, "" + gender)
        try {
            val genderObj = JSONObject()
            genderObj.put("gender", gender)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    /**
     * Closes the panel only when it is visible, and resets the toggle label to search.
     */
    fun HideSearchScreen() {
        if (lnrhomesearch!!.visibility == View.VISIBLE) {
            imgHomeSearch!!.text = resources.getString(R.string.search)
            triggerSearchWrapper(false)
        }
    }

    private fun BindSexPreference() {
        if (dialogspinner != null) {
            if (dialogspinner!!.isShowing) dialogspinner!!.dismiss()
            dialogspinner = null
        }
        dialogspinner = Dialog(activity!!)
        dialogspinner!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogspinner!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogspinner!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        val alertLayout = activity!!.layoutInflater.inflate(R.layout.spinner, null)
        val tv = alertLayout.findViewById<View>(R.id.tvTitleText) as TextView
        tv.setText(R.string.sexual_preference)
        lvSpinner = alertLayout.findViewById<View>(R.id.lvSpinner) as ListView
        sexPreferenceAdapter!!.addAll(sexpreferencelist)
        dialogspinner!!.setContentView(alertLayout)
        if (sexpreferencelist.size > 0) dialogspinner!!.show()
    }

    /**
     * Each picker first dismisses and drops any previous dialog, then builds a new full-screen
     * transparent one from the spinner layout; the age list is regenerated every time.
     */
    private fun BindAge() {
        if (dialogspinner != null) {
            if (dialogspinner!!.isShowing) dialogspinner!!.dismiss()
            dialogspinner = null
        }
        dialogspinner = Dialog(activity!!)
        dialogspinner!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogspinner!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogspinner!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        val alertLayout = activity!!.layoutInflater.inflate(R.layout.spinner, null)
        val tv = alertLayout.findViewById<View>(R.id.tvTitleText) as TextView
        if (isAgeFrom) tv.setText(R.string.ageFrom) else tv.setText(R.string.ageTo)
        lvSpinner = alertLayout.findViewById<View>(R.id.lvSpinner) as ListView
        spinneradapter = SpinnerAdapter(activity!!)
        lvSpinner!!.adapter = spinneradapter
        lvSpinner!!.onItemClickListener = SpinnerClick
        // GetSpinnerAgelist also replaces spinnerlist, which SpinnerClick indexes, so the adapter
        // and the list match position for position.
        spinneradapter!!.addAll(GetSpinnerAgelist())
        dialogspinner!!.setContentView(alertLayout)
        dialogspinner!!.show()
    }

    /**
     * Opens the country picker, but only when the cached list is non-empty; otherwise the dialog
     * is built but never shown.
     */
    private fun BindCountry() {
        if (dialogspinner != null) {
            if (dialogspinner!!.isShowing) dialogspinner!!.dismiss()
            dialogspinner = null
        }
        dialogspinner = Dialog(activity!!)
        dialogspinner!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogspinner!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogspinner!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        val alertLayout = activity!!.layoutInflater.inflate(R.layout.spinner, null)
        val tv = alertLayout.findViewById<View>(R.id.tvTitleText) as TextView
        tv.setText(R.string.Country)
        lvSpinner = alertLayout.findViewById<View>(R.id.lvSpinner) as ListView
        countryAdapter = CountryAdapter(activity!!)
        lvSpinner!!.adapter = countryAdapter
        lvSpinner!!.onItemClickListener = countryClick
        countryAdapter!!.addAll(countrylist)
        dialogspinner!!.setContentView(alertLayout)
        if (countrylist.size > 0) dialogspinner!!.show()
    }


    /**
     * Builds a new FilterAdapter, replacing the one from onCreate, and shows the dialog only with
     * a non-empty list.
     */
    private fun BindFilter() {
        if (dialogspinner != null) {
            if (dialogspinner!!.isShowing) dialogspinner!!.dismiss()
            dialogspinner = null
        }
        dialogspinner = Dialog(activity!!)
        dialogspinner!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogspinner!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogspinner!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        val alertLayout = activity!!.layoutInflater.inflate(R.layout.spinner, null)
        val tv = alertLayout.findViewById<View>(R.id.tvTitleText) as TextView
        tv.setText(R.string.filter_by)
        lvSpinner = alertLayout.findViewById<View>(R.id.lvSpinner) as ListView
        filteradapter = FilterAdapter(activity!!)
        lvSpinner!!.adapter = filteradapter
        lvSpinner!!.onItemClickListener = FilterClick
        filteradapter!!.addAll(filterlist)
        dialogspinner!!.setContentView(alertLayout)
        if (filterlist.size > 0) dialogspinner!!.show()
    }

    /**
     * Gender picker with three fixed entries; it shares spinnerlist with the age picker, so only
     * the picker shown last can be indexed correctly.
     */
    private fun BindGender() {
        if (dialogspinner != null) {
            if (dialogspinner!!.isShowing) dialogspinner!!.dismiss()
            dialogspinner = null
        }
        dialogspinner = Dialog(activity!!)
        dialogspinner!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogspinner!!.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialogspinner!!.window!!.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        val alertLayout = activity!!.layoutInflater.inflate(R.layout.spinner, null)
        val tv = alertLayout.findViewById<View>(R.id.tvTitleText) as TextView
        tv.setText(R.string.gender)
        lvSpinner = alertLayout.findViewById<View>(R.id.lvSpinner) as ListView
        spinneradapter = SpinnerAdapter(activity!!)
        lvSpinner!!.adapter = spinneradapter
        lvSpinner!!.onItemClickListener = GenderClick
        spinneradapter!!.addAll(GetSpinnerGenderlist())
        dialogspinner!!.setContentView(alertLayout)
        dialogspinner!!.show()
    }

    /**
     * Sends the search preferences to the server as a JSON string passed to the URL builder, with
     * pref fixed to "0"; the answer is only logged, and exceptions while building the request are
     * ignored.
     */
    private fun updateProfilePrefrence(
        ageFrom: String,
        ageTo: String,
        gender: String,
        area: String,
        country: String
    ) {
        try {
            val json = JSONObject()
            json.put("age_from", ageFrom)
            json.put("age_to", ageTo)
            json.put("gender", gender)
            json.put("area", area)
            json.put("pref", "0")
            json.put("country", country)
            Debug.e("updateProfilePreferences req", json.toString())
            val client = AsyncHttpClient()
            client.setTimeout(Constant.TimeOut)
            client[URLs.updateProfilePreferences(activity, json.toString()), getProfilePreferencesHandler()]
        } catch (e: Exception) {
        }
    }

    /**
     * Adults get 18 to 70, which is 53 entries, and anyone else gets 13 to 17, five entries; type
     * holds the label such as "25 yrs" and type_id the bare number that SpinnerClick parses.
     */
    private fun GetSpinnerAgelist(): ArrayList<Spinner> {
        spinnerlist = ArrayList<Spinner>()
        if (userAge >= 18) for (i in 18..70) {
            val s = Spinner()
            val temp = "$i yrs"
            s.type = temp
            s.type_id = i.toString() + ""
            spinnerlist.add(s)
        } else {
            var i = 13
            while (i <= 17) {
                val s = Spinner()
                val temp = "$i yrs"
                s.type = temp
                s.type_id = i.toString() + ""
                spinnerlist.add(s)
                ++i
            }
        }
        return spinnerlist
    }

    /**
     * Order is combined, boys, girls, with type ids "2", "0" and "1"; GenderClick maps these ids
     * back to labels.
     */
    private fun GetSpinnerGenderlist(): ArrayList<Spinner> {
        spinnerlist = ArrayList()
        var selectedspinner: Spinner? = Spinner()
        selectedspinner!!.type = getString(R.string.boys_and_girls)
        selectedspinner.type_id = "2"
        spinnerlist!!.add(selectedspinner)

        selectedspinner = Spinner()
        selectedspinner.type = getString(R.string.boys)
        selectedspinner.type_id = "0"
        spinnerlist!!.add(selectedspinner)

        selectedspinner = Spinner()
        selectedspinner.type = getString(R.string.girls)
        selectedspinner.type_id = "1"
        spinnerlist!!.add(selectedspinner)

        return spinnerlist!!
    }

    /**
     * Opens the state picker; the dialog shows only when the cached state list is non-empty.
     */
    private fun BindState() {
        if (dialogspinner != null) {
            if (dialogspinner!!.isShowing())
                dialogspinner!!.dismiss()
            dialogspinner = null
        }

        dialogspinner = Dialog(activity!!)
        dialogspinner!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogspinner!!.getWindow()!!
            .setBackgroundDrawableResource(android.R.color.transparent)
        dialogspinner!!.getWindow()!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dialogView = activity!!.getLayoutInflater().inflate(R.layout.spinner, null)
        val tvTitleText = dialogView.findViewById<TextView>(R.id.tvTitleText)
        tvTitleText.setText(R.string.State)
        lvSpinner = dialogView.findViewById<ListView>(R.id.lvSpinner)
        stateAdapter = StateAdapter(activity!!)
        lvSpinner!!.setAdapter(stateAdapter)
        lvSpinner!!.setOnItemClickListener(stateClick)
        stateAdapter!!.addAll(statelist)

        dialogspinner!!.setContentView(dialogView)

        if (statelist.size > 0) {
            dialogspinner!!.show()
        }
    }

    /**
     * Opens the area picker; the dialog shows only when the cached area list is non-empty.
     */
    private fun BindArea() {
        if (dialogspinner != null) {
            if (dialogspinner!!.isShowing())
                dialogspinner!!.dismiss()
            dialogspinner = null
        }

        dialogspinner = Dialog(activity!!)
        dialogspinner!!.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialogspinner!!.getWindow()!!
            .setBackgroundDrawableResource(android.R.color.transparent)
        dialogspinner!!.getWindow()!!.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
        )
        val dialogView = activity!!.getLayoutInflater().inflate(R.layout.spinner, null)
        val tvTitleText = dialogView.findViewById<TextView>(R.id.tvTitleText)
        tvTitleText.setText(R.string.region)
        lvSpinner = dialogView.findViewById<ListView>(R.id.lvSpinner)
        areasAdapter = AreasAdapter(activity!!)
        lvSpinner!!.setAdapter(areasAdapter)
        lvSpinner!!.setOnItemClickListener(areaClick)
        areasAdapter!!.addAll(areaslist)

        dialogspinner!!.setContentView(dialogView)

        if (areaslist.size > 0) {
            dialogspinner!!.show()
        }
    }

    /**
     * isProgress shows or hides the progress dialog, and status blocks or unblocks touches in
     * DashBoardActivity; for example, (true, false) blocks touches without a dialog.
     */
    private fun setProgressStatus(status: Boolean, isProgress: Boolean) {
        if (isProgress) {
            ShowProgressDialog(true)
        } else {
            ShowProgressDialog(false)
        }

        if (activity is DashBoardActivity) {
            val dashBoardActivity = activity as DashBoardActivity?
            dashBoardActivity?.blockUserInteraction(status)
        }
    }

    /**
     * Fetches sexual preferences; without a connection the no-network screen shows and nothing is
     * sent.
     */
    private fun GetSexPreference(isDisplay: Boolean) {
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen()
            return
        } else {
            val client = AsyncHttpClient()
            client.setTimeout(Constant.TimeOut)
            client.get(URLs.getSexPreference(), GetSexPreferenceHandler(isDisplay))
        }
    }

    /**
     * Fetches countries; with isDisplay true the handler opens the picker once the list arrives.
     */
    private fun GetCountry(isDisplay: Boolean) {
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen()
            return
        } else {
            val client = AsyncHttpClient()
            client.setTimeout(Constant.TimeOut)
            client.get(URLs.filterCountries(activity), GetCountryHandler(isDisplay))
        }
    }

    /**
     * Fetches the states of the given country for the state picker.
     */
    private fun GetState(isDisplay: Boolean, CountryId: String) {
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen()
            return
        } else {
            val client = AsyncHttpClient()
            client.setTimeout(Constant.TimeOut)
            client.get(URLs.filterStates(activity, CountryId), GetStateHandler(isDisplay))
        }
    }

    /**
     * Fetches the areas of the given country and state for the area picker.
     */
    private fun GetAreas(isDisplay: Boolean, CountryId: String, StateId: String) {
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen()
            return
        } else {
            val client = AsyncHttpClient()
            client.setTimeout(Constant.TimeOut)
            client.get(
                URLs.filterAreas(activity, CountryId, StateId), GetAreasHandler(isDisplay)
            )
        }
    }

    /**
     * Fetches global ad settings without a connectivity check; a failure leaves the Constant
     * values unchanged.
     */
    private fun GetAdSettings() {
        val client = AsyncHttpClient()
        client.setTimeout(Constant.TimeOut)
        client.get(URLs.GetGlobaleSettings(), GetAdHandler())
    }

    /**
     * Fetches the filter list; its handler preselects the first filter while txtfilter is blank.
     */
    private fun GetAppFilter() {
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen()
            return
        } else {
            val client = AsyncHttpClient()
            client.setTimeout(Constant.TimeOut)
            client.get(URLs.gGetAppFilters(), GetAppFiltersHandler())
        }
    }

    /**
     * Updates the filter label, its JSON tag and both filter preferences together, so
     * setHomeSearch restores the same filter next time.
     */
    private fun SetFilterData(id: String?, txt: String?) {
        try {
            txtfilter!!.text = txt
            val temp = JSONObject()
            temp.put("filterid", id)
            temp.put("filtertext", "" + txt)
            txtfilter!!.tag = temp
        } catch (e: Exception) {
            e.printStackTrace()
        }

        Debug.e("Set Filters", id + " - " + txt)
        Utils.setPref(activity, PreferenceField.wallMainFilter, "" + id)
        Utils.setPref(activity, PreferenceField.wallMainFiltertxt, "" + txt)
    }

    /**
     * Loads the next page at the current skipMessage without clearing the list. In the
     * RecyclerView mode it also hides llDisplayView, and like getWall it does nothing when logged
     * out or offline.
     */
    private fun getWall3(isDisplay: Boolean) {
        if (!isGridViewEnable!!) {
            llDisplayView!!.visibility = View.GONE
        }
        if (UserID.length == 0) // don't load data if user has been logged out
            return

        if (!IsInternetConnected()) {
            ShowNoNetworkScreen()
            return
        } else {
            val keyword: String
            // Strips characters up to and including the space from both ends of the keyword, as
            // trim with that predicate does: "  ab c " gives "ab c", an all-space text runs first
            // past last and gives "", and an empty text skips the loop.
            run {
                var first = 0
                var last = edtQuickSerachKeyword!!.getText().toString().length - 1
                var mIsCharStarted = false
                val initStr = edtQuickSerachKeyword!!.getText().toString()

                // this code is used for remove empty spaces from string
                while (first <= last) {

                    val start: Char
                    if (!mIsCharStarted) { // check string start with space
                        start = initStr[first] // or not
                    } else {
                        start = initStr[last]
                    }// check string end with space
                    // or not

                    if (!mIsCharStarted) { // remove str from starting point
                        // if string start with space
                        if (start <= ' ') {
                            first++
                        } else {
                            mIsCharStarted = true
                        }
                    } else { // remove str from end of the point if string
                        // start with space
                        if (start <= ' ') {
                            last--
                        } else {
                            break
                        }
                    }
                }

                keyword = initStr.subSequence(first, last + 1).toString()
            }

            if (asyncHttpClient != null) {
                asyncHttpClient!!.cancelRequests(activity, true)
            }
            val filters = URLs.getMainWall(
                activity, numberDiscover.toString(), "" + skipMessage, keyword
            )

            asyncHttpClient = AsyncHttpClient()
            asyncHttpClient!!.setTimeout(Constant.TimeOut)
            asyncHttpClient!!.setURLEncodingEnabled(false) // the URL is encoded already: loopj's re-encoding would lose & + # from the typed text
            // The handler is stored before the request starts, so its onSuccess passes the
            // identity check and any earlier handler's answer is dropped.
            wallHandler = LoadWallUserHandler(isDisplay)
            asyncHttpClient!!.get(activity, filters, wallHandler)
        }
    }

    /**
     * Network communication for get user list on wall
     *
     * @param isDisplay : is true the starting progress bar
     */
    private fun getWall(isDisplay: Boolean) {
        // Starts a fresh result: offset 0, paging flags cleared, list emptied and shown empty,
        // then the first page requested with the trimmed keyword.
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen()
            return
        } else {

            if (UserID.length == 0) // don't load data if user has been logged out
                return

            // Hides the list footer spinner, which a previous page load may have left visible.
            wheel!!.visibility = View.GONE
            skipMessage = 0
            NoLoadMore = false
            isFinished = false
            walluserlist.clear()
            DisplayAsymetricGridData(walluserlist)

            val keyword: String
            run {
                var first = 0
                var last = edtQuickSerachKeyword!!.getText().toString().length - 1
                var mIsCharStarted = false
                val initStr = edtQuickSerachKeyword!!.getText().toString()

                // this code is used for remove empty spaces from string
                while (first <= last) {

                    val start: Char
                    if (!mIsCharStarted) { // check string start with space
                        start = initStr[first] // or not
                    } else {
                        start = initStr[last]
                    }// check string end with space
                    // or not

                    if (!mIsCharStarted) { // remove str from starting point
                        // if string start with space
                        if (start <= ' ') {
                            first++
                        } else {
                            mIsCharStarted = true
                        }
                    } else { // remove str from end of the point if string
                        // start with space
                        if (start <= ' ') {
                            last--
                        } else {
                            break
                        }
                    }
                }

                keyword = initStr.subSequence(first, last + 1).toString()
            }
            // Logs only the keyword's length.
            Debug.e("Keyword", "" + keyword.length)
            if (asyncHttpClient != null) {
                asyncHttpClient!!.cancelRequests(activity, true)
            }
            asyncHttpClient = AsyncHttpClient()
            asyncHttpClient!!.setTimeout(Constant.TimeOut)
            asyncHttpClient!!.setURLEncodingEnabled(false) // the URL is encoded already: loopj's re-encoding would lose & + # from the typed text
            // also stores the new handler in wallHandler before the request runs, for the same
            // identity check as in getWall3.
            asyncHttpClient!!.get(
                activity, URLs.getMainWall(
                    activity, "" + numberDiscover.toString(), "" + skipMessage, keyword
                ), LoadWallUserHandler(isDisplay).also { wallHandler = it }
            )
        }
    }

    /**
     * Starts the dashboard's filter animation when the fragment sits in DashBoardActivity; the
     * flag has no effect on it.
     */
    private fun callForLongPress(isSearchPress: Boolean) {
        if (activity is DashBoardActivity) {
            val dashboard = activity as DashBoardActivity?
            dashboard?.startFilterAnimation()
        }
    }

    /**
     * Public entry for the host: saves the given filter id and text, then reloads the wall from
     * offset 0 without a progress dialog.
     */
    fun ChangeFilter(tag: Int, text: String) {
        SetFilterData(tag.toString(), text)
        getWall(false)
    }

    /**
     * Opens or closes the search panel through the same path as the header button.
     */
    fun OpenSearch() {
        imgHomeSearch!!.performClick()
    }

    /**
     * Closes the search panel on back when it is open and does nothing otherwise.
     */
    fun backPressed() {
        if (lnrhomesearch!!.getVisibility() == View.VISIBLE) {
            imgHomeSearch!!.performClick()
        }
    }

    /** turn search view visibility
     * @param show
     */
    fun triggerSearchWrapper(show: Boolean) {

        // Fades over 300 ms. Showing makes the panel visible at alpha 0 when the animation starts,
        // so it fades in from transparent; the listener is removed at the end because a listener
        // set through animate() stays on the view's animator for later animations.
        if (show) {
            lnrhomesearch!!.animate().setDuration(300).alpha(1f)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        lnrhomesearch!!.alpha = 0f
                        lnrhomesearch!!.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        lnrhomesearch!!.animate().setListener(null)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                }).start()
        } else {
            // Hiding sets GONE only after the fade ends, so the panel stays touchable during those
            // 300 ms.
            lnrhomesearch!!.animate().setDuration(300).alpha(0f)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        lnrhomesearch!!.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                }).start()
        }
        // The dashboard's bottom bar is shown together with the panel and hidden when it closes.
        if (activity is DashBoardActivity) {
            val parent = activity as DashBoardActivity?
            parent?.triggerBottomBar(show)
        }
    }

    /**
     * Rebuilds the rows of whichever view the current mode selects, from the whole walluserlist.
     */
    private fun showHomeList() {
        if (activity != null && walluserlist != null) {
            if (isGridViewEnable!!) {
                updateListView()
            } else {
                updateGridView()
            }
        }
    }

//=====================================Grid View=========================================//

    private fun updateGridView() {
        // Saves "false" so the RecyclerView mode is restored next time; the tints and enabled
        // states mark the active icon and make it unclickable.
        Utils.setPref(activity, PreferenceField.homeDisplayOption, false.toString() + "")
        ImageViewCompat.setImageTintList(listImageView!!, ColorStateList.valueOf(ContextCompat.getColor(activity!!, R.color.txt_black)))
        ImageViewCompat.setImageTintList(listGridImageView!!, ColorStateList.valueOf(ContextCompat.getColor(activity!!, R.color.txt_white)))
        lstshout!!.visibility = View.GONE
        rlList!!.visibility = View.VISIBLE
        displayRecylerData(walluserlist)
        listGridImageView!!.isEnabled = false
        listImageView!!.isEnabled = true
    }


//===============================List View ============================================//

    private fun updateListView() {
        // Saves "true" so the ListView mode is restored next time, with the icon tints and enabled
        // states reversed.
        Utils.setPref(activity, PreferenceField.homeDisplayOption, true.toString() + "")
        ImageViewCompat.setImageTintList(listImageView!!, ColorStateList.valueOf(ContextCompat.getColor(activity!!, R.color.txt_white)))
        ImageViewCompat.setImageTintList(listGridImageView!!, ColorStateList.valueOf(ContextCompat.getColor(activity!!, R.color.txt_black)))

        lstshout!!.visibility = View.VISIBLE
        rlList!!.visibility = View.GONE
        DisplayAsymetricGridData(walluserlist)
        listGridImageView!!.isEnabled = true
        listImageView!!.isEnabled = false
    }


    /**
     * Groups users into rows of seven, adding a row after its seventh user or at the last user for
     * a partial row. Example: 16 users give rows of 7, 7 and 2; no users give no rows; exactly 14
     * users give two rows, since the seventh slot adds without the last-index check.
     */
    fun DisplayAsymetricGridData(dataDisplay: ArrayList<ShoutUser>) {
        val infodata = ArrayList<AsymetricGridObject>()
        val lastpos = dataDisplay.size - 1
        var size = 0
        var asymetricGridObject: AsymetricGridObject? = null
        infodata.clear()
        for (i in 0 until dataDisplay.size) {
            when (size) {
                0 -> {
                    asymetricGridObject = AsymetricGridObject()
                    asymetricGridObject.objFirest = dataDisplay[i]
                    if (i == lastpos)
                        infodata.add(asymetricGridObject)
                    size = 1
                }
                1 -> {
                    asymetricGridObject!!.objSecond = dataDisplay[i]
                    if (i == lastpos)
                        infodata.add(asymetricGridObject)
                    size = 2
                }
                2 -> {
                    asymetricGridObject!!.objThired = dataDisplay[i]
                    if (i == lastpos)
                        infodata.add(asymetricGridObject)
                    size = 3
                }
                3 -> {
                    asymetricGridObject!!.objFour = dataDisplay[i]
                    if (i == lastpos)
                        infodata.add(asymetricGridObject)
                    size = 4
                }
                4 -> {
                    asymetricGridObject!!.objFive = dataDisplay[i]
                    if (i == lastpos)
                        infodata.add(asymetricGridObject)
                    size = 5
                }
                5 -> {
                    asymetricGridObject!!.objSix = dataDisplay[i]
                    if (i == lastpos)
                        infodata.add(asymetricGridObject)
                    size = 6
                }
                6 -> {
                    asymetricGridObject!!.objSeven = dataDisplay[i]
                    infodata.add(asymetricGridObject)
                    size = 0
                }
            }
        }
        Debug.e(TAG, "infodata size ##### " + infodata.size)
        // The rows go to walluserAdapter, which feeds lstshout.
        walluserAdapter!!.addAll(infodata)
    }

    /**
     * Groups users into rows of two for the RecyclerView; for example, 5 users give rows of 2, 2
     * and a last one holding only its first user.
     */
    fun displayRecylerData(dataDisplay: ArrayList<ShoutUser>) {
        val infodata = ArrayList<AsymetricGridObject>()
        val lastpos = dataDisplay.size - 1
        var size = 0
        var asymetricGridObject: AsymetricGridObject? = null
        infodata.clear()
        for (i in 0 until dataDisplay.size) {
            when (size) {
                0 -> {
                    asymetricGridObject = AsymetricGridObject()
                    asymetricGridObject.objFirest = dataDisplay[i]
                    if (i == lastpos)
                        infodata.add(asymetricGridObject)
                    size = 1
                }
                1 -> {
                    asymetricGridObject!!.objSecond = dataDisplay[i]
                    infodata.add(asymetricGridObject)
                    size = 0
                }
            }
        }
        Debug.e(TAG, "infodata size ##### " + infodata.size)
        homeGridAdapter!!.addAll(infodata)
    }

    /**
     * Loads up to 1000 spotlight users from offset 0 through Volley and keeps only the viewer's
     * age group; a parse failure, an error code or a network error leave both spotlight adapters
     * unchanged.
     */
    private fun getSpotLight() {
        try {
            val url = URLs.getSpotlight(Utils.getPref(activity, PreferenceField.userId, ""), 1000, 0)
            val strReq = StringRequest(Request.Method.GET,
                    url, Response.Listener<String> { response ->

                try {
                    val categorylistingclass = Gson().fromJson(response, ShoutInfoResponse::class.java)
                    if (categorylistingclass != null && categorylistingclass.shoutInfo.error.code == 0) {
                        val list = ArrayList<ShoutUser>()
                        for (user in categorylistingclass.shoutInfo.shoutuserlist) {
                            // An adult viewer sees only users aged 18 or more and any other viewer
                            // only users under 18; a viewer with userAge 0 sees the under-18
                            // group.
                            if (userAge >= 18) {
                                if (user.age >= 18) {
                                    list.add(user)
                                }
                            } else {
                                if (user.age < 18) {
                                    list.add(user)
                                }
                            }
                        }
                        homeSpotlightAdapter!!.addAll(list)
                        homeSpotlight1Adapter!!.updateItem(list)
                    }
                } catch (e: Exception) {
                }

            }, Response.ErrorListener { })
            requestQueue.add(strReq)
        } catch (e: Exception) {
        }

    }

    /**
     * Chooses the screen for a tapped user: the viewer's own profile opens MyProfileActivity, with
     * CLEAR_TOP and SINGLE_TOP reusing an existing instance; a blocked value of 1 opens the
     * blocked screen; anything else opens OtherProfileActivity with profileId.
     */
    inner class CheckprofileBlockedHandler(private val to_id: String) : AsyncHttpResponseHandler() {
        override fun onStart() {
            super.onStart()
        }

        override fun onSuccess(statusCode: Int,
                               headers: Array<Header>, bytes: ByteArray) {

            try {
                val utf8 = Charset.forName("UTF-8")
                val responcestr = String(bytes, utf8)
                if (responcestr.isNotEmpty()) {
                    Debug.e(TAG, "CheckprofileBlockedHandler " + responcestr)
                    val recMatch = Gson().fromJson(responcestr, CheckBlockResponse::class.java)
                    if (recMatch != null) {

                        // The own-profile check runs only after a non-empty, parsed answer, so
                        // even the viewer's own profile needs the request to succeed.
                        if (Utils.IsMyProfile(activity, to_id)) {
                            val intent = Intent(activity, MyProfileActivity::class.java)
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            startActivity(intent)
                        } else {
                            if (recMatch.checkBlock.blocked == 1) {
                                val blockedActivity = Intent(activity, ProfileBlockedActivity::class.java)
                                startActivity(blockedActivity)
                            } else {
                                val other_profile = Intent(activity, OtherProfileActivity::class.java)
                                other_profile.putExtra("profileId", to_id)
                                startActivity(other_profile)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onFinish() {
            super.onFinish()
        }

        /**
         * A failed request opens no screen.
         */
        override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, arg3: Throwable) {

        }
    }

    /**
     * Handles the answer of updateProfilePrefrence; both success and failure are only logged.
     */
    inner class getProfilePreferencesHandler : AsyncHttpResponseHandler() {

        override fun onStart() {
            super.onStart()
        }

        override fun onSuccess(statusCode: Int, headers: Array<Header>, bytes: ByteArray) {

            try {
                val utf8 = Charset.forName("UTF-8")
                val responcestr = String(bytes, utf8)
                if (responcestr.isNotEmpty()) {
                    Debug.e(TAG, "updateProfilePreferencesHandler============== " + responcestr)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, arg3: Throwable) {
            Debug.e(TAG, "arg3 " + arg3.message)
        }

        override fun onFinish() {
            super.onFinish()
        }
    }

    /**
     * Shows no dialog but blocks touches while loading. On error code 0 it replaces the cached
     * preferences and puts an "All" entry with id -1 first; the isDisplay flag is kept but not
     * read.
     */
    inner class GetSexPreferenceHandler(private var isDisplay: Boolean) : AsyncHttpResponseHandler() {
        override fun onStart() {
            super.onStart()
            setProgressStatus(true, false)
        }

        override fun onSuccess(statuscode: Int, headers: Array<Header>, bytes: ByteArray) {
            try {

                val utf8 = Charset.forName("UTF-8")
                val responcestr = String(bytes, utf8)
                Debug.e(TAG, "GetSexPreferenceHandler response $responcestr")
                if (responcestr.isNotEmpty()) {
                    val sexpreferenceclass = Gson().fromJson(responcestr, SexPreferenceResponse::class.java)
                    if (sexpreferenceclass.sexpreferenceclass.error.code == 0) {
                        sexpreferencelist.clear()
                        sexpreferencelist.addAll(sexpreferenceclass.sexpreferenceclass.preflist)
                        val sexPreference = SexPreferenceResponse().SexPreferenceClass().SexPreference()
                        sexPreference.type = "All"
                        sexPreference.id = -1
                        sexpreferencelist.add(0, sexPreference)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onFailure(statuscode: Int, headers: Array<Header>?, bytes: ByteArray?, error: Throwable) {
            Debug.e(TAG, "arg3 " + error.message)
            setProgressStatus(false, false)
        }

        override fun onFinish() {
            super.onFinish()
            setProgressStatus(false, false)
        }
    }

    // -----------------------------Async Task---------------------------------------------

    inner class GetCountryHandler(private var IsDisplay: Boolean) : AsyncHttpResponseHandler() {

        override fun onStart() {
            super.onStart()
            setProgressStatus(true, true)
        }

        override fun onSuccess(statusCode: Int, headers: Array<Header>, bytes: ByteArray) {
            try {
                val charset = Charset.forName("UTF-8")
                val RESPONSE = String(bytes, charset)
                Debug.e(TAG, "GetCountryHandler response $RESPONSE")
                if (RESPONSE.isNotEmpty()) {

                    val objectsResponse = Gson().fromJson(RESPONSE, CountryResponse::class.java!!)
                    if (objectsResponse.countyrclass.error.code == 0) {
                        countrylist.clear()
                        countrylist.addAll(objectsResponse.countyrclass.countrieslist)

                        val countries = CountryResponse().CountriesClass().Countries()
                        countries.code = "All"
                        countries.id = 0
                        countries.name = "All"
                        countrylist.add(0, countries)
                    }

                    // Reopens the picker by clicking the country field, which now finds a
                    // non-empty list and calls BindCountry; the size check stops an empty list
                    // from starting another fetch.
                    if (IsDisplay) {
                        if (countrylist.size > 0)
                            txtSearchCountry!!.performClick()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, arg3: Throwable) {
            Debug.e(TAG, "arg3 " + arg3.message)
            setProgressStatus(false, false)
        }

        override fun onFinish() {
            super.onFinish()
            setProgressStatus(false, false)
        }
    }

    /**
     * Same flow as GetCountryHandler for states: the list is replaced, "All" with id 0 goes first,
     * and the state field is clicked again when asked to display.
     */
    inner class GetStateHandler(private var IsDisplay: Boolean) : AsyncHttpResponseHandler() {

        override fun onStart() {
            super.onStart()
            setProgressStatus(true, true)
        }

        override fun onSuccess(statusCode: Int, headers: Array<Header>, bytes: ByteArray) {
            try {
                val charset = Charset.forName("UTF-8")
                val RESPONSE = String(bytes, charset)
                Debug.e(TAG, "GetStateHandler response $RESPONSE")
                if (RESPONSE.isNotEmpty()) {

                    val objectsResponse = Gson().fromJson(RESPONSE, StateResponse::class.java!!)
                    if (objectsResponse.stateclass.error.code == 0) {
                        statelist.clear()
                        statelist.addAll(objectsResponse.stateclass.statelist)

                        val state = StateResponse().StateClass().State()
                        state.id = 0
                        state.name = "All"
                        statelist.add(0, state)
                    }

                    if (IsDisplay) {
                        if (statelist.size > 0)
                            txtSearchState!!.performClick()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, arg3: Throwable) {
            Debug.e(TAG, "arg3 " + arg3.message)
            setProgressStatus(false, false)
        }

        override fun onFinish() {
            super.onFinish()
            setProgressStatus(false, false)
        }
    }

    /**
     * Same flow for areas: the list is replaced, "All" with id 0 goes first, and the area field is
     * clicked again when asked to display.
     */
    inner class GetAreasHandler(private var IsDisplay: Boolean) : AsyncHttpResponseHandler() {

        override fun onStart() {
            super.onStart()
            setProgressStatus(true, true)
        }

        override fun onSuccess(statusCode: Int, headers: Array<Header>, bytes: ByteArray) {
            try {
                val charset = Charset.forName("UTF-8")
                val RESPONSE = String(bytes, charset)
                Debug.e(TAG, "GetAreasHandler response $RESPONSE")
                if (RESPONSE.isNotEmpty()) {

                    val objectsResponse = Gson().fromJson(RESPONSE, AreasResponse::class.java!!)
                    if (objectsResponse.areasclass.error.code == 0) {
                        areaslist.clear()
                        areaslist.addAll(objectsResponse.areasclass.areaslist)

                        val areas = AreasResponse().AreasClass().Areas()
                        areas.id = 0
                        areas.name = "All"
                        areaslist.add(0, areas)
                    }
                    Debug.e(TAG, "areaslist size " + areaslist.size)

                    if (IsDisplay) {
                        if (areaslist.size > 0)
                            txtSearchArea!!.performClick()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, arg3: Throwable) {
            Debug.e(TAG, "arg3 " + arg3.message)
            setProgressStatus(false, false)
        }

        override fun onFinish() {
            super.onFinish()
            setProgressStatus(false, false)
        }
    }

    /**
     * Copies the global ad intervals and the on switch into Constant fields when the answer's
     * error code is 0; any parse or conversion failure is only printed.
     */
    inner class GetAdHandler : AsyncHttpResponseHandler() {

        override fun onStart() {
            super.onStart()
        }

        override fun onSuccess(statusCode: Int, headers: Array<Header>, responseBody: ByteArray) {
            try {
                val charset = Charset.forName("UTF-8")
                val RESPONSE = String(responseBody, charset)
                Debug.e(TAG, "GetAdHandler response $RESPONSE")
                Log.e("Tag", "GetAdHandler response $RESPONSE")
                if (RESPONSE.isNotEmpty()) {

                    val objectsResponse = Gson().fromJson(RESPONSE, GlobalAdResponse::class.java!!)
                    if (objectsResponse.ad.error.code == 0) {
                        Constant.GlobalAdInterval = objectsResponse.ad.adInterval.toInt()
                        Constant.GlobalAdIntervalHome = objectsResponse.ad.adIntervalHome.toInt()
                        Constant.GlobalAdIntervalProfile = objectsResponse.ad.adIntervalProfile.toInt()
                        Constant.GlobalAdOn = objectsResponse.ad.adOn.toInt()
                        Constant.GlobalAdIntervalProfile = objectsResponse.ad.adIntervalProfile.toInt()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onFinish() {
            super.onFinish()
        }

        override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, error: Throwable) {
        }
    }


    /**
     * Replaces the cached filters and also fills the adapter built in onCreate; touches stay
     * blocked without a dialog until onFinish.
     */
    inner class GetAppFiltersHandler : AsyncHttpResponseHandler() {

        override fun onStart() {
            super.onStart()
            setProgressStatus(true, false)
        }

        override fun onSuccess(statusCode: Int, headers: Array<Header>, bytes: ByteArray) {
            try {
                val charset = Charset.forName("UTF-8")
                val RESPONSE = String(bytes, charset)
                Debug.e(TAG, "GetAppFiltersHandler response $RESPONSE")
                if (RESPONSE.isNotEmpty()) {

                    val objectsResponse = Gson().fromJson(RESPONSE, AppFilterResponse::class.java!!)
                    if (objectsResponse.getappfilter.error.code == 0) {

                        filterlist.clear()
                        filterlist.addAll(objectsResponse.getappfilter.filterlist)
                        filteradapter!!.addAll(filterlist)

                        if (filterlist.size > 0) {
                            val text = txtfilter!!.text.toString()
                            // Preselect the first filter when none is shown yet
                            if (text.trim { it <= ' ' }.isEmpty())
                                SetFilterData("" + filterlist[0].id, filterlist[0].text)
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, arg3: Throwable) {
            Debug.e(TAG, "arg3 " + arg3.message)
            setProgressStatus(false, false)
        }

        override fun onFinish() {
            super.onFinish()
            setProgressStatus(false, false)
        }
    }

    // The last wall request started: the cancel above can come too late for an answer already on its way, so the
    // handler of a request that a newer one replaced drops its answer.
    private var wallHandler: LoadWallUserHandler? = null

    /**
     * Handles one wall page. IsFirstLoad selects the progress dialog at start, while later pages
     * clear the progress state instead of setting it.
     */
    inner class LoadWallUserHandler(private var IsFirstLoad: Boolean) : AsyncHttpResponseHandler() {

        override fun onStart() {
            super.onStart()

            if (IsFirstLoad)
                setProgressStatus(true, true)
            else
                setProgressStatus(false, false)
        }

        override fun onSuccess(statusCode: Int, headers: Array<Header>, bytes: ByteArray) {
            // The dropped handler's onFinish still runs, which sets isFinished and hides the
            // spinners for the newer request as well.
            if (this !== wallHandler) return
            try {
                val charset = Charset.forName("UTF-8")
                val RESPONSE = String(bytes, charset)
                Debug.e(TAG, "LoadShoutHandler response $RESPONSE")
                // Clears the loading flag as soon as a current answer arrives, before parsing.
                setLoading(false)
                if (RESPONSE.isNotEmpty()) {

                    val objectsResponse = Gson().fromJson(RESPONSE, ShoutInfoResponse::class.java)
                    if (objectsResponse != null) {
                        if (objectsResponse.shoutInfo.error.code == 0) {
                            val size = objectsResponse.shoutInfo.shoutuserlist.size
                            for (index in 0 until size) {
                                // Trace of the duplicate check: if the previous page ended with
                                // ids 101 to 105 at indexes 35 to 39, a new page starting with 104
                                // skips it. Indexes 5 to 34 are checked against an empty list and
                                // always added, and ids from index 35 on are recorded for the next
                                // page.
                                val senderId = objectsResponse.shoutInfo.shoutuserlist[index].id.toInt()

                                // Ids are reset at index 5; from index 35 on they are recorded
                                // after the check below, for the next page's first ones
                                if (index == 5) {
                                    userId = ArrayList()
                                }

                                if (!userId.contains(senderId)) {
                                    walluserlist.add(objectsResponse.shoutInfo.shoutuserlist[index])
                                }
                                if (index >= 35) {
                                    userId.add(senderId)
                                }

                                // The value 2 is set on the same object that was added to
                                // walluserlist, so the displayed entry carries it; delimiterIsSet
                                // keeps later pages from marking another one.
                                if (objectsResponse.shoutInfo.shoutuserlist[index].s_delimiter == 1 && !delimiterIsSet) {
                                    delimiterIsSet = true
                                    objectsResponse.shoutInfo.shoutuserlist[index].s_delimiter = 2
                                }
                            }

                            // Regroups rows from the whole list, including users added by earlier
                            // pages.
                            showHomeList()

                            // A full page moves the offset on, 0 to 40 to 80; a short page stops
                            // paging. The check uses the response size, so users skipped as
                            // duplicates still count.
                            if (objectsResponse.shoutInfo.shoutuserlist.size == numberDiscover) {
                                skipMessage = skipMessage + numberDiscover
                            } else {
                                NoLoadMore = true
                            }
                        } else if (objectsResponse.shoutInfo.error.code == 1) {
                            NoLoadMore = true
                            SessionExpire()
                        } else if (objectsResponse.shoutInfo.error.code == 2) {
                            NoLoadMore = true
                            if (IsFirstLoad) {
                                walluserlist.clear()
                                DisplayAsymetricGridData(walluserlist)
                            }
                        }else{
                            NoLoadMore = true
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, arg3: Throwable) {
            Debug.e(TAG, "arg3 " + arg3.message)

        }

        /**
         * Runs after success or failure: it clears the progress state, lets list paging start
         * again, stops the refresh spinner, and hides the list footer only when no page remains,
         * while the grid spinner is hidden every time.
         */
        override fun onFinish() {
            super.onFinish()
            if (IsFirstLoad)
                setProgressStatus(false, false)
            else
                setProgressStatus(false, false)
            isFinished = true
            if (mSwipeRefreshWidget!!.isRefreshing) {
                mSwipeRefreshWidget!!.isRefreshing = false
            }
            if (NoLoadMore) {
                wheel!!.visibility = View.GONE
            }
            progressMore?.visibility = View.GONE

        }


    }

    /**
     * Sets the loading flag; LoadWallUserHandler clears it when a wall page arrives.
     */
    private fun setLoading(isLoading: Boolean) {
        this.isLoading = isLoading
    }

}
