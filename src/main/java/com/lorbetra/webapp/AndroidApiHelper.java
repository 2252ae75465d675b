/*
 * Wraps permission calls that exist only from API 23 and the NotificationChannel constructor from
 * API 26. Callers keep their own SDK_INT checks, and the annotations here satisfy lint and the
 * compiler.
 */
package com.lorbetra.webapp;

import android.annotation.TargetApi;
import android.app.NotificationChannel;
import android.os.Build;

import androidx.annotation.RequiresApi;

public final class AndroidApiHelper {

    private AndroidApiHelper() {}

    @TargetApi(Build.VERSION_CODES.M) // Needed to compile, but call to this method is guarded
    static int checkPermission(WebAppActivity activity, String permission) {
        // Returns PERMISSION_GRANTED or PERMISSION_DENIED; callers compare the result with
        // PERMISSION_GRANTED.
        return activity.checkSelfPermission(permission);
    }

    // Returns true if the user has already denied the permission.
    @TargetApi(Build.VERSION_CODES.M) // Needed to compile, but call to this method is guarded
    static boolean shouldShowRationale(WebAppActivity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    static NotificationChannel createNotificationChannel(String id,
                                                         CharSequence name,
                                                         int importance
    ) {
        // Callers must check for API 26 themselves; @RequiresApi makes lint flag any call without
        // that check.
        return new NotificationChannel(id, name, importance);
    }

}
