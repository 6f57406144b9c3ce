package com.tapsdk.tapad.internal.selfrender;

import android.view.View;

import com.tapsdk.tapad.internal.runtime.plugin.AttributionSlotState;

/** The attribution code of a click: one code inside the ad's attribution slots, another outside. */
final class AttributionHelper {
    private AttributionHelper() {}

    static int resolveAttribution(View view, AttributionSlotState slots, int slotCode, int otherCode) {
        if (view == null) return 0;
        return slots != null && slots.allInteractionViews().contains(view) ? slotCode : otherCode;
    }
}
