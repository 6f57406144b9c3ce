// Stand-in for the ad SDK (an ad service that cannot be had here):
// the fallback splash, a plain placeholder in the container: a solid panel with the word "Ad",
// a "Skip" button and a countdown that ends the splash.
package com.tapsdk.tapad.internal;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.widget.Button;
import android.widget.FrameLayout;

import com.tapsdk.tapad.internal.selfrender.FallbackTask;

import java.util.concurrent.atomic.AtomicBoolean;

public final class SplashFallbackView {
    public static final int COUNTDOWN_SECONDS = 5;

    public final AtomicBoolean released = new AtomicBoolean();
    public final Handler handler = new Handler(Looper.getMainLooper());
    public final FrameLayout container;
    public final Bitmap image = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
    public final Runnable updateTask = this::tick;
    public final Runnable timeoutTask;
    private final Button skip;
    private int remaining = COUNTDOWN_SECONDS;

    public SplashFallbackView(FrameLayout container, String placementTag, FallbackTask task) {
        this.container = container;
        FrameLayout panel = FallbackShell.panel(container.getContext(), "Ad", "Skip " + remaining, task::onClick, task::onSkip);
        image.eraseColor(0xFF00796B);
        panel.getChildAt(0).setBackground(new BitmapDrawable(container.getResources(), image));
        panel.setContentDescription(placementTag);
        skip = (Button) panel.getChildAt(1);
        timeoutTask = task::onTimeOver;
        container.addView(panel);
        task.onShow();
        handler.postDelayed(updateTask, 1000);
        handler.postDelayed(timeoutTask, COUNTDOWN_SECONDS * 1000L);
    }

    private void tick() {
        skip.setText("Skip " + --remaining);
        if (remaining > 1) handler.postDelayed(updateTask, 1000);
    }
}
