package com.lorbetra.webapp.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.webkit.CookieManager;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.lorbetra.webapp.R;

import java.util.UUID;

public class Utilities {

    private final Context context;

    public Utilities(Context context) {
        this.context = context;
    }

    /**
     * @return an id of this device, made once and kept in the app's preferences
     */
    public String getDeviceId() {
        // This is the same "_" file that LocalStorage uses for its rationale flags.
        SharedPreferences prefs = context.getSharedPreferences("_", Context.MODE_PRIVATE);
        String deviceId = prefs.getString("device_id", null);
        // Only the first call on a fresh install generates a UUID; later calls return the stored
        // one until app data is cleared.
        if (deviceId == null) {
            deviceId = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", deviceId).apply();
        }
        return deviceId;
    }

    public static void syncCookies() {
        // flush writes the WebView cookie store to persistent storage, so the site's session
        // survives the process ending.
        CookieManager.getInstance().flush();
    }

    /**
     * Runs one of the site's ag:// commands: ag://share?url=LINK shares LINK.
     *
     * @return true when the command was handled
     */
    public boolean parseCommand(String url) {
        Uri command = Uri.parse(url);
        String link = command.getQueryParameter("url");

        if ("share".equals(command.getHost()) && link != null) {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, link);
            context.startActivity(Intent.createChooser(share, context.getString(R.string.share_title)));
            return true;
        }
        return false;
    }

    public static boolean checkPlayServices(Activity activity) {
        // Only SUCCESS counts; every other status, such as missing or needing an update, gives
        // false.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS;
    }
}
