// Stand-in for the ad SDK (an ad service that cannot be had here):
// the fallback full-screen ad, a plain placeholder over the activity: a solid panel with the
// word "Ad" and a "Close" button.
package com.tapsdk.tapad.internal;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class FallbackShell {
    public interface Listener {
        void onShow();

        void onClick();

        void onClose();
    }

    private final Activity activity;
    private final Listener listener;
    private final CharSequence label;
    private View root;

    public FallbackShell(Activity activity, Listener listener, CharSequence label) {
        this.activity = activity;
        this.listener = listener;
        this.label = label != null ? label : "Ad";
    }

    /** A solid panel with the label, and a button in its top corner. */
    public static FrameLayout panel(Context context, CharSequence label, String button, Runnable onPanel, Runnable onButton) {
        FrameLayout frame = new FrameLayout(context);
        TextView ad = new TextView(context);
        ad.setText(label);
        ad.setTextSize(32);
        ad.setTextColor(Color.WHITE);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(0xFF3949AB);
        ad.setOnClickListener(v -> onPanel.run());
        frame.addView(ad, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button action = new Button(context);
        action.setText(button);
        action.setOnClickListener(v -> onButton.run());
        frame.addView(action, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return frame;
    }

    public void attach() {
        root = panel(activity, label, "Close", listener::onClick, () -> {
            dismiss();
            listener.onClose();
        });
        activity.addContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onShow();
    }

    public void dismiss() {
        if (root != null && root.getParent() instanceof ViewGroup) {
            ((ViewGroup) root.getParent()).removeView(root);
        }
        root = null;
    }
}
