// Stand-in for the ad SDK (an ad service that cannot be had here):
// a full-screen ad shown through the SDK's ad activity.
package com.tapsdk.tapad.internal.runtime.plugin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;

public interface AdActivityPlugin {
    String getRequestId();

    String getTrackId();

    String getAdType();

    void attach(BaseAdActivity activity, FrameLayout engineContentRoot, ViewGroup interactionRoot, View platformContentView,
            AttributionSlotState attributionSlots, ProviderAttributionSlots fallbackAttributionSlots);

    boolean updateInteractionViews(AttributionSlotState slots);

    void onCoreUnavailable();
}
