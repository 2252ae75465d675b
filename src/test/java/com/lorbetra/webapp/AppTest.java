/*
 * Base for the app's Robolectric tests. start builds WebAppActivity through its whole lifecycle
 * from an intent. It keeps the controller, activity and WebView in fields, runs pending
 * main-looper tasks and forgets the activities started so far. The other helpers let a subclass
 * act as the page: they read the shadow WebView's clients and call the JavaScript objects the
 * activity registered. await turns the main looper until work from other threads has been handled.
 */
package com.lorbetra.webapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

/** Starts WebAppActivity as Android does and plays the page's part. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    final Context context = RuntimeEnvironment.getApplication();
    ActivityController<WebAppActivity> controller;
    WebAppActivity activity;
    WebView webView;

    Intent launcherIntent() {
        return context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
    }

    /**
     * Each call replaces the fields, so a test may start several times; earlier activities are not
     * destroyed here.
     */
    WebAppActivity start(Intent intent) {
        controller = Robolectric.buildActivity(WebAppActivity.class, intent).setup();
        activity = controller.get();
        webView = activity.findViewById(R.id.webview);
        // Runs tasks the activity posted during setup before the test looks at anything.
        idle();
        // Drops intents fired during startup, so a later getNextStartedActivity sees only what the
        // test itself triggered.
        shadowOf(activity).clearNextStartedActivities();
        return activity;
    }

    WebAppActivity start() {
        return start(launcherIntent());
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds: answers from the network arrive on other threads. */
    static void await(BooleanSupplier condition) throws InterruptedException {
        // 500 rounds of 10 ms give roughly five seconds before the final assertion fails.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            // Callbacks posted to the main looper from network threads run only when the paused
            // Robolectric looper is idled.
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    String appUrl() {
        return context.getString(R.string.app_url);
    }

    ShadowWebView page() {
        return shadowOf(webView);
    }

    WebViewClient client() {
        return page().getWebViewClient();
    }

    /** Calls a method of a JavaScript object that the activity gave the page. */
    Object javascript(String object, String method, Object... args) throws Exception {
        Object target = page().getJavascriptInterface(object);
        // The first public method with this name wins; overloads are not told apart, and invoke
        // throws if the arguments don't fit its parameters.
        for (Method m : target.getClass().getMethods()) {
            if (m.getName().equals(method)) {
                // The interface object's class may not be public, so access is opened before
                // invoking.
                m.setAccessible(true);
                return m.invoke(target, args);
            }
        }
        throw new NoSuchMethodException(method);
    }
}
