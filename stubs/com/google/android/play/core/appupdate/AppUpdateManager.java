// Stand-in for Google Play's in-app update (com.google.android.play:app-update): an app store, not rebuilt here.
// It reports no update unless a test's own call to reportUpdate says otherwise.
package com.google.android.play.core.appupdate;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.install.model.UpdateAvailability;

public class AppUpdateManager {

    private static AppUpdateInfo store = new AppUpdateInfo(UpdateAvailability.UPDATE_NOT_AVAILABLE, false);

    private final Context context;

    AppUpdateManager(Context context) {
        this.context = context;
    }

    /** For tests only: what the store reports from now on. */
    public static void reportUpdate(int updateAvailability, boolean immediateAllowed) {
        store = new AppUpdateInfo(updateAvailability, immediateAllowed);
    }

    public Task<AppUpdateInfo> getAppUpdateInfo() {
        return Tasks.forResult(store);
    }

    /** Opens the store's update screen; from then on the update is in progress. */
    public boolean startUpdateFlowForResult(AppUpdateInfo info, ActivityResultLauncher<IntentSenderRequest> launcher, AppUpdateOptions options) {
        if (info.updateAvailability() == UpdateAvailability.UPDATE_NOT_AVAILABLE) {
            return false;
        }
        // Opens a store details link here rather than the store's own update screen.
        Intent update = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
        launcher.launch(new IntentSenderRequest.Builder(
                PendingIntent.getActivity(context, options.appUpdateType(), update, PendingIntent.FLAG_IMMUTABLE)).build());
        // From here on, every manager's info reports an update in progress with IMMEDIATE allowed,
        // because the state is static.
        store = new AppUpdateInfo(UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, true);
        return true;
    }
}
