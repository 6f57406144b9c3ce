/*
 * Hands a title, content text and comma-separated image list to the share SDK's static
 * share(Activity, String, String, List) through reflection. True only means the call was issued,
 * since HykbReflect.call swallows failures and its result is not read.
 */
package com.torrera.godot;

import android.app.Activity;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

final class HykbShareModule {
    private static final String CLASS = "com.m3839.sdk.share.HykbShare";

    private HykbShareModule() {}

    static boolean available() {
        return HykbReflect.findClass(CLASS) != null;
    }

    static boolean share(final String title, final String content, final String imagesCsv) {
        final Class<?> share = HykbReflect.findClass(CLASS);
        if (share == null) return false;
        final Activity activity = HykbContext.getActivity();
        if (activity == null) return false;
        final Method method = HykbReflect.findMethod(share, "share", Activity.class, String.class, String.class, List.class);
        if (method == null) return false;
        HykbReflect.call(method, activity, title, content, splitImages(imagesCsv));
        return true;
    }

    /**
     * Splits on commas, trims each part and drops blanks, so " a.png, ,b.png " becomes [a.png,
     * b.png]; null or blank input gives an empty list, never null.
     */
    private static List<String> splitImages(final String imagesCsv) {
        final List<String> images = new ArrayList<>();
        if (imagesCsv == null || imagesCsv.trim().isEmpty()) return images;
        final String[] parts = imagesCsv.split(",");
        for (final String part : parts) {
            final String image = part.trim();
            if (!image.isEmpty()) images.add(image);
        }
        return images;
    }
}
