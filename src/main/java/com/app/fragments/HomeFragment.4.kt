package com.app.fragments

import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import butterknife.ButterKnife
import butterknife.Unbinder
import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.app.adapter.FilterAdapter
import com.app.adapter.WallUserAdapter
import com.app.dashboard.BecomePrivilegedActivity
import com.app.dialog.MyProfileDialog
import com.app.utils.Constant
import com.app.utils.Debug
import com.app.utils.PreferenceField
import com.app.utils.Utils
import com.app.views.ProgressWheel
import com.appodeal.ads.Appodeal
import com.ixdania.R
import java.util.Date

class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {


    internal lateinit var SpinnerClick: AdapterView.OnItemClickListener
    internal lateinit var GenderClick: AdapterView.OnItemClickListener
    internal lateinit var countryClick: AdapterView.OnItemClickListener
    internal lateinit var stateClick: AdapterView.OnItemClickListener
    internal lateinit var areaClick: AdapterView.OnItemClickListener
    private var myProfileDialog: MyProfileDialog? = null
    private var walluserAdapter: WallUserAdapter? = null
    private var filteradapter: FilterAdapter? = null
    lateinit var requestQueue: RequestQueue
    private var llAddMeSpotLight: LinearLayout? = null
    private var clickTabItem: ClickTabItem? = null
    private var wheel: ProgressWheel? = null
    private var Footerview: View? = null
    internal var room: String = "All"
    internal var stateId: Int = 0
    lateinit var unbinder: Unbinder
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Utils.googleTrack("Home View", activity!!.application)
        filteradapter = FilterAdapter(activity!!)
        walluserAdapter = WallUserAdapter(activity!!, imageLoader, this, this)
        // Only report whether a push token is stored, never the token itself
        Debug.e("Tag","Token=>"+(if (Utils.getPref(activity,PreferenceField.activePushToken,"").isEmpty()) "<none>" else "<set>"))
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        Debug.e(TAG, "onCreateView")
        val view = inflater.inflate(R.layout.fragment_home, container, false)
        unbinder = ButterKnife.bind(this, view)
        // Any exception here skips the remaining setup steps, such as the spotlight click
        // listener. It is only printed, and the inflated view is still returned.
        try {
            requestQueue = Volley.newRequestQueue(activity)
            clickTabItem = ClickTabItem()
            // Tab-click broadcasts reach this fragment only through this local receiver.
            LocalBroadcastManager.getInstance(activity!!).registerReceiver(clickTabItem!!, IntentFilter(Constant.UPDATE_TAB_CLICK))
            initTab(view)
            GetAdSettings()
            ShowGoogleAd()
            llAddMeSpotLight!!.setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // An empty stored picture means the user has no profile photo, so the
                    // spotlight flow stops here.
                    if (Utils.getPref(activity, PreferenceField.userPic, "").length == 0) {
                        //Show No Profile Dialog
                        Utils.showNoProfileDialog(activity)
                    } else {
                        val ThisTime = Date().time
                        val VideoWatchedDate = Utils.getPref(activity, PreferenceField.videoWatchedDateSpotlight, 0.toLong())
                        // The stored value is the time, in milliseconds, until which a new
                        // spotlight is blocked. Subtracting now gives the time left. The default
                        // of 0 is always in the past, so the result is negative and a spotlight is
                        // allowed.
                        val result = VideoWatchedDate - ThisTime
                        // Integer division truncates toward zero. For example, 600000 ms left
                        // gives 10 minutes, and 59000 ms left gives 0.
                        val spotlightinMin = result / (1000 * 60)
                        // Zero or fewer whole minutes left counts as expired, so a wait of under
                        // one minute is not enforced.
                        if (spotlightinMin <= 0) {
                            // Add Spotlight
                            if (Utils.UserPrivileged(activity)) {
                                Utils.addSpotlight(activity)
                                // Show Add Spotlight
                                Utils.showSpotalightDialog(activity, false)
                                // The spotlight list is reloaded so the newly added entry appears.
                                getSpotLight() // refreshing
                            } else {
                                val intent = Intent(activity, BecomePrivilegedActivity::class.java)
                                intent.putExtra("ARG_TYPE", true)
                                activity!!.startActivity(intent)
                            }
                        } else {
                            showSpotalightDialog(spotlightinMin)
                        }
                    }
                }

            })

        } catch (e: Exception) {
            e.printStackTrace()
        }

        return view
    }

    private fun showSpotalightDialog(remaningMin: Long) {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val dialogLayout = activity!!.layoutInflater.inflate(R.layout.custom_dialog, null)
        val txttitle = dialogLayout.findViewById<TextView>(R.id.txttitle)
        txttitle.text = getString(R.string.be_on_spotlight)
        var txtmsg = dialogLayout.findViewById<TextView>(R.id.txtmsg)
        val strremso = getString(R.string.remaining_spot_msg)
        // The minute count is passed as a string, so the resource's placeholder must accept a
        // string.
        val finalremainingmso = String.format(strremso,remaningMin.toString())
        txtmsg.text = finalremainingmso
        val txtok = dialogLayout.findViewById<TextView>(R.id.txtok)
        txtok.text = resources.getString(R.string.ok)
        txtok.setOnClickListener(SpotlightDialogOkListener(dialog))
        dialog.setContentView(dialogLayout)
        dialog.show()
    }

    private fun showSearchDialog() {
        val dialog = Dialog(activity!!)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        val dialogLayout = activity!!.layoutInflater.inflate(R.layout.custom_dialog, null)
        val txttitle = dialogLayout.findViewById<TextView>(R.id.txttitle)
        txttitle.text = getString(R.string.search)
        val txtmsg = dialogLayout.findViewById<TextView>(R.id.txtmsg)
        txtmsg.text = "You must write at least 3 characters."
        val txtok = dialogLayout.findViewById<TextView>(R.id.txtok)
        txtok.text = resources.getString(R.string.ok)
        txtok.setOnClickListener(SearchDialogOkListener(dialog))
        dialog.setContentView(dialogLayout)
        dialog.show()
    }

    private val TAG = this.javaClass.simpleName

    private inner class ClickTabItem : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            // Any broadcast carrying a "pos" extra closes the profile dialog, whatever the value.
            if (intent != null && intent.hasExtra("pos")) {
                myProfileDialog!!.CloseDialog()
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // The banner and spotlight are refreshed on every resume, not just when the view is first
        // created.
        ShowGoogleAd()
        getSpotLight()

    }

    private fun ShowGoogleAd() {
        val activity = activity
        // The privilege flag defaults to true, so a user whose flag was never stored is treated as
        // privileged and sees no banner.
        if (activity != null && !Utils.getPref(activity, PreferenceField.userIsPrivileged, true)) {
            if (Utils.adCanShow(activity)) {
                Appodeal.setBannerViewId(R.id.appodeal_banner_home)
                Appodeal.show(activity, Appodeal.BANNER_VIEW)
            }
        }

    }

    fun UpdateDialog() {
        // The profile dialog is rebound only when one exists.
        if (myProfileDialog != null) {
            myProfileDialog!!.BindPrivilegedData()
        }

    }

    private fun AddFooterView(): View {
        val inflater = activity!!
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        this.Footerview = inflater.inflate(R.layout.materialprogress, null)
        wheel = Footerview!!.findViewById(net.ixdania.R.id.progress_wheel)
        // getDimension returns pixels as a float. They are truncated to int for the layout params.
        wheel!!.layoutParams.height = resources.getDimension(R.dimen.footer_progress_h_w).toInt()
        wheel!!.layoutParams.width = resources.getDimension(R.dimen.footer_progress_h_w).toInt()
        wheel!!.rimWidth = 4
        wheel!!.barWidth = 4
        // The footer wheel spins while invisible, so it only has to be made visible to show
        // loading.
        wheel!!.visibility = View.INVISIBLE
        wheel!!.barColor = Utils.getColor(activity, R.color.header_bg_color)
        wheel!!.spinSpeed = 0.5f
        wheel!!.setProgress(1f)
        wheel!!.spin()
        return Footerview!!
    }

    private inner class SpotlightDialogOkListener(private val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.cancel()
        }
    }

    private inner class SearchDialogOkListener(private val dialog: Dialog) : View.OnClickListener {

        override fun onClick(v: View) {
            dialog.cancel()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Failures here, including a null dialog, are caught so that unbind below still runs.
        try {
            myProfileDialog!!.onDestroy()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        unbinder.unbind()
    }

}
