// Stand-in for the Facebook SDK (com.facebook:facebook-login): a sign-in service, not rebuilt here.
package com.facebook;

public class AccessToken {

    private static AccessToken current;

    private final String token;

    /**
     * Built from the token string alone here; the SDK's constructor also needs the app and user
     * ids.
     */
    public AccessToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken accessToken) {
        current = accessToken;
    }
}
