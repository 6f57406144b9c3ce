// Stand-in for the ad SDK (an ad service that cannot be had here):
// the built-in network is always there; a third-party network only when its adapter class is on
// the class path, and none is here.
package com.tapsdk.tapad.group.config;

import com.tapsdk.tapad.group.AdNetworkType;

import java.util.Arrays;
import java.util.List;

public final class AdapterRegistry {
    public static final List<AdNetworkType> NETWORK_TYPES = Arrays.asList(
            AdNetworkType.AD_TAP, AdNetworkType.AD_GDT, AdNetworkType.AD_TT, AdNetworkType.AD_IQY, AdNetworkType.AD_BD);

    private AdapterRegistry() {}

    public static NetworkCapability inspect(AdNetworkType type, ClassLookup lookup, boolean thirdParty) {
        boolean present = !thirdParty || lookup.isPresent("com.tapsdk.tapad.group.adapter." + type.name() + "Adapter");
        String version = present ? "5.3.3.0" : "";
        return new NetworkCapability(type, present, present, version, version, present, present ? "" : "adapter_missing");
    }
}
