// Stand-in for the Facebook SDK (com.facebook:facebook-login): a sign-in service, not rebuilt here.
package com.facebook;

public final class FacebookSdk {

    /** The request code of the login screen; Facebook's results come back under it. */
    public static final int LOGIN_REQUEST_CODE = 0xFB01;

    private FacebookSdk() {}

    /**
     * Matches a single code here, not the SDK's whole range of codes.
     */
    public static boolean isFacebookRequestCode(int requestCode) {
        return requestCode == LOGIN_REQUEST_CODE;
    }
}
