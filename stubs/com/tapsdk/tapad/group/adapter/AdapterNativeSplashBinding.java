// Stand-in for the ad SDK (an ad service that cannot be had here):
// the views a splash provider is bound to.
package com.tapsdk.tapad.group.adapter;

public final class AdapterNativeSplashBinding {
    public void release() {
    }
}
