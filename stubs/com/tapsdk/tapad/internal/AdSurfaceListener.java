// Stand-in for the ad SDK (an ad service that cannot be had here):
// what a provider's ad surface reports.
package com.tapsdk.tapad.internal;

import com.tapsdk.tapad.internal.selfrender.ProviderEvent;

public interface AdSurfaceListener {
    void onError(String detail);

    void onEvent(ProviderEvent event);
}
