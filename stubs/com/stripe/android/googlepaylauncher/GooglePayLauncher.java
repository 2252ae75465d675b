// Stand-in for Stripe's Android SDK (com.stripe:payments-core, which aapt v1 cannot link): billing, not rebuilt here.
// Google Pay reports not ready and every payment is answered unpaid (Failed), unless a test's own
// call to answer says otherwise. As an activity result would, the callbacks arrive on the main thread.
package com.stripe.android.googlepaylauncher;

import android.os.Handler;
import android.os.Looper;

import androidx.activity.ComponentActivity;

public class GooglePayLauncher {

    private static boolean ready = false;
    private static Result answer = new Result.Failed(new IllegalStateException("Google Pay is not available"));

    private final Handler mainThread = new Handler(Looper.getMainLooper());
    private final ResultCallback resultCallback;

    public GooglePayLauncher(ComponentActivity activity, Config config, ReadyCallback readyCallback, ResultCallback resultCallback) {
        this.resultCallback = resultCallback;
        // Readiness is read once here, so a later answer call does not change a report already
        // posted.
        boolean isReady = ready;
        mainThread.post(() -> readyCallback.onReady(isReady));
    }

    /** For tests only: whether Google Pay is ready, and how each payment ends, from now on. */
    public static void answer(boolean isReady, Result result) {
        ready = isReady;
        answer = result;
    }

    public void presentForPaymentIntent(String clientSecret) {
        // The client secret is ignored and no Google Pay sheet appears, unlike the real launcher;
        // only the answer set by then is posted.
        Result result = answer;
        mainThread.post(() -> resultCallback.onResult(result));
    }

    public static final class Config {
        /**
         * All three settings are dropped.
         */
        public Config(GooglePayEnvironment environment, String merchantCountryCode, String merchantName) {
        }
    }

    public interface ReadyCallback {
        void onReady(boolean isReady);
    }

    public interface ResultCallback {
        void onResult(Result result);
    }

    public abstract static class Result {
        public static final class Completed extends Result {
        }

        public static final class Canceled extends Result {
        }

        public static final class Failed extends Result {
            public final Throwable error;

            public Failed(Throwable error) {
                this.error = error;
            }
        }
    }
}
