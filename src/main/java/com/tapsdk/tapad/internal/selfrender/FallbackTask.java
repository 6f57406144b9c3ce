package com.tapsdk.tapad.internal.selfrender;

/**
 * Carries the fallback splash's show, click, skip and countdown end to the presenter as core
 * messages; a skip and the countdown's end each close the splash.
 */
public final class FallbackTask {
    private final SplashPresenter presenter;

    FallbackTask(SplashPresenter presenter) {
        this.presenter = presenter;
    }

    public void onShow() {
        presenter.onMessage("onAdShow", null);
    }

    public void onClick() {
        presenter.onMessage("onAdClick", null);
    }

    public void onSkip() {
        presenter.onMessage("onAdSkip", null);
        presenter.onMessage("onAdClose", null);
    }

    public void onTimeOver() {
        presenter.onMessage("onAdTimeOver", null);
        presenter.onMessage("onAdClose", null);
    }
}
