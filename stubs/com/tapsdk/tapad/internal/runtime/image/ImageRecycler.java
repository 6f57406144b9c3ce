// Stand-in for the ad SDK (an ad service that cannot be had here):
// frees an ad image's pixels.
package com.tapsdk.tapad.internal.runtime.image;

import android.graphics.Bitmap;

public final class ImageRecycler {
    private ImageRecycler() {}

    public static void recycle(Bitmap image) {
        if (image != null && !image.isRecycled()) image.recycle();
    }
}
