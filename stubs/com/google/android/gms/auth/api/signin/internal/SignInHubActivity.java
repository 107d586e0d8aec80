/*
 * Stand-in for Google's sign-in screen (see GoogleSignIn): the Google account service cannot be reached here,
 * so the screen answers "cancelled" at once.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.app.Activity;
import android.os.Bundle;

public class SignInHubActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
