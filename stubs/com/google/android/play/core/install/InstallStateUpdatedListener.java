/* Stand-in for Google Play Core (in-app updates), a store service not reachable here: it reports no update available. */
package com.google.android.play.core.install;

public interface InstallStateUpdatedListener {
    void onStateUpdate(InstallState state);
}
