/* Stand-in for Google Play Core (in-app updates), a store service not reachable here: it reports no update available. */
package com.google.android.play.core.appupdate;

/** Update availability 1 = UPDATE_NOT_AVAILABLE, install status 0 = UNKNOWN. */
public class AppUpdateInfo {
    public int updateAvailability() {
        return 1;
    }

    public int installStatus() {
        return 0;
    }

    public boolean isUpdateTypeAllowed(int appUpdateType) {
        return false;
    }
}
