package com.tapsdk.tapad.internal.selfrender;

/** The request and track ids of one ad. */
final class RequestIds {
    final String requestId;
    final String trackId;

    RequestIds(String requestId, String trackId) {
        this.requestId = requestId;
        this.trackId = trackId;
    }
}
