/*
 * Shows a news feed list and three tabs (near by, friends, everybody) inside a fragment. After the
 * view exists, init attaches a NewsFeedAdapter to the list, passes it the five fixed strings "1"
 * to "5" and registers the fragment as the click listener for each tab. A tab click is mapped to
 * position 0, 1 or 2 and handed to setTabSelect, which only runs the inherited CheckSessionExpire.
 */
package com.app.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ListView

import com.app.adapter.NewsFeedAdapter
import com.ixdania.R

class FeedFragment : BaseFragment(), View.OnClickListener {

    private val TAG = this::class.java.name
    /**
     * Assigned in init, which runs from onViewCreated; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var newsFeedAdapter: NewsFeedAdapter

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_feed, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Initialize All Params
     */
    private fun init() {
        newsFeedAdapter = NewsFeedAdapter(activity, this)
        requireView().findViewById<ListView>(R.id.lvNewsFeed).adapter = newsFeedAdapter
        val temp = ArrayList<String>()
        temp.add("1")
        temp.add("2")
        temp.add("3")
        temp.add("4")
        temp.add("5")
        newsFeedAdapter.addAll(temp)
        requireView().findViewById<LinearLayout>(R.id.llTabNearBy).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llTabFriends).setOnClickListener(this)
        requireView().findViewById<LinearLayout>(R.id.llTabEverybody).setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // The view parameter is nullable, so a null view or any id other than the three tabs
        // matches no branch and does nothing.
        when (view?.id) {
            R.id.llTabNearBy -> setTabSelect(0, true)
            R.id.llTabFriends -> setTabSelect(1, true)
            R.id.llTabEverybody -> setTabSelect(2, true)
        }
    }

    /**
     * Handles a tab selection; currently only checks the session
     *
     * @param position  position
     * @param IsPageFlip If True Then page flip
     */
    private fun setTabSelect(position: Int, IsPageFlip: Boolean) {
        CheckSessionExpire()
    }
}
