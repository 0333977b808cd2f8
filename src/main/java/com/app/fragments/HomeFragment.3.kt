/*
 * Declares HomeFragment's state: listener slots that must be assigned before use, paging counters,
 * and nullable view references that stay null until set. The fragment is a BaseFragment that also
 * serves as its own click and long-click listener, so its callbacks can reach these fields.
 */
package com.app.fragments

// The rest of HomeFragment stands in HomeFragment.kt; these variant declarations of members whose chosen copy stands there stay out (see README).
class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {

    /**
     * Each lateinit slot throws UninitializedPropertyAccessException if it is read before being
     * assigned.
     */
    internal lateinit var ProfileClick: View.OnClickListener
    internal lateinit var onScrollListener: AbsListView.OnScrollListener
    internal var PAGE_START = 0
    internal var TOTAL_PAGES = 0
    /**
     * Takes PAGE_START's value at construction, so it starts at 0, and later changes to PAGE_START
     * do not move it.
     */
    internal var currentPage = PAGE_START
    internal lateinit var refreshListener: () -> Unit
    internal lateinit var GenderFilterClick: View.OnClickListener
    internal lateinit var mOnLongClickAdapterItemClick: () -> Boolean
    internal lateinit var mOnClickAdapterItemClick: () -> Unit
    internal lateinit var mOnHomeSearchTextClick: View.OnClickListener
    internal lateinit var FilterClick: AdapterView.OnItemClickListener
    internal lateinit var mOnClickHomeUserSetting: View.OnClickListener
    internal lateinit var mOnClickHomeSearch: View.OnClickListener
    /**
     * View references start as null and need null-safe access until they are assigned.
     */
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
    private var imgQuickSearch: ImageView? = null//imgQuickSearch
    private var txtSearchCountry: TextView? = null        //Country
    private var txtSearchState: TextView? = null        //State
    private var txtSearchArea: TextView? = null        //Area
    private var imgHomeUserSetting: ImageView? = null    //User Setting dialog
    private var imgHomeSearch: TextView? = null        //Home Search
    /**
     * Stays null until a list is assigned, so callers must check it before iterating.
     */
    private var spinnerlist: ArrayList<Spinner>? = null
    var userGridRecyclerView: RecyclerView?=null
}
