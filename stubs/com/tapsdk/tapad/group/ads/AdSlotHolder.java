// Stand-in for the ad SDK (an ad service that cannot be had here):
// the splash slot: its ad and the listener of the view bound to it.
package com.tapsdk.tapad.group.ads;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;

import com.tapsdk.tapad.internal.runtime.plugin.AttributionSlotState;
import com.tapsdk.tapad.internal.runtime.plugin.ProviderAttributionSlots;
import com.tapsdk.tapad.internal.runtime.plugin.stub.PluginStubListener;

public final class AdSlotHolder {
    public final AdHost adHost;
    public PluginStubListener surfaceListener;

    public AdSlotHolder(AdHost adHost) {
        this.adHost = adHost;
    }

    public void bindView(Activity activity, FrameLayout layout, View view, AttributionSlotState slots,
            ProviderAttributionSlots fallbackSlots, PluginStubListener listener) {
        surfaceListener = listener;
        if (view != null && view.getParent() == null) layout.addView(view);
    }
}
