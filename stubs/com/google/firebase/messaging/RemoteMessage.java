// Stand-in for Firebase Cloud Messaging (com.google.firebase:firebase-messaging): its server is not to be had here.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/** A message as delivered in an intent's extras: the data as strings, the notification part as the Bundle "notification". */
public class RemoteMessage {

    private final Map<String, String> data = new HashMap<>();
    private final Notification notification;

    public RemoteMessage(Bundle extras) {
        // Every String extra goes into the data map, including keys such as from or
        // google.-prefixed ones that the real class leaves out.
        for (String key : extras.keySet()) {
            if (extras.get(key) instanceof String) {
                data.put(key, extras.getString(key));
            }
        }
        Bundle part = extras.getBundle("notification");
        notification = part == null ? null : new Notification(part.getString("title"), part.getString("body"));
    }

    public Notification getNotification() {
        return notification;
    }

    public Map<String, String> getData() {
        return data;
    }

    public static class Notification {
        private final String title;
        private final String body;

        Notification(String title, String body) {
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
