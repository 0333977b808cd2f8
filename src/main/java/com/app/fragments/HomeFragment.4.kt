package com.app.fragments

// The rest of HomeFragment stands in HomeFragment.kt; these variant declarations of members whose chosen copy stands there stay out (see README).
class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {

    internal lateinit var SpinnerClick: AdapterView.OnItemClickListener
    internal lateinit var GenderClick: AdapterView.OnItemClickListener
    internal lateinit var countryClick: AdapterView.OnItemClickListener
    internal lateinit var stateClick: AdapterView.OnItemClickListener
    internal lateinit var areaClick: AdapterView.OnItemClickListener
            // Any broadcast carrying a "pos" extra closes the profile dialog, whatever the value.
}
