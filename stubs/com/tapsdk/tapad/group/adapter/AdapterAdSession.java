// Stand-in for the ad SDK (an ad service that cannot be had here):
// a provider's ad session; the placeholder provider has no video and nothing to tear down
// beyond its event sink.
package com.tapsdk.tapad.group.adapter;

public class AdapterAdSession {
    public final String requestId;
    private Object eventSink;

    public AdapterAdSession(String requestId) {
        this.requestId = requestId;
    }

    public void setEventSink(Object eventSink) {
        this.eventSink = eventSink;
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
        eventSink = null;
    }
}
