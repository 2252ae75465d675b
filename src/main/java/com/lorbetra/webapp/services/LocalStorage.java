/*
 * Keeps one boolean per permission rationale (notification, location, storage and camera) in the
 * app's private preferences file named "_". Callers check whether a rationale was already shown
 * and mark it once it has been. Each public pair passes its own key to isShowed and setShowed. A
 * flag only ever moves from false to true here.
 */
package com.lorbetra.webapp.services;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers in the app's preferences which permission rationale dialogs were shown.
 */
public final class LocalStorage {

    private static final String NOTIFICATION = "notification_rationale_showed";
    private static final String LOCATION = "location_rationale_showed";
    private static final String STORAGE = "storage_rationale_showed";
    private static final String CAMERA = "camera_rationale_showed";

    private LocalStorage() {}

    /**
     * The same "_" file also holds the device_id kept by Utilities, so any key added here must not
     * clash with it.
     */
    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("_", Context.MODE_PRIVATE);
    }

    private static boolean isShowed(Context context, String key) {
        // An absent key reads as false, so on a fresh install no rationale counts as shown.
        return preferences(context).getBoolean(key, false);
    }

    private static void setShowed(Context context, String key) {
        // apply writes to disk later, but the in-memory preferences already return true to the
        // next isShowed call.
        preferences(context).edit().putBoolean(key, true).apply();
    }

    public static boolean isNotificationPermissionRationaleShowed(Context context) {
        return isShowed(context, NOTIFICATION);
    }

    public static void setNotificationPermissionRationaleShowed(Context context) {
        setShowed(context, NOTIFICATION);
    }

    public static boolean isLocationPermissionRationaleShowed(Context context) {
        return isShowed(context, LOCATION);
    }

    public static void setLocationPermissionRationaleShowed(Context context) {
        setShowed(context, LOCATION);
    }

    public static boolean isStoragePermissionRationaleShowed(Context context) {
        return isShowed(context, STORAGE);
    }

    public static void setStoragePermissionRationaleShowed(Context context) {
        setShowed(context, STORAGE);
    }

    public static boolean isCameraPermissionRationaleShowed(Context context) {
        return isShowed(context, CAMERA);
    }

    public static void setCameraPermissionRationaleShowed(Context context) {
        setShowed(context, CAMERA);
    }
}
