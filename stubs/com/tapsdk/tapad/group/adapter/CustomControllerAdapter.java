// Stand-in for the ad SDK (an ad service that cannot be had here):
// wraps the media's privacy controller for the SDK's internals.
package com.tapsdk.tapad.group.adapter;

import com.tapsdk.tapad.group.DirichletAdCustomController;

public final class CustomControllerAdapter {
    public final DirichletAdCustomController controller;

    public CustomControllerAdapter(DirichletAdCustomController controller) {
        this.controller = controller;
    }
}
