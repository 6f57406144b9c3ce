// Stand-in for the ad SDK (an ad service that cannot be had here):
// the views a full-screen provider is bound to; the placeholder provider keeps none.
package com.tapsdk.tapad.group.adapter;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.internal.runtime.plugin.ProviderAttributionSlots;

import java.util.List;

public final class AdapterNativeFullscreenBinding {
    public static AdapterNativeFullscreenBinding withDynamicAttributionSlots(FrameLayout root, ViewGroup interactionRoot,
            List<?> clickViews, List<?> contentViews, List<?> creativeViews, ProviderAttributionSlots fallbackSlots) {
        return new AdapterNativeFullscreenBinding();
    }

    public void release() {
    }
}
