// Stand-in for Stripe's Android SDK (com.stripe:payments-core, which aapt v1 cannot link): billing, not rebuilt here.
package com.stripe.android;

import android.content.Context;

/**
 * The real init keeps the publishable key for later use; this one stores nothing.
 */
public final class PaymentConfiguration {

    private PaymentConfiguration() {}

    /** Nothing here talks to Stripe, so there is nothing to configure. */
    public static void init(Context context, String publishableKey) {
    }
}
