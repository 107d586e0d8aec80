/* Stand-in for the Facebook SDK's login button (see CallbackManager): a click opens the sign-in screen for a result. */
package com.facebook.login.widget;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.Button;

import com.facebook.CallbackManager;
import com.facebook.FacebookActivity;

import java.util.List;

public class LoginButton extends Button {
    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(view -> {
            Context c = getContext();
            while (!(c instanceof Activity)) c = ((ContextWrapper) c).getBaseContext();
            ((Activity) c).startActivityForResult(new Intent(c, FacebookActivity.class), CallbackManager.LOGIN_REQUEST_CODE);
        });
    }

    public void setPermissions(List<String> permissions) {
    }
}
