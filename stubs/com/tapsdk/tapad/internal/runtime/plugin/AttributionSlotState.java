// Stand-in for the ad SDK (an ad service that cannot be had here):
// the views of an ad that clicks are attributed to.
package com.tapsdk.tapad.internal.runtime.plugin;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

public final class AttributionSlotState {
    public final List<View> clickViews;
    public final List<View> contentViews;
    public final List<View> creativeViews;

    public AttributionSlotState(List<View> clickViews, List<View> contentViews, List<View> creativeViews) {
        this.clickViews = clickViews;
        this.contentViews = contentViews;
        this.creativeViews = creativeViews;
    }

    /** Every view of the three slots once, in slot order. */
    public List<View> allInteractionViews() {
        List<View> all = new ArrayList<>();
        for (List<View> slot : new List[] {clickViews, contentViews, creativeViews}) {
            if (slot == null) continue;
            for (View view : slot) {
                if (view != null && !all.contains(view)) all.add(view);
            }
        }
        return all;
    }
}
