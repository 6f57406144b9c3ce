// Stand-in for the ad SDK (an ad service that cannot be had here):
// the user agent that its requests carry.
package com.tapsdk.tapad.internal.utils;

public final class UserAgentProvider {
    public static volatile String userAgent = System.getProperty("http.agent");

    private UserAgentProvider() {}
}
