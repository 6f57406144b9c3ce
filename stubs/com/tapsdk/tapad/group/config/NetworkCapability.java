// Stand-in for the ad SDK (an ad service that cannot be had here):
// what one ad network can do on this device.
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.AdNetworkType;

public final class NetworkCapability {
    public final AdNetworkType type;
    public final boolean adapterPresent;
    public final boolean sdkPresent;
    public final String adapterVersion;
    public final String sdkVersion;
    public final boolean supported;
    public final String unavailableReason;

    public NetworkCapability(AdNetworkType type, boolean adapterPresent, boolean sdkPresent, String adapterVersion,
            String sdkVersion, boolean supported, String unavailableReason) {
        this.type = type;
        this.adapterPresent = adapterPresent;
        this.sdkPresent = sdkPresent;
        this.adapterVersion = adapterVersion;
        this.sdkVersion = sdkVersion;
        this.supported = supported;
        this.unavailableReason = unavailableReason;
    }
}
