/* Stand-in for the Twitter kit's login button (see Callback): a click opens the sign-in screen for a result. */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

public class TwitterLoginButton extends Button {
    /** The request code the Twitter kit starts its sign-in screen with. */
    static final int REQUEST_CODE = 140;

    private Callback<TwitterSession> callback;

    public TwitterLoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A click opens the sign-in screen even when no callback has been set, whereas the Twitter
        // kit's button throws IllegalStateException then.
        setOnClickListener(view -> {
            Context c = getContext();
            while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            ((Activity) c).startActivityForResult(new Intent(c, OAuthActivity.class), REQUEST_CODE);
        });
    }

    public void setCallback(Callback<TwitterSession> callback) {
        this.callback = callback;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode != REQUEST_CODE || callback == null) return;
        if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra("user_id")) {
            callback.success(new Result<>(new TwitterSession(data.getLongExtra("user_id", 0), data.getStringExtra("screen_name"))));
        } else {
            callback.failure(new TwitterException("Authorization failed"));
        }
    }
}
