/* Stand-in for the Facebook SDK's LoginManager (see CallbackManager): it hands the login callback to the manager. */
package com.facebook.login;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        callbackManager.loginCallback = callback;
    }
}
