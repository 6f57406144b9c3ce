/*
 * Records each ad request's JSON text under its request id when the request is built, and drops it
 * on release. The map is concurrent, so building and releasing may happen on different threads. A
 * second build with the same id replaces the earlier text. Releasing an id that is not present
 * does nothing.
 */
package com.tapsdk.tapad.internal.runtime;

import com.tapsdk.tapad.group.adapter.AdapterAdSession;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/** The ad requests handed to the core, by request id, until closeRequest releases them. */
public final class RequestLedger {
    static final Map<String, String> entries = new ConcurrentHashMap<>();

    private RequestLedger() {}

    public static String buildRequest(String adType, String providerId, AdapterAdSession session, long bidPrice)
            throws JSONException {
        String request = new JSONObject()
                .put("ad_type", adType)
                .put("provider_id", providerId)
                .put("request_id", session.requestId)
                .put("bid_price", bidPrice)
                .toString();
        // The entry is stored before the text is returned, so it exists before the caller passes
        // the request on.
        entries.put(session.requestId, request);
        return request;
    }

    public static void release(String requestId) {
        entries.remove(requestId);
    }
}
