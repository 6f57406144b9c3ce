// Stand-in for the ad SDK (an ad service that cannot be had here):
// tells whether a class is on the class path.
package com.tapsdk.tapad.group.config;

public final class ClassLookup {
    private final ClassLoader loader;

    public ClassLookup(ClassLoader loader) {
        this.loader = loader;
    }

    public boolean isPresent(String className) {
        try {
            Class.forName(className, false, loader);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
