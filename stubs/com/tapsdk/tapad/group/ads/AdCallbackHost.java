// Stand-in for the ad SDK (an ad service that cannot be had here):
// an ad that reports its events.
package com.tapsdk.tapad.group.ads;

public abstract class AdCallbackHost {
    public final AdReportHelper reportHelper;

    protected AdCallbackHost(AdReportHelper reportHelper) {
        this.reportHelper = reportHelper;
    }
}
