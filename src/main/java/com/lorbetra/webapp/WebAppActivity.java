/*
 * Runs the app as a full-screen WebView over the site at R.string.app_url and does natively what
 * the page cannot: routing links, Facebook and Google sign-in, Stripe payments through Google Pay,
 * photo uploads, geolocation, in-app updates and runtime permissions. onCreate configures the
 * WebView, exposes two JavaScript bridges and starts the sign-in, payment, update and push setup.
 * HelloWebViewClient then decides for each URL whether the WebView, another app or native code
 * handles it. After each finished page, appDataSync reports a changed uid, device id or push token
 * to the server. The four permission dialogs share one request-or-rationale pattern.
 */
package com.lorbetra.webapp;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ConsoleMessage;
import android.webkit.CookieManager;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.login.DeviceLoginManager;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.appupdate.AppUpdateOptions;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;
import com.google.firebase.messaging.FirebaseMessaging;
import com.stripe.android.PaymentConfiguration;
import com.stripe.android.googlepaylauncher.GooglePayEnvironment;
import com.stripe.android.googlepaylauncher.GooglePayLauncher;
import com.lorbetra.webapp.services.LocalStorage;
import com.lorbetra.webapp.services.MyFirebaseMessagingService;
import com.lorbetra.webapp.services.Utilities;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WebAppActivity extends AppCompatActivity {

    /**
     * Replaced in onCreate by the app name followed by " -->> ", so log lines carry the app name;
     * the static getDomainName logs with it too.
     */
    private static String TAG = "TAG";
    /**
     * Kept as a field so the anonymous classes and lambdas below can reach the activity as a
     * Context; onCreate assigns it again.
     */
    Context context = this;
    WebView mWebView;
    View mSplash;
    /**
     * Read by the pre-draw listener in onCreate: while true, drawing of the content view is held
     * back. onProgressChanged sets it false once page progress passes 80, and nothing sets it true
     * again.
     */
    Boolean showSplash = true;
    RelativeLayout mLoader;
    /**
     * The no-network dialog; showNoNetworkErrorDialogue builds it on first use and later only
     * shows it again, so repeated errors never stack several dialogs.
     */
    AlertDialog _alertDialog = null;

    ProgressBar mProgressBar, centerLoader;

    /**
     * Counts Back presses. Every press schedules its own reset to 0 two seconds later, and a press
     * that finds the value already at 3 exits. Four presses within two seconds of the first go 0,
     * 1, 2, 3, and the fourth one exits.
     */
    Integer doubleClickToExit = 0;
    /**
     * True between onPause and onResume; the error callbacks in HelloWebViewClient ignore failures
     * while it is set, so no network dialog opens for a backgrounded activity.
     */
    Boolean paused = false;
    /**
     * Set by the first onPageFinished that runs without mError and never cleared. It gates the
     * cookie sync on Back exit and on destroy, and the reload check in onResume.
     */
    Boolean loaded = false;
    /**
     * True while the no-network state is shown; onPageFinished then skips its setup and
     * onProgressChanged keeps the splash visible. Only the dialog's Retry button clears it.
     */
    private boolean mError = false;
    /**
     * Set by shouldOverrideUrlLoading on every app-domain URL: true when the URL contains either
     * payment page path. While true, off-domain http(s) URLs that are not sign-in pages stay in
     * the WebView instead of opening in another app.
     */
    private boolean allowRedirect = false;

    CallbackManager fbCallbackManager;
    /**
     * Read permissions requested by the native Facebook login started from
     * shouldOverrideUrlLoading.
     */
    private final Collection<String> mPermissions
            = Arrays.asList("public_profile", "email");

    /**
     * A geolocation request from the page, parked while the location permission flow runs.
     * requestLocationPermissionLauncher, or the settings branch of
     * showLocationPermissionRationaleDialog, answers it once and nulls both fields.
     */
    private GeolocationPermissions.Callback geolocationCallback;
    private String geolocationOrigin;
    SwipeRefreshLayout mySwipeRefreshLayout;

    /**
     * The app_* values are the uid, device id and push token last confirmed by the server; the
     * new_app_* values are those read by the latest appDataSync. Any difference between the two
     * sets triggers a sync request.
     */
    String app_uid = "", app_device_id = "", app_token = "", new_app_uid = "", new_app_device_id = "", new_app_token = "";

    /**
     * The state and redirect_uri query parameters of the OAuth URL the page tried to open; the
     * native sign-in result is sent back by loading redirect_uri with this state.
     */
    String login_state = "", login_redirect_uri = "";

    /**
     * Id of the payment intent created for the current Google Pay attempt; empty means no attempt
     * is under way, and onGooglePayResult then only hides the loader.
     */
    String last_payment_id = "";
    private GooglePayLauncher googlePayLauncher;
    /**
     * Becomes true when the Google Pay launcher reports readiness and is never reset; the page
     * reads it through checkGooglePay.
     */
    Boolean googlePayReady = false;

    /**
     * Built once in onCreate and sent as User-Agent on the native payment and sync requests, so
     * they carry the same identification as the WebView.
     */
    String user_agent = "";

    /**
     * Created anew by each signInWithGoogle call and signed out after each successful result.
     */
    private GoogleSignInClient mGoogleSignInClient;
    private ActivityResultLauncher<Intent> googleSignInActivityResultLauncher;

    /**
     * Shared by checkForUpdates and onResume for querying and starting Play in-app updates.
     */
    private AppUpdateManager appUpdateManager;

    /**
     * The page's pending file-chooser callback. The WebView expects exactly one answer per
     * request, so onShowFileChooser answers an older pending one with null before storing a new
     * one, and imageUploadResultLauncher clears it after answering.
     */
    private ValueCallback<Uri[]> mFilePathCallback = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        TAG = getText(R.string.app_name)+" -->> ";

        context = this;

        // Applied before super.onCreate and setContentView so the layout below is inflated with
        // AppTheme.
        setTheme(R.style.AppTheme);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);
        final View content = findViewById(android.R.id.content);
        // Returning false from onPreDraw cancels each frame, so nothing of the content is drawn
        // until showSplash turns false. The listener then removes itself and lets drawing proceed
        // for good.
        content.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                // Check whether the initial data is ready.
                // noinspection ConstantConditions
                if (!showSplash) {
                    // The content is ready; start drawing.
                    content.getViewTreeObserver().removeOnPreDrawListener(this);
                    return true;
                } else {
                    // The content is not ready; suspend.
                    return false;
                }
            }
        });

        // Portrait is locked while the first page loads. onPageFinished and a back navigation
        // switch to SCREEN_ORIENTATION_UNSPECIFIED, and the no-network state locks portrait again.
        setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        Utilities App = new Utilities(context);

        appUpdateManager = AppUpdateManagerFactory.create(this);

        mSplash = findViewById(R.id.splash);
        mLoader = findViewById(R.id.lin_progress_bar);

        mProgressBar = findViewById(R.id.ProgressBar);
        centerLoader = findViewById(R.id.progress_loader);

        mLoader.setVisibility(View.GONE);

        String app_version;
        // Falls back to "1.0.0" when the package cannot be found, so the user agent below always
        // has a version.
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            app_version = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            Log.d(TAG, "Empty version name");
            app_version = "1.0.0";
        }

        mWebView = findViewById(R.id.webview);

        // Extends the default user agent with the app name stripped of non-alphanumeric characters
        // and lowercased, a slash, the version name, and the device id. A name "My App!" with
        // version "2.1" adds " myapp/2.1 DeviceUID: " plus the id.
        user_agent = mWebView.getSettings().getUserAgentString()+" "+getString(R.string.app_name).replaceAll("[^A-Za-z0-9]", "").toLowerCase()+"/"+app_version+" DeviceUID: "+App.getDeviceId();

        // JavaScript and geolocation are on because the page uses the bridges and location
        // prompts; pinch zoom works without on-screen zoom controls.
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setGeolocationEnabled(true);
        // Every load goes to the network instead of the HTTP cache. The text zoom of 100 keeps
        // page text at its own size whatever font scale the system uses.
        mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setDisplayZoomControls(false);
        mWebView.getSettings().setTextZoom(100);

        mWebView.getSettings().setUserAgentString(user_agent);

        //Enable DOM storage API
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setDomStorageEnabled(true);

        //Disable File Access api
        webSettings.setAllowFileAccess(false);

        CookieManager.getInstance().setAcceptCookie(true);

        // Bridge methods the page calls as agWebView.<name>(). They run on a WebView background
        // thread, not the UI thread, so every UI change is posted with runOnUiThread.
        mWebView.addJavascriptInterface(new Object()
        {
            @JavascriptInterface
            public boolean pushButtonClick()
            {
                // Returns true when the app may post notifications; otherwise it returns false at
                // once and shows the notification rationale dialog, which may ask again or open
                // settings.
                if(!NotificationManagerCompat.from(context).areNotificationsEnabled()) {
                    runOnUiThread(() -> showNotificationsPermissionRationaleDialog());
                    return false;
                } else {
                    return true;
                }
            }

            @JavascriptInterface
            public void setRefresh(boolean state)
            {
                // Lets the page switch pull-to-refresh on or off. The next app-domain navigation
                // may change it again through the per-path rule in shouldOverrideUrlLoading.
                runOnUiThread(() -> setSwipeRefreshLayoutStatus(state));
            }

            @JavascriptInterface
            public boolean checkGooglePay()
            {
                return googlePayReady;
            }
        }, "agWebView");

        // Second bridge, named domoWebView. locationError ignores its error code, always opens the
        // location rationale dialog and always returns 1.
        mWebView.addJavascriptInterface(new Object()
        {
            @JavascriptInterface
            public int locationError(int errorCode)
            {
                Log.d("LOCATION DEBUG", "Location error");
                runOnUiThread(() -> showLocationPermissionRationaleDialog());
                return 1;
            }
        }, "domoWebView");

        mWebView.setWebViewClient(new HelloWebViewClient());
        mWebView.setWebChromeClient(new HelloWebChromeClient());

        // The first URL comes from getHomeUrl. The app headers from getCustomHeaders go only with
        // this request, since the WebView does not add them to later link navigations.
        mWebView.loadUrl(getHomeUrl(), getCustomHeaders());

        CookieManager.getInstance().setAcceptThirdPartyCookies(mWebView,true);

        mySwipeRefreshLayout = findViewById(R.id.swipeContainer);
        // Pull-to-refresh stops any load, reloads, and ends the spinner at once; the loader bar
        // shown by onPageStarted reports progress instead.
        mySwipeRefreshLayout.setOnRefreshListener(
                () -> {
                    mWebView.stopLoading();
                    mWebView.reload();
                    mySwipeRefreshLayout.setRefreshing(false);
                }
        );

        // These registrations run during onCreate because registerForActivityResult must be called
        // before the activity reaches STARTED; GooglePayLauncher registers its own result handler
        // in the same way.
        initGoogleSignIn();

        initGooglePay();

        // checkForUpdates asks Play for update info and may show an update dialog;
        // requestNotificationsPermission fetches the push token and may start the notification
        // permission flow.
        checkForUpdates();

        requestNotificationsPermission();
    }

    /**
     * Only changes the enabled state when it differs. It must run on the UI thread, which is why
     * the bridge posts it with runOnUiThread.
     */
    public void setSwipeRefreshLayoutStatus(boolean status) {
        if(status) {
            if (!mySwipeRefreshLayout.isEnabled()) {
                mySwipeRefreshLayout.setEnabled(true);
            }
        } else if (mySwipeRefreshLayout.isEnabled()) {
            mySwipeRefreshLayout.setEnabled(false);
        }
    }

    @SuppressWarnings("deprecation")
    private void initGoogleSignIn() {
        // Only RESULT_OK results are passed on. A cancelled or failed sign-in screen leaves the
        // WebView on its current page, since the OAuth navigation was already cancelled.
        googleSignInActivityResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if (result.getResultCode() == RESULT_OK) {
                        Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(result.getData());
                        handleGoogleSignInResult(task);
                    }
                });
    }

    /**
     * Configures Stripe with the publishable key, then builds a GooglePayLauncher for the
     * production environment, with "LT" as the merchant country code and the app name as merchant
     * name. Readiness goes to onGooglePayReady and each payment outcome to onGooglePayResult.
     */
    @SuppressWarnings("deprecation")
    private void initGooglePay() {
        // Instantiate Stripe SDK.
        // This only needs to be done once in your application's lifecycle
        PaymentConfiguration.init(
                this,
                getResources().getString(R.string.stripe_publishable_key)
        );

        googlePayLauncher = new GooglePayLauncher(
                this,
                new GooglePayLauncher.Config(
                        GooglePayEnvironment.Production,
                        "LT",
                        getResources().getString(R.string.app_name)
                ),
                this::onGooglePayReady,
                this::onGooglePayResult
        );
    }

    private void onGooglePayReady(boolean isReady) {
        if(isReady) {
            googlePayReady = true;
        }
    }

    /**
     * Acts only when a payment id was recorded. Completed loads the payment redirect page with pid
     * set to that id; for id "abc" that is app_url + redirect path + "?pid=abc". Cancelled and
     * failed both reload the current page. The center loader is hidden in every case.
     */
    @SuppressWarnings("deprecation")
    private void onGooglePayResult(@NonNull GooglePayLauncher.Result result) {
        if(!last_payment_id.equals("")) {
            if (result instanceof GooglePayLauncher.Result.Completed) {
                mWebView.loadUrl("" + getText(R.string.app_url)+ getText(R.string.stripe_payment_redirect) + "?pid=" + last_payment_id);
            } else if (result instanceof GooglePayLauncher.Result.Canceled) {
                mWebView.reload();
                //Canceled
            } else if (result instanceof GooglePayLauncher.Result.Failed) {
                mWebView.reload();
                //Failed
            }
        }

        centerLoader.setVisibility(View.GONE);
    }

    /**
     * @return home url of app
     */
    private String getHomeUrl() {
        // Chooses the first URL to load from the launching intent, in this order: a click_action
        // extra, then ACTION_VIEW data, then app_url. An extra or link that parses as a URL is
        // used only when its host is an app domain; otherwise app_url is used.
        String url = getIntent().getStringExtra("click_action");

        // Any click_action extra decides the result on its own, including a malformed one; the
        // view data is then not looked at.
        if (url != null) {
            try {
                URL urlObject = new URL(url);
                url = isAppDomainUrl(urlObject.toString()) ? urlObject.toString() : getText(R.string.app_url).toString();
            } catch (MalformedURLException e) {
                url = "";
            }
            return url;
        }

        // A plain launch has a null action or data, which makes equals or toString throw. The
        // NullPointerException is caught and the method falls through to app_url.
        try {
            Intent intent = getIntent();
            String aIntent = intent.getAction();

            Uri data = intent.getData();

            if (aIntent.equals(Intent.ACTION_VIEW)) {
                try {
                    URL urlObject = new URL(data.toString());
                    url = isAppDomainUrl(urlObject.toString()) ? urlObject.toString() : getText(R.string.app_url).toString();
                } catch (MalformedURLException e) {
                    url = getText(R.string.app_url).toString();
                }

                return url;
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "NullPointerException getHomeUrl");
        }

        return getText(R.string.app_url).toString();
    }

    /**
     * Checks if there any internet connection available
     */
    @SuppressWarnings("deprecation")
    private boolean isNetworkDisconnected() {
        // Returns true when no network is active or the active one is not connected; it says
        // nothing about whether the site itself is reachable.
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();

        return activeNetwork == null || !activeNetwork.isConnected();
    }

    /**
     * shows popup if there is no internet connection available
     */
    @SuppressWarnings("deprecation")
    private void showNoNetworkErrorDialogue() {
        // Nothing is shown once the activity is finishing. Otherwise the screen returns to its
        // start state: splash shown, portrait locked, loader hidden and loading stopped. mError
        // keeps onPageFinished from undoing that.
        if(!isFinishing()) {
            mError = true;
            mSplash.setVisibility(View.VISIBLE);
            setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mLoader.setVisibility(View.GONE);

            mWebView.stopLoading();

            if (_alertDialog == null) {
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                alertDialogBuilder.setTitle(getResources().getString(R.string.warning_dialog_heading));
                // set dialog message
                alertDialogBuilder.setMessage(R.string.warning_no_internet).setCancelable(false).setPositiveButton(R.string.retry, (dialog, id) -> {
                    mError = false;
                    mLoader.setVisibility(View.VISIBLE);
                    mWebView.reload();
                }).setNeutralButton(R.string.settings, null);

                _alertDialog = alertDialogBuilder.create();

                // The dialog is not cancelable, so Back is handled here with the same counter as
                // onKeyDown: the press that finds it at 3 exits. Returning true consumes every key
                // event, not only Back.
                _alertDialog.setOnKeyListener((dialog, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {

                        Log.d(TAG,"onKeyDown dialog");

                        if (doubleClickToExit == 3) {
                            if (loaded) {
                                Utilities.syncCookies();
                            }
                            finish();
                            System.exit(0);
                        }

                        doubleClickToExit++;

                        new Handler().postDelayed(() -> {
                            doubleClickToExit = 0;
                        }, 2000);
                    }

                    return true;
                });

                _alertDialog.show();
                // getButton returns the button only after show(). Setting its click listener
                // directly replaces the dialog's own handler, so opening wireless settings leaves
                // the dialog open for a Retry on return.
                _alertDialog.getButton(AlertDialog.BUTTON_NEUTRAL).setOnClickListener(view -> startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS)));
            } else {
                _alertDialog.show();
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.d(TAG, "onKeyDown");

        // Back first counts toward the exit counter, then steps back in WebView history if there
        // is any; with no history it falls through to the default Back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (doubleClickToExit == 3) {
                // finish() followed by System.exit(0) ends the process before onPause or onDestroy
                // run, so the cookie sync they would do happens here first, once a page has
                // loaded.
                if (loaded) {
                    Utilities.syncCookies();
                }
                finish();
                System.exit(0);
            }

            doubleClickToExit++;

            new Handler().postDelayed(() -> {
                doubleClickToExit = 0;
            }, 2000);

            // Going back clears any loading or no-network state: loading stops, loader and splash
            // hide and the orientation is unlocked.
            if (mWebView.canGoBack()) {
                mWebView.stopLoading();
                mLoader.setVisibility(View.GONE);
                mSplash.setVisibility(View.GONE);
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                mWebView.goBack();
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Decides per URL who handles it, and drives the loader and the no-network dialog. App-domain
     * URLs stay in the WebView, except the Stripe payment path, which is handled natively.
     * Facebook and Google OAuth URLs are swapped for native sign-in. Everything else opens in
     * another app unless allowRedirect is set.
     */
    private class HelloWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Log.i(TAG, "shouldOverrideUrlLoading:"+url);

            // Only http and https URLs are checked against domains; every other scheme goes
            // straight to the intent handling at the end.
            if(url.startsWith("http://") || url.startsWith("https://")) {
                String domain = getDomainName(url, false).toLowerCase();

                List<String> domains = Arrays.asList(getResources().getStringArray(R.array.app_domains));

                Uri uri = Uri.parse(url);

                // Hosts must match an app_domains entry exactly after lowercasing, so a subdomain
                // needs its own entry; "m.example.com" is not matched by "example.com".
                if(domains.contains(domain)) {
                    allowRedirect = url.contains(getText(R.string.payment_page_url_path)) || url.contains(getText(R.string.payment_page_url_path2));

                    String aPath;

                    try {
                        URL path = new URL(url);
                        aPath = path.getPath();

                        // Pull-to-refresh is turned off when the path starts with one of the
                        // listed prefixes or contains the one listed segment, and turned on for
                        // every other app-domain path. For example, "/redaguoti/5" disables it and
                        // "/" enables it.
                        mySwipeRefreshLayout.setEnabled(!aPath.startsWith("/mano-skelbimas") && !aPath.startsWith("/nauja") && !aPath.startsWith("/naujos") && !aPath.startsWith("/nauji") && !aPath.startsWith("/redaguoti") && !aPath.contains("/zemelapis") && !aPath.startsWith("/sk-nuotraukos") && !aPath.startsWith("/skelbimai/nuotrauka"));

                        // The payment path is never loaded. Instead a payment intent is created on
                        // the server and Google Pay opens with it, and true is returned so the
                        // WebView stays on the current page.
                        if(aPath.startsWith(getString(R.string.stripe_payment_path))) {

                            centerLoader.setVisibility(View.VISIBLE);

                            // A missing order_id is sent as 0. last_payment_id is cleared first,
                            // so no earlier payment's id remains if this request fails.
                            Integer order_id = 0;
                            last_payment_id = "";

                            if (uri.getQueryParameter("order_id") != null) {
                                order_id = Integer.valueOf(Objects.requireNonNull(uri.getQueryParameter("order_id")));
                            }

                            OkHttpClient client = new OkHttpClient();

                            RequestBody formBody = new FormBody.Builder()
                                    .add("order_id", String.valueOf(order_id))
                                    .build();

                            Request request = new Request.Builder()
                                    .url("" + getText(R.string.app_url) + getText(R.string.stripe_payment_create))
                                    .post(formBody)
                                    .addHeader("User-Agent", user_agent)
                                    .build();

                            // Runs asynchronously on an OkHttp thread, so UI changes go through
                            // runOnUiThread. The payment sheet opens only for an HTTP success
                            // whose JSON has error_code 0, and optInt also gives 0 when the key is
                            // absent. Every other outcome just hides the center loader.
                            client.newCall(request).enqueue(new Callback() {
                                @Override
                                public void onResponse(Call call, Response response) throws IOException {
                                    if (response.isSuccessful()) {
                                        try {
                                            JSONObject responseJson = new JSONObject(Objects.requireNonNull(response.body()).string());

                                            if (responseJson.optInt("error_code") == 0) {
                                                // The id is stored before presenting, so
                                                // onGooglePayResult can build the redirect with it.
                                                last_payment_id = responseJson.optString("id");
                                                googlePayLauncher.presentForPaymentIntent(responseJson.optString("client_secret"));
                                            } else {
                                                runOnUiThread(() -> centerLoader.setVisibility(View.GONE));
                                            }
                                        } catch (JSONException | IOException  e) {
                                            runOnUiThread(() -> centerLoader.setVisibility(View.GONE));
                                        }
                                    } else {
                                        // The body is closed only here; on the success path,
                                        // reading it with string() closes it.
                                        response.close();
                                        runOnUiThread(() -> centerLoader.setVisibility(View.GONE));
                                    }
                                }

                                @Override
                                public void onFailure(Call call, IOException e) {
                                    runOnUiThread(() -> centerLoader.setVisibility(View.GONE));
                                }
                            });

                            return true;
                        }
                    } catch (MalformedURLException ignore) {

                    }

                    // Every other app-domain URL, including one that fails to parse as a URL,
                    // loads in the WebView.
                    return false;
                } else {
                    // An off-domain URL counts as a Facebook sign-in only when its host contains
                    // facebook.com, the URL contains oauth and its redirect_uri is on an app
                    // domain. The page navigation is then cancelled and the native login runs
                    // instead.
                    if(domain.contains("facebook.com") && url.contains("oauth") && isAppDomainUrl(uri.getQueryParameter("redirect_uri"))) {
                        login_state = uri.getQueryParameter("state");
                        login_redirect_uri = uri.getQueryParameter("redirect_uri");

                        // A new callback manager per login; onActivityResult forwards Facebook
                        // results to whichever one is current.
                        fbCallbackManager = CallbackManager.Factory.create();
                        LoginManager.getInstance().registerCallback(fbCallbackManager,
                                new FacebookCallback<LoginResult>() {
                                    @Override
                                    public void onSuccess(LoginResult loginResult) {
                                        mWebView.stopLoading();
                                        mWebView.loadUrl(login_redirect_uri + "?at=" + loginResult.getAccessToken().getToken() + "&state=" + login_state + "&v=" + getVersionCode(), getCustomHeaders());
                                    }

                                    @Override
                                    public void onCancel() {
                                        Log.d("faceboook","cancel");
                                    }

                                    @Override
                                    public void onError(FacebookException exception) {
                                        // Only an authorization error with a token still present
                                        // logs out and shows a toast; other errors and a cancel
                                        // just end the flow with the page unchanged.
                                        if (exception instanceof FacebookAuthorizationException) {
                                            if (AccessToken.getCurrentAccessToken() != null) {
                                                LoginManager.getInstance().logOut();
                                                Toast.makeText(WebAppActivity.this, R.string.facebook_access_token_error, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    }
                                });

                        // Starts the login with public_profile and email; its result reaches the
                        // registered callback through onActivityResult.
                        DeviceLoginManager loginManager = new DeviceLoginManager();
                        loginManager.logInWithReadPermissions((Activity) context, mPermissions);

                        return true;
                    } else if(domain.contains("accounts.google.com") && url.contains("oauth") && isAppDomainUrl(uri.getQueryParameter("redirect_uri"))) {
                        login_state = uri.getQueryParameter("state");
                        login_redirect_uri = uri.getQueryParameter("redirect_uri");

                        signInWithGoogle();

                        return true;
                    } else {
                        // Any other off-domain http(s) URL stays in the WebView only while
                        // allowRedirect is set; otherwise it falls through to the intent handling
                        // below.
                        if(allowRedirect) {
                            return false;
                        }
                    }
                }
            }

            try {
                //check if external link
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL,Uri.parse(url));
                    startActivity(intent);

                    return true;
                } else if (url.startsWith("ag://")) {
                    if(new Utilities(context).parseCommand(url)) {
                        return true;
                    }
                }

                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);

                return true;
            } catch (Exception e) {
                return false;
            }
        }

        /**
         * The request-based overload delegates, so both WebView API levels share one routing path.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return shouldOverrideUrlLoading(view, request.getUrl().toString());
        }

        /**
         * Runs after every finished page. With mError set it only logs; otherwise it hides the
         * loader, unlocks orientation, focuses the WebView, syncs app data, lets the page start
         * its push handling and sets loaded.
         */
        @Override
        public void onPageFinished(WebView view, String url) {
            Log.i(TAG, "onPageFinished:"+url);
            if(!mError) {
                mLoader.setVisibility(View.GONE);
                setRequestedOrientation (ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                mWebView.requestFocus();

                appDataSync();
                showNotifications();

                loaded = true;
            }

            super.onPageFinished(view, url);
        }

        /**
         * Every page start shows the loader bar and takes focus from the WebView until
         * onPageFinished gives it back.
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            Log.i(TAG, "onPageStarted: "+url);
            mLoader.setVisibility(View.VISIBLE);
            mWebView.clearFocus();
            super.onPageStarted(view, url, favicon);
        }

        /**
         * Both onReceivedError overloads open the no-network dialog only when the activity is in
         * the foreground and the device has no connection, so resource errors while online are
         * only logged.
         */
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            Log.i(TAG, "onReceivedError: "+description);

            if (!paused && isNetworkDisconnected()) {
                showNoNetworkErrorDialogue();
            }

            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @TargetApi(Build.VERSION_CODES.M)
        @Override
        public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
            if (!paused && isNetworkDisconnected()) {
                showNoNetworkErrorDialogue();
            }

            super.onReceivedError(view, req, rerr);
        }

        @Override
        public void onReceivedHttpError(
                WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            if (!paused && request.isForMainFrame() && (errorResponse.getStatusCode() == ERROR_HOST_LOOKUP || errorResponse.getStatusCode() == ERROR_CONNECT)) {
                showNoNetworkErrorDialogue();
            }

            super.onReceivedHttpError(view, request, errorResponse);
        }
    }

    private class HelloWebChromeClient extends WebChromeClient {
        @Override
        public boolean onConsoleMessage(ConsoleMessage cm) {
            // Page console output goes to logcat under the tag WebView; returning true marks the
            // message as handled.
            Log.d("WebView", cm.message());
            return true;
        }

        /**
         * Every request gets exactly one answer. Null is returned at once when image permission is
         * missing, or when the camera prompt is shown, which happens at most once per activity
         * instance. Otherwise the chooser opens and imageUploadResultLauncher answers. After that
         * first prompt, the chooser opens without the camera option while camera permission is
         * missing.
         */
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {

            // isStoragePermissionGranted is always true below API 33, so this branch only runs on
            // newer devices.
            if (!isStoragePermissionGranted()) {
                showStoragePermissionRationaleDialog();
                filePathCallback.onReceiveValue(null);
                return true;
            }

            if (!_cameraPermissionDialogShown && !isCameraPermissionGranted()) {
                showCameraPermissionRationaleDialog();
                _cameraPermissionDialogShown = true;
                filePathCallback.onReceiveValue(null);
                return true;
            }

            if (mFilePathCallback != null) {
                mFilePathCallback.onReceiveValue(null);
            }
            mFilePathCallback = filePathCallback;

            Intent takePictureIntent = null;
            // The main choice is any app that returns openable images, with several images allowed
            // at once.
            Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
            contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
            contentSelectionIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            contentSelectionIntent.setType("image/*");

            // A camera option is added only with camera permission and an app that can take the
            // picture. From API 29 the photo goes to a new MediaStore entry. If that entry cannot
            // be created, the intent has no EXTRA_OUTPUT and the camera returns a thumbnail in the
            // data extra, handled by the Bitmap branch of imageUploadResultLauncher.
            if (isCameraPermissionGranted()) {
                // Create the File where the photo should go
                takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
                    // Continue only if the File was successfully created
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

                        outputFileUri = createImageUri();

                        if (outputFileUri != null) {
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
                        }
                    } else {
                        // Before API 29 the photo goes to a file in the public Pictures directory,
                        // shared through the FileProvider authority package name +
                        // ".fileprovider"; its path is kept in mCameraPhotoPath. Without a file,
                        // the camera option is dropped.
                        File photoFile = null;
                        try {
                            photoFile = createImageFile();
                        } catch (IOException ignored) {
                        }

                        if (photoFile != null) {
                            mCameraPhotoPath = photoFile.getAbsolutePath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(WebAppActivity.this, getPackageName() + ".fileprovider", photoFile));
                        } else {
                            takePictureIntent = null;
                        }
                    }
                }
            }

            Intent[] intentArray;
            if (takePictureIntent != null) {
                intentArray = new Intent[]{takePictureIntent};
            } else {
                intentArray = new Intent[0];
            }

            // The chooser shows the gallery intent as its main choice and the camera intent, if
            // any, as an extra option.
            Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
            chooserIntent.putExtra(Intent.EXTRA_INTENT, contentSelectionIntent);
            chooserIntent.putExtra(Intent.EXTRA_TITLE, getString(R.string.upload_images));
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray);

            imageUploadResultLauncher.launch(chooserIntent);

            return true;
        }

        /**
         * Progress above 80 ends the splash: the splash view hides unless mError is set, and
         * showSplash turns false so the pre-draw listener lets drawing start. For example, 85 does
         * both and 80 does neither.
         */
        @Override
        public void onProgressChanged(WebView view, int progress) {
            //Hide the splash once the page is mostly loaded
            if(progress > 80) {
                if(!mError) {
                    mSplash.setVisibility(View.GONE);
                }
                showSplash = false;
            }

            mProgressBar.setProgress(progress);
        }

        /**
         * From API 23, without fine location permission, the request is parked in the geolocation
         * fields and the rationale dialog decides it later; otherwise it is granted at once.
         */
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            Log.d("LOCATION DEBUG", "onGeolocationPermissionsShowPrompt");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && ContextCompat.checkSelfPermission(WebAppActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                // Store the request details in member variables
                geolocationOrigin = origin;
                geolocationCallback = callback;

                runOnUiThread(() -> showLocationPermissionRationaleDialog());
            } else {
                // invoke(origin, true, false) grants this request without the WebView remembering
                // the decision, so the next request comes here again.
                callback.invoke(origin, true, false);
            }

            super.onGeolocationPermissionsShowPrompt(origin, callback);
        }
    }


    /**
     * Below API 23, camera permission is granted at install time, so only newer devices are
     * checked.
     */
    public boolean isCameraPermissionGranted() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.M ||
                AndroidApiHelper.checkPermission(this, Manifest.permission.CAMERA) ==
                        PackageManager.PERMISSION_GRANTED);
    }

    /**
     * READ_MEDIA_IMAGES exists only from API 33, so older devices count as granted.
     */
    public boolean isStoragePermissionGranted() {
        return (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) ||
                AndroidApiHelper.checkPermission(this, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Path of the pre-API 29 camera file; null when no such capture is pending.
     */
    private String mCameraPhotoPath = null;

    /**
     * Only builds the path "JPEG_" + timestamp in yyyyMMdd_HHmmss + ".jpg" inside the public
     * Pictures directory; no file is created here, and the camera app writes it.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);

        String imageFileName = "JPEG_" + timeStamp + ".jpg";

        return new File(dir.getPath() + File.separator + imageFileName);
    }

    /**
     * Content Uri for the camera photo on API 29 and later; used by imageUploadResultLauncher when
     * the camera returns no data intent.
     */
    private Uri outputFileUri = null;
    /**
     * Inserts an empty image row under Pictures/<app name> and returns its content Uri. It uses
     * the external volume when storage is mounted and the internal volume otherwise. insert
     * returns null when the row cannot be created.
     */
    private Uri createImageUri() {
        String state = Environment.getExternalStorageState();
        ContentValues contValues = new ContentValues();
        contValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH,
                "Pictures/"+getText(R.string.app_name));

        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return getApplicationContext().getContentResolver().insert(
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    contValues);
        } else {
            return getApplicationContext().getContentResolver().insert(
                    MediaStore.Images.Media.INTERNAL_CONTENT_URI,
                    contValues);
        }
    }

    /**
     * Receives the result of the update flow started by onResume and checkForUpdates; the outcome
     * is not acted on.
     */
    private ActivityResultLauncher<IntentSenderRequest> updateAppActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartIntentSenderForResult(),
            result -> {
            });

    // The permission result is not used
    private final ActivityResultLauncher<String> fileChooserPermissionActivityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> {
            });

    /**
     * Turns the chooser result into the Uri array the page expects. With RESULT_OK it checks, in
     * order: no data intent means a camera photo (file path or MediaStore Uri), a data Uri means
     * one pick, ClipData means several, and otherwise a thumbnail Bitmap is saved with
     * insertImage. Any other result code sends null.
     */
    private final ActivityResultLauncher<Intent> imageUploadResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {

                // If we have a callback, let's process it
                if (mFilePathCallback != null) {
                    // Initialize the Uris for the results
                    Uri[] results = null;

                    Intent data = result.getData();

                    // Check that the response is a good one
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        if (data == null) {
                            // If there is not data, then we may have taken a photo
                            if (mCameraPhotoPath != null) {
                                // The pre-API 29 camera file is reported as a file: Uri; on API 29
                                // and later the MediaStore Uri is used.
                                results = new Uri[]{Uri.parse("file:" + mCameraPhotoPath)};
                            } else if (outputFileUri != null) {
                                results = new Uri[]{outputFileUri};
                            }
                        } else {
                            if (data.getData() != null) {
                                // This is the case when selecting 1 image
                                String dataString = data.getDataString();
                                if (dataString != null) {
                                    results = new Uri[]{Uri.parse(dataString)};
                                }
                            } else if (data.getClipData() != null) {
                                // This is the case when selecting 2 or more images
                                ClipData clipData = data.getClipData();

                                results = new Uri[clipData.getItemCount()];
                                for (int i = 0; i < clipData.getItemCount(); i++) {
                                    results[i] = clipData.getItemAt(i).getUri();
                                }
                            } else {
                                // No Uri at all: the thumbnail Bitmap from the data extra is saved
                                // to MediaStore with insertImage, and its new content Uri is
                                // returned.
                                Bitmap photo = (Bitmap) result.getData().getExtras().get("data");
                                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                photo.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                                results = new Uri[]{Uri.parse(MediaStore.Images.Media.insertImage(getContentResolver(), photo, null, null))};
                            }
                        }
                    }

                    // The callback is answered and dropped, so the next chooser request starts
                    // without a pending one.
                    mFilePathCallback.onReceiveValue(results);
                    mFilePathCallback = null;
                }

                // After a pre-API 29 capture, an existing but empty camera file is deleted, and
                // the path is cleared only if the delete succeeds; any other file keeps its
                // content and only the path is cleared.
                if (mCameraPhotoPath != null) {
                    File file = new File(mCameraPhotoPath);
                    if (file.exists() && file.length() == 0) {
                        if (file.delete()) {
                            mCameraPhotoPath = null;
                        }
                    } else {
                        mCameraPhotoPath = null;
                    }
                }
            });

    /**
     * Facebook login still uses the older result mechanism; only Facebook request codes are
     * forwarded to fbCallbackManager.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Pass the activity result to the Facebook SDK
        if (FacebookSdk.isFacebookRequestCode(requestCode)) {
            fbCallbackManager.onActivityResult(requestCode, resultCode, intent);
        }
    }

    private boolean isAppDomainUrl(String url) {
        if (url == null || !(url.startsWith("http://") || url.startsWith("https://"))) {
            return false;
        }
        String host = getDomainName(url, false);
        if (host == null || host.isEmpty()) {
            return false;
        }
        List<String> domains = Arrays.asList(getResources().getStringArray(R.array.app_domains));
        return domains.contains(host.toLowerCase());
    }

    public static String getDomainName(String url, boolean flag) {
        String host = "";
        URI uri;
        try {
            uri = new URI(url);
            host = uri.getHost();
            if (flag) {
                host = uri.getScheme() + "://" + host;
            }
        } catch (URISyntaxException e) {
            Log.i(TAG,"Create URI syntax exception");
        }
        return host;
    }

    /**
     * Falls back to 100 when the package info is missing; reads the deprecated int versionCode.
     */
    public Integer getVersionCode() {
        Integer versionCode = 100;
        try {
            // ---get the package info---
            PackageManager pm = context.getPackageManager();
            PackageInfo pi = pm.getPackageInfo(WebAppActivity.this.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return versionCode;
    }

    /**
     * Headers for explicit WebView loads. app-os is always present; the other three are added in
     * order inside one try, so if the token lookup throws, the map keeps only app-os and
     * app-device-id.
     */
    private Map<String, String> getCustomHeaders() {
        Utilities App = new Utilities(context);

        Map<String, String> headers = new HashMap<>();

        headers.put("app-os", "android");

        try {
            headers.put("app-device-id", App.getDeviceId());
            headers.put("app-token", MyFirebaseMessagingService.getStoredToken(context));
            headers.put("app-version", Integer.toString(getVersionCode()));
        } catch(Exception e) {
            Log.i(TAG,"GetCustomHeaders Exception");
        }

        return headers;
    }

    /**
     * Cookies are synced on destroy only after a page has loaded; onPause syncs them every time.
     */
    @SuppressWarnings("deprecation")
    @Override
    public void onDestroy() {
        super.onDestroy();

        if(loaded) {
            Utilities.syncCookies();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        paused = true;

        Utilities.syncCookies();
    }

    @Override
    public void onResume() {
        super.onResume();

        // After returning, the home page and the saved-searches pages are reloaded, and other
        // pages are left as they are. A null or unparsable current URL throws
        // MalformedURLException, which skips the reload.
        if (loaded) {
            String aURL = mWebView.getUrl();

            String aPath;

            try {
                URL path = new URL(aURL);
                aPath = path.getPath();

                if(aPath.equals("/") || aPath.startsWith(getString(R.string.saved_searches_path))) {
                    mWebView.reload();
                }
            } catch (MalformedURLException ignore) {

            }
        }

        paused = false;

        // An immediate update that is already under way is resumed on every return, so the user
        // lands back in the update flow.
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability()
                            == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                        AppUpdateOptions options =
                                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build();

                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateAppActivityResultLauncher, options);
                    }
                });
    }

    /**
     * Reports changes in the uid cookie, device id or push token to the server. The first call
     * with an empty baseline adopts the current values without a request. Later, any difference
     * sends a GET with the new values as headers. Only a successful response moves the baseline to
     * the values sent; a failure leaves it, so the next finished page tries again.
     */
    public void appDataSync() {
        Utilities App = new Utilities(context);

        try {
            new_app_uid = getCookie(getString(R.string.app_url), getString(R.string.saved_searches_cookie_name));

            Log.d(TAG, "UID - " + new_app_uid);
            Log.d(TAG, "DEVICE - " + new_app_device_id);
            Log.d(TAG, "TOKEN - " + (new_app_token == null || new_app_token.isEmpty() ? "empty" : "set"));

            new_app_device_id = App.getDeviceId();

            new_app_token = MyFirebaseMessagingService.getStoredToken(context);

            // Example: with an empty baseline and values read as uid "", device "d1", token "t1",
            // these become the baseline and nothing is sent. If a later page sets the uid cookie
            // to "42", the difference sends app-uid 42.
            if(app_uid.isEmpty() && app_device_id.isEmpty() && app_token.isEmpty()) {
                app_uid = new_app_uid;
                app_device_id = new_app_device_id;
                app_token = new_app_token;
            }

            if(!app_uid.equals(new_app_uid) || !app_device_id.equals(new_app_device_id) || !app_token.equals(new_app_token)) {
                OkHttpClient client = new OkHttpClient();

                Request request = new Request.Builder()
                        .addHeader("app-device-id", new_app_device_id)
                        .addHeader("app-token", new_app_token)
                        .addHeader("app-uid", new_app_uid)
                        .addHeader("app-os", "android")
                        .addHeader("app-version", Integer.toString(getVersionCode()))
                        .addHeader("User-Agent", user_agent)
                        .url("" + getText(R.string.app_url) + getText(R.string.token_sync_url_path))
                        .build();

                // Copies taken before the async call, so the baseline records exactly what the
                // server accepted even if the fields change meanwhile; the update itself runs on
                // the UI thread.
                String sent_uid = new_app_uid, sent_device_id = new_app_device_id, sent_token = new_app_token;
                client.newCall(request).enqueue(new Callback() {
                    @Override
                    public void onResponse(Call call, Response response) throws IOException {
                        if (response.isSuccessful()) {
                            runOnUiThread(() -> {
                                app_uid = sent_uid;
                                app_device_id = sent_device_id;
                                app_token = sent_token;
                            });
                        }
                        response.close();
                    }

                    @Override
                    public void onFailure(Call call, IOException e) {

                    }
                });
            }
        } catch (Exception e) {
            Log.d(TAG, "appDataSync Exception");
        }
    }

    /**
     * Splits the cookie header for siteName on ";". It returns the value after the first "=" of
     * the first pair whose trimmed name matches, or "" when the cookie or the name is absent. For
     * "a=1; uid=x=y" and name "uid" it returns "x=y".
     */
    public String getCookie(String siteName, String CookieName){
        String CookieValue = "";

        String cookie = CookieManager.getInstance().getCookie(siteName);

        if(cookie != null) {
            String[] temp = cookie.split(";");
            for (String ar1 : temp) {
                if (ar1.trim().startsWith(CookieName + "=")) {
                    String[] temp1 = ar1.split("=", 2);
                    CookieValue = temp1[1];
                    break;
                }
            }
        }

        Log.d("COOKIE_APP", CookieValue);

        return CookieValue;
    }

    /**
     * Calls the page's firebaseHandler.appInit only when a push token is in the baseline; the
     * typeof test keeps pages without that handler from throwing.
     */
    public void showNotifications() {
        try {
            if (!app_token.isEmpty()) {
                mWebView.evaluateJavascript("if (typeof firebaseHandler != 'undefined') { firebaseHandler.appInit(); }", null);
                Log.d(TAG, "initSaveSearch");
            }
        } catch (NullPointerException e) {
            Log.d(TAG, "NullPointerException2");
        }
    }

    /**
     * Handles a new intent while the activity is running, with the same rules as getHomeUrl but
     * loading the URL at once. getHomeUrl still reads the previous intent here, since setIntent
     * runs last. A view intent without action or data changes nothing.
     */
    @Override
    public void onNewIntent(Intent intent){
        super.onNewIntent(intent);

        if(intent.hasExtra("click_action")) {
            String url = intent.getStringExtra("click_action");

            try {
                URL urlObject = new URL(url);
                url = urlObject.toString();
                mWebView.loadUrl(isAppDomainUrl(url) ? url : getText(R.string.app_url).toString(), getCustomHeaders());
            } catch (MalformedURLException e) {
                mWebView.loadUrl(getHomeUrl(), getCustomHeaders());
            }
        } else {
            String action = intent.getAction();
            Uri data = intent.getData();
            if(action != null && data != null && action.equals(Intent.ACTION_VIEW)) {
                try {
                    URL urlObject = new URL(data.toString());
                    String url = urlObject.toString();
                    mWebView.loadUrl(isAppDomainUrl(url) ? url : getText(R.string.app_url).toString(), getCustomHeaders());
                } catch (MalformedURLException e) {
                    mWebView.loadUrl(getHomeUrl(), getCustomHeaders());
                }
            }
        }

        // Later getIntent calls, such as the one in getHomeUrl, see this intent.
        setIntent(intent);
    }

    /**
     * True when location services are on. Before API 28 it reads LOCATION_MODE and takes
     * LOCATION_MODE_OFF when the setting is missing.
     */
    @SuppressWarnings("deprecation")
    public static Boolean isLocationEnabled(Context context)
    {
        // This is a new method provided in API 28
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            return lm.isLocationEnabled();
        }
        else {
            // This was deprecated in API 28
            int mode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE,
                    Settings.Secure.LOCATION_MODE_OFF);
            return (mode != Settings.Secure.LOCATION_MODE_OFF);
        }
    }

    /**
     * Builds a new client each time, asking for email and a server auth code for the configured
     * server client id. It then launches the account picker through
     * googleSignInActivityResultLauncher.
     */
    private void signInWithGoogle() {
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestServerAuthCode(getString(R.string.google_server_client_id))
                .requestEmail()
                .build();

        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        googleSignInActivityResultLauncher.launch(signInIntent);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> task) {
        try {
            GoogleSignInAccount account = task.getResult(ApiException.class);
            final String code = account.getServerAuthCode();

            mWebView.stopLoading();
            mWebView.loadUrl(login_redirect_uri + "?code=" + code + "&state=" + login_state, getCustomHeaders());

            Log.w(TAG, "handleSignInResult: server auth code received");

            mGoogleSignInClient.signOut();

        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.w(TAG, "handleSignInResult:error", e);
        }
    }

    /**
     * Runs once per onCreate. When Play reports an available update that may run as immediate and
     * the activity is still alive, a non-cancelable dialog offers to start the immediate flow or
     * skip it.
     */
    @SuppressLint("WrongConstant")
    private void checkForUpdates() {
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                        if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE) && !isFinishing() && !isDestroyed()) {
                            final androidx.appcompat.app.AlertDialog dialog = new MaterialAlertDialogBuilder(this)
                                    .setTitle(getString(R.string.update_title)).setMessage(getString(R.string.update_content))
                                    .setPositiveButton(getString(R.string.update_action), (dialogInterface, which) -> {
                                        AppUpdateOptions options =
                                                AppUpdateOptions.newBuilder(AppUpdateType.IMMEDIATE).build();

                                        // Request the update.
                                        appUpdateManager.startUpdateFlowForResult(appUpdateInfo, updateAppActivityResultLauncher, options);
                                    })
                                    .setNegativeButton(getString(R.string.skip), (dialogInterface, id) -> dialogInterface.dismiss())
                                    .setCancelable(false).create();
                                    Objects.requireNonNull(dialog.getWindow()).setWindowAnimations(R.style.UpdateDialogAnimation);
                            dialog.show();
                        }
                    }
                });
    }

    /**
     * Notification rationale dialog, built once and reused; its text and buttons are set on every
     * show.
     */
    private androidx.appcompat.app.AlertDialog _pushDialog = null;

    /**
     * When Play services are available, fetches the FCM token, stores it in the private
     * preferences file "_" under "fb" and runs appDataSync. Separately, while notification
     * permission is missing, starts the permission flow, but only until the rationale flag in
     * LocalStorage is set.
     */
    private void requestNotificationsPermission() {

        if (Utilities.checkPlayServices(this)) {

            // Get updated InstanceID token.
            FirebaseMessaging.getInstance().getToken()
                    .addOnCompleteListener(task -> {
                        if (!task.isSuccessful()) {
                            Log.d("FCM Debug", "Fetching FCM registration token failed", task.getException());
                            return;
                        }

                        String fb_id = task.getResult();
                        Log.d("FCM Debug", "Fetching FCM registration token succeeded");

                        // Save token
                        SharedPreferences prefs = getSharedPreferences("_", MODE_PRIVATE);
                        SharedPreferences.Editor editor = prefs.edit();
                        editor.putString("fb", fb_id);
                        editor.apply();

                        appDataSync();
                    });
        }

        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) !=
                PackageManager.PERMISSION_GRANTED) {
            // After the rationale has been shown once, this automatic prompt stays off; the page
            // can still open it through pushButtonClick.
            if (LocalStorage.isNotificationPermissionRationaleShowed(this)) {
                return;
            }
            showNotificationsPermissionRationaleDialog();
        }
    }

    /**
     * The result is only logged; the page checks again through pushButtonClick.
     */
    private final ActivityResultLauncher<String> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (isGranted) {
                    // FCM SDK (and your app) can post notifications.
                    Log.d("FCM Debug", "Permission granted");
                } else {
                    Log.d("FCM Debug", "Permission not granted");
                }
            });

    /**
     * Three outcomes while permission is missing. On API 33 and later, with no rationale due and
     * the LocalStorage flag unset, the system prompt opens directly. Otherwise the flag is set and
     * a custom dialog appears. Its button requests again if the system says a rationale is due;
     * otherwise, which is always the case below API 33, it opens notification settings.
     */
    private void showNotificationsPermissionRationaleDialog() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !AndroidApiHelper.shouldShowRationale(this, Manifest.permission.POST_NOTIFICATIONS) &&
                !LocalStorage.isNotificationPermissionRationaleShowed(this)
        ) {
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            // Setting the flag whenever the dialog shows means the direct request branch never
            // runs again after the first dialog.
            LocalStorage.setNotificationPermissionRationaleShowed(this);
            final String text;
            final String button;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                AndroidApiHelper.shouldShowRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                text = getString(R.string.push_dialog_body);
                button = getString(R.string.got_it);
            } else {
                text = getString(R.string.push_dialog_body_settings);
                button = getString(R.string.settings);
            }

            if (_pushDialog == null) {
                View pushMsgLayout = View.inflate(this, R.layout.notification_rationale, null);

                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(WebAppActivity.this, R.style.AlertDialogTheme);
                builder.setCancelable(false).setView(pushMsgLayout);

                _pushDialog = builder.create();
                // Window features must be requested before the dialog is first shown, so this runs
                // only when the dialog is created.
                _pushDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }

            // The dialog's views exist only after show(), so the text and buttons are filled in
            // afterwards, and the listeners are replaced on every show.
            _pushDialog.show();

            TextView body = _pushDialog.findViewById(R.id.permissionDialogBody);

            Button btnPositive = _pushDialog.findViewById(R.id.positiveButton);
            Button btnNegative = _pushDialog.findViewById(R.id.negativeButton);

            body.setText(text);
            btnPositive.setText(button);

            btnPositive.setOnClickListener(v -> {
                // The rationale state is read again at click time, not reused from when the dialog
                // opened.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                AndroidApiHelper.shouldShowRationale(this, Manifest.permission.POST_NOTIFICATIONS)) {
                    requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                } else {
                    // Opens this app's notification settings; the package is passed as
                    // EXTRA_APP_PACKAGE and also in the app_package and app_uid extras.
                    Intent intent = new Intent();

                    intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

                    startActivity(intent);
                }
                _pushDialog.dismiss();
            });
            btnNegative.setOnClickListener(v -> {
                _pushDialog.dismiss();
            });

            // Makes the shown dialog span the full screen width, with height fitted to its
            // content.
            _pushDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
        Log.d("FCM Debug", "Dialog shown");
    }

    /**
     * Answers the parked geolocation request with the permission result, without the WebView
     * retaining it, and clears it so it is answered only once. Without a parked request the result
     * is ignored.
     */
    private final ActivityResultLauncher<String> requestLocationPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestPermission(), isGranted -> {
                if (geolocationCallback != null && geolocationOrigin != null) {
                    if (isGranted) {
                        geolocationCallback.invoke(geolocationOrigin, true, false);
                    } else {
                        geolocationCallback.invoke(geolocationOrigin, false, false);
                    }

                    geolocationCallback = null;
                    geolocationOrigin = null;
                }
            });

    private androidx.appcompat.app.AlertDialog _locationDialog = null;

    /**
     * Same request-or-rationale pattern as for notifications, applied to fine location; opened by
     * the page's locationError bridge call and by WebView geolocation prompts.
     */
    @SuppressLint("WrongConstant")
    private void showLocationPermissionRationaleDialog() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.ACCESS_FINE_LOCATION) ==
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // The direct request path needs API 33; on older devices this always shows the dialog with
        // the settings wording.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !AndroidApiHelper.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION) &&
                !LocalStorage.isLocationPermissionRationaleShowed(this)
        ) {
            requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
        } else {
            LocalStorage.setLocationPermissionRationaleShowed(this);

            final String text;
            final String button;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    AndroidApiHelper.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                text = getString(R.string.location_dialog_body);
                button = getString(R.string.got_it);
            } else {
                text = getString(R.string.location_dialog_body_settings);
                button = getString(R.string.settings);

                // The settings screen reports nothing back, so a parked geolocation request is
                // denied here at once rather than left unanswered.
                if (geolocationCallback != null && geolocationOrigin != null) {
                    geolocationCallback.invoke(geolocationOrigin, false, false);

                    geolocationCallback = null;
                    geolocationOrigin = null;
                }
            }

            if (_locationDialog == null) {
                View locationMsgLayout = View.inflate(this, R.layout.location_rationale, null);

                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(WebAppActivity.this, R.style.AlertDialogTheme);
                builder.setCancelable(false).setView(locationMsgLayout);

                _locationDialog = builder.create();
                _locationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }

            _locationDialog.show();

            TextView body = _locationDialog.findViewById(R.id.permissionDialogBody);

            Button btnPositive = _locationDialog.findViewById(R.id.positiveButton);
            Button btnNegative = _locationDialog.findViewById(R.id.negativeButton);

            body.setText(text);
            btnPositive.setText(button);

            btnPositive.setOnClickListener(v -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        AndroidApiHelper.shouldShowRationale(this, Manifest.permission.ACCESS_FINE_LOCATION)) {
                    requestLocationPermissionLauncher.launch(Manifest.permission.ACCESS_FINE_LOCATION);
                } else {
                    // Opens this app's details screen as a new task that keeps no history and
                    // stays out of recents.
                    Intent intent = new Intent();

                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);

                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

                    context.startActivity(intent);
                }
                _locationDialog.dismiss();
            });
            btnNegative.setOnClickListener(v -> {
                _locationDialog.dismiss();
            });

            _locationDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    private AlertDialog _storagePermissionDialog;

    /**
     * Storage and camera dialogs follow the notification pattern, but their permission results go
     * to fileChooserPermissionActivityResultLauncher, which ignores them. After a grant, the page
     * has to start the upload again.
     */
    @SuppressWarnings("deprecation")
    private void showStoragePermissionRationaleDialog() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_MEDIA_IMAGES) ==
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !AndroidApiHelper.shouldShowRationale(this, Manifest.permission.READ_MEDIA_IMAGES) &&
                !LocalStorage.isStoragePermissionRationaleShowed(this)
        ) {
            fileChooserPermissionActivityResultLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
        } else {
            LocalStorage.setStoragePermissionRationaleShowed(this);

            final String text;
            final String button;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    AndroidApiHelper.shouldShowRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                text = getString(R.string.storage_dialog_body);
                button = getString(R.string.got_it);
            } else {
                text = getString(R.string.storage_dialog_body_settings);
                button = getString(R.string.settings);
            }

            if (_storagePermissionDialog == null) {
                View storageMsgLayout = View.inflate(this, R.layout.storage_rationale, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(WebAppActivity.this);
                builder.setCancelable(false).setView(storageMsgLayout);

                _storagePermissionDialog = builder.create();
                _storagePermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }

            _storagePermissionDialog.show();

            TextView body = _storagePermissionDialog.findViewById(R.id.permissionDialogBody);

            Button btnPositive = _storagePermissionDialog.findViewById(R.id.positiveButton);
            Button btnNegative = _storagePermissionDialog.findViewById(R.id.negativeButton);

            body.setText(text);
            btnPositive.setText(button);

            btnPositive.setOnClickListener(v -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        AndroidApiHelper.shouldShowRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) {
                    fileChooserPermissionActivityResultLauncher.launch(Manifest.permission.READ_MEDIA_IMAGES);
                } else {
                    // Opens this app's details screen, where image access can be granted by hand.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));

                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

                    startActivity(intent);
                }
                _storagePermissionDialog.dismiss();
            });
            btnNegative.setOnClickListener(v -> {
                _storagePermissionDialog.dismiss();
            });

            _storagePermissionDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    @SuppressWarnings("deprecation")
    private AlertDialog _cameraPermissionDialog;
    /**
     * Set by onShowFileChooser the first time it shows the camera prompt and never reset, so each
     * activity instance asks about the camera at most once.
     */
    private boolean _cameraPermissionDialogShown = false;

    /**
     * Asks directly on API 33 and later when no rationale is due and the LocalStorage flag is
     * unset; otherwise shows the camera dialog. Below API 33 that dialog always points to
     * settings.
     */
    private void showCameraPermissionRationaleDialog() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                !AndroidApiHelper.shouldShowRationale(this, Manifest.permission.CAMERA) &&
                !LocalStorage.isCameraPermissionRationaleShowed(this)
        ) {
            fileChooserPermissionActivityResultLauncher.launch(Manifest.permission.CAMERA);
        } else {
            LocalStorage.setCameraPermissionRationaleShowed(this);

            final String text;
            final String button;

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                    AndroidApiHelper.shouldShowRationale(this, Manifest.permission.CAMERA)) {
                text = getString(R.string.camera_dialog_body);
                button = getString(R.string.got_it);
            } else {
                text = getString(R.string.camera_dialog_body_settings);
                button = getString(R.string.settings);
            }

            if (_cameraPermissionDialog == null) {
                View cameraMsgLayout = View.inflate(this, R.layout.camera_rationale, null);

                AlertDialog.Builder builder = new AlertDialog.Builder(WebAppActivity.this);
                builder.setCancelable(false).setView(cameraMsgLayout);

                _cameraPermissionDialog = builder.create();
                _cameraPermissionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            }

            _cameraPermissionDialog.show();

            TextView body = _cameraPermissionDialog.findViewById(R.id.permissionDialogBody);

            Button btnPositive = _cameraPermissionDialog.findViewById(R.id.positiveButton);
            Button btnNegative = _cameraPermissionDialog.findViewById(R.id.negativeButton);

            body.setText(text);
            btnPositive.setText(button);

            btnPositive.setOnClickListener(v -> {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                        AndroidApiHelper.shouldShowRationale(this, Manifest.permission.CAMERA)) {
                    fileChooserPermissionActivityResultLauncher.launch(Manifest.permission.CAMERA);
                } else {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", getPackageName(), null));

                    intent.putExtra("app_package", getPackageName());
                    intent.putExtra("app_uid", getApplicationInfo().uid);
                    intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());

                    startActivity(intent);
                }
                _cameraPermissionDialog.dismiss();
            });
            btnNegative.setOnClickListener(v -> {
                _cameraPermissionDialog.dismiss();
            });

            _cameraPermissionDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }
}
