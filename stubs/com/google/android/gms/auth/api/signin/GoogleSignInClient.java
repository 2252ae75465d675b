// Stand-in for Google Sign-In (com.google.android.gms:play-services-auth): a sign-in service, not rebuilt here.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GoogleSignInClient {

    private final GoogleSignInOptions options;

    GoogleSignInClient(GoogleSignInOptions options) {
        this.options = options;
    }

    /** The sign-in screen, to start for a result that GoogleSignIn.getSignedInAccountFromIntent reads. */
    public Intent getSignInIntent() {
        return new Intent(GoogleSignIn.ACTION_SIGN_IN)
                .putExtra("server_client_id", options.serverClientId)
                .putExtra("request_email", options.email);
    }

    /**
     * Clears nothing here: the task succeeds at once, unlike the real sign-out.
     */
    public Task<Void> signOut() {
        return Tasks.forResult(null);
    }
}
