/*
 * Runs as a started service. Each start posts the intent's unsubscribe_ids to the site's
 * unsubscribe path, with headers for the device id, the stored push token and the OS, and returns
 * without waiting. The answer arrives on OkHttp's thread. A successful status cancels the
 * notification whose id is the intent's group extra. Any answer or network failure then stops this
 * start by its own id.
 */
package com.lorbetra.webapp.services;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lorbetra.webapp.R;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Started by a notification's Unsubscribe action: asks the site to drop the notification's
 * saved searches and, once it agrees, removes the notification.
 */
public class Unsubscriber extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // group carries the notification id as text; MessagingTest posts under 7 and then expects
        // notification 7 to be gone.
        String group = intent.getStringExtra("group");

        Request request = new Request.Builder()
                .url("" + getText(R.string.app_url) + getText(R.string.unsubscribe_url_path))
                .post(new FormBody.Builder()
                        .add("unsubscribe_ids", intent.getStringExtra("unsubscribe_ids"))
                        .build())
                .addHeader("app-device-id", new Utilities(this).getDeviceId())
                .addHeader("app-token", MyFirebaseMessagingService.getStoredToken(this))
                .addHeader("app-os", "android")
                .build();

        // enqueue returns at once and runs the call on OkHttp's thread, so onStartCommand does not
        // block the main thread.
        new OkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
                if (response.isSuccessful()) {
                    ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(Integer.parseInt(group));
                }
                response.close();
                // stopSelf with this startId ends the service only if no later start has arrived
                // in the meantime.
                stopSelf(startId);
            }

            @Override
            public void onFailure(Call call, IOException e) {
                stopSelf(startId);
            }
        });

        // If the process is killed before the answer, the system does not recreate the service
        // with this intent.
        return START_NOT_STICKY;
    }

    /**
     * Binding is not offered; the service works only through started intents.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
