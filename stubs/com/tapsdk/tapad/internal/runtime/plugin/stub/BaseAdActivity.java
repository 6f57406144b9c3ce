// Stand-in for the ad SDK (an ad service that cannot be had here):
// the SDK's ad activity.
package com.tapsdk.tapad.internal.runtime.plugin.stub;

import android.app.Activity;

public class BaseAdActivity extends Activity {
}
