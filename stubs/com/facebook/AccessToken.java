/* Stand-in for the Facebook SDK's access token (see CallbackManager): it carries the profile the login returned. */
package com.facebook;

import android.os.Bundle;

public class AccessToken {
    final Bundle profile;

    AccessToken(Bundle profile) {
        this.profile = profile;
    }
}
