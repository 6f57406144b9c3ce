// Stand-in for the ad SDK (an ad service that cannot be had here):
// receives a provider's events.
package com.tapsdk.tapad.internal.runtime.plugin.stub;

import com.tapsdk.tapad.internal.selfrender.ProviderEvent;

public interface PluginStubListener {
    void onProviderEvent(ProviderEvent event);
}
