/*
 * Turns Firebase Cloud Messaging pushes into system notifications that open WebAppActivity, and
 * keeps the device's registration token. onMessageReceived takes title, body and flags from the
 * notification block if present, or else from a non-empty data map, and passes them to
 * sendNotification. That method picks a channel, builds the notification with a tap intent
 * carrying click_action and, when unsubscribe_ids is present, adds an action that starts the
 * Unsubscriber service. onNewToken writes the token to the private preferences file "_" under
 * "fb", and getStoredToken reads it back from there.
 */
package com.lorbetra.webapp.services;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.lorbetra.webapp.R;
import com.lorbetra.webapp.WebAppActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseMsgService";

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both flags depend only on whether a key is present, not on its value, so
        // "silence":"false" still mutes the notification and "max_priority":"false" still raises
        // it.
        boolean withSound;
        boolean maxPriority;
        Log.d(TAG, "OnMessageReceived");
        // A message with neither a notification block nor any data entries falls through both
        // branches and shows nothing.
        if (remoteMessage.getNotification() != null) {
            Log.d(TAG, "Notification");
            String title = remoteMessage.getNotification().getTitle();
            String body = remoteMessage.getNotification().getBody();
            // Even when the payload has a notification block, click_action, unsubscribe_ids and
            // the flags are still read from the data map.
            String clickAction = remoteMessage.getData().get("click_action");
            String unsubscribeIds = remoteMessage.getData().get("unsubscribe_ids");
            if (remoteMessage.getData().get("silence") == null) {
                withSound = true;
            } else {
                withSound = false;
            }
            if (remoteMessage.getData().get("max_priority") == null) {
                maxPriority = false;
            } else {
                maxPriority = true;
            }
            // Messages without a group all use "1", so each one replaces the previous notification
            // of that group.
            sendNotification(title, body, clickAction, unsubscribeIds, remoteMessage.getData().get("group") != null ? remoteMessage.getData().get("group") : "1", withSound, maxPriority);
        } else if (remoteMessage.getData().size() > 0) {
            Log.d(TAG, "Message");
            String title = remoteMessage.getData().get("title");
            String body = remoteMessage.getData().get("body");
            String clickAction = remoteMessage.getData().get("click_action");
            String unsubscribeIds = remoteMessage.getData().get("unsubscribe_ids");
            if (remoteMessage.getData().get("silence") == null) {
                withSound = true;
            } else {
                withSound = false;
            }
            if (remoteMessage.getData().get("max_priority") == null) {
                maxPriority = false;
            } else {
                maxPriority = true;
            }
            sendNotification(title, body, clickAction, unsubscribeIds, remoteMessage.getData().get("group") != null ? remoteMessage.getData().get("group") : "1", withSound, maxPriority);
        }
    }

    // The group value doubles as the notification id and the pending intent request code.
    private void sendNotification(String title, String body, String clickAction, String unsubscribeIds, String group, Boolean withSound, Boolean maxPriority) {
        PendingIntent unsubscribePendingIntent;
        int pendingIntentFlags;
        int notificationColor;
        Intent intent = new Intent(this, WebAppActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("click_action", clickAction);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_CANCEL_CURRENT discards an older pending intent with the same request code, so
            // a tap delivers this message's click_action rather than a stale one.
            pendingIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            pendingIntentFlags = PendingIntent.FLAG_CANCEL_CURRENT;
        }
        PendingIntent contentIntent = PendingIntent.getActivity(this, Integer.parseInt(group), intent, pendingIntentFlags);
        // The click_action is also stored in the notification's extras, alongside the copy in the
        // tap intent.
        Bundle bundle = new Bundle();
        bundle.putString("click_action", clickAction);
        Bitmap largeIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The two-argument getColor exists only from API 23, so older devices use the
            // one-argument form.
            notificationColor = getResources().getColor(R.color.notificationBackground, null);
        } else {
            notificationColor = getResources().getColor(R.color.notificationBackground);
        }
        String channelId = getString(R.string.channel_id_system);
        String channelName = getString(R.string.channel_name_system);
        String channelDescription = getString(R.string.channel_description_system);
        // Any message with unsubscribe_ids goes to the saved-searches channel; all others use the
        // system channel.
        if (unsubscribeIds != null) {
            channelId = getString(R.string.channel_id_saved_searches);
            channelName = getString(R.string.channel_name_saved_searches);
            channelDescription = getString(R.string.channel_description_saved_searches);
        }
        Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId).setSmallIcon(R.drawable.ic_notification).setLargeIcon(largeIcon).setColor(notificationColor).setVisibility(NotificationCompat.VISIBILITY_PUBLIC).setContentTitle(title).setStyle(new NotificationCompat.BigTextStyle().bigText(body)).setContentText(body).addExtras(bundle).setAutoCancel(true);
        builder.setChannelId(channelId);
        builder.setContentIntent(contentIntent);
        // The pattern is used only before Android O, and only when the silence key is present.
        long[] vibratePattern = {100, 200, 300, 400, 500, 400, 300, 200, 400};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            // Android keeps the importance and sound a channel was first created with, so
            // maxPriority only counts the first time each channel id is made.
            NotificationChannel notificationChannel = new NotificationChannel(channelId, channelName, maxPriority ? NotificationManager.IMPORTANCE_HIGH : NotificationManager.IMPORTANCE_LOW);
            notificationChannel.setDescription(channelDescription);
            notificationChannel.enableLights(true);
            notificationChannel.setLightColor(Color.RED);
            notificationChannel.setSound(defaultUri, new AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION).build());
            // This runs for every message; after the first call, recreating an existing id only
            // updates its name and description.
            notificationManager.createNotificationChannel(notificationChannel);
        } else {
            // Before Android O there are no channels, so sound or vibration and priority are set
            // on each notification.
            if (withSound) {
                builder.setSound(defaultUri);
            } else {
                builder.setVibrate(vibratePattern);
            }
            if (maxPriority) {
                builder.setPriority(NotificationCompat.PRIORITY_MAX);
            }
        }
        if (unsubscribeIds != null) {
            // The Unsubscriber service receives the group and the raw unsubscribe_ids string
            // exactly as they arrived in the payload.
            Intent unsubscribeIntent = new Intent(this, Unsubscriber.class);
            unsubscribeIntent.putExtra("group", group);
            unsubscribeIntent.putExtra("unsubscribe_ids", unsubscribeIds);
            // FLAG_UPDATE_CURRENT replaces the extras for an existing request code of the same group.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                unsubscribePendingIntent = PendingIntent.getService(this, Integer.parseInt(group), unsubscribeIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            } else {
                unsubscribePendingIntent = PendingIntent.getService(this, Integer.parseInt(group), unsubscribeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            // An icon id of 0 gives the Unsubscribe action no icon.
            builder.addAction(new NotificationCompat.Action.Builder(0, getString(R.string.unsubscribe), unsubscribePendingIntent).build());
        }
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Cancelling first removes any notification still showing under this group id before the
        // new one is posted. A non-numeric group makes parseInt throw NumberFormatException, both
        // here and when the pending intents are built.
        notificationManager.cancel(Integer.parseInt(group));
        notificationManager.notify(Integer.parseInt(group), builder.build());
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        Log.e("newToken", "received");
        // apply() writes the new token in the background and overwrites any token stored before.
        getSharedPreferences("_", MODE_PRIVATE).edit().putString("fb", token).apply();
    }

    public static String getStoredToken(Context context) {
        // Returns an empty string until onNewToken has stored a token.
        return context.getSharedPreferences("_", MODE_PRIVATE).getString("fb", "");
    }
}
