package com.tapsdk.tapad.internal.selfrender;

import android.app.Activity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

import java.util.List;
import java.util.function.Predicate;

/**
 * Tracks the interactions of a presented ad: a click attributed to it opens an interaction that
 * one core trigger may confirm, and a video paused for the provider resumes when the window
 * regains focus, if the pause allowed that focus probe.
 */
public final class InteractionController {
    private final boolean confirmUntracked;
    private final Predicate<Boolean> videoPauser;
    private int interactionCount;
    private int trackedInteraction;
    private boolean focusProbe;
    private View root;
    private final ViewTreeObserver.OnWindowFocusChangeListener focusListener = hasFocus -> {
        if (hasFocus && focusProbe) resumeVideo();
    };

    /** confirmUntracked lets a trigger through without a tracked interaction. */
    public InteractionController(RenderCallback owner, boolean confirmUntracked, Predicate<Boolean> videoPauser) {
        this.confirmUntracked = confirmUntracked;
        this.videoPauser = videoPauser;
    }

    public void attach(Activity activity, FrameLayout root) {
        release();
        this.root = root;
        root.getViewTreeObserver().addOnWindowFocusChangeListener(focusListener);
    }

    /** Opens an interaction for a positive attribution and returns its id, else 0. */
    public int trackAttribution(int attribution) {
        if (attribution <= 0) return 0;
        trackedInteraction = ++interactionCount;
        return trackedInteraction;
    }

    /** Runs the action once for the tracked interaction. */
    public void handleTrigger(Runnable action, int interactionId, int sourceType) {
        if (confirmUntracked || (interactionId > 0 && interactionId == trackedInteraction)) {
            trackedInteraction = 0;
            action.run();
        }
    }

    /** Clicks the content view, or else the first interaction view. */
    public void handleClick(int interactionId, int sourceType, View contentView, List<View> interactionViews) {
        View target = contentView != null ? contentView
                : interactionViews.isEmpty() ? null : interactionViews.get(0);
        if (target != null) target.performClick();
    }

    public void pauseVideo(boolean allowFocusProbe) {
        focusProbe = allowFocusProbe;
        videoPauser.test(true);
    }

    public void resumeVideo() {
        focusProbe = false;
        videoPauser.test(false);
    }

    public void release() {
        if (root != null) root.getViewTreeObserver().removeOnWindowFocusChangeListener(focusListener);
        root = null;
        trackedInteraction = 0;
        focusProbe = false;
    }
}
