package com.app.fragments

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.AbsListView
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
import com.app.adapter.HomeSpotlight1Adapter
import com.app.adapter.HomeSpotlightAdapter
import com.app.adapter.WallUserAdapter
import com.app.dialog.MyProfileDialog
import com.app.utils.PreferenceField
import com.app.utils.Utils
import com.app.views.HorizontalListView
import com.app.views.ProgressWheel
import com.ixdania.R
import com.sydalor.`object`.ShoutInfoResponse
import java.util.ArrayList

class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {

    private var mSwipeRefreshWidget: SwipeRefreshLayout? = null
    private var imgprofile: TextView? = null
    private var myProfileDialog: MyProfileDialog? = null
    private var progressMore: ProgressWheel? = null
    private var nestedScrollView: NestedScrollView? = null
    private var llDisplayView: LinearLayout? = null
    private var llDisplayView1: LinearLayout? = null
    private var lnrhomesearch: FrameLayout? = null
    private var imgHomeUserSetting: ImageView? = null
    private var imgHomeSearch: TextView? = null
    private var edtQuickSerachKeyword: EditText? = null
    private var imgAdvanceSearch: TextView? = null
    private var imgQuickSearch: ImageView? = null
    private var mScrollView: ScrollView? = null
    private var txtSearchAgeFrom: TextView? = null
    private var txtSearchAgeTo: TextView? = null
    private var txtSearchCountry: TextView? = null
    private var txtSearchState: TextView? = null
    private var txtSearchArea: TextView? = null
    private var txtfilter: TextView? = null
    private var genderFilter: TextView? = null
    private var userId = ArrayList<Int>()
    private var isDisplayShow: Boolean = false
    private var isFirstTimeShow: Boolean = false
    private var rlList: RelativeLayout? = null

    private var homeSpotlightAdapter: HomeSpotlightAdapter? = null
    private var homeSpotlight1Adapter: HomeSpotlight1Adapter? = null
    private var listImageView: AppCompatImageView? = null
    private var listImageView1: AppCompatImageView? = null
    private var listGridImageView: AppCompatImageView? = null
    private var listGridImageView1: AppCompatImageView? = null
    private var rvHorizontal: HorizontalListView? = null
    private var rvSpotLight: RecyclerView? = null
    private var llAddMeSpotLight: LinearLayout? = null
    private var lstshout: ListView? = null
    private var userGridRecyclerView: RecyclerView? = null
    private var walluserAdapter: WallUserAdapter? = null
    private val walluserlist = ArrayList<ShoutInfoResponse.ShoutInfo.ShoutUser>()
    private var userAge = 0

    private var isGridViewEnable: Boolean? = null
    private var UserID = ""

    private var ProfileClick: View.OnClickListener? = null
    private var onScrollListener: AbsListView.OnScrollListener? = null
    private var refreshListener: (() -> Unit)? = null
    private var GenderFilterClick: View.OnClickListener? = null
    private var mOnHomeSearchTextClick: View.OnClickListener? = null
    private var mOnClickHomeUserSetting: View.OnClickListener? = null
    private var mOnClickHomeSearch: View.OnClickListener? = null

    private fun initTab(gv: View) {
        // Any stored value other than "true" (in any letter case), including a missing value,
        // becomes false. This is the only assignment, so getHomeData's isGridViewEnable!! throws
        // if getHomeData is called before initTab.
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
        // The dimension in pixels is truncated toward zero, so 40.7px becomes 40.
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
        // The listener fields are read here, once. They must be assigned before initTab runs, or
        // these views keep a null listener.
        imgprofile!!.setOnClickListener(ProfileClick)

        myProfileDialog = MyProfileDialog(activity)
        mSwipeRefreshWidget = gv.findViewById<View>(R.id.swipe_refresh_widget_city) as SwipeRefreshLayout
        mSwipeRefreshWidget!!.setColorSchemeResources(R.color.swipe_to_refresh_orange, R.color.swipe_to_refresh_green, R.color.swipe_to_refresh_blue, R.color.swipe_to_refresh_purple)
        // With no refreshListener set, null is passed and pulling to refresh triggers no callback.
        mSwipeRefreshWidget!!.setOnRefreshListener(refreshListener?.let { SwipeRefreshLayout.OnRefreshListener(it) })

        UserID = Utils.getPref(activity, PreferenceField.userId, "")

        lnrhomesearch = gv.findViewById<View>(R.id.lnrhomesearch) as FrameLayout
        // The bar starts hidden and fully transparent. Setting it to VISIBLE alone leaves it
        // invisible until alpha is raised.
        lnrhomesearch!!.visibility = View.GONE
        lnrhomesearch!!.alpha = 0f
        imgHomeUserSetting = gv.findViewById<View>(R.id.imgHomeUserSetting) as ImageView
        imgHomeSearch = gv.findViewById<View>(R.id.imgHomeSearch) as TextView
        imgHomeUserSetting!!.setOnClickListener(mOnClickHomeUserSetting)
        imgHomeSearch!!.setOnClickListener(mOnClickHomeSearch)
        genderFilter = gv.findViewById<View>(R.id.genderFilter) as TextView
        genderFilter!!.setOnClickListener(GenderFilterClick)
        genderFilter!!.tag = 2

        imgAdvanceSearch = gv.findViewById<View>(R.id.imgAdvanceSearch) as TextView
        imgQuickSearch = gv.findViewById<View>(R.id.imgQuickSearch) as ImageView

        mScrollView = gv.findViewById<View>(R.id.scrollView) as ScrollView

        edtQuickSerachKeyword = gv.findViewById<View>(R.id.edtQuickSerachKeyword) as EditText

        // The keyboard's Done or Go action runs the quick search
        edtQuickSerachKeyword!!.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_GO) {
                // This goes through imgQuickSearch's listener, mOnHomeSearchTextClick, so the
                // keyboard and the search icon share one handler.
                imgQuickSearch!!.performClick()
            }
            // Returning true consumes every editor action, not only Done and Go, so the keyboard's
            // default handling never runs.
            true
        }
        txtSearchAgeFrom = gv.findViewById<TextView>(R.id.txtSearchAgeFrom)
        txtSearchAgeTo = gv.findViewById<TextView>(R.id.txtSearchAgeTo)
        txtSearchCountry = gv.findViewById<TextView>(R.id.txtSearchCountry)
        txtSearchState = gv.findViewById<TextView>(R.id.txtSearchState)
        txtSearchArea = gv.findViewById<TextView>(R.id.txtSearchArea)
        txtfilter = gv.findViewById<TextView>(R.id.txtfilter)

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
        // Throws if the fragment is not attached to an activity when initTab runs.
        homeSpotlightAdapter = HomeSpotlightAdapter(activity!! as Context, this)
        homeSpotlight1Adapter = HomeSpotlight1Adapter(activity!! as Activity, this)
        rvHorizontal!!.adapter = homeSpotlightAdapter
        rvSpotLight!!.adapter = homeSpotlight1Adapter

        // Guards against a second footer when initTab runs again on the same ListView. The footer
        // is added before setting the adapter because older Android releases reject addFooterView
        // after setAdapter.
        if (lstshout!!.getFooterViewsCount() == 0) {
            lstshout!!.addFooterView(AddFooterView())
        }
        lstshout!!.adapter = walluserAdapter
        lstshout!!.setOnScrollListener(onScrollListener)

        getHomeData()
        // walluserlist may still be empty at this point, so the grid starts with no items.
        DisplayAsymetricGridData(walluserlist)

        val strAge = Utils.getPref(activity, PreferenceField.userAge, "")
        // A missing or non-numeric age falls back to 0. For example, "25" gives 25, while "" or "
        // 25" gives 0 because parseInt does not trim.
        try {
            userAge = Integer.parseInt(strAge)
        } catch (e: java.lang.Exception) {
            userAge = 0
        }


        setHomeSearch()
        // Runs after getHomeData, so llDisplayView always ends up hidden here, whatever the stored
        // display option is.
        setDisplayVisibility(false)
    }


    fun getHomeData() {
        getWall(true)
        setGridView()
        setDisplayVisibility(isGridViewEnable!!)
    }

    /**
     * Shows or hides llDisplayView at most once per change. Showing only works after a hide has
     * set both flags, and repeated calls with the same argument do nothing. After initTab the view
     * is hidden with isDisplayShow and isFirstTimeShow both true, so the next call with true shows
     * it.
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


}
