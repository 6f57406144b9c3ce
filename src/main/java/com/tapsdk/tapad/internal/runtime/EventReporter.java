package com.tapsdk.tapad.internal.runtime;

import java.util.Map;

/** Reports an ad event to the core as a fact. */
public final class EventReporter {
    private EventReporter() {}

    public static void report(int code, Map<String, ?> fields) {
        MediationControl.reportFact(code, fields);
    }
}
