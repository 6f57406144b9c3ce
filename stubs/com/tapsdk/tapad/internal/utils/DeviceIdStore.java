// Stand-in for the ad SDK (an ad service that cannot be had here):
// an id made once and kept in the app's preferences.
package com.tapsdk.tapad.internal.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class DeviceIdStore {
    private final SharedPreferences preferences;

    DeviceIdStore(Context context) {
        preferences = context.getSharedPreferences("tapad_ids", Context.MODE_PRIVATE);
    }

    public static DeviceIdStore get(Context context) {
        return new DeviceIdStore(context);
    }

    synchronized String stored(String key) {
        String id = preferences.getString(key, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            preferences.edit().putString(key, id).apply();
        }
        return id;
    }

    public String getAdnDid() {
        return stored("adn_did");
    }
}
