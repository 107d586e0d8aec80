/* Stand-in for Google Play Core (in-app updates), a store service not reachable here: it reports no update available. */
package com.google.android.play.core.install;

public class InstallState {
    private final int installStatus;

    public InstallState(int installStatus) {
        this.installStatus = installStatus;
    }

    public int installStatus() {
        return installStatus;
    }
}
