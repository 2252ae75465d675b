/*
 * Runs the payment and device sync paths against a LocalSite on the app URL. Each test sets the
 * site's body or status, makes the client handle a link or a page finish, takes the request the
 * site received, and checks what the page did afterwards. Google Pay's answer is set before start,
 * so checkGooglePay reports it, and closeSite puts back a not-ready, failed answer for the next
 * test. Payment outcomes are awaited as conditions rather than read at once.
 */
package com.lorbetra.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.webkit.CookieManager;

import com.lorbetra.webapp.services.Utilities;
import com.stripe.android.googlepaylauncher.GooglePayLauncher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 4 and 13, against the site on this machine: Google Pay, and the device and token sync. */
public class SiteTest extends AppTest {

    private LocalSite site;

    @Before
    public void openSite() throws Exception {
        site = new LocalSite(appUrl());
    }

    @After
    public void closeSite() {
        site.close();
        // Tests that never call answer see this default: not ready, and a failed result.
        GooglePayLauncher.answer(false, new GooglePayLauncher.Result.Failed(new IllegalStateException()));
    }

    private View loader() {
        return activity.findViewById(R.id.progress_loader);
    }

    /**
     * Checks that the client took the pay link over and showed the loader, then blocks on the
     * create request the site received for that order.
     */
    private LocalSite.Request pay(String orderId) throws Exception {
        assertTrue(client().shouldOverrideUrlLoading(webView, appUrl() + "/stripe/pay?order_id=" + orderId));
        assertEquals(View.VISIBLE, loader().getVisibility());
        return site.take();
    }

    @Test
    public void googlePayPaymentLoadsTheRedirectPage() throws Exception {
        GooglePayLauncher.answer(true, new GooglePayLauncher.Result.Completed());
        start();
        assertEquals(true, javascript("agWebView", "checkGooglePay"));
        // A zero error_code with an intent id and client secret is the reply that lets the payment
        // go on; pi_1 then comes back as pid on the complete page.
        site.body = "{\"error_code\":0,\"id\":\"pi_1\",\"client_secret\":\"secret\"}";

        LocalSite.Request request = pay("42");
        assertEquals("POST /stripe/create order_id=42", request.method + " " + request.uri + " " + request.body);
        // The create call carries the WebView's own user agent, the same one the page requests
        // use.
        assertEquals(webView.getSettings().getUserAgentString(), request.headers.getFirst("User-Agent"));
        await(() -> (appUrl() + "/stripe/complete?pid=pi_1").equals(page().getLastLoadedUrl()));
        assertEquals(View.GONE, loader().getVisibility());
    }

    @Test
    public void paymentsThatDoNotCompleteReloadOrHideTheLoader() throws Exception {
        start();
        assertEquals(false, javascript("agWebView", "checkGooglePay"));

        // Not ready, the stand-in answers unpaid: the page reloads.
        site.body = "{\"error_code\":0,\"id\":\"pi_2\",\"client_secret\":\"secret\"}";
        pay("1");
        await(() -> page().getReloadInvocations() == 1);
        assertEquals(View.GONE, loader().getVisibility());

        // Now ready, but the user cancels, and the page is still expected to reload, for the
        // second time.
        GooglePayLauncher.answer(true, new GooglePayLauncher.Result.Canceled());
        pay("2");
        await(() -> page().getReloadInvocations() == 2);

        // A non-zero error_code stops the payment before Google Pay: the loader is hidden and
        // nothing reloads.
        site.body = "{\"error_code\":3}";
        pay("3");
        await(() -> loader().getVisibility() == View.GONE);
        // A server error on create is expected to end the same way.
        site.status = 500;
        pay("4");
        await(() -> loader().getVisibility() == View.GONE);
        // With the site closed, the create call cannot connect, and that failure must hide the
        // loader without a reload as well.
        site.close();
        assertTrue(client().shouldOverrideUrlLoading(webView, appUrl() + "/stripe/pay?order_id=5"));
        await(() -> loader().getVisibility() == View.GONE);
        // Only the two Google Pay outcomes reloaded; the three create failures did not.
        assertEquals(2, page().getReloadInvocations());
    }

    @Test
    public void pageLoadsSyncTheDeviceWhenSomethingChanged() throws Exception {
        start();
        // Nothing has changed yet, so this page finish sends no sync.
        client().onPageFinished(webView, appUrl());
        assertTrue(site.quiet());

        // The saved-searches cookie's value, 42 here, goes out as app-uid, and setting it is what
        // makes the next page finish sync.
        CookieManager.getInstance().setCookie(appUrl(), context.getString(R.string.saved_searches_cookie_name) + "=42");
        site.status = 500;
        client().onPageFinished(webView, appUrl());
        LocalSite.Request request = site.take();
        assertEquals("GET /app/sync", request.method + " " + request.uri);
        assertEquals("42", request.headers.getFirst("app-uid"));
        assertEquals(new Utilities(context).getDeviceId(), request.headers.getFirst("app-device-id"));
        // No push token is stored yet, so app-token goes out empty.
        assertEquals("", request.headers.getFirst("app-token"));
        assertEquals("android 1", request.headers.getFirst("app-os") + " " + request.headers.getFirst("app-version"));
        assertEquals(webView.getSettings().getUserAgentString(), request.headers.getFirst("User-Agent"));

        // Not synced until the site agrees.
        site.status = 200;
        client().onPageFinished(webView, appUrl());
        site.take();
        // Gives the successful sync's reply time to arrive and be handled, so the success is
        // recorded before the next page finish.
        Thread.sleep(200);
        idle();
        client().onPageFinished(webView, appUrl());
        assertTrue(site.quiet());
        // No token is stored, so none of these loads ran the push init script.
        assertNull(page().getLastEvaluatedJavascript());
    }

    @Test
    public void pageLoadWithATokenInitsThePagesPush() {
        // Stores token-1 under key fb in the preferences named _, before start reads them.
        context.getSharedPreferences("_", 0).edit().putString("fb", "token-1").commit();
        start();
        client().onPageFinished(webView, appUrl());
        assertEquals("if (typeof firebaseHandler != 'undefined') { firebaseHandler.appInit(); }", page().getLastEvaluatedJavascript());
        // The stored token is expected on the next load's app-token header, unlike the empty one
        // sent when nothing is stored.
        assertFalse(page().getLastAdditionalHttpHeaders().get("app-token").isEmpty());
    }
}
