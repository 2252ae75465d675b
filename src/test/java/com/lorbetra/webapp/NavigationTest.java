/*
 * Tests how WebAppActivity routes URLs: links in intents at start or through onNewIntent, and
 * links the page opens through the WebViewClient. It also covers pull-to-refresh with the page's
 * switch for it, the offline dialog after a load error, the back key, and reloading on resume.
 * Each test starts the activity through AppTest, then plays the part of Android or the page. It
 * checks what the shadow WebView was asked to load and which intents the activity started.
 */
package com.lorbetra.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebViewClient;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;

/** Jobs 2, 3, 10, 11, 12 and 18: links from outside and from the page, refresh, offline, back, resume. */
public class NavigationTest extends AppTest {

    /**
     * Pops the oldest intent started since start cleared the list, or null when there is none.
     */
    private Intent nextStarted() {
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void linksFromOutsideLoadAtStartAndWhileRunning() {
        // A VIEW intent whose data is an app_url link loads that link at start.
        start(new Intent(Intent.ACTION_VIEW, Uri.parse(appUrl() + "/item/9")));
        assertEquals(appUrl() + "/item/9", page().getLastLoadedUrl());

        // While running, a click_action extra drives the load, and the load carries an app-os
        // header of android.
        controller.newIntent(new Intent(context, WebAppActivity.class).putExtra("click_action", appUrl() + "/item/7"));
        assertEquals(appUrl() + "/item/7", page().getLastLoadedUrl());
        assertEquals("android", page().getLastAdditionalHttpHeaders().get("app-os"));

        // A malformed click_action falls back to the home URL of the last intent.
        controller.newIntent(new Intent(context, WebAppActivity.class).putExtra("click_action", "not a url"));
        assertEquals(appUrl() + "/item/7", page().getLastLoadedUrl());
    }

    @Test
    public void linksToOtherSitesFromOutsideOpenTheHomePage() {
        // A link to any other host is never loaded; the home page app_url loads instead, whether
        // the link came as click_action or as data.
        start(launcherIntent().putExtra("click_action", "https://example.org/x"));
        assertEquals(appUrl(), page().getLastLoadedUrl());

        controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://example.org/y")).setClass(context, WebAppActivity.class));
        assertEquals(appUrl(), page().getLastLoadedUrl());
        controller.newIntent(new Intent(context, WebAppActivity.class).putExtra("click_action", "https://example.org/z"));
        assertEquals(appUrl(), page().getLastLoadedUrl());
    }

    @Test
    public void appLinksStayAndTurnPullToRefreshOffOnTheEditingPaths() {
        start();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);

        // false means the WebView keeps the link; the two editing paths switch pull-to-refresh
        // off, and any other app path switches it back on.
        assertFalse(client().shouldOverrideUrlLoading(webView, appUrl() + "/nauja-skelbimas"));
        assertFalse(swipe.isEnabled());
        assertFalse(client().shouldOverrideUrlLoading(webView, appUrl() + "/skelbimai/zemelapis"));
        assertFalse(swipe.isEnabled());
        assertFalse(client().shouldOverrideUrlLoading(webView, appUrl() + "/skelbimai"));
        assertTrue(swipe.isEnabled());
        // App links start no outside activity.
        assertNull(nextStarted());
    }

    @Test
    public void otherLinksLeaveTheWebView() {
        start();

        // true means the activity took the URL itself; a tel: link becomes a DIAL intent.
        assertTrue(client().shouldOverrideUrlLoading(webView, "tel:+37060000000"));
        assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());

        assertTrue(client().shouldOverrideUrlLoading(webView, "ag://share?url=" + Uri.encode(appUrl() + "/item/7")));
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(appUrl() + "/item/7", share.getStringExtra(Intent.EXTRA_TEXT));

        // An ag:// command that Utilities does not know opens outside, as any other link.
        assertTrue(client().shouldOverrideUrlLoading(webView, "ag://unknown"));
        assertEquals(Uri.parse("ag://unknown"), nextStarted().getData());

        // A link to another site leaves as a VIEW intent with the same URI.
        assertTrue(client().shouldOverrideUrlLoading(webView, "https://example.com/page"));
        Intent outside = nextStarted();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals(Uri.parse("https://example.com/page"), outside.getData());
    }

    @Test
    public void pullToRefreshReloadsAndThePageTurnsItOffAndOn() throws Exception {
        start();
        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipeContainer);

        // The refresh listener is read through the layout's private mListener field, because
        // SwipeRefreshLayout offers no getter; this depends on that field name.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
        assertEquals(1, page().getReloadInvocations());

        // The page's agWebView.setRefresh turns the swipe layout off and on.
        javascript("agWebView", "setRefresh", false);
        assertFalse(swipe.isEnabled());
        javascript("agWebView", "setRefresh", true);
        assertTrue(swipe.isEnabled());
    }

    @Test
    public void loadErrorOfflineShowsTheNoInternetDialog() {
        start();
        // While a network is active, a host-lookup error shows no dialog.
        client().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "online", appUrl());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // With no active network info, the device counts as offline for the next error.
        shadowOf(context.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        client().onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "offline", appUrl());

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The splash view is shown again behind the dialog.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
        // The neutral button opens wireless settings; the positive one reloads the page once,
        // after the looper runs.
        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextStarted().getAction());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(1, page().getReloadInvocations());
    }

    @Test
    public void backGoesBackAndFourQuickPressesLeave() {
        start();
        // With history available, the first press goes back in the WebView.
        page().setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, page().getGoBackInvocations());
        // The second and third quick presses do not finish the activity yet.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(activity.isFinishing());

        // The fourth press calls System.exit(0), which would end the test JVM. A SecurityManager
        // that refuses exits turns it into an exception the test checks. The previous manager is
        // restored in finally.
        SecurityManager keep = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Allows every other permission, including putting the old manager back.
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(keep);
        }
        // The activity is finishing by the time exit is called.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resumeReloadsHomeAndSavedSearchesOnly() {
        start();
        // Each case pairs a path with the reloads expected on resume: the home path and a
        // saved-searches page reload once, and an item page does not.
        String[][] cases = {{"/", "1"}, {context.getString(R.string.saved_searches_path) + "/3", "1"}, {"/item/7", "0"}};
        for (String[] path : cases) {
            webView.loadUrl(appUrl() + path[0]);
            // Resume decides from the page that onPageFinished reported, so the test reports it
            // after each loadUrl.
            client().onPageFinished(webView, appUrl() + path[0]);
            int before = page().getReloadInvocations();
            controller.pause().resume();
            // The path is the failure message, showing which case broke.
            assertEquals(path[0], Integer.parseInt(path[1]), page().getReloadInvocations() - before);
        }
    }
}
