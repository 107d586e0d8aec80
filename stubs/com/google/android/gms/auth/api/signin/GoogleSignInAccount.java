/* Stand-in for Google Sign-In's account (see GoogleSignIn): the profile the sign-in returned. */
package com.google.android.gms.auth.api.signin;

import android.net.Uri;

/**
 * The library's account also offers an ID token and given and family names; this stub has none of
 * them.
 */
public class GoogleSignInAccount {
    private final String id;
    private final String email;
    private final String displayName;
    private final Uri photoUrl;

    GoogleSignInAccount(String id, String email, String displayName, Uri photoUrl) {
        this.id = id;
        this.email = email;
        this.displayName = displayName;
        this.photoUrl = photoUrl;
    }

    public String getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getDisplayName() {
        return displayName;
    }

    public Uri getPhotoUrl() {
        return photoUrl;
    }
}
