/*
 * Tests the permission flows around the page: the notification request or its rationale dialog at
 * start, and the page's push button. It also covers location prompts from the WebView and the file
 * input, which asks for image storage, then camera, before offering a chooser. Helpers make the
 * shadow package manager say a rationale is due, grant permissions and read the last request.
 * answerPermission replies through Activity's dispatchRequestPermissionsResult, so the activity's
 * own result handling runs. answers collects, in order, what the activity hands back to the page's
 * callbacks.
 */
package com.lorbetra.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

/** Jobs 7, 8 and 9: image upload, location and notifications, each behind its permission. */
public class PermissionsTest extends AppTest {

    /**
     * Records values passed to the geolocation and file-chooser callbacks, in call order.
     */
    private final List<Object> answers = new ArrayList<>();

    private void rationale(String permission) {
        // Makes shouldShowRequestPermissionRationale return true for this permission, which sends
        // the activity down its dialog path.
        shadowOf(context.getPackageManager()).setShouldShowRequestPermissionRationale(permission, true);
    }

    private void grant(String... permissions) {
        shadowOf((Application) context).grantPermissions(permissions);
    }

    private String lastRequested() {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Only the first requested permission is returned; null means the current activity has
        // requested nothing.
        return request == null ? null : request.requestedPermissions[0];
    }

    /** Answers the last permission request as Android does. */
    private void answerPermission(boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The answer has the shape dispatchRequestPermissionsResult reads: the requested names
        // plus one result code.
        Intent answer = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
                        new int[] {granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
        // dispatchRequestPermissionsResult is hidden API, so it is called by reflection with the
        // request code the activity used.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
    }

    private String dialogText(Dialog dialog) {
        // Joins body and button text as "body / button", so one assertion checks both.
        return ((TextView) dialog.findViewById(R.id.permissionDialogBody)).getText() + " / "
                + ((TextView) dialog.findViewById(R.id.positiveButton)).getText();
    }

    @Test
    public void notificationsAskOnceAtStartWithARequestOrTheRationaleDialog() {
        start();
        // With no rationale due, the first start requests POST_NOTIFICATIONS directly.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, lastRequested());

        rationale(Manifest.permission.POST_NOTIFICATIONS);
        // With a rationale due, start shows the dialog instead of requesting; its button then
        // requests the permission and closes the dialog.
        start();
        assertNull(lastRequested());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.push_dialog_body) + " / " + context.getString(R.string.got_it), dialogText(dialog));
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, lastRequested());
        assertFalse(dialog.isShowing());

        // After the dialog has been shown once, a new start asks nothing: no request, and the
        // latest dialog is still the closed one.
        start();
        assertNull(lastRequested());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pushButtonTellsWhetherNotificationsAreOn() throws Exception {
        start();
        // pushButtonClick answers true while notifications are enabled.
        assertEquals(true, javascript("agWebView", "pushButtonClick"));

        shadowOf(context.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        rationale(Manifest.permission.POST_NOTIFICATIONS);
        // With notifications off and a rationale due, it answers false and shows the dialog.
        assertEquals(false, javascript("agWebView", "pushButtonClick"));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void locationPromptAsksForThePermissionAndAnswersThePage() throws Exception {
        start();
        WebChromeClient chrome = page().getWebChromeClient();
        String origin = appUrl() + "/";

        // The prompt requests fine location; a denial then answers the page false through its
        // callback.
        chrome.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.add(o + " " + allow));
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, lastRequested());
        answerPermission(false);
        assertEquals(List.of(origin + " false"), answers);

        chrome.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.add(o + " " + allow));
        // The permission is granted in the package state as well as in the result.
        grant(Manifest.permission.ACCESS_FINE_LOCATION);
        answerPermission(true);
        assertEquals(List.of(origin + " false", origin + " true"), answers);

        // Once granted, a new prompt is answered true straight away, without another request.
        chrome.onGeolocationPermissionsShowPrompt(origin, (o, allow, retain) -> answers.add(o + " " + allow));
        assertEquals(3, answers.size());
        assertEquals(origin + " true", answers.get(2));
    }

    @Test
    public void locationErrorShowsTheRationaleDialog() throws Exception {
        start();
        rationale(Manifest.permission.ACCESS_FINE_LOCATION);
        // The page reports error 1 through domoWebView.locationError; with a rationale due, the
        // location rationale dialog appears.
        javascript("domoWebView", "locationError", 1);
        assertEquals(context.getString(R.string.location_dialog_body) + " / " + context.getString(R.string.got_it),
                dialogText(ShadowDialog.getLatestDialog()));
    }

    private ValueCallback<Uri[]> chooseFiles() {
        // A null result means nothing was chosen and is recorded as "none"; otherwise the URIs are
        // recorded as a list.
        return uris -> answers.add(uris == null ? "none" : List.of(uris));
    }

    @Test
    public void fileInputAsksForStorageThenCameraThenOffersTheChooser() {
        start();
        WebChromeClient chrome = page().getWebChromeClient();

        // onShowFileChooser returns true even when it only asks for a permission; the page's
        // callback then receives null.
        assertTrue(chrome.onShowFileChooser(webView, chooseFiles(), null));
        assertEquals(Manifest.permission.READ_MEDIA_IMAGES, lastRequested());
        grant(Manifest.permission.READ_MEDIA_IMAGES);
        assertTrue(chrome.onShowFileChooser(webView, chooseFiles(), null));
        assertEquals(Manifest.permission.CAMERA, lastRequested());
        // Each permission request answered the page with none, so the input is free to be used
        // again.
        assertEquals(List.of("none", "none"), answers);

        // Without the camera the second time: the chooser with images alone.
        answers.clear();
        chrome.onShowFileChooser(webView, chooseFiles(), null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent images = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", images.getType());
        assertTrue(images.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals(0, chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS).length);

        Uri one = Uri.parse("content://media/1");
        Uri two = Uri.parse("content://media/2");
        // A single pick arrives as data, several as ClipData and a cancel as null, giving answers
        // of one, then one and two, then none.
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(one));
        chrome.onShowFileChooser(webView, chooseFiles(), null);
        Intent several = new Intent();
        several.setClipData(new ClipData("images", new String[] {"image/*"}, new ClipData.Item(one)));
        several.getClipData().addItem(new ClipData.Item(two));
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK, several);
        chrome.onShowFileChooser(webView, chooseFiles(), null);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);

        assertEquals(List.of(List.of(one), List.of(one, two), "none"), answers);
    }

    @Test
    public void cameraPhotoComesBackAsTheChoice() {
        grant(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA);
        // Registering an activity for IMAGE_CAPTURE makes the chooser offer a camera intent as its
        // first initial intent.
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera";
        camera.activityInfo.name = "camera.Capture";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        start();

        page().getWebChromeClient().onShowFileChooser(webView, chooseFiles(), null);
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        Intent capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        // The capture intent names the output URI; a RESULT_OK with no data hands exactly that URI
        // to the page.
        Uri photo = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);

        assertArrayEquals(new Object[] {List.of(photo)}, answers.toArray());

        // Before Android 10 the photo goes to a file, which leaves the app only as a content URI.
        // Pictures lies in external storage, as on a device.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // SDK_INT is set to P only for this call and restored in finally, so the rest of the test
        // runs at the real level.
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.P);
        try {
            page().getWebChromeClient().onShowFileChooser(webView, chooseFiles(), null);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        capture = (Intent) chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        Uri file = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Even the file written before Android 10 is offered as a content URI.
        assertEquals("content", file.getScheme());
        shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, null);
        // Only the last path segments are compared, tying the answer to the same file.
        assertEquals(file.getLastPathSegment(), ((Uri) ((List<?>) answers.get(1)).get(0)).getLastPathSegment());
    }
}
