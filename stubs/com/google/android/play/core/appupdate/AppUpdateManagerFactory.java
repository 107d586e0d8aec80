/* Stand-in for Google Play Core (in-app updates), a store service not reachable here: it reports no update available. */
package com.google.android.play.core.appupdate;

import android.content.Context;

public class AppUpdateManagerFactory {
    public static AppUpdateManager create(Context context) {
        return new AppUpdateManager();
    }
}
