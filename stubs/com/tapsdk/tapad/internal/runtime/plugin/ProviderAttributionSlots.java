// Stand-in for the ad SDK (an ad service that cannot be had here):
// the attribution views a provider supplies itself; the placeholder provider has none.
package com.tapsdk.tapad.internal.runtime.plugin;

public final class ProviderAttributionSlots {
}
