// Stand-in for the ad SDK (an ad service that cannot be had here):
// an ad presented through the SDK's plugin host.
package com.tapsdk.tapad.internal.runtime.plugin;

public interface PluginCallback {
}
