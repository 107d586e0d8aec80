/*
 * Stand-in for the Twitter kit's sign-in screen (see Callback): Twitter cannot be reached here, so the screen
 * answers "cancelled" at once.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.os.Bundle;

public class OAuthActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
