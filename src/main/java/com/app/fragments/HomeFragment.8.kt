package com.app.fragments

// The rest of HomeFragment stands in HomeFragment.kt; these variant declarations of members whose chosen copy stands there stay out (see README).
class HomeFragment() : com.app.fragments.BaseFragment(), View.OnClickListener,
    View.OnLongClickListener {

    private var NoLoadMore: Boolean = false
    private val numberDiscover: Int
    private var spinnerlist: ArrayList<Spinner>? = null
    private var stateClick: AdapterView.OnItemClickListener? = null
    private var areaClick: AdapterView.OnItemClickListener? = null
}
