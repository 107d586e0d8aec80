/*
 * Stand-in for the Facebook SDK's login, which these machines cannot reach. LoginButton opens the sign-in screen
 * (FacebookActivity) for a result; the activity hands that result to its CallbackManager, which tells the callback
 * LoginManager registered: an Intent with an "id" extra is a login whose profile (extras "id", "name", "email",
 * "first_name", "last_name") GraphRequest's /me then answers; no result or no "id" is a cancelled login.
 */
package com.facebook;

import android.app.Activity;
import android.content.Intent;

import com.facebook.login.LoginResult;

public class CallbackManager {
    /** The request code the Facebook SDK starts its login screen with. */
    public static final int LOGIN_REQUEST_CODE = 64206;

    public FacebookCallback<LoginResult> loginCallback;

    public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != LOGIN_REQUEST_CODE) return false;
        if (loginCallback != null) {
            if (resultCode == Activity.RESULT_OK && data != null && data.getStringExtra("id") != null) {
                loginCallback.onSuccess(new LoginResult(new AccessToken(data.getExtras())));
            } else {
                loginCallback.onCancel();
            }
        }
        return true;
    }

    public static class Factory {
        public static CallbackManager create() {
            return new CallbackManager();
        }
    }
}
