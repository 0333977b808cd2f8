package com.app.fragments

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

/**
 * Simply maps the trailing lambda syntax to a [SwipeRefreshLayout.OnRefreshListener]
 */

internal class RefreshListenerWrapper(private val function: () -> Unit): SwipeRefreshLayout.OnRefreshListener {

    /**
     * Runs the wrapped lambda each time a swipe refresh is triggered.
     */
    override fun onRefresh() {
        function()
    }
}
