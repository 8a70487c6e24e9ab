/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage (the push messaging host), which is not
 * rebuilt here. The host builds it from the data map and an optional notification part, and
 * hands it to FirebaseMessagingService.onMessageReceived.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

	private final Map<String, String> data;
	private final Notification notification;

	public RemoteMessage(Map<String, String> data) {
		this(data, null);
	}

	public RemoteMessage(Map<String, String> data, Notification notification) {
		this.data = data;
		this.notification = notification;
	}

	/**
	 * Gives null if built with null; Firebase's getData never does.
	 */
	public Map<String, String> getData() {
		return data;
	}

	/** The notification part, or null for a data-only message. */
	public Notification getNotification() {
		return notification;
	}

	public static class Notification {

		private final String title;
		private final String body;

		public Notification(String title, String body) {
			this.title = title;
			this.body = body;
		}

		public String getTitle() {
			return title;
		}

		public String getBody() {
			return body;
		}
	}
}
