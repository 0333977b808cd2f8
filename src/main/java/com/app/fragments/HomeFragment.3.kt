package com.app.fragments

import android.app.Dialog
import android.util.Log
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
import com.app.adapter.FilterAdapter
import com.app.adapter.HomeSpotlight1Adapter
import com.app.adapter.HomeSpotlightAdapter
import com.app.dialog.MyProfileDialog
import com.app.utils.Utils
import com.app.views.ProgressWheel
import com.sydalor.`object`.ShoutInfoResponse
import com.sydalor.`object`.Spinner
import java.util.ArrayList
import timber.log.Timber

class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {
    lateinit var unbinder: Unbinder
    private var lnrhomesearch: FrameLayout? = null
    internal lateinit var ProfileClick: View.OnClickListener
    internal lateinit var onScrollListener: AbsListView.OnScrollListener
    internal var PAGE_START = 0
    internal var TOTAL_PAGES = 0
    /**
     * Paging starts from PAGE_START, which is 0.
     */
    internal var currentPage = PAGE_START
    internal var isLoading = false
    internal var isLastPage = false
    internal lateinit var refreshListener: () -> Unit
    internal lateinit var GenderFilterClick: View.OnClickListener
    internal lateinit var mOnLongClickAdapterItemClick: () -> Boolean
    internal lateinit var mOnClickAdapterItemClick: () -> Unit
    internal lateinit var mOnHomeSearchTextClick: View.OnClickListener
    internal lateinit var FilterClick: AdapterView.OnItemClickListener
    internal lateinit var mOnClickHomeUserSetting: View.OnClickListener
    internal lateinit var mOnClickHomeSearch: View.OnClickListener
    var listImageView: AppCompatImageView? = null
    var listImageView1: AppCompatImageView? = null
    var listGridImageView: AppCompatImageView? = null
    var listGridImageView1: AppCompatImageView? = null
    var llAddMeSpotLight: LinearLayout? = null
    var rvSpotLight: RecyclerView?=null
    var llDisplayView :LinearLayout? = null
    var llDisplayView1 :LinearLayout? = null
    var rlList:RelativeLayout?=null
    var nestedScrollView: NestedScrollView? = null
    var progressMore: ProgressWheel? = null
    private var imgQuickSearch: ImageView? = null//imgQuickSearch
    private var edtQuickSerachKeyword: EditText? = null
    private var txtSearchCountry: TextView? = null        //Country
    private var txtSearchState: TextView? = null        //State
    private var txtSearchArea: TextView? = null        //Area
    private var txtSearchAgeFrom: TextView? = null
    private var txtSearchAgeTo: TextView? = null
    private var txtfilter: TextView? = null
    private var wheel: ProgressWheel? = null
    private var imgHomeUserSetting: ImageView? = null    //User Setting dialog
    private var imgHomeSearch: TextView? = null        //Home Search
    private var imgAdvanceSearch: TextView? = null
    private var lstshout: ListView? = null
    /**
     * Stays null until one of the list or grid buttons is tapped.
     */
    private var isGridViewEnable: Boolean? = null
    private var dialogspinner: Dialog? = null
    private var userAge: Int = 0
    private var spinnerlist: ArrayList<Spinner>? = null

    private var mSwipeRefreshWidget: SwipeRefreshLayout? = null
    private var mScrollView: ScrollView? = null
    private var myProfileDialog: MyProfileDialog? = null
    private var homeSpotlightAdapter: HomeSpotlightAdapter? = null
    private var homeSpotlight1Adapter: HomeSpotlight1Adapter? = null
    var userGridRecyclerView: RecyclerView?=null
    private var filteradapter: FilterAdapter? = null
    private var genderFilter: TextView? = null
    override fun onClick(v: View?) {
        // A null view gives a null id, which matches no branch, so the click is ignored.
        val id = v?.id
        if (id==com.ixdania.R.id.listImageView||id==com.ixdania.R.id.listImageView1){
            // The list buttons set isGridViewEnable to true and show llDisplayView, while the grid
            // buttons below set it to false and hide it. Both then call showHomeList.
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
                // The tag must hold a ShoutUser. Any other tag type throws ClassCastException,
                // which the catch below logs, so the tap then does nothing.
                val user = v!!.tag as ShoutInfoResponse.ShoutInfo.ShoutUser
                if (user != null)
                    // An id of 0L opens no profile. Only non-zero ids are passed on, as strings.
                    if (user.id != 0L)
                        CheckprofileBlocked(user.id.toString() + "")
            } catch (ex: Exception) {
                Log.e("Tag", "Error=>" + ex.message)
            }
        }else if(id==net.ixdania.R.id.llUserProfile||id==net.ixdania.R.id.llUserProfile1)
        {
                    Utils.hideKeyBoard(activity!!, v)
                    // This cast succeeds only when the view tag holds a ShoutUser.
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
     * Returning true marks the long press as consumed, so Android does not also deliver a click to
     * this view when the press ends.
     */
    override fun onLongClick(v: View?): Boolean {
        callForLongPress(true)
        return true
    }
}
