/*
 * Tests push messaging under Robolectric: the token fetched at start and replaced by onNewToken,
 * how delivered messages become notifications, and the Unsubscribe action end to end against a
 * LocalSite. deliver hands MyFirebaseMessagingService a MESSAGING_EVENT intent that carries the
 * message as extras, as the platform does. Each test then reads the posted notification from the
 * shadow NotificationManager and follows its PendingIntents to the intents they hold.
 */
package com.lorbetra.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessaging;
import com.lorbetra.webapp.services.MyFirebaseMessagingService;
import com.lorbetra.webapp.services.Unsubscriber;
import com.lorbetra.webapp.services.Utilities;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Jobs 14, 15 and 16: the push token, push notifications and their Unsubscribe action. */
public class MessagingTest extends AppTest {

    /**
     * Field initialisers run after AppTest's, so context is already set here.
     */
    private final NotificationManager notifications = context.getSystemService(NotificationManager.class);

    /** Delivers a message to the app's messaging service as its intent does. */
    private void deliver(Bundle message) {
        // setPackage keeps the event explicit to this app's service.
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(context.getPackageName()).putExtras(message);
        // startCommand with flags 0 and start id 1 runs onStartCommand once on the freshly created
        // service, which handles the message.
        Robolectric.buildService(MyFirebaseMessagingService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Arguments alternate key and value, so message("group", "5") gives one entry, group=5; an odd
     * count throws on the last key.
     */
    private static Bundle message(String... keysAndValues) {
        Bundle bundle = new Bundle();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            bundle.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        return bundle;
    }

    @Test
    public void startWithPlayServicesFetchesAndStoresTheToken() {
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        // Installing a package under the Play Services name lets the start path that needs Play
        // Services run.
        shadowOf(context.getPackageManager()).installPackage(playServices);
        start();

        // getResult throws unless the token task has already finished, which start is expected to
        // have ensured.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, MyFirebaseMessagingService.getStoredToken(context));

        // A token delivered later replaces the stored one straight away.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("new-token");
        assertEquals("new-token", MyFirebaseMessagingService.getStoredToken(context));
    }

    @Test
    public void notificationMessageIsShownUnderItsGroupAndOpensItsLink() {
        // The group value 5 becomes the notification id, and click_action travels in the content
        // intent to WebAppActivity.
        Bundle message = message("click_action", appUrl() + "/item/7", "group", "5");
        message.putBundle("notification", message("title", "New car", "body", "A red one"));
        deliver(message);

        Notification shown = shadowOf(notifications).getNotification(5);
        assertEquals("New car", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A red one", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("A red one", shown.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        // With no unsubscribe_ids the notification uses the low-importance channel system and
        // carries no actions.
        assertEquals("system", shown.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_LOW, notifications.getNotificationChannel("system").getImportance());
        assertNull(shown.actions);
        Intent open = shadowOf(shown.contentIntent).getSavedIntent();
        assertEquals(WebAppActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(appUrl() + "/item/7", open.getStringExtra("click_action"));
    }

    @Test
    public void dataMessageWithSavedSearchesGetsItsChannelAndUnsubscribe() {
        // This message has no notification bundle and no group extra; its unsubscribe_ids put it
        // on the high-importance saved_searches channel with an Unsubscribe action.
        deliver(message("title", "3 new results", "body", "Cars", "unsubscribe_ids", "3,4", "max_priority", "1"));

        Notification shown = shadowOf(notifications).getNotification(1);
        assertEquals("3 new results", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("saved_searches", shown.getChannelId());
        assertEquals(NotificationManager.IMPORTANCE_HIGH, notifications.getNotificationChannel("saved_searches").getImportance());
        assertEquals(context.getString(R.string.unsubscribe), shown.actions[0].title.toString());
        Intent unsubscribe = shadowOf(shown.actions[0].actionIntent).getSavedIntent();
        // With no group given, the notification is posted under id 1, and its action intent
        // carries that same group 1 beside the ids 3,4.
        assertEquals("1 3,4", unsubscribe.getStringExtra("group") + " " + unsubscribe.getStringExtra("unsubscribe_ids"));
    }

    /**
     * Posts a saved-search notification under the given group, then starts Unsubscriber with
     * exactly the intent its action holds, as tapping it would.
     */
    private ServiceController<Unsubscriber> unsubscribe(int group) {
        deliver(message("title", "New results", "group", String.valueOf(group), "unsubscribe_ids", "3,4"));
        Intent action = shadowOf(shadowOf(notifications).getNotification(group).actions[0].actionIntent).getSavedIntent();
        return Robolectric.buildService(Unsubscriber.class, action).create().startCommand(0, 1);
    }

    @Test
    public void unsubscribeTellsTheSiteAndRemovesTheNotificationOnceItAgrees() throws Exception {
        // Plants the push token under key fb in the "_" preferences; commit writes at once, so the
        // service's app-token header must read token-1.
        context.getSharedPreferences("_", 0).edit().putString("fb", "token-1").commit();
        // The site must be listening before unsubscribe runs, because the service posts
        // immediately.
        try (LocalSite site = new LocalSite(appUrl())) {
            ServiceController<Unsubscriber> agreed = unsubscribe(7);
            LocalSite.Request request = site.take();
            // The form encoder turns the comma into %2C, and the path comes from app_url followed
            // by unsubscribe_url_path.
            assertEquals("POST /app/unsubscribe unsubscribe_ids=3%2C4", request.method + " " + request.uri + " " + request.body);
            assertEquals(new Utilities(context).getDeviceId(), request.headers.getFirst("app-device-id"));
            assertEquals("token-1 android", request.headers.getFirst("app-token") + " " + request.headers.getFirst("app-os"));
            // The answer is handled on an OkHttp thread, so await idles the main looper until the
            // cancel and the self-stop are visible.
            await(() -> shadowOf(notifications).getNotification(7) == null);
            await(() -> shadowOf(agreed.get()).isStoppedBySelf());

            // With a failing status the service still stops itself, but notification 8 stays.
            site.status = 500;
            ServiceController<Unsubscriber> refused = unsubscribe(8);
            site.take();
            await(() -> shadowOf(refused.get()).isStoppedBySelf());
            assertNotNull(shadowOf(notifications).getNotification(8));
        }
    }
}
