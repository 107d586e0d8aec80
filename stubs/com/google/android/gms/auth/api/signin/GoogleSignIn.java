/*
 * Stand-in for Google Sign-In (play-services-auth), which these machines cannot reach: the sign-in screen is
 * internal.SignInHubActivity, and the account is read from the result Intent it returns (extras "id", "email",
 * "displayName", "photoUrl"). A result without an "id" is a cancelled sign-in.
 */
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;

public final class GoogleSignIn {
    /** The status code Google answers when the user backs out of the sign-in. */
    static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || data.getStringExtra("id") == null) {
            return new Task<>(null, new ApiException(SIGN_IN_CANCELLED));
        }
        String photo = data.getStringExtra("photoUrl");
        return new Task<>(new GoogleSignInAccount(data.getStringExtra("id"), data.getStringExtra("email"),
                data.getStringExtra("displayName"), photo == null ? null : Uri.parse(photo)), null);
    }
}
