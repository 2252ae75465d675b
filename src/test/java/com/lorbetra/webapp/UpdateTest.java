/*
 * Tests the app's handling of the store's in-app update. Each test sets what AppUpdateManager
 * reports before start, then reads the dialog the app shows and the intent sender request the
 * shadow activity recorded. updateDialog takes the latest dialog and checks its title, so it fails
 * when no update dialog was shown. The after-hook resets the report to no update, because the
 * report is static and would otherwise carry into the next test.
 */
package com.lorbetra.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.install.model.UpdateAvailability;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Job 17: the store's in-app update. */
public class UpdateTest extends AppTest {

    @After
    public void noUpdate() {
        AppUpdateManager.reportUpdate(UpdateAvailability.UPDATE_NOT_AVAILABLE, false);
    }

    private AlertDialog updateDialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        TextView title = dialog.findViewById(androidx.appcompat.R.id.alertTitle);
        assertEquals(context.getString(R.string.update_title), title.getText().toString());
        return dialog;
    }

    @Test
    public void updateFromTheDialogStartsTheStoresFlowAndResumesIt() {
        AppUpdateManager.reportUpdate(UpdateAvailability.UPDATE_AVAILABLE, true);
        start();
        // The dialog comes first; nothing launches until the user agrees.
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        updateDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());

        // Once a flow has started, AppUpdateManager reports the update as in progress, and a
        // second start is expected to launch the flow again without asking.
        start();
        assertNotNull(shadowOf(activity).getLastIntentSenderRequest());
    }

    @Test
    public void skipOrAnUpdateThatIsNotImmediateStartsNothing() {
        AppUpdateManager.reportUpdate(UpdateAvailability.UPDATE_AVAILABLE, true);
        start();
        AlertDialog dialog = updateDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getLastIntentSenderRequest());

        // Available, but not allowed as immediate: start must show no new dialog, so the count
        // stays at the one dialog from the first start.
        AppUpdateManager.reportUpdate(UpdateAvailability.UPDATE_AVAILABLE, false);
        start();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }
}
