/*
 * Checks what a plain start does: the WebView loads the app URL with exactly four app headers,
 * app-token is empty because no token is stored, and the device id appears both there and at the
 * end of the user agent. Both JavaScript bridges must be registered, and the splash shows while
 * the linear progress bar stays hidden.
 */
package com.lorbetra.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.lorbetra.webapp.services.Utilities;

import org.junit.Test;

import java.util.Map;

public class StartTest extends AppTest {

    @Test
    public void launcherShowsTheSiteWithTheAppHeaders() {
        start();
        String deviceId = new Utilities(context).getDeviceId();

        assertEquals(appUrl(), page().getLastLoadedUrl());
        Map<String, String> headers = page().getLastAdditionalHttpHeaders();
        assertEquals(Map.of("app-os", "android", "app-device-id", deviceId, "app-token", "", "app-version", "1"), headers);
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" lorbetra/1.0.0 DeviceUID: " + deviceId));
        assertNotNull(page().getJavascriptInterface("agWebView"));
        assertNotNull(page().getJavascriptInterface("domoWebView"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.splash).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.lin_progress_bar).getVisibility());
    }
}
