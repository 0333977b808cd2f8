package com.app.fragments

import android.app.Dialog
import android.content.Intent
import android.view.View
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.dashboard.DashBoardActivity
import com.app.dashboard.MyProfileActivity
import com.app.dashboard.SearchResultsActivity
import com.app.dialog.MyProfileDialog
import com.app.utils.Debug
import com.app.utils.Utils
import com.app.views.ProgressWheel
import com.ixdania.R
import com.sydalor.`object`.AppFilterResponse
import com.sydalor.`object`.AreasResponse
import com.sydalor.`object`.CountryResponse
import com.sydalor.`object`.SexPreferenceResponse
import com.sydalor.`object`.ShoutInfoResponse
import com.sydalor.`object`.Spinner
import com.sydalor.`object`.StateResponse
import java.util.ArrayList
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {

    private val TAG = javaClass.simpleName

    /**
     * One dialog serves every picker; each item listener dismisses it.
     */
    private var dialogspinner: Dialog? = null
    private var spinnerlist: ArrayList<Spinner> = ArrayList()

    /// Search Items //
    private val numberDiscover = 40
    private var lstshout: ListView? = null
    private var imgAdvanceSearch: TextView? = null
    private var txtSearchAgeFrom: TextView? = null
    private var txtSearchAgeTo: TextView? = null
    private var txtSearchCountry: TextView? = null
    private var txtSearchState: TextView? = null
    private var txtSearchArea: TextView? = null
    private var txtfilter: TextView? = null
    private var genderFilter: TextView? = null
    private var imgQuickSearch: ImageView? = null
    private var edtQuickSerachKeyword: EditText? = null

    private var wheel: ProgressWheel? = null

    private var mSwipeRefreshWidget: SwipeRefreshLayout? = null
    private var imgHomeUserSetting: ImageView? = null

    private var isFinished: Boolean = false
    private var delimiterIsSet = false

    private var isGridViewEnable: Boolean? = true

    private var lnrhomesearch: FrameLayout? = null
    private var imgHomeSearch: TextView? = null

    private var NoLoadMore: Boolean = false/* No Data Found on Bottom. so no load more page. */

    private var myProfileDialog: MyProfileDialog? = null/* Home Setting Dialog */

    private var ProfileClick: View.OnClickListener = View.OnClickListener {
        val intent = Intent(activity, MyProfileActivity::class.java)
        startActivity(intent)
    }
    private var onScrollListener: AbsListView.OnScrollListener = object : AbsListView.OnScrollListener {
        private var lastY: Int = 0
        private var lastVisibleItem: Int = 0

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {

            filterDisplay()

            // && binds tighter than ||, so this is true when the first row sits flush at the top
            // of the list, or when the list has no children at all.
            val isSuccess = (lstshout!= null
                    && (lstshout!!.childCount > 0)
                    && (lstshout!!.firstVisiblePosition == 0)
                    && (lstshout!!.getChildAt(0).top == 0) ||
                    ((lstshout!= null
                            && lstshout!!.childCount == 0)))

            // The display is shown only when the list is both at the top and idle; any other
            // scroll state hides it.
            if (isSuccess && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                setDisplayVisibility(true)
            }
            else
                setDisplayVisibility(false)
        }

        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {

            val isDataAvailable = (lstshout!= null
                    && (lstshout!!.childCount > 0)
                    && (lstshout!!.firstVisiblePosition == 0)
                    && (lstshout!!.getChildAt(0).top == 0)
                    || ((lstshout != null
                         && lstshout!!.childCount == 0)))

            // Pull-to-refresh is enabled only at the top of the list, or when it is empty, so a
            // downward drag mid-list scrolls instead of refreshing.
            mSwipeRefreshWidget!!.isEnabled = isDataAvailable

            if (totalItemCount > 0) {
                if (IsInternetConnected()) {
                    // NoLoadMore stops further paging once the bottom has been reached with no
                    // more data.
                    if (isFinished && !NoLoadMore) {
                        // True only when the last adapter item is on screen: with 40 items, 8
                        // visible and the first visible at 32, 40 - 8 - 32 = 0.
                        if (totalItemCount - visibleItemCount - firstVisibleItem == 0) {
                            // onScroll keeps firing while the bottom stays in view, so the flag is
                            // cleared before the request to keep one load in flight until it is
                            // set true again.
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
     * Pull-to-refresh reloads the wall with false, unlike the advanced search, which passes true.
     */
    private var refreshListener: () -> Unit = {
        getWall(false)
    }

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
            // An id of 0 is treated as no user, so no blocked-profile check is made.
            if (mShoutContent.id != 0L) {
                var toId = ""+mShoutContent.id
                CheckprofileBlocked(toId)
            }
        }
    }

    private var mOnHomeSearchTextClick: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(view: View?) {
            Utils.hideKeyBoard(activity!!, view) /* Hide Key Board */
            when {
                // isAgeFrom tells the shared SpinnerClick listener which bound the picked age goes
                // to.
                view === txtSearchAgeFrom -> { /* PLEASE SET FROM SETTING */
                    isAgeFrom = true
                    BindAge()
                }
                view === txtSearchAgeTo -> { /* PLEASE SET TO SETTING */
                    isAgeFrom = false
                    BindAge()
                }
                view === txtSearchCountry -> { /* PLEASE SELECT COUNTRY LIST */
                    // Cached lists are bound straight away; the server is asked only when the list
                    // is still empty.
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
                view === txtSearchState -> {/* PLEASE SELECT STATE LIST */
                    try {
                        // A state list can be fetched only once a country with a valid name and id
                        // is stored in the country tag.
                        if (statelist.size > 0)
                            BindState()
                        else {
                            val jsonobject: JSONObject? = txtSearchCountry!!.tag as JSONObject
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
                view === txtSearchArea -> {/* PLEASE SELECT AREA LIST */
                    // Area fetching needs both a valid country and a valid state in the tags.
                    if (areaslist.size > 0)
                        BindArea()
                    else {
                        val jsonobject: JSONObject?
                        val jsonobject2: JSONObject?

                        try {
                            jsonobject = txtSearchCountry!!.tag as JSONObject
                            // The state tag must hold state and state_id, either from a country
                            // pick (defaults "All"/0) or a state pick.
                            jsonobject2 = txtSearchState!!.tag as JSONObject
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
                view === imgQuickSearch -> {/*PLEASE CLICK ON QUICK SEARCH */
                    // A keyword must have at least 3 characters after trimming: "ab" opens the
                    // search dialog, "abc" opens the results screen.
                    if(edtQuickSerachKeyword!!.text.toString().trim().length > 2) {
                        val searchResults = Intent(activity, SearchResultsActivity::class.java)
                        searchResults.putExtra("search", edtQuickSerachKeyword!!.text.toString().trim())
                        startActivity(searchResults)
                        edtQuickSerachKeyword!!.setText("")
                        // Clearing the keyword and toggling the panel leaves the search screen
                        // reset when the user comes back.
                        imgHomeSearch!!.performClick() /* Toggle the search screen */
                    }
                    else {
                        showSearchDialog()
                    }
                }
                view === imgAdvanceSearch -> {/********* Click to search Button *********/
                    imgHomeSearch!!.performClick() /* Toggle the search screen */
                    edtQuickSerachKeyword!!.setText("")
                    // The filters are applied before the delimiter is cleared and the wall is
                    // fetched again, so the new request starts from the searched state.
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
        override fun onItemClick(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
            dialogspinner!!.dismiss()
            Debug.e(TAG, filterlist[position].text)
            Debug.e(TAG, "" + filterlist[position].id)
            txtfilter!!.text = filterlist[position].text

            try {
                val jObject = JSONObject()
                // The chosen filter is kept on the tag as filterid and filtertext for later
                // searches.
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
        override fun onClick(view: View?) {
            // The search panel is hidden before the profile dialog opens so the two are not shown
            // together.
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
        override fun onClick(view: View?) {
            Utils.hideKeyBoard(activity!!, view) /* Hide Key Board */
            scrollFocousUp() /* ScrollList to Top*/
            imgHomeUserSetting!!.setImageResource(R.drawable.nav_logo) /* Set UserSetting LOGO */
            // The panel's visibility decides the direction: when hidden it opens and the button
            // reads cancel, otherwise it closes and reads search.
            if (lnrhomesearch!!.visibility == View.GONE) {
                imgHomeSearch!!.text = resources.getString(R.string.cancel)
                triggerSearchWrapper(true)
            } else {
                imgHomeSearch!!.text = resources.getString(R.string.search)
                triggerSearchWrapper(false)
            }

        }
    }

    private val sexpreferencelist = ArrayList<SexPreferenceResponse.SexPreferenceClass.SexPreference>()
    private var isAgeFrom = true
    /**
     * Age List Click Listener to handled click EVENT
     */
    private var SpinnerClick: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            if (isAgeFrom) {
                // Both age tags must hold decimal strings, since they are cast to String and
                // parsed as Int.
                val maxAgeValue = Integer.parseInt(txtSearchAgeTo!!.tag as String)
                val minAgeValue = Integer.parseInt(spinnerlist[position].type_id)
                Debug.e("AgeFromSelect", "" + maxAgeValue)
                Debug.e("AgeFromSelect", "" + minAgeValue)
                // Equal ages are accepted; only a minimum above the maximum is rejected.
                if (minAgeValue > maxAgeValue) {
                    val message = resources.getString(R.string.min_bigger_error)
                    Utils.ShowToast(activity, message)
                    // Returning here skips the dismiss below, so the picker stays open after a
                    // rejected age.
                    return
                }

                txtSearchAgeFrom!!.text = "" + spinnerlist[position].type_id
                txtSearchAgeFrom!!.tag = "" + spinnerlist[position].type_id

            } else {

                val maxAgeValue: Int = Integer.parseInt(spinnerlist[position].type_id)
                val minAgeValue: Int = Integer.parseInt(txtSearchAgeFrom!!.tag as String)
                Debug.e("AgeToSelect", "" + maxAgeValue)
                Debug.e("AgeToSelect", "" + minAgeValue)
                // The upper bound may equal the lower one, but never fall below it.
                if (maxAgeValue < minAgeValue) {
                    val message = resources.getString(R.string.max_smaller_error)
                    Utils.ShowToast(activity, message)
                    return
                }
                txtSearchAgeTo!!.text = spinnerlist[position].type_id
                txtSearchAgeTo!!.tag = "" + spinnerlist[position].type_id
            }
            // The dialog closes only after a valid age has been stored in both text and tag.
            dialogspinner!!.dismiss()
        }
    }


    private val countrylist = ArrayList<CountryResponse.CountriesClass.Countries>()
    /**
     * Gender  Click Listener to handled click EVENT
     */
    private var GenderClick: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            dialogspinner!!.dismiss()
            when {
                // Only "0" and "1" map to a single gender; any other type_id is stored as tag 2,
                // meaning both.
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

            // The raw type_id is parsed, not the tag, so a non-numeric type_id still fails here.
            triggerGenderSearch(Integer.parseInt(spinnerlist[position].type_id))/* Trigger List Search as per Gender */
        }
    }
    /**
     * Country  Click Listener to handled click EVENT
     */
    private var countryClick: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            dialogspinner!!.dismiss()

            try {
                val jsonobject: JSONObject? = txtSearchCountry!!.tag as JSONObject
                if (jsonobject != null) {
                    val country_name: String = jsonobject.getString("country")
                    val country_id: String = jsonobject.getString("country_id")
                    if (Utils.IsValidString(country_id) && Utils.IsValidString(country_name))
                        // Both id and name must differ before it counts as a new country; then
                        // state and area lists are emptied so the next tap on them fetches fresh
                        // lists for this country.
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

                // All three tags share one object so the state and area pickers can read
                // country_id from their own view before a state or area is chosen; state and area
                // start as "All" with id 0.
                txtSearchCountry!!.tag = jObject
                txtSearchState!!.tag = jObject
                txtSearchArea!!.tag = jObject

                // The state picker stays enabled only for country ids 1 and 2; for any other
                // country it is dimmed to 0.3 and disabled.
                if (countrylist[position].id != 1L && countrylist[position].id != 2L) {
                    txtSearchState!!.alpha = 0.3f
                    txtSearchState!!.isEnabled = false
                } else {
                    txtSearchState!!.alpha = 1.0f
                    txtSearchState!!.isEnabled = true
                }

                // The area picker is enabled for any country except id 0.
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
    private val statelist = ArrayList<StateResponse.StateClass.State>()
    /**
     * STATE  Click Listener to handled click EVENT
     */

    private var stateClick: AdapterView.OnItemClickListener = object : AdapterView.OnItemClickListener {
        override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            dialogspinner!!.dismiss()
            val jsonobject: JSONObject?
            try {
                // Once a state is picked, this tag holds only state keys; the area fetch reads
                // country from txtSearchCountry and state from here.
                jsonobject = txtSearchState!!.tag as JSONObject
                if (jsonobject != null) {
                    val state_name: String = jsonobject.getString("state")
                    val state_id: String = jsonobject.getString("state_id")
                    if (Utils.IsValidString(state_id) && Utils.IsValidString(state_name))
                        // Areas are cleared only when both state id and name change, matching the
                        // country rule.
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

    private val filterlist = ArrayList<AppFilterResponse.GetAppFilters.Filter>()

}
