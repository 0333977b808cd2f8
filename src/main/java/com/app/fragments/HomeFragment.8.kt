package com.app.fragments

import android.app.Dialog
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.AdapterView
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import com.app.adapter.AreasAdapter
import com.app.adapter.StateAdapter
import com.app.dashboard.DashBoardActivity
import com.app.utils.Constant
import com.app.utils.Debug
import com.app.utils.PreferenceField
import com.app.utils.URLs
import com.app.utils.Utils
import com.app.views.ProgressWheel
import com.loopj.android.http.AsyncHttpClient
import com.ixdania.R
import com.sydalor.`object`.AreasResponse
import com.sydalor.`object`.ShoutInfoResponse
import com.sydalor.`object`.Spinner
import com.sydalor.`object`.StateResponse
import org.json.JSONObject

class HomeFragment() : com.app.fragments.BaseFragment(), View.OnClickListener,
    View.OnLongClickListener {
    private var lnrhomesearch: FrameLayout? = null

    private var imgHomeSearch: TextView? = null
    private var asyncHttpClient: AsyncHttpClient? = null
    private var client: AsyncHttpClient? = null

    private var skipMessage: Int = 0
    private var isFinished: Boolean = false
    private var NoLoadMore: Boolean = false

    private var wheel: ProgressWheel? = null
    private var llDisplayView: LinearLayout? = null
    private var txtfilter: TextView? = null
    private val walluserlist = ArrayList<ShoutInfoResponse.ShoutInfo.ShoutUser>()
    private var UserID = ""

    private val numberDiscover: Int
    private var isGridViewEnable: Boolean? = null

    private var spinnerlist: ArrayList<Spinner>? = null

    private var dialogspinner: Dialog? = null

    private var lvSpinner: ListView? = null
    private val statelist = ArrayList<StateResponse.StateClass.State>()
    private var stateAdapter: StateAdapter? = null
    private val areaslist = ArrayList<AreasResponse.AreasClass.Areas>()
    private var areasAdapter: AreasAdapter? = null
    private var edtQuickSerachKeyword: EditText? = null

    /**
     * Rebuilds the list on each call. The type_id values are "2" for boys and girls, "0" for boys
     * and "1" for girls.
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

    private fun BindState() {
        // Only one spinner dialog exists at a time. BindArea and BindState share dialogspinner, so
        // the old one is dismissed before it is replaced.
        if (dialogspinner != null) {
            if (dialogspinner!!.isShowing())
                dialogspinner!!.dismiss()
            dialogspinner = null
        }

        dialogspinner = Dialog(activity!!)
        // The no-title feature must be requested before setContentView, or Android rejects it.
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

        // With no states loaded the dialog is built but never shown.
        if (statelist.size > 0) {
            dialogspinner!!.show()
        }
    }

    private var stateClick: AdapterView.OnItemClickListener? = null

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

        // With no areas loaded the dialog is built but never shown.
        if (areaslist.size > 0) {
            dialogspinner!!.show()
        }
    }

    private var areaClick: AdapterView.OnItemClickListener? = null

    /**
     * The progress dialog and the dashboard's input lock are set separately. status controls only
     * the lock, and the lock is skipped when the host is not a DashBoardActivity.
     */
    private fun setProgressStatus(status: Boolean, isProgress: Boolean) {
        if (isProgress) {
            ShowProgressDialog(true)
        } else {
            ShowProgressDialog(false)
        }

        if (activity is DashBoardActivity) {
            val dashBoardActivity = activity as DashBoardActivity?
            dashBoardActivity?.enableUsetInterection(status)
        }
    }

    private fun GetSexPreference(isDisplay: Boolean) {
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen()
            return
        } else {
            // A new local client is made for each call and not stored, so this request cannot be
            // cancelled from the fragment.
            val client = AsyncHttpClient()
            client.setTimeout(Constant.TimeOut)
            client.get(URLs.getSexPreference(), GetSexPreferenceHandler(isDisplay))
        }
    }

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

    private fun GetAdSettings() {
        val client = AsyncHttpClient()
        client.setTimeout(Constant.TimeOut)
        client.get(URLs.GetGlobaleSettings(), GetAdHandler())
    }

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

    private fun SetFilterData(id: String?, txt: String?) {
        try {
            txtfilter!!.text = txt
            // The tag holds {"filterid", "filtertext"} for later reads of the current filter. If
            // id is null, put() leaves "filterid" out.
            val temp = JSONObject()
            temp.put("filterid", id)
            temp.put("filtertext", "" + txt)
            txtfilter!!.tag = temp
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // The preferences are still written when setting the text or tag fails. The "" + prefix
        // turns a null id or txt into the text "null".
        Debug.e("Set Filters", id + " - " + txt)
        Utils.setPref(activity, PreferenceField.wallMainFilter, "" + id)
        Utils.setPref(activity, PreferenceField.wallMainFiltertxt, "" + txt)
    }

    /**
     * Unlike getWall, this keeps skipMessage and walluserlist as they are, so the request
     * continues from the current offset instead of starting over.
     */
    private fun getWall3(isDisplay: Boolean) {
        // isGridViewEnable must be set before this runs, or the !! throws.
        if (!isGridViewEnable!!) {
            llDisplayView!!.visibility = View.GONE
        }
        // A blank UserID means the user has logged out, so no request is sent. This check runs
        // before the connectivity check here, so a logged-out user never sees the no-network
        // screen from this path.
        if (UserID.length == 0) // don't load data if user has been logged out
            return

        if (!IsInternetConnected()) {
            ShowNoNetworkScreen()
            return
        } else {
            val keyword: String
            run {
                var first = 0
                // For text made only of spaces, first moves past last (for "   ", first=3 and
                // last=2), and the keyword comes out as "".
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

                // Strips every char <= ' ' from both ends, the same rule as Java's String.trim().
                // Example: "  abc \n" gives first=2 and last=4, so the keyword is "abc". An empty
                // box gives last=-1, so the loop never runs and subSequence(0, 0) returns "".
                keyword = initStr.subSequence(first, last + 1).toString()
            }

            // Cancels the wall request still in flight so an older response cannot land after the
            // new one. The interrupt flag is true, so a running request is stopped too.
            if (asyncHttpClient != null) {
                asyncHttpClient!!.cancelRequests(activity, true)
            }
            val filters = URLs.getMainWall(
                activity, numberDiscover.toString(), "" + skipMessage, keyword
            )

            asyncHttpClient = AsyncHttpClient()
            asyncHttpClient!!.setTimeout(Constant.TimeOut)
            // The request is tied to the activity context, which is what lets
            // cancelRequests(activity, true) find it on the next call.
            asyncHttpClient!!.get(activity, filters, LoadWallUserHandler(isDisplay))
        }
    }

    /**
     * Network communication for get user list on wall
     *
     * @param isDisplay : is true the starting progress bar
     */
    private fun getWall(isDisplay: Boolean) {
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen()
            return
        } else {

            if (UserID.length == 0) // don't load data if user has been logged out
                return

            // Resets paging to the first page. The emptied list is shown before the request so
            // rows from the previous filter or keyword disappear at once.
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
            Debug.e("Keyword", "" + keyword.length)
            // Same cancel-before-replace step as in getWall3, so only the latest wall request can
            // deliver results.
            if (asyncHttpClient != null) {
                asyncHttpClient!!.cancelRequests(activity, true)
            }
            asyncHttpClient = AsyncHttpClient()
            asyncHttpClient!!.setTimeout(Constant.TimeOut)
            asyncHttpClient!!.get(
                activity, URLs.getMainWall(
                    activity, "" + numberDiscover.toString(), "" + skipMessage, keyword
                ), LoadWallUserHandler(isDisplay)
            )
        }
    }

    private fun callForLongPress(isSearchPress: Boolean) {
        if (activity is DashBoardActivity) {
            val dashboard = activity as DashBoardActivity?
            dashboard?.startFilterAnimation()
        }
    }

    /**
     * Saves the new filter first, then reloads the wall from offset 0 without the starting
     * progress display.
     */
    fun ChangeFilter(tag: Int, text: String) {
        SetFilterData(tag.toString(), text)
        getWall(false)
    }

    fun OpenSearch() {
        imgHomeSearch!!.performClick()
    }

    fun backPressed() {
        // Acts only while the search panel is visible. Closing goes through the same search button
        // click that OpenSearch uses.
        if (lnrhomesearch!!.getVisibility() == View.VISIBLE) {
            imgHomeSearch!!.performClick()
        }
    }
}
