package com.app.fragments

import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.app.adapter.FilterAdapter
import com.app.utils.Constant
import com.app.utils.Debug
import com.app.views.ProgressWheel
import com.google.gson.Gson
import com.loopj.android.http.AsyncHttpResponseHandler
import com.sydalor.`object`.AppFilterResponse
import com.sydalor.`object`.AreasResponse
import com.sydalor.`object`.CountryResponse
import com.sydalor.`object`.GlobalAdResponse
import com.sydalor.`object`.ShoutInfoResponse
import com.sydalor.`object`.StateResponse
import cz.msebera.android.httpclient.Header
import java.nio.charset.Charset

/**
 * Home screen that loads the location pickers (country, state, area), the filter list, the global
 * ad settings and the paged wall of users. Each load uses its own response handler.
 */
class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {

    private val TAG: String = javaClass.simpleName

    private var txtSearchArea: TextView? = null
    private var txtSearchState: TextView? = null
    private var txtSearchCountry: TextView? = null

    private var txtfilter: TextView? = null
    private val walluserlist = ArrayList<ShoutInfoResponse.ShoutInfo.ShoutUser>()
    private var userId = ArrayList<Int>()

    private var skipMessage: Int = 0
    private val numberDiscover: Int = 0

    private var NoLoadMore = false
    private var delimiterIsSet = false
    private var isFinished = false

    private var wheel: ProgressWheel? = null


    private var filteradapter: FilterAdapter? = null
    private val countrylist = ArrayList<CountryResponse.CountriesClass.Countries>()
    private val statelist = ArrayList<StateResponse.StateClass.State>()
    private val areaslist = ArrayList<AreasResponse.AreasClass.Areas>()
    private val filterlist = ArrayList<AppFilterResponse.GetAppFilters.Filter>()

    private var mSwipeRefreshWidget: SwipeRefreshLayout? = null


    // -----------------------------Async Task---------------------------------------------

    inner class GetCountryHandler(private var IsDisplay: Boolean) : AsyncHttpResponseHandler() {

        override fun onStart() {
            super.onStart()
            setProgressStatus(true, true)
        }

        /**
         * On success the list is rebuilt with an "All" entry (id 0) at index 0. On any other error
         * code the previous contents are kept.
         */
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

                        // The "All" entry is built locally and has no matching server record. id 0
                        // stands for no country restriction.
                        val countries = CountryResponse().CountriesClass().Countries()
                        countries.code = "All"
                        countries.id = 0
                        countries.name = "All"
                        countrylist.add(0, countries)
                    }

                    // IsDisplay reopens the picker once data is ready by clicking its field. This
                    // also happens when the server returned an error but an earlier list is still
                    // held.
                    if (IsDisplay) {
                        if (countrylist.size > 0)
                            txtSearchCountry!!.performClick()
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        /**
         * Hiding progress here and again in onFinish is harmless because onFinish follows every
         * failure.
         */
        override fun onFailure(statusCode: Int, headers: Array<Header>?, responseBody: ByteArray?, arg3: Throwable) {
            Debug.e(TAG, "arg3 " + arg3.message)
            setProgressStatus(false, false)
        }

        override fun onFinish() {
            super.onFinish()
            setProgressStatus(false, false)
        }
    }

    inner class GetStateHandler(private var IsDisplay: Boolean) : AsyncHttpResponseHandler() {

        override fun onStart() {
            super.onStart()
            setProgressStatus(true, true)
        }

        /**
         * Same flow as the country load: on success the state list is replaced, "All" with id 0
         * goes first, and the state field is clicked when IsDisplay is set.
         */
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

    inner class GetAreasHandler(private var IsDisplay: Boolean) : AsyncHttpResponseHandler() {

        override fun onStart() {
            super.onStart()
            setProgressStatus(true, true)
        }

        /**
         * Same flow as the country load, for areas. The size log counts the inserted "All" entry.
         */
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
     * Ad settings are written into shared Constant fields for other screens. A failed request
     * leaves the previous values in place.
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
                    // Any parse or conversion exception in this block is caught below, which can
                    // leave the Constant fields partly updated.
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


    inner class GetAppFiltersHandler : AsyncHttpResponseHandler() {

        override fun onStart() {
            super.onStart()
            setProgressStatus(true, false)
        }

        /**
         * The adapter receives the freshly cleared and refilled list. A non-zero error code leaves
         * both the list and the adapter untouched.
         */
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
                                // The id is passed as a string built from the numeric id.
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

    inner class LoadWallUserHandler(private var IsFirstLoad: Boolean) : AsyncHttpResponseHandler() {

        override fun onStart() {
            super.onStart()

            // Only the first load shows the progress overlay. Later pages rely on the bottom
            // wheel.
            if (IsFirstLoad)
                setProgressStatus(true, true)
            else
                setProgressStatus(false, false)
        }

        /**
         * Each page's users are appended to walluserlist. The "already seen" check uses userId,
         * which persists between pages. So indexes 0–4 of a page are compared against the ids
         * recorded from index 35 onward of the previous page.
         */
        override fun onSuccess(statusCode: Int, headers: Array<Header>, bytes: ByteArray) {
            try {
                val charset = Charset.forName("UTF-8")
                val RESPONSE = String(bytes, charset)
                Debug.e(TAG, "LoadShoutHandler response $RESPONSE")
                // The loading flag is cleared before parsing, so an empty or unparseable body
                // still releases it.
                setLoading(false)
                if (RESPONSE.isNotEmpty()) {

                    val objectsResponse = Gson().fromJson(RESPONSE, ShoutInfoResponse::class.java)
                    // Gson returns null for a body that is only whitespace, which passes the
                    // emptiness check above.
                    if (objectsResponse != null) {
                        if (objectsResponse.shoutInfo.error.code == 0) {
                            val size = objectsResponse.shoutInfo.shoutuserlist.size
                            for (index in 0 until size) {
                                val senderId = objectsResponse.shoutInfo.shoutuserlist[index].id.toInt()

                                // Ids are reset at index 5; from index 35 on they are recorded
                                // before the check below, so those users are skipped
                                if (index == 5) {
                                    // A new list replaces the old one, so ids recorded on earlier
                                    // pages stop filtering from this index onward.
                                    userId = ArrayList()
                                }
                                if (index >= 35) {
                                    userId.add(senderId)
                                }

                                if (!userId.contains(senderId)) {
                                    walluserlist.add(objectsResponse.shoutInfo.shoutuserlist[index])
                                }

                                // delimiterIsSet is never cleared in this class, so only the first
                                // delimiter item across all pages is changed to 2. That item is
                                // the same object added to walluserlist above, so the wall entry
                                // shows 2 as well.
                                if (objectsResponse.shoutInfo.shoutuserlist[index].s_delimiter == 1 && !delimiterIsSet) {
                                    delimiterIsSet = true
                                    objectsResponse.shoutInfo.shoutuserlist[index].s_delimiter = 2
                                }
                            }

                            showHomeList()

                            // The offset advances only when a full page of numberDiscover items
                            // arrives. Any other size ends paging. With numberDiscover at 0, only
                            // an empty page keeps paging open.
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
         * onFinish runs after both success and failure. The refresh spinner is always stopped
         * here, and isFinished is set whatever the outcome.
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
            // The bottom wheel is hidden only once paging has ended. After a plain network failure
            // it stays visible because NoLoadMore is unchanged.
            if (NoLoadMore) {
                wheel!!.visibility = View.GONE
            }

        }


    }


}
