// Stand-in for Stripe's Android SDK (com.stripe:payments-core, which aapt v1 cannot link): billing, not rebuilt here.
package com.stripe.android;

import android.content.Context;

public final class PaymentConfiguration {

    private static String publishableKey;

    private PaymentConfiguration() {}

    public static void init(Context context, String publishableKey) {
        PaymentConfiguration.publishableKey = publishableKey;
    }
}
