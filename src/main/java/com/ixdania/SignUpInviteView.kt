/*
 * Presents three invite buttons that each open a text share chooser. On coming back from it, the
 * button that was used is unlocked and a reward is requested from the server. The share text uses
 * linktoinvite, which starts as a fixed default and is replaced by a short link built from the
 * logged-in user's profile once that request returns. Unlocking follows the lifecycle:
 * inviteButton sets isShare, onStop sets isShareOpen, onStart acts when both are true, and
 * onResume then clears both. A successful reward leads to a confirmation dialog and a second
 * profile fetch that stores privilege details in preferences.
 */
package com.ixdania

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import com.android.volley.Request
import com.android.volley.Response
import com.android.volley.RequestQueue
import com.android.volley.toolbox.JsonObjectRequest
import com.android.volley.toolbox.Volley
import com.app.utils.Constant
import com.app.utils.PreferenceField
import com.app.utils.URLs
import com.app.utils.Utils
import com.app.views.FriendButtonView
import com.google.gson.Gson
import com.iOSDialog.iOSDialog
import com.iOSDialog.iOSDialogBuilder
import com.iOSDialog.iOSDialogClickListener
import com.sydalor.`object`.ProfileInfoResponse
import io.branch.referral.Branch
import io.branch.referral.BranchShortLinkBuilder
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class SignUpInviteView : BaseActivity() {

    private lateinit var branch: Branch

    /**
     * Per-button unlock flags: once one is true, that button's click listener does nothing and
     * onResume re-applies its unlocked look. They live only in this instance, so a recreated
     * activity starts with all three false.
     */
    private var firstButtonUnlock = false
    private var secondButtonUnlock = false
    private var thirdButtonUnlock = false

    /**
     * isShare marks that an invite chooser was launched. isShareOpen marks that the activity was
     * stopped since the last onResume. onStart counts an invite only when both are true.
     */
    private var isShare = false
    private var isShareOpen = false

    private lateinit var queue: RequestQueue
    /**
     * Shared as-is until the short link callback replaces it, so an invite sent before that
     * callback, or by a user who is not logged in, carries this default.
     */
    var linktoinvite = "https://link.example/download-app"
    private var userId = ""

    /**
     * Remembers which button launched the chooser so onStart knows which one to unlock; Undefine
     * means no invite is pending.
     */
    private var shareButton = ShareButton.Undefine

    enum class ShareButton {
        FirstButton,
        SecondButton,
        ThirdButton,
        Undefine
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.signup_invite_view)

        queue = Volley.newRequestQueue(this)
        branch = Branch.getInstance(activity)
        // userId must be read before createDynamicLink, which builds the profile URL from it.
        userId = Utils.getPref(activity, PreferenceField.userId, "")!!
        createDynamicLink()
        Utils.googleTrack("Sign Up Invite View", this.application)

        val backgroundImage = findViewById<AppCompatImageView>(R.id.backgroundImage)
        backgroundImage.setImageResource(R.drawable.ixdania_invite_view_bg)

        val skipTextView = findViewById<AppCompatTextView>(R.id.skipTextView)
        skipTextView.setOnClickListener { skipButton() }

        val firstButtonInvite = findViewById<FriendButtonView>(R.id.firstFriendButtonView)
        // Guarded so that an unlocked button opens no chooser and triggers no further reward
        // request while its flag holds.
        firstButtonInvite.setOnClickListener {
            if (!firstButtonUnlock) {
                inviteButton(ShareButton.FirstButton)
            }
        }

        val secondButtonInvite = findViewById<FriendButtonView>(R.id.secondFriendButtonView)
        secondButtonInvite.setOnClickListener {
            if (!secondButtonUnlock) {
                inviteButton(ShareButton.SecondButton)
            }
        }

        val thirdButtonInvite = findViewById<FriendButtonView>(R.id.thirdFriendButtonView)
        thirdButtonInvite.setOnClickListener {
            if (!thirdButtonUnlock) {
                inviteButton(ShareButton.ThirdButton)
            }
        }
    }

    private fun skipButton() {
        // finish removes this screen, so backing out of the list does not return here.
        startActivity(Intent(activity, SignUpInviteListView::class.java))
        finish()
    }

    private fun inviteButton(shareButton: ShareButton) {
        // Sets the pending state before starting the chooser, because the stop and start that the
        // chooser causes are what onStart reads.
        isShare = true
        this.shareButton = shareButton
        Utils.firebaseEvent(Constant.BUTTON_EVENT, "Invite friend", "Invite friend", application)
        val i = Intent(Intent.ACTION_SEND)
        i.type = "text/plain"
        i.putExtra(
            Intent.EXTRA_TEXT, resources.getString(R.string.invite_msg) + " " + linktoinvite
        )
        startActivityForResult(Intent.createChooser(i, "Forward member"), 100)
    }

    private fun createDynamicLink() {
        // Without a login no profile is fetched, and linktoinvite keeps its default.
        if (Utils.IsLoggedIn(activity)) {
            getProfileInfo()
        }
    }

    private fun getProfileInfo() {
        val getProfileInfoUrl = URLs.GetProfileInfo(userId)
        val getProfileInfo = JsonObjectRequest(
            Request.Method.GET, getProfileInfoUrl, null,
            Response.Listener { response ->
                try {
                    val dataClass = Gson().fromJson(response.toString(), ProfileInfoResponse::class.java)
                    // An error code of 0 counts as success. Any other code, a null parse result or
                    // a network error (the error listener is empty) leaves the link unchanged.
                    if (dataClass != null && dataClass.info.error.code == 0) {

                        val id = dataClass.info.p_id.toString()
                        val name = dataClass.info.p_login
                        val photo = dataClass.info.p_photo
                        val gender = dataClass.info.p_gender.toString()

                        val properties = JSONObject()
                        try {
                            properties.put("u_id", id)
                            properties.put("p_login", name)
                            properties.put("p_photo", photo)
                            properties.put("p_gender", gender)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                        val tags = ArrayList<String>()
                        tags.add("inviteChallenge")
                        tags.add("userInvite")

                        // The profile values travel as the link's parameters, tagged and labelled
                        // for the invite campaign. The URL arrives asynchronously, and a null url
                        // keeps the previous value.
                        BranchShortLinkBuilder(activity)
                            .addTags(tags)
                            .setChannel("text_message")
                            .setFeature("share")
                            .setCampaign("new_invitation")
                            .setParameters(properties)
                            .generateShortUrl(Branch.BranchLinkCreateListener { url, _ ->
                                if (url != null) {
                                    linktoinvite = url
                                }
                            })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener {})
        queue.add(getProfileInfo)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

    }

    override fun onStart() {
        super.onStart()
        // Returning after the share chooser was opened (onStop ran while sharing)
        if (isShare && isShareOpen) {
            // Each branch sets its flag, switches the matching view to its unlocked look and
            // requests the reward; Undefine does nothing.
            when (shareButton) {
                ShareButton.FirstButton -> {
                    firstButtonUnlock = true
                    val firstButtonInvite = findViewById<FriendButtonView>(R.id.firstFriendButtonView)
                    firstButtonInvite.visibleUnlock()
                    // onResume runs right after this and clears shareButton and both flags, so one
                    // chooser round trip sends this request once.
                    callSilverChestRewardApi()
                }
                ShareButton.SecondButton -> {
                    secondButtonUnlock = true
                    val firstButtonInvite = findViewById<FriendButtonView>(R.id.secondFriendButtonView)
                    firstButtonInvite.visibleUnlock()
                    callSilverChestRewardApi()
                }
                ShareButton.ThirdButton -> {
                    thirdButtonUnlock = true
                    val firstButtonInvite = findViewById<FriendButtonView>(R.id.thirdFriendButtonView)
                    firstButtonInvite.visibleUnlock()
                    callSilverChestRewardApi()
                }
                else -> {
                }
            }
        }
    }

    private fun callSilverChestRewardApi() {
        val postUrl = URLs.getSilverChestReward(userId)
        val getSilverChestRewardInfo = JsonObjectRequest(
            Request.Method.GET, postUrl, null,
            Response.Listener { response ->
                try {
                    Timber.i(response.toString())
                    // Expects a "d" object with an integer "success". A value of 1 shows the
                    // dialog; any other value shows the server's "err" "desc" text. Missing keys
                    // throw, and the exception is caught and only printed.
                    val reply = response.getJSONObject("d")
                    if (reply.getInt("success") == 1) showPrivilegedDialog()
                    else Utils.ShowToast(activity, reply.getJSONObject("err").getString("desc"))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener { Utils.ShowToast(activity, R.string.verify_fail) })
        queue.add(getSilverChestRewardInfo)
    }

    override fun onResume() {
        super.onResume()
        // Clearing here limits the unlock to the one stop and start right after an invite click.
        // If the chooser never stops this activity, only onPause and onResume run, isShare is
        // cleared and no button unlocks.
        isShare = false
        isShareOpen = false
        shareButton = ShareButton.Undefine

        // Re-applies the unlocked look for every flagged button. visibleUnlock only assigns fixed
        // values, so repeating it after onStart's call changes nothing.
        if (thirdButtonUnlock) {
            val firstButtonInvite = findViewById<FriendButtonView>(R.id.thirdFriendButtonView)
            firstButtonInvite.visibleUnlock()
        }
        if (secondButtonUnlock) {
            val firstButtonInvite = findViewById<FriendButtonView>(R.id.secondFriendButtonView)
            firstButtonInvite.visibleUnlock()
        }
        if (firstButtonUnlock) {
            val firstButtonInvite = findViewById<FriendButtonView>(R.id.firstFriendButtonView)
            firstButtonInvite.visibleUnlock()
        }
        Timber.i("onResume")
    }

    override fun onPause() {
        super.onPause()
        Timber.i("onPause")
    }

    override fun onStop() {
        super.onStop()
        // Set on every stop, whether or not an invite is pending; it has an effect only together
        // with isShare.
        isShareOpen = true
        Timber.i("onStop")
    }

    private fun showPrivilegedDialog() {
        // The dialog cannot be cancelled, so the privilege fetch starts only from the OK button.
        iOSDialogBuilder(this)
            .setTitle(getString(R.string.inivitation_sent_title))
            .setSubtitle(getString(R.string.you_get_privileged))
            .setBoldPositiveLabel(true)
            .setCancelable(false)
            .setPositiveListener(getString(R.string.ok), object : iOSDialogClickListener {
                override fun onClick(dialog: iOSDialog) {
                    dialog.dismiss()
                    // Dismissed first, then the profile is fetched again to read its privilege
                    // fields after the reward call reported success.
                    callPrivilegedAccessAPI()
                }
            })
            .build().show()
    }

    private fun callPrivilegedAccessAPI() {
        val getProfileInfoUrl = URLs.GetProfileInfo(userId)
        val getProfileInfo = JsonObjectRequest(Request.Method.GET, getProfileInfoUrl, null,
            Response.Listener { response ->
                try {
                    Timber.i(response.toString())
                    val dataClass = Gson().fromJson(response.toString(), ProfileInfoResponse::class.java)
                    if (dataClass != null && dataClass.info.error.code == 0) {
                        // Concatenating with "" turns a null field into the text "null", so
                        // IsValidString always receives a string. Each of the three fields is
                        // stored independently, and checkSubscription runs whenever the error code
                        // is 0.
                        if (Utils.IsValidString("" + dataClass.info.p_priv)) {
                            Utils.setPref(activity, PreferenceField.userIsPrivileged, true)
                        }
                        if (Utils.IsValidString("" + dataClass.info.p_priv_until)) {
                            Utils.setPref(
                                activity, PreferenceField.userIsPrivilegedDate, "" + dataClass.info.p_priv_until
                            )
                        }

                        if (Utils.IsValidString("" + dataClass.info.p_priv_renew)) {
                            Utils.setPref(
                                activity, PreferenceField.userIsPrivilegedRenewal, "" + dataClass.info.p_priv_renew
                            )
                        }
                        Utils.checkSubscription(activity)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            },
            Response.ErrorListener {})
        queue.add(getProfileInfo)
    }
}
