// Stand-in for the Facebook SDK (com.facebook:facebook-login): a sign-in service, not rebuilt here.
package com.facebook.login;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookSdk;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Starts Facebook's login screen for a result. The result's extras: "access_token" on success,
 * "error" when Facebook refused; no data (RESULT_CANCELED) when the user backed out.
 */
public class LoginManager {

    public static final String ACTION_LOGIN = "com.facebook.login.LOGIN";

    private static final LoginManager instance = new LoginManager();

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.registerCallback(FacebookSdk.LOGIN_REQUEST_CODE, (resultCode, data) -> {
            String token = data == null ? null : data.getStringExtra("access_token");
            String error = data == null ? null : data.getStringExtra("error");
            if (token != null && resultCode == Activity.RESULT_OK) {
                AccessToken accessToken = new AccessToken(token);
                AccessToken.setCurrentAccessToken(accessToken);
                callback.onSuccess(new LoginResult(accessToken));
            } else if (error != null) {
                callback.onError(new FacebookAuthorizationException(error));
            } else {
                callback.onCancel();
            }
        });
    }

    @SuppressWarnings("deprecation")
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        Intent login = new Intent(ACTION_LOGIN).putStringArrayListExtra("permissions", new ArrayList<>(permissions));
        activity.startActivityForResult(login, FacebookSdk.LOGIN_REQUEST_CODE);
    }

    /**
     * Clears only the token here; the SDK also clears the current profile.
     */
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
