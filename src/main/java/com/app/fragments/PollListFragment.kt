/*
 * Loads a paged list of poll alerts from the server into a ListView and opens poll details on tap.
 * LoadInitialData resets paging and calls getPollAlert, which sends a Volley GET for Top items
 * starting at Skip and appends the parsed alerts to the adapter. The scroll listener requests the
 * next page when the list end is reached, gated by isFinished so it starts nothing while a reply
 * is pending, and by NoLoadMore once a short, empty or failed reply arrives. A footer progress
 * wheel shows during later-page loads.
 */
package com.app.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView

import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.app.adapter.PollNotificationAdapter
import com.app.dashboard.BecomePrivilegedActivity
import com.app.dashboard.PollDetailsActivity
import com.app.utils.URLs
import com.app.utils.Utils
import com.app.views.ProgressWheel
import com.google.gson.Gson
import com.ixdania.R
import com.sydalor.`object`.AlertPollListResponse

class PollListFragment : BaseFragment(), View.OnClickListener {

    private var Footerview: View? = null
    /**
     * Set when a reply is shorter than Top, empty, unparsable or failed; blocks scroll-triggered
     * loads until LoadFreshAlerts resets it.
     */
    private var NoLoadMore = false
    /**
     * Offset of the next page; it grows by Top after each full page, as 0, 50, 100.
     */
    private var Skip = 0
    /**
     * False while a request is pending and true once a reply has been handled; the failure paths
     * leave it false, so scrolling cannot request again until a fresh load.
     */
    private var isFinished = false
    private lateinit var pollAllAdapter: PollNotificationAdapter
    private var wheel: ProgressWheel? = null
    private var requestQueue: RequestQueue? = null
    private val Top = 50 //Set Static Top value

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_polls_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        init()
    }

    /**
     * Clearing the field after stop makes getPollAlert build a new queue if it runs again.
     */
    override fun onDestroy() {
        super.onDestroy()
        requestQueue?.stop()
        requestQueue = null
    }

    /**
     * Initialize All Params
     */
    private fun init() {
        pollAllAdapter = PollNotificationAdapter(activity, this)
        if (requireView().findViewById<ListView>(R.id.lvPollAll).footerViewsCount == 0) {
            requireView().findViewById<ListView>(R.id.lvPollAll).addFooterView(AddFooterView())
        }
        requireView().findViewById<ListView>(R.id.lvPollAll).adapter = pollAllAdapter
        requireView().findViewById<ListView>(R.id.lvPollAll).setOnScrollListener(onScrollListener)
        requireView().findViewById<TextView>(R.id.tvNoPolls).typeface = Utils.getAmatic(activity)
        requireView().findViewById<TextView>(R.id.tvNoPolls2).typeface = Utils.getAmatic(activity)
    }

    /**
     * Add Init Data For Load
     */
    fun LoadInitialData() {
        LoadFreshAlerts()
    }

    /**
     * Clear Existing Data And Start Fresh Load
     */
    private fun LoadFreshAlerts() {
        if (!IsInternetConnected()) {
            ShowNoNetworkScreen()
            return
        }
        Skip = 0
        NoLoadMore = false
        isFinished = false
        requireView().findViewById<LinearLayout>(R.id.txterror).visibility = View.GONE
        if (wheel != null) {
            wheel!!.visibility = View.GONE
        }
        pollAllAdapter.addAll((ArrayList()))
        getPollAlert()
    }

    /**
     * When User Tap On Whole List Item That Time Called To This Method
     *
     * @param view View
     */
    override fun onClick(view: View) {
        // The row's tag must hold a PollAlert; any other tag makes this cast throw. Only
        // privileged users reach the detail screen.
        val obj: AlertPollListResponse.GetAppFilters.PollAlert = view.tag as AlertPollListResponse.GetAppFilters.PollAlert
        if (Utils.UserPrivileged(activity)) {
            val intent = Intent(activity, PollDetailsActivity::class.java)
            intent.putExtra(PollDetailsActivity.ARG_QUIZ_ID, obj.custom2)
            startActivity(intent)
        } else {
            val intent = Intent(activity, BecomePrivilegedActivity::class.java)
            activity!!.startActivity(intent)
        }
    }

    /**
     * Check Data is Empty Or Not
     */
    private fun ShowEmptyScreen() {
        // Uses the nullable view with ?. calls, so a reply arriving after the view is gone changes
        // nothing here instead of throwing.
        if (pollAllAdapter.count == 0) {
            view?.findViewById<LinearLayout>(R.id.txterror)?.visibility = View.VISIBLE
        } else {
            view?.findViewById<LinearLayout>(R.id.txterror)?.visibility = View.GONE
        }
    }

    /**
     * Call List Of All Polls ListView
     */
    private fun getPollAlert() {
        requireView().findViewById<LinearLayout>(R.id.txterror).visibility = View.GONE
        // Top and Skip reach the URL builder as strings, such as "50" and "100" for the third
        // page.
        val Url = URLs.GetNotifications(activity, "7", Top.toString(), Skip.toString())
        val eventUpcoming = StringRequest(Request.Method.GET, Url,
                Response.Listener { response ->
                    wheel?.visibility = View.INVISIBLE
                    try {
                        val resObj = Gson().fromJson<AlertPollListResponse>(response, AlertPollListResponse::class.java)
                        // A reply counts as a page only if it parses, its error code is 0 and its
                        // list is nonempty; otherwise paging ends and the error layout shows only
                        // if the adapter is empty.
                        if (resObj != null && resObj.getAlert.error.code == 0
                                && resObj.getAlert.alertList.size != 0) {
                            pollAllAdapter.addAll((resObj.getAlert.alertList))
                            // Exactly Top items means more may follow, so 50 items move Skip from
                            // 0 to 50, while 37 items set NoLoadMore; if the total is an exact
                            // multiple of 50, the next reply is empty and ends paging with the
                            // error layout hidden.
                            if (resObj.getAlert.alertList.size == Top) {
                                Skip += Top
                            } else {
                                NoLoadMore = true
                            }
                        } else {
                            NoLoadMore = true
                            ShowEmptyScreen()
                        }
                        isFinished = true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        NoLoadMore = true
                        ShowEmptyScreen()
                    }
                }, Response.ErrorListener {
            wheel?.visibility = View.INVISIBLE
            NoLoadMore = true
            ShowEmptyScreen()
        })
        // One request queue is created on first use and reused for later calls.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(activity)
        }
        requestQueue!!.add(eventUpcoming)
    }

    /**
     * Method to add footer view witn process bar
     *
     * @return footer view
     */
    private fun AddFooterView(): View {
        val inflater = activity!!.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        Footerview = inflater.inflate(R.layout.materialprogress, null)
        wheel = Footerview?.findViewById<View>(R.id.progress_wheel) as ProgressWheel
        if (wheel != null) {
            wheel!!.layoutParams.height = resources.getDimension(R.dimen.footer_progress_h_w).toInt()
            wheel!!.layoutParams.width = resources.getDimension(R.dimen.footer_progress_h_w).toInt()
            wheel!!.setRimWidth(4)
            wheel!!.setBarWidth(4)
            // The wheel spins from the start but stays invisible until the scroll listener shows
            // it for a next-page load; each reply hides it again.
            wheel!!.visibility = View.INVISIBLE
            wheel!!.setBarColor(Utils.getColor(activity, R.color.header_bg_color))
            wheel!!.setSpinSpeed(0.5f)
            wheel!!.setProgress(1.0f)
            wheel!!.spin()
        }
        return Footerview!!
    }


    internal var onScrollListener: AbsListView.OnScrollListener = object : AbsListView.OnScrollListener {
        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {}
        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            if (totalItemCount > 0) {
                if (!IsInternetConnected()) {
                    ShowNoNetworkScreen()
                    return
                }
                if (isFinished) {
                    if (!NoLoadMore) {
                        // The end is reached when the last visible row is the last item: with 50
                        // alerts plus the footer (51 rows), 10 visible and first visible 41, 51 -
                        // 10 - 41 = 0.
                        if (totalItemCount - visibleItemCount - firstVisibleItem == 0) {
                            // Clearing isFinished before sending stops later onScroll calls from
                            // firing duplicate requests while this one is pending.
                            isFinished = false
                            if (wheel != null) {
                                wheel!!.visibility = View.VISIBLE
                            }
                            getPollAlert()
                        }
                    }
                }
            }
        }
    }

}
