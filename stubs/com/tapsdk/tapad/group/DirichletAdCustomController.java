// Stand-in for the ad SDK (an ad service that cannot be had here):
// the media's privacy answers.
package com.tapsdk.tapad.group;

public abstract class DirichletAdCustomController {
    public abstract boolean isCanUseLocation();

    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanUseWifiState();

    public abstract boolean isCanUseWriteExternal();

    public abstract boolean alist();

    public abstract boolean isCanUseAndroidId();

    public abstract String getDevImei();

    public abstract String getDevOaid();

    public abstract DirichletAdLocation getDirichletAdLocation();
}
