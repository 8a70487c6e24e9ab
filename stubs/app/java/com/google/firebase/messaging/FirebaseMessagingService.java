/*
 * Stand-in for Firebase Cloud Messaging's service (the push messaging host), which is not rebuilt
 * here. It is a plain Service: the host delivers a new token or a message by calling onNewToken or
 * onMessageReceived on the app's subclass, as the Firebase library does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

	public void onNewToken(String token) {
	}

	public void onMessageReceived(RemoteMessage message) {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
