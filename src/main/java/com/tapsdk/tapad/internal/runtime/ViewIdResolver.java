package com.tapsdk.tapad.internal.runtime;

import android.app.Activity;
import android.view.View;

/** The id under which the core addresses a view; a view without one is given one. */
public final class ViewIdResolver {
    private ViewIdResolver() {}

    public static int resolve(View view) {
        if (view.getId() == View.NO_ID) view.setId(View.generateViewId());
        return view.getId();
    }

    /** The activity's window decor or, when decor is false, its content root. */
    public static int resolve(Activity activity, boolean decor) {
        return resolve(decor ? activity.getWindow().getDecorView() : activity.findViewById(android.R.id.content));
    }
}
