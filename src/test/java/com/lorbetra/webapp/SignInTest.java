/*
 * Checks how the web client handles OAuth links. follow hands the client a Facebook or Google
 * authorize URL, and each test checks that a native login screen was started for a result. The
 * test then feeds a result back through the shadow activity and reads what the page loaded next.
 * The redirect is the app's own callback path, and a redirect on another host is expected to open
 * outside the app instead. Every test calls start first, and the state given to follow must come
 * back unchanged on the loaded redirect.
 */
package com.lorbetra.webapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** Jobs 5 and 6: the site's Facebook and Google logins, done natively. */
public class SignInTest extends AppTest {

    private String redirect() {
        return appUrl() + "/login/callback";
    }

    /**
     * Encodes the redirect the way an OAuth link carries it, and returns true when the client
     * takes over the load instead of letting the WebView load the URL.
     */
    private boolean follow(String oauthUrl, String redirectUri, String state) {
        return client().shouldOverrideUrlLoading(webView,
                oauthUrl + "?client_id=1&redirect_uri=" + Uri.encode(redirectUri) + "&state=" + state);
    }

    /**
     * Robolectric removes each started screen from its queue as it is read, so a test that logs in
     * twice must call this once for each login.
     */
    private ShadowActivity.IntentForResult loginScreen() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void facebookLoginLoadsTheRedirectWithTheToken() {
        start();
        assertTrue(follow("https://www.facebook.com/v19.0/dialog/oauth", redirect(), "s1"));
        ShadowActivity.IntentForResult login = loginScreen();
        assertEquals(LoginManager.ACTION_LOGIN, login.intent.getAction());
        assertEquals(FacebookSdk.LOGIN_REQUEST_CODE, login.requestCode);

        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "fb-token"));
        assertEquals(redirect() + "?at=fb-token&state=s1&v=1", page().getLastLoadedUrl());
        // The redirect is loaded with the app headers, not as a bare URL.
        assertEquals("android", page().getLastAdditionalHttpHeaders().get("app-os"));
    }

    @Test
    public void facebookRefusalWithATokenLogsOut() {
        start();
        follow("https://m.facebook.com/dialog/oauth", redirect(), "s1");
        // The first login leaves a current token, so the refusal that follows has one to clear.
        shadowOf(activity).receiveResult(loginScreen().intent, Activity.RESULT_OK, new Intent().putExtra("access_token", "old"));
        follow("https://m.facebook.com/dialog/oauth", redirect(), "s2");
        // An error extra with no token makes the login fail through onError, which is the case
        // that must log out.
        shadowOf(activity).receiveResult(loginScreen().intent, Activity.RESULT_OK, new Intent().putExtra("error", "expired"));

        assertNull(AccessToken.getCurrentAccessToken());
        assertEquals(context.getString(R.string.facebook_access_token_error), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWhoseRedirectIsNotOnTheAppDomainsOpensOutside() {
        start();
        // The redirect's host is not the app's, so the link is expected to go to an outside viewer
        // rather than to the native login.
        assertTrue(follow("https://www.facebook.com/dialog/oauth", "https://example.com/back", "s1"));
        ShadowActivity.IntentForResult opened = loginScreen();
        assertEquals(Intent.ACTION_VIEW, opened.intent.getAction());
        // Android's startActivity passes request code -1, so the viewer was started without
        // waiting for a result.
        assertEquals(-1, opened.requestCode);
    }

    @Test
    public void googleSignInLoadsTheRedirectWithTheServerAuthCode() {
        start();
        assertTrue(follow("https://accounts.google.com/o/oauth2/v2/auth", redirect(), "g1"));
        Intent signIn = loginScreen().intent;
        assertEquals(GoogleSignIn.ACTION_SIGN_IN, signIn.getAction());

        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(GoogleSignIn.EXTRA_SERVER_AUTH_CODE, "code-1"));
        // Pending work runs first here; the Facebook test reads the load at once, but this one
        // reads it only after idle.
        idle();
        // The server auth code goes out as code, the standard OAuth parameter for an authorization
        // code, beside the unchanged state.
        assertEquals(redirect() + "?code=code-1&state=g1", page().getLastLoadedUrl());
    }

    @Test
    public void googleSignInFailureLoadsNothing() {
        start();
        follow("https://accounts.google.com/o/oauth2/v2/auth", redirect(), "g1");
        // An empty result intent has no server auth code, so getSignedInAccountFromIntent fails
        // with SIGN_IN_REQUIRED and no redirect should load.
        shadowOf(activity).receiveResult(loginScreen().intent, Activity.RESULT_OK, new Intent());
        idle();
        assertEquals(appUrl(), page().getLastLoadedUrl());
    }
}
