/*
 * Launches the activity that the manifest's launcher intent names, inside Robolectric. It then
 * prints the activity class, the URL and extra headers last given to its WebView, and the
 * WebView's user agent. It asserts nothing; it only shows what the app loads at start.
 */
package com.lorbetra.webapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host here, Robolectric, as Android does: the activity of the manifest's
 * launcher intent. Prints what the app asked its WebView to load. Run: mvn -q test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    @SuppressWarnings("unchecked")
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This returns null if the manifest declares no launcher activity, and the next line would
        // then throw.
        Intent launcher = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activityClass =
                (Class<? extends Activity>) Class.forName(launcher.getComponent().getClassName());

        // setup drives create, start, post-create, resume and visible, so the first load has been
        // requested by the time get returns.
        Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();

        // The launched activity must have a view with id webview, or the prints below fail on
        // null.
        WebView webView = activity.findViewById(R.id.webview);
        System.out.println("Started " + activity.getClass().getName());
        System.out.println("URL: " + shadowOf(webView).getLastLoadedUrl());
        System.out.println("Headers: " + shadowOf(webView).getLastAdditionalHttpHeaders());
        System.out.println("User agent: " + webView.getSettings().getUserAgentString());
    }
}
