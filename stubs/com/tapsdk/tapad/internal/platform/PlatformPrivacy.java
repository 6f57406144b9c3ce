// Stand-in for the ad SDK (an ad service that cannot be had here):
// the privacy controller that init installed.
package com.tapsdk.tapad.internal.platform;

import com.tapsdk.tapad.group.adapter.CustomControllerAdapter;

public final class PlatformPrivacy {
    public static volatile CustomControllerAdapter controller;

    private PlatformPrivacy() {}
}
