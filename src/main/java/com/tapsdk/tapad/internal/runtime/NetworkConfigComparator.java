package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.group.config.NetworkCapability;

import java.util.Comparator;

/** Orders networks by their type's value, entries without a type last. */
final class NetworkConfigComparator implements Comparator<NetworkCapability> {
    @Override
    public int compare(NetworkCapability a, NetworkCapability b) {
        return Integer.compare(rank(a), rank(b));
    }

    private static int rank(NetworkCapability capability) {
        return capability.type == null ? Integer.MAX_VALUE : capability.type.getValue();
    }
}
