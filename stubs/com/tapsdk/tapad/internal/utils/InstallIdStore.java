// Stand-in for the ad SDK (an ad service that cannot be had here):
// the id of this install, made once and kept in the app's preferences.
package com.tapsdk.tapad.internal.utils;

import android.content.Context;

public final class InstallIdStore extends DeviceIdStore {
    InstallIdStore(Context context) {
        super(context);
    }

    public static InstallIdStore get(Context context) {
        return new InstallIdStore(context);
    }

    public String getInstallId() {
        return stored("app_install_id");
    }
}
