package com.app.fcm

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.os.Build

import com.android.volley.RequestQueue
import com.android.volley.toolbox.Volley
import com.app.dashboard.OtherProfileActivity
import com.app.utils.Constant
import com.app.utils.Utils
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.ixdania.R
import com.ixdania.SplashActivity

import timber.log.Timber

/**
 * Once a channel is created, its id and importance stay fixed on the device. Changing them here
 * does not update an existing channel.
 */
private const val CHANNEL_ID = "my_lol"

private const val CHANNEL_NAME = "IxdaNia"

class MyFirebaseMessagingService : FirebaseMessagingService() {

    private var queue: RequestQueue? = null
    /**
     * Reused as the notification id. Each message draws it anew from 0 to 5000, so notifications
     * stack even when the service is created again for each message.
     */
    private var NOTIFICATION_ID = 5000

    override fun onCreate() {
        super.onCreate()
        // Create channel to show notifications.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val mChannel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_HIGH)
            val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(mChannel)

        }
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Timber.d("From: ${remoteMessage.from}")
        // The queue is created lazily on the first message and kept for the life of the service.
        if (this.queue == null) this.queue = Volley.newRequestQueue(this)
        // A data payload is expected in the form "type::x::y::text", with "callback" carrying the
        // id of the other user.
        var message: String? = remoteMessage.data["message"]

        val callback = remoteMessage.data["callback"] ?: ""

        // Without a data message, fall back to the notification payload.
        if (message == null) {
            val notification = remoteMessage.notification
            message = notification?.body ?: ""
            NOTIFICATION_ID = Utils.random(0, 5000)
            if (Utils.IsLoggedIn(applicationContext)) selectScreen("", message, "")
            return
        }

        handelNotification(message, callback)
    }

    private fun handelNotification(messageBody: String, firendId: String) {
        // The id is drawn before any checks, from the fixed range 0 to 5000.
        NOTIFICATION_ID = Utils.random(0, 5000)
        if (messageBody.isNotEmpty()) {
            val msgBody = messageBody.split("::")
            // Any body that does not split into exactly four parts is dropped. A user who is not
            // logged in also gets no notification.
            if (msgBody.isEmpty() || msgBody.size != 4) return
            if (Utils.IsLoggedIn(applicationContext)) {
                // Part 0 selects the target screen and part 3 is the visible text. Parts 1 and 2
                // are not used.
                selectScreen(msgBody[0], msgBody[3], firendId)
            }
        }

    }

    /**
     * Maps the message type to the screen a tap opens. Unknown types open the splash screen with
     * no extras, and type "39" shows nothing.
     */
    private fun selectScreen(type: String, messageBody: String, friendId: String) {
        when (type) {
            "2" -> {
                val intentSplash = Intent(applicationContext, SplashActivity::class.java)
                intentSplash.putExtra("Screen", Constant.NotificationScreen)
                intentSplash.putExtra("innerScreen", Constant.VoteProfile)
                Utils.generateNotification(this, resources.getString(R.string.app_name), messageBody, intentSplash, NOTIFICATION_ID)
            }
            "11" -> {
                val intentSplash = Intent(applicationContext, SplashActivity::class.java)
                intentSplash.putExtra("Screen", Constant.FriendRequestScreen)
                Utils.generateNotification(this, resources.getString(R.string.app_name), messageBody, intentSplash, NOTIFICATION_ID)
            }
            "17", "38" -> {
                val intentSplash = Intent(applicationContext, SplashActivity::class.java)
                intentSplash.putExtra("to_id", friendId)
                intentSplash.putExtra("Screen", Constant.ConversationScreen)
                Utils.generateNotification(this, resources.getString(R.string.app_name), messageBody, intentSplash, NOTIFICATION_ID)
            }
            "52" -> {
                val intentSplash = Intent(applicationContext, SplashActivity::class.java)
                intentSplash.putExtra("Screen", Constant.NotificationScreen)
                intentSplash.putExtra("innerScreen", Constant.VoteProfile)
                Utils.generateNotification(this, resources.getString(R.string.app_name), messageBody, intentSplash, NOTIFICATION_ID)
            }
            "54", "55" -> {
                // Types 54 and 55 open the profile directly instead of routing through the splash
                // screen.
                val intentSplash = Intent(applicationContext, OtherProfileActivity::class.java)
                intentSplash.putExtra("profileId", friendId)
                Utils.generateNotification(this, resources.getString(R.string.app_name), messageBody, intentSplash, NOTIFICATION_ID)
            }

            "39" -> {
            }
            "10" -> {
                val intentSplash = Intent(applicationContext, SplashActivity::class.java)
                intentSplash.putExtra("Screen", Constant.NotificationScreen)
                intentSplash.putExtra("innerScreen", Constant.VoteProfile)
                Utils.generateNotification(this, resources.getString(R.string.app_name), messageBody, intentSplash, NOTIFICATION_ID)
            }
            "36" -> {
                val intentSplash = Intent(applicationContext, SplashActivity::class.java)
                intentSplash.putExtra("Screen", Constant.NotificationScreen)
                intentSplash.putExtra("innerScreen", Constant.MatchProfile)
                Utils.generateNotification(this, resources.getString(R.string.app_name), messageBody, intentSplash, NOTIFICATION_ID)
            }

            else -> {
                val intentSplash = Intent(applicationContext, SplashActivity::class.java)
                Utils.generateNotification(this, resources.getString(R.string.app_name), messageBody, intentSplash, NOTIFICATION_ID)
            }
        }
    }

    /**
     * There are two scenarios when onNewToken is called:
     * 1) When a new token is generated on initial app startup
     * 2) Whenever an existing token is changed
     * Under #2, there are three scenarios when the existing token is changed:
     * A) App is restored to a new device
     * B) User uninstalls/reinstalls the app
     * C) User clears app data
     */
    override fun onNewToken(token: String) {
        sendRegistrationToServer(token)
    }

    private fun handleNow() {
    }


    private fun sendRegistrationToServer(token: String) {
        // TODO: Implement this method to send token to your app server.
    }

}
