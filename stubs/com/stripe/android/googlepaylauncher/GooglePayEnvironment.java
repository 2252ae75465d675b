// Stand-in for Stripe's Android SDK (com.stripe:payments-core, which aapt v1 cannot link): billing, not rebuilt here.
package com.stripe.android.googlepaylauncher;

public enum GooglePayEnvironment {
    /**
     * Stripe's enum also has Test.
     */
    Production
}
