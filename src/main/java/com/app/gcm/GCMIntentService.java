/*
 * Receives cloud-messaging intents one at a time on the IntentService worker thread and parses
 * data messages of the form "type::…::…::text". For each message it either posts a system
 * notification that opens a screen chosen by the type, or, when the app is in the foreground,
 * passes the type and callback id on as a local broadcast. onCreate promotes the service to the
 * foreground with a low-priority notification on the "my_service" channel, and onDestroy removes
 * it. onHandleIntent sets the NOTIFICATION_ID field and SelectScreen then reads it, so each posted
 * notification uses the id drawn for its own message.
 */
package com.app.gcm;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.app.dashboard.OtherProfileActivity;
import com.app.utils.Constant;
import com.app.utils.Debug;
import com.app.utils.Utils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.ixdania.R;
import com.ixdania.SplashActivity;

public class GCMIntentService extends IntentService {

	private String TAG = "GcmIntentService";
	/**
	 * Each data message replaces this with Utils.random(0, 5000), so every draw is bounded by 5000.
	 */
	public int NOTIFICATION_ID = 5000;
	
	/**
	 * The system creates services through this public no-arg constructor; the string names the
	 * worker thread.
	 */
	public GCMIntentService() {
        super("GCMIntentService");
    }
	
	public GCMIntentService(String name) {
		super(name);
	}

    @Override
	public void onCreate() {
        super.onCreate();

        // Create the Foreground Service
        NotificationChannel channel = null;
        // Notification channels exist only from Android O (API 26); on older releases channel
        // stays null and the next check skips registering it.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            channel = new NotificationChannel("my_service", "My Background Service", NotificationManager.IMPORTANCE_HIGH);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        }

        // From O on, the channel id given here must match the channel registered above; below O,
        // NotificationCompat ignores it.
        NotificationCompat.Builder notification = new NotificationCompat.Builder(this, "my_service").setCategory(Notification.CATEGORY_SERVICE).setSmallIcon(R.drawable.ic_launcher).setPriority(NotificationCompat.PRIORITY_MIN);

        // Id 101 identifies this ongoing notification; stopForeground(true) in onDestroy removes
        // it.
        startForeground(101, notification.build());
    }

    @Override
	protected void onHandleIntent(Intent intent) {
		// Any exception is printed by the catch, for example extras.isEmpty() on a null extras
		// Bundle or message.length() on a missing "message" extra, and the finally block still
		// calls completeWakefulIntent for every intent.
		try {
			Bundle extras = intent.getExtras();
			GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
			String messageType = gcm.getMessageType(intent);

			Debug.e(TAG, "messageType " + messageType);

			Debug.e(TAG, "isAppIsInBackground # " + Utils.AppIsInBackground(this.getApplicationContext()));
			if (!extras.isEmpty()) {

				// The label lets break If leave the whole if/else chain at once when the payload
				// is malformed; the send-error and deleted types fall through with no action.
				If : if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {

				} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {

				} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
					NOTIFICATION_ID = Utils.random(0, 5000);

					String message = extras.getString("message");

					Debug.e(TAG, "======================================");
					Debug.e(TAG, "message " + message);
					Debug.e(TAG, "callback " + extras.getString("callback"));
					Debug.e(TAG, "======================================");

					if (message.length() > 0) {
						// Example: "11::a::b::Hello" gives ["11","a","b","Hello"]; element 0 is
						// the type code and element 3 the notification text, while elements 1 and
						// 2 are not read. String.split drops trailing empty strings, so
						// "11::a::b::" yields 3 parts and is rejected below.
						String[] messagelist = message.split("::");

						if (messagelist.length != 4) {
							Debug.e(TAG, "messagelist.length " + messagelist.length);
							break If;
						}

						// For a logged-out user nothing is shown or broadcast.
						if (Utils.IsLoggedIn(this.getApplicationContext())) {
							if (Utils.AppIsInBackground(this.getApplicationContext())) {
								// The callback extra carries the id that the message and profile
								// cases of SelectScreen put into the launch intent.
								SelectScreen(messagelist[0], messagelist[3], extras.getString("callback"));
							} else {
								Debug.e(TAG, "Not AppIsInBackground");
								// In the foreground no notification is posted; receivers
								// registered with LocalBroadcastManager for
								// Constant.OnlineUserData get the type and the callback under
								// "id".
								Intent pushnotification = new Intent(Constant.OnlineUserData);
								pushnotification.putExtra("type", messagelist[0]);
								pushnotification.putExtra("id", extras.getString("callback"));

								LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(pushnotification);
							}
						} else {
							Debug.e(TAG, "Not IsLoggedInForPush");
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			GCMBroadcastReceiver.completeWakefulIntent(intent);
		}
	}

	/**
	 * Maps the type code to the Intent the notification opens. Every case uses the app name as
	 * title and message as body, and passes the NOTIFICATION_ID drawn for the current message.
	 * Unknown codes open SplashActivity with no screen extras, and code "39" posts nothing.
	 */
	private void SelectScreen(String type, String message, String callback) {
		Debug.e(TAG, "type# " + type);
		if (type.equals("11")) {// for friend request
			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			intent.putExtra("Screen", Constant.FriendRequestScreen);
			Utils.generateNotification(this, getResources().getString(R.string.app_name), message, intent, NOTIFICATION_ID);
			
		} else if (type.equals("38") || type.equals("17")) {// for message
			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			intent.putExtra("to_id", callback);
			intent.putExtra("Screen", Constant.ConversationScreen);
			Utils.generateNotification(this, getResources().getString(R.string.app_name), message, intent, NOTIFICATION_ID);

		} else if (type.equals("39")) {
			
		} else if (type.equals("2") || type.equals("52")) {// vote update
			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			intent.putExtra("Screen", Constant.NotificationScreen);
			intent.putExtra("innerScreen", Constant.VoteProfile);
			Utils.generateNotification(this, getResources().getString(R.string.app_name), message, intent, NOTIFICATION_ID);
			
		} else if (type.equals("36")) {// match
			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			intent.putExtra("Screen", Constant.NotificationScreen);
			intent.putExtra("innerScreen", Constant.MatchProfile);
			Utils.generateNotification(this, getResources().getString(R.string.app_name), message, intent, NOTIFICATION_ID);
			
		} else if (type.equals("10")) {// notification
			// Type "10" sets the same extras as types "2" and "52".
			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			intent.putExtra("Screen", Constant.NotificationScreen);
			intent.putExtra("innerScreen", Constant.VoteProfile);
			Utils.generateNotification(this, getResources().getString(R.string.app_name), message, intent, NOTIFICATION_ID);

		} else if (type.equals("54") || type.equals("55")) {// opens the sender's profile
			// Unlike the other cases, this opens OtherProfileActivity directly rather than going
			// through SplashActivity, and passes the callback as the profile id.
			Intent intent = new Intent(getApplicationContext(), OtherProfileActivity.class);
			intent.putExtra("profileId", callback);
			Utils.generateNotification(this, getResources().getString(R.string.app_name), message, intent, NOTIFICATION_ID);

		} else {
			Intent intent = new Intent(getApplicationContext(), SplashActivity.class);
			Utils.generateNotification(this, getResources().getString(R.string.app_name), message, intent, NOTIFICATION_ID);

		}
	}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs only from O on, matching the channel check in onCreate; passing true also removes
        // the foreground notification.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            stopForeground(true);
        }
    }
}
