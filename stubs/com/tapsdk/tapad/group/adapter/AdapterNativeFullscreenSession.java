// Stand-in for the ad SDK (an ad service that cannot be had here):
// a provider's full-screen session.
package com.tapsdk.tapad.group.adapter;

import android.widget.FrameLayout;

import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;

import java.util.List;

public class AdapterNativeFullscreenSession extends AdapterAdSession {
    public AdapterNativeFullscreenSession(String requestId) {
        super(requestId);
    }

    public FrameLayout createActivityRoot(BaseAdActivity activity) {
        return new FrameLayout(activity);
    }

    public boolean updateFullscreenInteractionViews(List<?> clickViews, List<?> contentViews, List<?> creativeViews) {
        return true;
    }
}
