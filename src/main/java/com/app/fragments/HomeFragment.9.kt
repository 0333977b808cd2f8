package com.app.fragments

// The rest of HomeFragment stands in HomeFragment.kt; these variant declarations of members whose chosen copy stands there stay out (see README).
class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {

    private val walluserlist = ArrayList<ShoutUser>()
}
