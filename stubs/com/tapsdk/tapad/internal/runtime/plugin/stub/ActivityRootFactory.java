// Stand-in for the ad SDK (an ad service that cannot be had here):
// makes the root view of the SDK's ad activity.
package com.tapsdk.tapad.internal.runtime.plugin.stub;

import android.widget.FrameLayout;

public interface ActivityRootFactory {
    FrameLayout createActivityRoot(BaseAdActivity activity);
}
