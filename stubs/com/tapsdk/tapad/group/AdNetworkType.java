// Stand-in for the ad SDK (an ad service that cannot be had here):
// the ad networks it can mediate.
package com.tapsdk.tapad.group;

public enum AdNetworkType {
    AD_UNKOWN(0),
    AD_TAP(1),
    AD_GDT(2),
    AD_TT(3),
    AD_IQY(4),
    AD_BD(5);

    private final int value;

    AdNetworkType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
