package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.group.adapter.CustomControllerAdapter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** The privacy controller in force, its generation, and the listeners told of a new one. */
public final class PrivacyState {
    public static volatile CustomControllerAdapter controller;
    public static final AtomicInteger generation = new AtomicInteger();
    public static final List<Runnable> listeners = new CopyOnWriteArrayList<>();

    private PrivacyState() {}

    /** Replaces the controller; a new generation starts when asked. */
    public static void update(CustomControllerAdapter next, boolean newGeneration) {
        controller = next;
        if (newGeneration) generation.incrementAndGet();
    }
}
