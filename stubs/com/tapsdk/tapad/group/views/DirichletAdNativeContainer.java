// Stand-in for the ad SDK (an ad service that cannot be had here):
// the container a native ad is shown in.
package com.tapsdk.tapad.group.views;

import android.content.Context;
import android.widget.FrameLayout;

public class DirichletAdNativeContainer extends FrameLayout {
    public DirichletAdNativeContainer(Context context) {
        super(context);
    }
}
