// Stand-in for the ad SDK (an ad service that cannot be had here):
// the context that init was given.
package com.tapsdk.tapad.internal;

import android.content.Context;

public final class SdkContext {
    public static volatile Context current;

    private SdkContext() {}
}
