package com.app.fragments

import android.view.View
import com.app.utils.Constant
import com.app.utils.Utils
import com.loopj.android.http.AsyncHttpResponseHandler
import cz.msebera.android.httpclient.Header

// The rest of HomeFragment stands in HomeFragment.kt; this block-toggle copy of CheckprofileBlockedHandler stays out (see README).
class HomeFragment : BaseFragment(), View.OnClickListener, View.OnLongClickListener {

    inner class CheckprofileBlockedHandler(toid: String) : AsyncHttpResponseHandler() {
        private val strToid: String
        private var wasUnblocked = false

        init {
            this.strToid = toid
        }

        /**
         * The block state flips and the list redraws in onStart, before any reply arrives. Only
         * onFailure changes it again.
         */
        override fun onStart() {
            // The profile id itself is the preference key, holding "N", "Y" or Constant.FAILED. A
            // missing key reads as "N", so the first tap blocks. Any value other than "N",
            // including FAILED, makes the tap unblock.
            val pos = Utils.getPref(activity, strToid, "N").equals("N")
            wasUnblocked = pos
            if (pos) {
                Utils.blockUnblockProfile(activity, strToid, Constant.BLOCK, true)
            } else {
                Utils.blockUnblockProfile(activity, strToid, Constant.UNBLOCK, true)
            }
            if (pos)
                Utils.setPref(activity, strToid, "Y")
            else
                Utils.setPref(activity, strToid, "N")
            homeGridAdapter!!.notifyDataSetChanged()
        }

        override fun onSuccess(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?) {}

        override fun onFailure(statusCode: Int, headers: Array<out Header>?, responseBody: ByteArray?, error: Throwable?) {
            // After a failed block the key returns to "N", so the next tap blocks again; after a
            // failed unblock it holds FAILED, so the next tap on this profile unblocks.
            Utils.setPref(activity, strToid, if (wasUnblocked) "N" else Constant.FAILED)
            homeGridAdapter!!.notifyDataSetChanged()
        }

        override fun onFinish() {
            // onFinish runs after either onSuccess or onFailure, so the progress indicator is
            // hidden in both cases.
            hideProgress()
        }
    }

}
