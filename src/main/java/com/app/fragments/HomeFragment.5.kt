package com.app.fragments

// The rest of HomeFragment stands in HomeFragment.kt; these variant declarations of members whose chosen copy stands there stay out (see README).
class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {

    private var progressMore: ProgressWheel? = null
    private var userAge = 0
    private var ProfileClick: View.OnClickListener? = null
    private var onScrollListener: AbsListView.OnScrollListener? = null
    private var refreshListener: (() -> Unit)? = null
    private var GenderFilterClick: View.OnClickListener? = null
    private var mOnHomeSearchTextClick: View.OnClickListener? = null
    private var mOnClickHomeUserSetting: View.OnClickListener? = null
    private var mOnClickHomeSearch: View.OnClickListener? = null
}
