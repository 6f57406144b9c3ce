package com.tapsdk.tapad.internal.selfrender;

/** The ad a presenter reports its show, click and close to. */
public interface PresenterListener {
}
