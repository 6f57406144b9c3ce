// Stand-in for the ad SDK (an ad service that cannot be had here):
// a location the media may supply.
package com.tapsdk.tapad.group;

public final class DirichletAdLocation {
}
