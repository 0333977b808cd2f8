package com.app.fragments

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.view.View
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
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import butterknife.Unbinder
import com.android.volley.RequestQueue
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
import com.app.dialog.MyProfileDialog
import com.app.views.HorizontalListView
import com.app.views.ProgressWheel
import com.loopj.android.http.AsyncHttpClient
import com.sydalor.`object`.AppFilterResponse
import com.sydalor.`object`.AreasResponse
import com.sydalor.`object`.CountryResponse
import com.sydalor.`object`.SexPreferenceResponse
import com.sydalor.`object`.ShoutInfoResponse
import com.sydalor.`object`.Spinner
import com.sydalor.`object`.StateResponse
import java.util.ArrayList

/*
 * Home screen fragment. Holds the views, adapters, listeners, filter and
 * list data, and a broadcast receiver that closes the profile dialog.
 */
class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {

    lateinit var requestQueue: RequestQueue
    /**
     * Uses the runtime class, so a subclass logs under its own name.
     */
    private val TAG = javaClass.simpleName
    private lateinit var client: AsyncHttpClient
    private var lstshout: ListView? = null
    /**
     * The list reference never changes; refreshes must change its contents rather than replace it.
     */
    private val walluserlist = ArrayList<ShoutInfoResponse.ShoutInfo.ShoutUser>()
    private var Footerview: View? = null
    internal var isLoading = false
    var isLastPage = false
    private var UserID = ""
    private var asyncHttpClient: AsyncHttpClient? = null
    private var wheel: ProgressWheel? = null
    private var progressMore: ProgressWheel? = null
    lateinit var unbinder: Unbinder
    private var userId = ArrayList<Int>()
    private val numberDiscover = 0
    private var nestedScrollView: NestedScrollView? = null
    /**
     * Nullable but starts as false, so readers must handle null as well as true and false.
     */
    private var isGridViewEnable: Boolean? = false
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
    internal var areasAdapter: AreasAdapter? = null
    internal var countryAdapter: CountryAdapter? = null
    internal var stateAdapter: StateAdapter? = null
    internal var mScrollView: ScrollView? = null
    internal var spinneradapter: SpinnerAdapter? = null
    internal var sexPreferenceAdapter: SexPreferenceAdapter? = null
    private var dialogspinner: Dialog? = null
    private var lvSpinner: ListView? = null
    internal var filteradapter: FilterAdapter? = null
    private var walluserAdapter: WallUserAdapter? = null
    private var llAddMeSpotLight: LinearLayout? = null
    private var edtQuickSerachKeyword: EditText? = null
    private var imgAdvanceSearch: TextView? = null
    private var txtfilter: TextView? = null
    private var skipMessage: Int = 0
    private var isDisplayShow: Boolean = false
    private var isFirstTimeShow: Boolean = false
    private var NoLoadMore: Boolean = false
    private var myProfileDialog: MyProfileDialog? = null
    private var delimiterIsSet = false
    private var userAge: Int = 0
    private var isFinished = false
    private var clickTabItem: ClickTabItem? = null
    internal var txtSearchAgeFrom: TextView? = null
    internal var txtSearchAgeTo: TextView? = null
    internal var txtSearchCountry: TextView? = null
    internal var txtSearchState: TextView? = null
    internal var txtSearchArea: TextView? = null
    internal var genderFilter: TextView? = null
    private var imgQuickSearch: ImageView? = null
    private var imgHomeSearch: TextView? = null
    private var imgHomeUserSetting: ImageView? = null
    private var imgprofile: TextView? = null

    // Closes the profile dialog when a tab item broadcast carries a position.
    private inner class ClickTabItem : BroadcastReceiver() {

        override fun onReceive(context: Context, intent: Intent?) {
            intent?.let {
                if (it.hasExtra("pos")) {
                    // myProfileDialog must be assigned before a broadcast carrying "pos" arrives;
                    // otherwise the !! throws a NullPointerException inside onReceive.
                    myProfileDialog!!.CloseDialog()
                }
            }
        }
    }

    private lateinit var ProfileClick: View.OnClickListener

    private lateinit var onScrollListener: AbsListView.OnScrollListener
    private var PAGE_START = 0
    private var TOTAL_PAGES = 0
    /**
     * Copies PAGE_START once, at construction; later changes to PAGE_START do not move
     * currentPage, but refreshListener re-reads it.
     */
    private var currentPage = PAGE_START
    /**
     * Paging state is reset before the fetch, so a pull-to-refresh reloads from the first page
     * rather than continuing after the last page loaded.
     */
    private var refreshListener: () -> Unit = {
        isLastPage = false
        currentPage = PAGE_START
        getGlobalAreas("2500")
    }
    private var GenderFilterClick: View.OnClickListener? = null
    /**
     * Both branches return false, so the long click is never reported as consumed and the normal
     * click handling still runs.
     */
    private var mOnLongClickAdapterItemClick: () -> Boolean = {
        if (!mSwipeRefreshWidget!!.isEnabled) {
            false
        } else {
            mSwipeRefreshWidget!!.setEnabled(true)
            false
        }
    }
    private var mOnClickAdapterItemClick = {
        openUserDetailFrg()
    }
    private var mOnHomeSearchTextClick: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            showDialog()
        }
    }
    private var FilterClick: AdapterView.OnItemClickListener? = null
    private var mOnClickHomeUserSetting: View.OnClickListener = object : View.OnClickListener {
        override fun onClick(v: View) {
            // With an empty default country, the country list is fetched instead of the search
            // dialog being opened.
            if (userServices.getDefaultCountry().equals("")) {
                getCountry()
            } else {
                // Fields are cleared before the dialog opens, so it never shows values from an
                // earlier search.
                blankTxt()

                showDialog()
            }
        }
    }
    private lateinit var mOnClickHomeSearch: View.OnClickListener
    private val sexpreferencelist = ArrayList<SexPreferenceResponse.SexPreferenceClass.SexPreference>()
    /**
     * Starts true, so picks go to the age-from field until this is set to false.
     */
    private var isAgeFrom = true
    private var spinnerlist: ArrayList<Spinner>? = null
    /**
     * isAgeFrom decides whether the picked item fills the age-from or the age-to field.
     */
    private var SpinnerClick = AdapterView.OnItemClickListener { parent, view, position,
                                                                 id ->
        val spinnercheck: Spinner
        // Any exception, such as a failed cast or a null text view, is swallowed; dismiss() is
        // then skipped, so the spinner dialog stays open.
        try {
            spinnercheck = parent.adapter.getItem(position) as Spinner
            if (isAgeFrom) {
                txtSearchAgeFrom!!.text = spinnercheck.name
            } else {
                txtSearchAgeTo!!.text = spinnercheck.name
            }
            dialogspinner!!.dismiss()
        } catch (ex: Exception) {
        }
    }
    private val countrylist = ArrayList<CountryResponse.CountriesClass.Countries>()
    private var GenderClick: AdapterView.OnItemClickListener? = null
    private var countryClick: AdapterView.OnItemClickListener? = null
    private val statelist = ArrayList<StateResponse.StateClass.State>()
    private var stateClick: AdapterView.OnItemClickListener? = null
    private val areaslist = ArrayList<AreasResponse.AreasClass.Areas>()
    private var areaClick: AdapterView.OnItemClickListener? = null
    private val filterlist = ArrayList<AppFilterResponse.GetAppFilters.Filter>()


}
