package com.app.fragments

import android.animation.Animator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.RelativeLayout
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.core.widget.ImageViewCompat
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.Response
import com.android.volley.toolbox.StringRequest
import com.app.adapter.HomeGridAdapter
import com.app.adapter.HomeSpotlight1Adapter
import com.app.adapter.HomeSpotlightAdapter
import com.app.adapter.WallUserAdapter
import com.app.dashboard.DashBoardActivity
import com.app.dashboard.MyProfileActivity
import com.app.dashboard.OtherProfileActivity
import com.app.dashboard.ProfileBlockedActivity
import com.app.dialog.MyProfileDialog
import com.app.utils.Debug
import com.app.utils.PreferenceField
import com.app.utils.URLs
import com.app.utils.Utils
import com.google.gson.Gson
import com.loopj.android.http.AsyncHttpResponseHandler
import com.ixdania.R
import com.sydalor.`object`.AsymetricGridObject
import com.sydalor.`object`.CheckBlockResponse
import com.sydalor.`object`.SexPreferenceResponse
import com.sydalor.`object`.ShoutInfoResponse
import com.sydalor.`object`.ShoutInfoResponse.ShoutInfo.ShoutUser
import cz.msebera.android.httpclient.Header
import java.nio.charset.Charset
import java.util.ArrayList

class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {
    private val TAG = this.javaClass.simpleName

    private var listGridImageView: AppCompatImageView? = null
    private var listImageView: AppCompatImageView? = null
    private var lnrhomesearch: FrameLayout? = null
    private var lstshout: ListView? = null
    private var rlList: RelativeLayout? = null
    private var homeGridAdapter: HomeGridAdapter? = null
    private var walluserAdapter: WallUserAdapter? = null
    private val walluserlist = ArrayList<ShoutUser>()
    private var userId = ArrayList<Int>()
    private var myProfileDialog: MyProfileDialog? = null
    lateinit var requestQueue: RequestQueue
    private var isGridViewEnable: Boolean? = null
    private val sexpreferencelist = ArrayList<SexPreferenceResponse.SexPreferenceClass.SexPreference>()

    private var homeSpotlightAdapter: HomeSpotlightAdapter? = null
    private var homeSpotlight1Adapter: HomeSpotlight1Adapter? = null
    private var userAge: Int = 0


    /** turn search view visibility
     * @param show
     */
    fun triggerSearchWrapper(show: Boolean) {

        if (show) {
            lnrhomesearch!!.animate().setDuration(300).alpha(1f)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {
                        // Alpha is reset to 0 before the view is made visible, so the fade-in
                        // starts from transparent instead of flashing at its old alpha.
                        lnrhomesearch!!.alpha = 0f
                        lnrhomesearch!!.visibility = View.VISIBLE
                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The listener is cleared because it stays attached to this view's
                        // animator and would otherwise run again on later animate() calls.
                        lnrhomesearch!!.animate().setListener(null)
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                }).start()
        } else {
            lnrhomesearch!!.animate().setDuration(300).alpha(0f)
                .setListener(object : Animator.AnimatorListener {
                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        // The view is set to GONE only after the fade-out ends, so it keeps its
                        // layout space while fading.
                        lnrhomesearch!!.visibility = View.GONE
                    }

                    override fun onAnimationCancel(animation: Animator) {

                    }

                    override fun onAnimationRepeat(animation: Animator) {

                    }
                }).start()
        }
        // The bottom bar follows the search view only when the host is a DashBoardActivity, and is
        // left alone otherwise.
        if (activity is DashBoardActivity) {
            val parent = activity as DashBoardActivity?
            parent?.triggerBottomBar(show)
        }
    }

    private fun showHomeList() {
        if (activity != null && walluserlist != null) {
            // isGridViewEnable must be set before this runs or the !! throws. True leads to
            // updateListView and false to updateGridView.
            if (isGridViewEnable!!) {
                updateListView()
            } else {
                updateGridView()
            }
        }
    }

//=====================================Grid View=========================================//

    private fun updateGridView() {
        // The mode is stored as the string "false" rather than a boolean. updateListView stores
        // "true" under the same key.
        Utils.setPref(activity, PreferenceField.homeDisplayOption, false.toString() + "")
        ImageViewCompat.setImageTintList(listImageView!!, ColorStateList.valueOf(ContextCompat.getColor(activity!!, R.color.txt_black)))
        ImageViewCompat.setImageTintList(listGridImageView!!, ColorStateList.valueOf(ContextCompat.getColor(activity!!, R.color.txt_white)))
        lstshout!!.visibility = View.GONE
        rlList!!.visibility = View.VISIBLE
        displayRecylerData(walluserlist)
        // The button for the mode now shown is tinted white and disabled, so tapping it again
        // cannot rebuild the same view. The other button is black and stays enabled.
        listGridImageView!!.isEnabled = false
        listImageView!!.isEnabled = true
    }


//===============================List View ============================================//

    private fun updateListView() {
        Utils.setPref(activity, PreferenceField.homeDisplayOption, true.toString() + "")
        ImageViewCompat.setImageTintList(listImageView!!, ColorStateList.valueOf(ContextCompat.getColor(activity!!, R.color.txt_white)))
        ImageViewCompat.setImageTintList(listGridImageView!!, ColorStateList.valueOf(ContextCompat.getColor(activity!!, R.color.txt_black)))

        lstshout!!.visibility = View.VISIBLE
        rlList!!.visibility = View.GONE
        DisplayAsymetricGridData(walluserlist)
        listGridImageView!!.isEnabled = true
        listImageView!!.isEnabled = false
    }


    /**
     * Packs users into groups of seven, objFirest through objSeven in order. A full group is added
     * when its seventh slot fills, and a partial last group is added as soon as the final user
     * lands in it. With 10 users this gives 2 objects: the first holds 7, the second only
     * objFirest to objThired. An empty list adds nothing, since the loop never runs.
     */
    fun DisplayAsymetricGridData(dataDisplay: ArrayList<ShoutUser>) {
        val infodata = ArrayList<AsymetricGridObject>()
        val lastpos = dataDisplay.size - 1
        var size = 0
        var asymetricGridObject: AsymetricGridObject? = null
        infodata.clear()
        for (i in 0 until dataDisplay.size) {
            when (size) {
                0 -> {
                    asymetricGridObject = AsymetricGridObject()
                    asymetricGridObject.objFirest = dataDisplay[i]
                    if (i == lastpos)
                        infodata.add(asymetricGridObject)
                    size = 1
                }
                1 -> {
                    asymetricGridObject!!.objSecond = dataDisplay[i]
                    if (i == lastpos)
                        infodata.add(asymetricGridObject)
                    size = 2
                }
                2 -> {
                    asymetricGridObject!!.objThired = dataDisplay[i]
                    if (i == lastpos)
                        infodata.add(asymetricGridObject)
                    size = 3
                }
                3 -> {
                    asymetricGridObject!!.objFour = dataDisplay[i]
                    if (i == lastpos)
                        infodata.add(asymetricGridObject)
                    size = 4
                }
                4 -> {
                    asymetricGridObject!!.objFive = dataDisplay[i]
                    if (i == lastpos)
                        infodata.add(asymetricGridObject)
                    size = 5
                }
                5 -> {
                    asymetricGridObject!!.objSix = dataDisplay[i]
                    if (i == lastpos)
                        infodata.add(asymetricGridObject)
                    size = 6
                }
                6 -> {
                    asymetricGridObject!!.objSeven = dataDisplay[i]
                    infodata.add(asymetricGridObject)
                    size = 0
                }
            }
        }
        Debug.e(TAG, "infodata size ##### " + infodata.size)
        walluserAdapter!!.addAll(infodata)
    }

    /**
     * Same packing as DisplayAsymetricGridData but in pairs. With 5 users this gives 3 objects,
     * the last with only objFirest set. An empty list adds nothing to homeGridAdapter.
     */
    fun displayRecylerData(dataDisplay: ArrayList<ShoutUser>) {
        val infodata = ArrayList<AsymetricGridObject>()
        val lastpos = dataDisplay.size - 1
        var size = 0
        var asymetricGridObject: AsymetricGridObject? = null
        infodata.clear()
        for (i in 0 until dataDisplay.size) {
            when (size) {
                0 -> {
                    asymetricGridObject = AsymetricGridObject()
                    asymetricGridObject.objFirest = dataDisplay[i]
                    if (i == lastpos)
                        infodata.add(asymetricGridObject)
                    size = 1
                }
                1 -> {
                    asymetricGridObject!!.objSecond = dataDisplay[i]
                    infodata.add(asymetricGridObject)
                    size = 0
                }
            }
        }
        Debug.e(TAG, "infodata size ##### " + infodata.size)
        homeGridAdapter!!.addAll(infodata)
    }

    private fun getSpotLight() {
        try {
            val url = URLs.getSpotlight(Utils.getPref(activity, PreferenceField.userId, ""), 1000, 0)
            val strReq = StringRequest(Request.Method.GET,
                    url, Response.Listener<String> { response ->

                try {
                    val categorylistingclass = Gson().fromJson(response, ShoutInfoResponse::class.java)
                    // A non-zero error code, a null parse or any exception leaves both spotlight
                    // adapters unchanged, with nothing reported.
                    if (categorylistingclass != null && categorylistingclass.shoutInfo.error.code == 0) {
                        val list = ArrayList<ShoutUser>()
                        for (user in categorylistingclass.shoutInfo.shoutuserlist) {
                            // Viewers aged 18 or over see only users aged 18 or over, and younger
                            // viewers see only users under 18. userAge starts at 0, so until it is
                            // assigned only under-18 users pass.
                            if (userAge >= 18) {
                                if (user.age >= 18) {
                                    list.add(user)
                                }
                            } else {
                                if (user.age < 18) {
                                    list.add(user)
                                }
                            }
                        }
                        homeSpotlightAdapter!!.addAll(list)
                        homeSpotlight1Adapter!!.updateItem(list)
                    }
                } catch (e: Exception) {
                }

            }, Response.ErrorListener { })
            requestQueue.add(strReq)
        } catch (e: Exception) {
        }

    }


    private inner class ClickTabItem : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent?) {
            if (intent != null && intent.hasExtra("pos")) {
                // Any intent carrying a "pos" extra closes the dialog. myProfileDialog must be
                // non-null by then or the !! throws.
                myProfileDialog!!.CloseDialog()
            }
        }

    }


    /**
     * to_id is the profile being opened. On a success response it is compared with the current
     * user and passed on as "profileId".
     */
    inner class CheckprofileBlockedHandler(private val to_id: String) : AsyncHttpResponseHandler() {
        override fun onStart() {
            super.onStart()
        }

        override fun onSuccess(statusCode: Int,
                               headers: Array<Header>, bytes: ByteArray) {

            try {
                val utf8 = Charset.forName("UTF-8")
                val responcestr = String(bytes, utf8)
                // An empty body or a null parse opens no screen. Failures are ignored too, so the
                // tap then does nothing.
                if (responcestr.isNotEmpty()) {
                    Debug.e(TAG, "CheckprofileBlockedHandler " + responcestr)
                    val recMatch = Gson().fromJson(responcestr, CheckBlockResponse::class.java)
                    if (recMatch != null) {

                        // The own-profile check runs before the block flag, so a user's own
                        // profile always opens MyProfileActivity whatever blocked says.
                        if (Utils.IsMyProfile(activity, to_id)) {
                            val intent = Intent(activity, MyProfileActivity::class.java)
                            // CLEAR_TOP with SINGLE_TOP reuses an existing MyProfileActivity
                            // instead of stacking a second copy.
                            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
                            startActivity(intent)
                        } else {
                            if (recMatch.checkBlock.blocked == 1) {
                                val blockedActivity = Intent(activity, ProfileBlockedActivity::class.java)
                                startActivity(blockedActivity)
                            } else {
                                val other_profile = Intent(activity, OtherProfileActivity::class.java)
                                other_profile.putExtra("profileId", to_id)
                                startActivity(other_profile)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onFinish() {
            super.onFinish()
        }

        override fun onFailure(statusCode: Int, headers: Array<Header>, responseBody: ByteArray, arg3: Throwable) {

        }
    }

    inner class getProfilePreferencesHandler : AsyncHttpResponseHandler() {

        override fun onStart() {
            super.onStart()
        }

        /**
         * The response is only logged, and nothing in the fragment changes.
         */
        override fun onSuccess(statusCode: Int, headers: Array<Header>, bytes: ByteArray) {

            try {
                val utf8 = Charset.forName("UTF-8")
                val responcestr = String(bytes, utf8)
                if (responcestr.isNotEmpty()) {
                    Debug.e(TAG, "updateProfilePreferencesHandler============== " + responcestr)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onFailure(statusCode: Int, headers: Array<Header>, responseBody: ByteArray, arg3: Throwable) {
            Debug.e(TAG, "arg3 " + arg3.message)
        }

        override fun onFinish() {
            super.onFinish()
        }
    }

    inner class GetSexPreferenceHandler(private var isDisplay: Boolean) : AsyncHttpResponseHandler() {
        override fun onStart() {
            super.onStart()
            // The progress indicator shown here is hidden in both onFailure and onFinish. onFinish
            // runs after success as well, so the indicator never stays on.
            setProgressStatus(true, false)
        }

        override fun onSuccess(statuscode: Int, headers: Array<Header>, bytes: ByteArray) {
            try {

                val utf8 = Charset.forName("UTF-8")
                val responcestr = String(bytes, utf8)
                Debug.e(TAG, "GetSexPreferenceHandler response $responcestr")
                if (responcestr.isNotEmpty()) {
                    val sexpreferenceclass = Gson().fromJson(responcestr, SexPreferenceResponse::class.java)
                    if (sexpreferenceclass.sexpreferenceclass.error.code == 0) {
                        // Clearing first keeps repeated responses from piling up duplicate
                        // entries.
                        sexpreferencelist.clear()
                        sexpreferencelist.addAll(sexpreferenceclass.sexpreferenceclass.preflist)
                        val sexPreference = SexPreferenceResponse().SexPreferenceClass().SexPreference()
                        sexPreference.type = "All"
                        sexPreference.id = -1
                        // The "All" entry with id -1 is always put at index 0, ahead of the
                        // server's entries. It is added only when the error code is 0.
                        sexpreferencelist.add(0, sexPreference)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }

        override fun onFailure(statuscode: Int, headers: Array<Header>, bytes: ByteArray, error: Throwable) {
            Debug.e(TAG, "arg3 " + error.message)
            setProgressStatus(false, false)
        }

        override fun onFinish() {
            super.onFinish()
            setProgressStatus(false, false)
        }
    }
}
