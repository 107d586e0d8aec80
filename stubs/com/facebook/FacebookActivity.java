/*
 * Stand-in for the Facebook SDK's login screen (see CallbackManager): Facebook cannot be reached here, so the
 * screen answers "cancelled" at once.
 */
package com.facebook;

import android.app.Activity;
import android.os.Bundle;

public class FacebookActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
