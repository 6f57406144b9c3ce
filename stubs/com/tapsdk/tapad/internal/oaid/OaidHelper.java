// Stand-in for the ad SDK (an ad service that cannot be had here):
// reads the device's OAID through a vendor's provider service when phone state may be used;
// no such service is on this device, so there is none to read.
package com.tapsdk.tapad.internal.oaid;

public final class OaidHelper {
    public static final OaidHelper instance = new OaidHelper();

    public void setPhoneStateAllowed(boolean allowed) {
    }

    public String getOaid() {
        return "";
    }
}
