package com.tapsdk.tapad.internal.selfrender;

import android.view.View;

import java.util.List;

/** Applies a core trigger as a click on the ad's view, or else on its first interaction view. */
final class FocusHelper {
    private FocusHelper() {}

    static boolean focus(View target, List<View> interactionViews) {
        View view = target != null ? target
                : interactionViews.isEmpty() ? null : interactionViews.get(0);
        return view != null && view.isShown() && view.performClick();
    }
}
