package com.tapsdk.tapad.internal.selfrender;

import com.tapsdk.tapad.internal.FallbackShell;

/** Carries the fallback shell's show, click and close to the presenter as core messages. */
public final class FallbackCallback implements FallbackShell.Listener {
    private final InterstitialPresenter presenter;

    FallbackCallback(InterstitialPresenter presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onShow() {
        presenter.onMessage("onAdShow", null);
    }

    @Override
    public void onClick() {
        presenter.onMessage("onAdClick", null);
    }

    @Override
    public void onClose() {
        presenter.onMessage("onAdClose", null);
    }
}
