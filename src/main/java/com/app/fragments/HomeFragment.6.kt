package com.app.fragments

import android.view.View
import android.widget.ScrollView
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.app.adapter.HomeGridAdapter
import com.app.dashboard.DashBoardActivity
import com.app.utils.Constant
import com.app.utils.Debug
import com.app.utils.PreferenceField
import com.app.utils.URLs
import com.app.utils.Utils
import com.app.views.ProgressWheel
import com.loopj.android.http.AsyncHttpClient
import com.loopj.android.http.AsyncHttpResponseHandler
import com.ixdania.R
import cz.msebera.android.httpclient.Header
import org.apache.commons.httpclient.util.URIUtil
import org.json.JSONException
import org.json.JSONObject

class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {

    private val TAG = HomeFragment::class.java.simpleName
    private var genderFilter: TextView? = null
    private var txtSearchAgeFrom: TextView? = null
    private var txtSearchAgeTo: TextView? = null
    private var txtSearchCountry: TextView? = null
    private var txtSearchState: TextView? = null
    private var txtSearchArea: TextView? = null
    private var txtfilter: TextView? = null
    private var mScrollView: ScrollView? = null
    private var userGridRecyclerView: RecyclerView? = null
    private var nestedScrollView: NestedScrollView? = null
    var progressMore: ProgressWheel? = null
    private var homeGridAdapter: HomeGridAdapter? = null
    private var userAge: Int = 0
    private var client: AsyncHttpClient? = null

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
                    if (v.getChildAt(v.childCount - 1) != null) {
                        // This fires on every scroll event past 500 px. filterDisplay is what
                        // limits the tutorial to one showing.
                        if (scrollY > 500)
                            filterDisplay()
                        // diff is the largest reachable scroll offset. For example, a child 3000
                        // px tall in a 1200 px view gives 1800, so the page loads once scrollY
                        // reaches 1800.
                        val diff = v.getChildAt(v.childCount - 1).measuredHeight - v.measuredHeight
                        // Only downward movement counts, so scrolling back up at the bottom does
                        // not request another page.
                        if (scrollY >= diff && scrollY > oldScrollY) {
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
            // The flag is written before the tutorial pops, so later scroll events skip it. Only
            // the key's existence is checked, not its value.
            Utils.setPref(activity, PreferenceField.filterTutorial, true)
            if (activity is DashBoardActivity)
                (activity as DashBoardActivity?)?.popFilterTutorial()
        }
    }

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
            // These two values are discarded, but each key must still exist. A missing key throws
            // here and leaves country, state and area at their empty defaults.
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

        val filterTxt = Utils.getPref(activity, PreferenceField.wallMainFiltertxt, "")
        // With no stored filter text, the check below fails whatever filterId holds, and the app
        // filter is fetched instead.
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

        var min_age = age_from
        var max_age: String?

        if (userAge >= 18 && Integer.parseInt(age_from) < 18) min_age = "18"
        // Example: userAge 25 with age_to "19" shows 70. Every other case, including age_to "20",
        // shows 17. age_from and age_to must be numeric strings for parseInt.
        if (userAge >= 18 && Integer.parseInt(age_to) < 20) max_age = "70" else max_age = "17"
        txtSearchAgeFrom!!.text = min_age
        // The tag mirrors the text as a String because updateHomeSearch casts it back with "as
        // String".
        txtSearchAgeFrom!!.tag = min_age
        txtSearchAgeTo!!.text = max_age
        txtSearchAgeTo!!.tag = max_age

        val genderText: Int = when (gender_id) {
            0 -> R.string.boys
            1 -> R.string.girls
            else -> R.string.boys_and_girls
        }

        genderFilter!!.setText(genderText)
        // The tag is stored as an Int because updateHomeSearch casts it with "as Int".
        genderFilter!!.tag = gender_id

        if (Utils.IsValidString(country)) {
            txtSearchCountry!!.text = country
            try {
                val countryObj = JSONObject()
                countryObj.put("country", country)
                countryObj.put("country_id", country_id)
                // updateHomeSearch reads the "country" and "country_id" keys back from this tag.
                // When the name is not valid, the tag keeps whatever it held before.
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

    private fun CheckprofileBlocked(toid: String) {
        // Any earlier block check still in flight is cancelled first, so only one handler toggles
        // state at a time.
        client?.cancelRequests(activity, true)
        client = AsyncHttpClient()
        client!!.setTimeout(Constant.TimeOut)
        try {
            val urlEncoded = URIUtil.encodeQuery(URLs.checkBlocked(activity, toid), "UTF-8")
            // Kotlin's index operator here calls AsyncHttpClient.get(context, url, handler).
            client!![activity, urlEncoded, CheckprofileBlockedHandler(toid)]
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }

    private fun updateHomeSearch() {
        // setHomeSearch must have set these tags first. A null or non-String tag makes the cast
        // throw.
        var age = txtSearchAgeFrom!!.tag as String
        if (Utils.IsValidString(age)) {
            Utils.setPref(activity, PreferenceField.homeSearchAgeFrom, age)
        }
        age = txtSearchAgeTo!!.tag as String
        if (Utils.IsValidString(age)) {
            Utils.setPref(activity, PreferenceField.homeSearchAgeTo, age)
        }
        try {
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
            val countryObj = txtSearchCountry!!.tag as JSONObject?
            if (countryObj != null) {
                val country = countryObj.getString("country")
                val country_id = countryObj.getString("country_id")
                if (Utils.IsValidString(country)) {
                    // Both the user* and homeSearch* keys are written. The ids sent below are read
                    // from the user* keys.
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

        val searchGenderPref = genderFilter!!.tag as Int
        triggerGenderSearch(searchGenderPref)

        // The displayed text is sent here, not the tag value.
        val min_age = txtSearchAgeFrom!!.text.toString()
        val max_age = txtSearchAgeTo!!.text.toString()


        // This reads back the value that triggerGenderSearch has just stored, so it must run after
        // that call.
        val gender = Utils.getPref(activity, PreferenceField.homeSearchGender, "0")
        val area = Utils.getPref(activity, PreferenceField.userAreaId, "0")
        val country = Utils.getPref(activity, PreferenceField.userCountryId, "0")

        updateProfilePrefrence(min_age, max_age, gender, area, country)
    }


    fun scrollFocousUp() {
        // Posting defers the scroll until the view has been laid out.
        mScrollView!!.post { mScrollView!!.fullScroll(ScrollView.FOCUS_UP) }
    }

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

    inner class CheckprofileBlockedHandler(toid: String) : AsyncHttpResponseHandler() {
        private val strToid: String

        init {
            this.strToid = toid
        }

        /**
         * The block state flips and the list redraws in onStart, before any reply arrives. Only
         * onFailure changes it again.
         */
        override fun onStart() {
            // The profile id itself is the preference key, holding "N", "Y" or Constant.FAILED. A
            // missing key reads as "N", so the first tap blocks. Any value other than "N",
            // including FAILED, makes the tap unblock.
            val pos = Utils.getPref(activity, strToid, "N").equals("N")
            if (pos) {
                Utils.blockUnblockProfile(activity, strToid, Constant.BLOCK, true)
            } else {
                Utils.blockUnblockProfile(activity, strToid, Constant.UNBLOCK, true)
            }
            if (pos)
                Utils.setPref(activity, strToid, "Y")
            else
                Utils.setPref(activity, strToid, "N")
            homeGridAdapter!!.notifyDataSetChanged()
        }

        override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {}

        override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {
            // After a failure the key holds FAILED rather than the earlier value, so the next tap
            // on this profile unblocks.
            Utils.setPref(activity, strToid, Constant.FAILED)
            homeGridAdapter!!.notifyDataSetChanged()
        }

        override fun onFinish() {
            // onFinish runs after either onSuccess or onFailure, so the progress indicator is
            // hidden in both cases.
            hideProgress()
        }
    }

}
