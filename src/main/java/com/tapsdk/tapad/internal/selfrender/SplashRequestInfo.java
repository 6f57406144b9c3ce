package com.tapsdk.tapad.internal.selfrender;

import java.util.List;

/** The ids and decision tags of one splash request. */
public final class SplashRequestInfo {
    public final String requestId;
    public final String trackId;
    public final List<String> decisionTags;

    public SplashRequestInfo(String requestId, String trackId, List<String> decisionTags) {
        this.requestId = requestId;
        this.trackId = trackId;
        this.decisionTags = decisionTags;
    }
}
