// Stand-in for the ad SDK (an ad service that cannot be had here):
// a provider's ad session; the placeholder provider raises no events, has no video and holds
// nothing to tear down.
package com.tapsdk.tapad.group.adapter;

public class AdapterAdSession {
    public final String requestId;

    public AdapterAdSession(String requestId) {
        this.requestId = requestId;
    }

    public void setEventSink(Object eventSink) {
    }

    public boolean setVideoPaused(boolean paused) {
        return false;
    }

    public boolean supportsVideoMuteControl() {
        return false;
    }

    public void setVideoMuted(boolean muted) {
    }

    public void destroy() {
    }
}
