// Stand-in for the ad SDK (an ad service that cannot be had here):
// hands out the ad native and asks for the runtime permissions that the privacy controller allows.
package com.tapsdk.tapad.group;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;

import com.tapsdk.tapad.internal.platform.PlatformPrivacy;

import java.util.ArrayList;
import java.util.List;

public final class DirichletAdManager {
    private static final DirichletAdManager INSTANCE = new DirichletAdManager();

    private DirichletAdManager() {}

    public static DirichletAdManager get() {
        return INSTANCE;
    }

    public DirichletAdNative createAdNative(Activity activity) {
        return new DirichletAdNative(activity);
    }

    public void requestPermissionIfNecessary(Activity activity) {
        DirichletAdCustomController privacy =
                PlatformPrivacy.controller != null ? PlatformPrivacy.controller.controller : null;
        if (privacy == null) return;
        List<String> wanted = new ArrayList<>();
        if (privacy.isCanUseLocation()) {
            wanted.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            wanted.add(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        if (privacy.isCanUsePhoneState()) wanted.add(Manifest.permission.READ_PHONE_STATE);
        if (privacy.isCanUseWriteExternal()) wanted.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        wanted.removeIf(permission -> activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED);
        if (!wanted.isEmpty()) activity.requestPermissions(wanted.toArray(new String[0]), 0);
    }
}
