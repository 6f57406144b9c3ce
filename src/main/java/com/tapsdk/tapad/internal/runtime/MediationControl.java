/*
 * Connects the Android SDK to the mediation runtime. initialize checks its input and installs the
 * privacy controller. It then builds the device, privacy and adapter facts as JSON, checks that
 * the core runtime is available, and posts a MediationTask under a fresh request token. Each token
 * has a PendingRequest in pendingRequests, guarded by a watchdog on one daemon thread; whichever
 * of the runtime's onMediationRuntimeResult message or the watchdog removes that entry first
 * answers the callback. postReport, reportFact and closeRequest send reports the other way through
 * reportToCore into the core module's export. Most failures are caught and turned into error codes
 * rather than thrown.
 */
package com.tapsdk.tapad.internal.runtime;

import android.content.Context;
import android.util.DisplayMetrics;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdCustomController;
import com.tapsdk.tapad.group.adapter.CustomControllerAdapter;
import com.tapsdk.tapad.group.config.AdapterRegistry;
import com.tapsdk.tapad.group.config.ClassLookup;
import com.tapsdk.tapad.group.config.ConfigLoadRequest;
import com.tapsdk.tapad.group.config.NetworkCapability;
import com.tapsdk.tapad.internal.CoreTaskWrapper;
import com.tapsdk.tapad.internal.SdkContext;
import com.tapsdk.tapad.internal.oaid.OaidHelper;
import com.tapsdk.tapad.internal.observability.SdkDiagnostics;
import com.tapsdk.tapad.internal.platform.PlatformPrivacy;
import com.tapsdk.tapad.internal.utils.DeviceIdStore;
import com.tapsdk.tapad.internal.utils.InstallIdStore;
import com.tapsdk.tapad.internal.utils.NetworkUtils;
import com.tapsdk.tapad.internal.utils.UserAgentProvider;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds only static state and static methods, so every caller in the process shares one token
 * counter, one pending-request map and one watchdog thread.
 */
public abstract class MediationControl {
    /**
     * Source of request tokens; it starts at 1 because handleRuntimeMessage treats a token of zero
     * or less as unusable.
     */
    public static final AtomicInteger requestTokens = new AtomicInteger(1);
    /**
     * Requests waiting for a runtime result, keyed by token. An entry is removed exactly once, by
     * a result, a watchdog timeout or a failure, and only the remover answers its callback.
     */
    public static final ConcurrentHashMap<Integer, PendingRequest> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Overwritten by each initialize call before its request is scheduled, as the config timeout
     * plus 10000 ms: a configTimeoutMs of 5000 gives 15000.
     */
    public static volatile long callbackTimeoutMs = 45000L;
    /**
     * One worker thread runs every watchdog timeout, so timeouts fire one after another and never
     * in parallel.
     */
    public static final ScheduledThreadPoolExecutor watchdogExecutor =
            new ScheduledThreadPoolExecutor(1, r -> {
                Thread thread = new Thread(
                        r,
                        "TapAd-MediationControlWatchdog"
                );
                // A daemon thread, so pending watchdogs do not keep the process alive.
                thread.setDaemon(true);
                return thread;
            });
    /**
     * One shared instance is registered under both callback names, so every runtime message
     * reaches handleRuntimeMessage, which dispatches on the type string.
     */
    public static final RuntimeCallback runtimeCallback =
            (type, json) -> handleRuntimeMessage(type, json);

    static {
        // Cancelled watchdogs are taken out of the queue at once rather than waiting there until
        // their delay passes.
        watchdogExecutor.setRemoveOnCancelPolicy(true);
    }

    /**
     * Runs in order: validate, install privacy, gather facts, probe the runtime, then schedule and
     * post. Each early exit answers pending through its errorDispatcher and returns without
     * throwing.
     */
    public static void initialize(
            Context context,
            long mediaId,
            DirichletAdConfig config,
            ConfigLoadRequest pending
    ) {
        // Only the arguments checked here are allowed to be missing; a null pending would throw on
        // the next line.
        if (context == null || mediaId <= 0 || config == null) {
            pending.errorDispatcher.dispatch(pending.listener, pending.requestInfo, -9661, "invalid_input");
            return;
        }
        // Set before any request exists, so the callback deadline always leaves 10 seconds beyond
        // the config timeout.
        callbackTimeoutMs =
                config.configTimeoutMs + 10000L;
        Context appContext = context.getApplicationContext();
        JSONObject sdkInfo;
        String platformFacts;
        try {
            // Falls back to the given context when it has no application context.
            if (appContext == null) {
                appContext = context;
            }
            PrivacyState.update(null, true);
            // A missing privacy controller lands in the catch below and is reported as
            // platform_facts.
            DirichletAdCustomController privacy = config.mCustomController;
            if (privacy == null) {
                throw new IllegalArgumentException("missing privacy controller");
            }
            CustomControllerAdapter adapter = new CustomControllerAdapter(privacy);
            PlatformPrivacy.controller = adapter;
            // A new controller starts a new privacy generation
            if (PrivacyState.controller != adapter) {
                PrivacyState.generation.incrementAndGet();
            }
            PrivacyState.controller = adapter;
            // Each listener runs in its own try, so one that throws does not stop the others or
            // the initialization.
            for (Runnable listener : PrivacyState.listeners) {
                try {
                    listener.run();
                } catch (Throwable ignored) {
                }
            }
            // Facts are built after the privacy controller is installed, so the flags they read
            // match the new controller.
            sdkInfo = buildSdkInfo(
                    appContext,
                    config.mMediaId
            );
            platformFacts = buildPlatformFacts(
                    appContext,
                    config
            );
            // buildPlatformFacts is expected to return a non-empty serialized JSON object; an
            // empty string is treated as a failure and reported as platform_facts.
            if (platformFacts.isEmpty()) {
                throw new IllegalStateException("missing protocol context");
            }
        } catch (Throwable t) {
            pending.errorDispatcher.dispatch(pending.listener, pending.requestInfo, -9661, "platform_facts");
            return;
        }
        // Taken from the monotonic clock so the durations reported below are not affected by
        // changes to the wall clock.
        long runtimeStartedAt = System.nanoTime();
        SdkDiagnostics.emit(SdkDiagnostics.Event.RUNTIME_START, mediaId, 0, 0L, 0L, 0);
        // When the runtime is unavailable, a RUNTIME_FAILURE with the elapsed time is emitted
        // before the listener gets the error.
        if (!CoreAvailability.getInstance().isAvailable(appContext)) {
            SdkDiagnostics.emit(
                    SdkDiagnostics.Event.RUNTIME_FAILURE,
                    mediaId,
                    0,
                    TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - runtimeStartedAt),
                    0L,
                    -9662
            );
            pending.errorDispatcher.dispatch(pending.listener, pending.requestInfo, -9662, "runtime_unavailable");
            return;
        }
        SdkDiagnostics.emit(
                SdkDiagnostics.Event.RUNTIME_READY,
                mediaId,
                0,
                TimeUnit.NANOSECONDS.toMillis(System.nanoTime() - runtimeStartedAt),
                0L,
                0
        );
        DirichletRuntime core = DirichletRuntime.getInstance();
        // Loops only to skip token values of zero or less after the counter has wrapped.
        while (true) {
            int token = requestTokens.getAndIncrement();
            if (token > 0) {
                // The pending entry and its watchdog exist before the task is posted, so a fast
                // runtime result always finds its entry. If scheduling fails, scheduleRequest has
                // already answered pending.
                if (!scheduleRequest(token, 1, pending)) return;
                // Both callbacks are registered before the task is posted, so messages the task
                // produces are not missed.
                core.registerCallback("onMediationRuntimeResult", runtimeCallback);
                core.registerCallback("onMediationReport", runtimeCallback);
                core.post(new CoreTaskWrapper(new MediationTask(
                        token,
                        core,
                        mediaId,
                        config,
                        platformFacts,
                        sdkInfo
                )));
                return;
            }
            // The counter wrapped around; restart it at 1
            requestTokens.compareAndSet(token + 1, 1);
        }
    }

    /**
     * Sends a type 5 close report for the request and always releases its RequestLedger entry,
     * whether the report succeeds, fails or cannot be posted.
     */
    public static void closeRequest(String requestId) {
        // An empty id means there is nothing to close; no report is sent and the ledger is not
        // touched.
        if (requestId.isEmpty()) return;
        DirichletRuntime core = DirichletRuntime.getInstance();
        Runnable task = () -> {
            try {
                reportToCore(
                        5,
                        new JSONObject().put("request_id", requestId)
                );
            } catch (Throwable ignored) {
            } finally {
                // In finally, so a failed report still releases the ledger entry.
                RequestLedger.release(requestId);
            }
        };
        // Runs inline when already on the runtime thread. Otherwise the task is posted, and if the
        // post is refused the entry is released here so it is not left held.
        if (core.isOnRuntimeThread()) task.run();
        else if (!core.post(task)) RequestLedger.release(requestId);
    }

    /**
     * Copies the report by serializing and reparsing it, so later changes the caller makes to its
     * object cannot affect the queued task. A report that cannot be copied is dropped.
     */
    public static void postReport(int type, JSONObject report) {
        if (report == null) return;
        JSONObject safePayload;
        try {
            safePayload = new JSONObject(report.toString());
        } catch (Throwable ignored) {
            return;
        }
        DirichletRuntime core = DirichletRuntime.getInstance();
        Runnable task = () -> reportToCore(type, safePayload);
        // Runs inline when already on the runtime thread, otherwise posted. Whether the post is
        // accepted is not checked.
        if (core.isOnRuntimeThread()) task.run();
        else core.post(task);
    }

    /**
     * Wraps a fact as a type 6 report: fact_code, the current wall-clock time, and fields as a
     * JSON object (an empty object when fields is null). Codes of zero or less are ignored.
     */
    public static void reportFact(int code, Map<String, ?> fields) {
        if (code <= 0) return;
        try {
            postReport(
                    6,
                    new JSONObject()
                            .put("fact_code", code)
                            .put("event_time_ms", System.currentTimeMillis())
                            .put(
                                    "fields",
                                    new JSONObject(fields != null ? fields : Collections.emptyMap())
                            )
            );
        } catch (Throwable ignored) {
        }
    }

    /**
     * Only types 5, 6, 9 and 10 are forwarded; any other type or a null report is dropped without
     * notice.
     */
    public static void reportToCore(int type, JSONObject report) {
        if (report == null || (
                type != 5
                        && type != 6
                        && type != 9
                        && type != 10
        )) {
            return;
        }
        // No report is sent until an SdkContext exists.
        if (SdkContext.current == null) return;
        try {
            DirichletRuntime core = DirichletRuntime.getInstance();
            // Missing modules or exports end the call without error, so reports before the core is
            // ready are lost rather than queued.
            WasmModule module = core.getModule("core");
            if (module == null) return;
            if (!module.hasExport("mediation_control_report_v1")) return;
            // Re-registered on every report so onMediationReport replies reach
            // handleRuntimeMessage even if initialize has not run.
            core.registerCallback("onMediationReport", runtimeCallback);
            module.callExport("mediation_control_report_v1", type, report.toString());
        } catch (Throwable ignored) {
        }
    }

    /**
     * Returns one serialized object with game_channel, media_global_settings, sdk_platform_facts,
     * android_facts and response_facts. Device reads are each guarded so a failed read leaves its
     * field blank rather than failing the whole build; only JSONException from the outer objects
     * escapes.
     */
    public static String buildPlatformFacts(
            Context context,
            DirichletAdConfig config
    ) throws JSONException {
        DirichletAdCustomController privacy = config.mCustomController;
        // Every privacy flag is false when no controller is set, so identifiers that need consent
        // are read as not allowed.
        boolean canUsePhoneState = privacy != null && privacy.isCanUsePhoneState();
        boolean canUseAndroidId = privacy != null && privacy.isCanUseAndroidId();
        JSONObject android;
        Context deviceContext = context.getApplicationContext();
        if (deviceContext == null) {
            android = new JSONObject();
        } else {
            // The application context is asked again, and device facts are only read when both
            // lookups return a non-null context.
            Context factsContext = deviceContext.getApplicationContext();
            if (factsContext == null) {
                android = new JSONObject();
            } else {
                android = DeviceFacts.identityFacts(factsContext);
                DisplayMetrics metrics = factsContext.getResources().getDisplayMetrics();
                int width = Math.max(0, metrics.widthPixels);
                int height = Math.max(0, metrics.heightPixels);
                // The longer side is always reported as the width
                int[] size = width >= height ? new int[] {width, height} : new int[] {height, width};
                long[] systemSizes = DeviceFacts.systemSizes();
                long[] memorySizes = DeviceFacts.memoryInfo(factsContext);
                Locale locale = Locale.getDefault();
                // Because org.json put changes the same object, fields put before a failure in
                // this block stay in android; later fields in the block are skipped.
                try {
                    android = android
                            .put("screen_width", size[0])
                            .put("screen_height", size[1])
                            .put("device_type", DeviceFacts.isTablet(factsContext) ? 2 : 1)
                            .put("boot_time", android.optString("boot_mark", ""))
                            .put("system_available_size", systemSizes[0])
                            .put("system_memory_available_size", memorySizes[1]);
                    // Stays 0 when the network type cannot be read.
                    int connectType = 0;
                    try {
                        connectType = NetworkUtils.getSafeNetworkType(factsContext, true);
                    } catch (Throwable ignored) {
                    }
                    android = android
                            .put("connect_type", connectType)
                            .put("country", DeviceFacts.orDefault(locale.getCountry(), ""))
                            .put("language", DeviceFacts.orDefault(locale.getLanguage(), ""))
                            .put("time_zone", DeviceFacts.orDefault(TimeZone.getDefault().getID(), ""))
                            .put("user_agent", DeviceFacts.orDefault(UserAgentProvider.userAgent, ""));
                    // Each stored id is read in its own try, so a failing store yields an empty
                    // string without skipping the fields after it.
                    String adnDid = "";
                    try {
                        adnDid = DeviceFacts.orDefault(DeviceIdStore.get(factsContext).getAdnDid(), "");
                    } catch (Throwable ignored) {
                    }
                    android = android.put("adn_did", adnDid);
                    String installId = "";
                    try {
                        installId = DeviceFacts.orDefault(InstallIdStore.get(factsContext).getInstallId(), "");
                    } catch (Throwable ignored) {
                    }
                    android = android.put("app_install_id", installId);
                } catch (Throwable ignored) {
                }
            }
            // The phone-state consent is passed to OaidHelper before the identifier block below
            // runs.
            OaidHelper.instance.setPhoneStateAllowed(canUsePhoneState);
            // This block runs even when factsContext was null and uses deviceContext. The consent
            // flags are passed in so DeviceFacts decides what to read.
            try {
                android = android
                        .put("android_id", DeviceFacts.androidId(deviceContext, canUseAndroidId))
                        .put("serial", DeviceFacts.serial(deviceContext, canUsePhoneState))
                        .put("oaid", DeviceFacts.oaid())
                        .put("oaid_manufacturer", DeviceFacts.oaidManufacturer());
            } catch (Throwable ignored) {
            }
        }
        JSONObject sdkPlatformFacts = new JSONObject()
                .put("is_can_use_phone_state", canUsePhoneState)
                .put("is_can_use_wifi_state", privacy != null && privacy.isCanUseWifiState())
                .put("is_can_use_write_external", privacy != null && privacy.isCanUseWriteExternal())
                .put("is_can_get_install_list", privacy != null && privacy.alist())
                .put("is_debug", config.mIsDebug)
                .put("defer_third_party_initialization", true)
                .put(
                        "force_eager_third_party_initialization",
                        config.forceEagerThirdPartyInitialization
                )
                .put("is_can_use_android_id", canUseAndroidId)
                .put("is_can_use_location", privacy != null && privacy.isCanUseLocation())
                .put("enable_shake", config.shakeEnabled)
                .put(
                        "timeouts",
                        new JSONObject()
                                .put("config_ms", config.configTimeoutMs)
                                .put("bidding_ms", config.biddingTimeoutMs)
                                .put("waterfall_ms", config.waterfallTimeoutMs)
                                .put("ad_network_ms", config.adNetworkTimeoutMs)
                )
                .put("base_data", config.data != null ? config.data : "");
        return new JSONObject()
                .put("game_channel", config.gameChannel != null ? config.gameChannel : "")
                .put(
                        "media_global_settings",
                        MediaGlobalSettings.snapshot()
                )
                .put(
                        "sdk_platform_facts",
                        sdkPlatformFacts
                )
                .put("android_facts", android)
                .put(
                        "response_facts",
                        new JSONObject()
                                .put("adn_did", android.optString("adn_did", ""))
                                .put("event_time_ms", System.currentTimeMillis())
                )
                .toString();
    }

    /**
     * Probes every network adapter, records SDK and adapter versions, and adds preload space ids
     * read from a bundled asset. A missing, oversized or malformed asset gives an empty preload
     * list instead of an error.
     */
    public static JSONObject buildSdkInfo(Context context, long mediaId) throws JSONException {
        ClassLookup lookup = new ClassLookup(AdapterRegistry.class.getClassLoader());
        EnumMap<AdNetworkType, NetworkCapability> probed = new EnumMap<>(AdNetworkType.class);
        for (AdNetworkType type : AdapterRegistry.NETWORK_TYPES) {
            // The third argument is false only for AD_TAP and true for every other network type.
            probed.put(type, AdapterRegistry.inspect(type, lookup, type != AdNetworkType.AD_TAP));
        }
        // Made read-only before it is shared with networkCapabilities.
        Map<AdNetworkType, NetworkCapability> capabilities = Collections.unmodifiableMap(probed);
        JSONObject sdkInfo = new JSONObject()
                .put("sdk_version_code", 50303000)
                .put("sdk_version_name", "5.3.3.0")
                .put(
                        "csj_sdk_version",
                        capabilities.get(AdNetworkType.AD_TT) != null
                                ? capabilities.get(AdNetworkType.AD_TT).sdkVersion
                                : ""
                )
                .put(
                        "csj_sdk_adapter_version",
                        capabilities.get(AdNetworkType.AD_TT) != null
                                ? capabilities.get(AdNetworkType.AD_TT).adapterVersion
                                : ""
                )
                .put(
                        "gdt_sdk_version",
                        capabilities.get(AdNetworkType.AD_GDT) != null
                                ? capabilities.get(AdNetworkType.AD_GDT).sdkVersion
                                : ""
                )
                .put(
                        "gdt_sdk_adapter_version",
                        capabilities.get(AdNetworkType.AD_GDT) != null
                                ? capabilities.get(AdNetworkType.AD_GDT).adapterVersion
                                : ""
                )
                .put(
                        "iqy_sdk_version",
                        capabilities.get(AdNetworkType.AD_IQY) != null
                                ? capabilities.get(AdNetworkType.AD_IQY).sdkVersion
                                : ""
                )
                .put(
                        "iqy_sdk_adapter_version",
                        capabilities.get(AdNetworkType.AD_IQY) != null
                                ? capabilities.get(AdNetworkType.AD_IQY).adapterVersion
                                : ""
                )
                .put(
                        "bd_sdk_version",
                        capabilities.get(AdNetworkType.AD_BD) != null
                                ? capabilities.get(AdNetworkType.AD_BD).sdkVersion
                                : ""
                )
                .put(
                        "bd_sdk_adapter_version",
                        capabilities.get(AdNetworkType.AD_BD) != null
                                ? capabilities.get(AdNetworkType.AD_BD).adapterVersion
                                : ""
                );
        JSONObject info = new JSONObject()
                .put("sdk_info", sdkInfo)
                .put("ad_network_capabilities", networkCapabilities(capabilities));
        JSONArray preloadSpaceIds;
        // Without a positive media id there is nothing to match, so the asset is not read.
        if (mediaId <= 0L) {
            preloadSpaceIds = new JSONArray();
        } else {
            try (InputStream input = context.getAssets().open("dirichlet_ad_sdk_config.json");
                    ByteArrayOutputStream output = new ByteArrayOutputStream()) {
                byte[] buffer = new byte[4096];
                int total = 0;
                boolean tooLarge = false;
                // Reads in 4096-byte chunks and stops as soon as the running total exceeds 262144
                // bytes. With full chunks, a 300000-byte file passes 64 reads (262144 bytes, not
                // over) and is rejected on the 65th (266240).
                for (int read; (read = input.read(buffer)) != -1; ) {
                    total += read;
                    // Oversized bundled configs are ignored
                    if (total > 262144) {
                        tooLarge = true;
                        break;
                    }
                    output.write(buffer, 0, read);
                }
                // When the limit is hit, the partial bytes already read are discarded and the list
                // is empty.
                preloadSpaceIds = tooLarge
                        ? new JSONArray()
                        : parsePreloadSpaceIds(mediaId, new String(output.toByteArray(), StandardCharsets.UTF_8));
            } catch (Throwable ignored) {
                preloadSpaceIds = new JSONArray();
            }
        }
        return info.put("preload_space_ids", preloadSpaceIds);
    }

    /**
     * Finds the first media_config entry whose media_id matches as a string, so 123 and "123" both
     * match. It returns that entry's positive space ids, deduplicated in their first-seen order.
     */
    public static JSONArray parsePreloadSpaceIds(long mediaId, String raw) throws JSONException {
        JSONArray result = new JSONArray();
        // An empty string or a media id of zero or less gives an empty array. Malformed JSON
        // throws JSONException to the caller.
        if (raw.isEmpty() || mediaId <= 0) return result;
        JSONArray mediaEntries = new JSONObject(raw).optJSONArray("media_config");
        if (mediaEntries == null) return result;
        String mediaKey = String.valueOf(mediaId);
        for (int i = 0; i < mediaEntries.length(); i++) {
            JSONObject entry = mediaEntries.optJSONObject(i);
            if (entry == null || !mediaKey.equals(String.valueOf(entry.opt("media_id")))) continue;
            JSONArray spaceIds = entry.optJSONArray("space_id_list");
            // A matching entry without space_id_list ends the search with an empty result; later
            // entries with the same id are not looked at.
            if (spaceIds == null) return result;
            Set<Long> unique = new LinkedHashSet<>();
            // Stops after 1024 unique ids; duplicates do not count toward the limit.
            for (
                int j = 0;
                j < spaceIds.length()
                        && unique.size() < 1024;
                j++
            ) {
                Object value = spaceIds.opt(j);
                if (value == null || value == JSONObject.NULL) continue;
                try {
                    // Each value goes through its string form, so numbers and numeric strings both
                    // parse. For example, ["5", "5", 7, -1, "x", null] gives [5, 7].
                    long parsed = Long.parseLong(String.valueOf(value));
                    if (parsed > 0) unique.add(parsed);
                } catch (NumberFormatException ignored) {
                }
            }
            // The LinkedHashSet keeps first-seen order while dropping repeats.
            for (long spaceId : unique) result.put(spaceId);
            return result;
        }
        return result;
    }

    /**
     * Lists every probed network in the order NetworkConfigComparator gives, under schema_version
     * 1.
     */
    public static JSONObject networkCapabilities(
            Map<AdNetworkType, NetworkCapability> capabilities
    ) throws JSONException {
        List<NetworkCapability> values = new ArrayList<>(capabilities.values());
        Collections.sort(values, new NetworkConfigComparator());
        JSONArray networks = new JSONArray();
        for (NetworkCapability value : values) {
            // Entries without a type or typed AD_UNKOWN are left out of the list.
            if (value.type == null || value.type == AdNetworkType.AD_UNKOWN) continue;
            networks.put(
                    new JSONObject()
                            .put("network_type", value.type.getValue())
                            .put("adapter_present", value.adapterPresent)
                            .put("sdk_present", value.sdkPresent)
                            .put("adapter_version", value.adapterVersion)
                            .put("sdk_version", value.sdkVersion)
                            .put(
                                    "available",
                                    value.adapterPresent && value.sdkPresent && value.supported
                            )
                            .put(
                                    "unavailable_reason",
                                    value.adapterPresent && value.sdkPresent && value.supported
                                            ? ""
                                            : value.unavailableReason
                            )
            );
        }
        return new JSONObject()
                .put("schema_version", 1)
                .put("networks", networks);
    }

    /**
     * Builds the same family_sdk_version and family_sdk_adapter_version keys that buildSdkInfo
     * writes, for the four listed families only.
     */
    public static JSONObject buildAdapterVersions(
            Map<AdNetworkType, NetworkCapability> builtIns
    ) throws JSONException {
        JSONObject versions = new JSONObject();
        for (AdNetworkType type : builtIns.keySet()) {
            String family;
            switch (type) {
                case AD_GDT:
                    family = "gdt";
                    break;
                case AD_TT:
                    family = "csj";
                    break;
                case AD_IQY:
                    family = "iqy";
                    break;
                case AD_BD:
                    family = "bd";
                    break;
                // This continue applies to the for loop, so network types outside the four
                // families add no keys.
                default:
                    continue;
            }
            NetworkCapability capability = builtIns.get(type);
            // A key present with a null capability still gets empty-string versions.
            versions.put(family + "_sdk_version", capability != null ? capability.sdkVersion : "");
            versions.put(
                    family + "_sdk_adapter_version",
                    capability != null ? capability.adapterVersion : ""
            );
        }
        return versions;
    }

    /**
     * Handles both registered message types. onMediationReport only applies effects;
     * onMediationRuntimeResult finishes the matching pending request. Any other type is ignored.
     */
    public static void handleRuntimeMessage(String type, String json) {
        if ("onMediationReport".equals(type)) {
            try {
                // A null payload becomes an empty string, which fails to parse and is ignored in
                // the catch.
                JSONObject report = new JSONObject(json != null ? json : "");
                if (
                        report.optInt("schema_version", 0) != 1
                        || !"shared_rust".equals(report.optString("owner"))
                        || !"report_effects".equals(report.optString("kind"))
                ) {
                    return;
                }
                EffectApplier.apply(SdkContext.current, report.optJSONObject("effects"));
            } catch (Throwable ignored) {
            }
            return;
        }
        if (!"onMediationRuntimeResult".equals(type)) return;
        int token = 0;
        JSONObject result = null;
        try {
            result = new JSONObject(json != null ? json : "");
            // getInt throws if request_token is missing, which sends the message to the catch with
            // token still 0.
            token = result.getInt("request_token");
            if (
                    token <= 0
                    || result.getInt("schema_version") != 1
                    || !"shared_rust".equals(result.getString("owner"))
            ) {
                throw new IllegalArgumentException("unsupported control command");
            }
        } catch (Throwable error) {
            // If parsing got far enough, optInt gives one more chance to read the token from the
            // result.
            if (token <= 0 && result != null) token = result.optInt("request_token", 0);
            // A valid token fails only that request; the others keep waiting.
            if (token > 0) {
                failRequest(token, -9665, "invalid_control_command", error);
            } else {
                // Without a usable token every pending request is failed
                List<Integer> tokens = new ArrayList<>(pendingRequests.keySet());
                for (Integer candidate : tokens) {
                    PendingRequest stale = pendingRequests.remove(candidate);
                    if (stale != null && stale.watchdog != null) stale.watchdog.cancel(false);
                    if (stale == null) continue;
                    try {
                        ResultCallback callback = stale.callback;
                        if (callback != null) callback.onError(-9665, "invalid_control_command");
                    } catch (Throwable ignored) {
                    }
                }
            }
            return;
        }
        // The atomic remove decides between this result and the watchdog: whichever removes the
        // entry first answers the callback, and the other finds nothing.
        PendingRequest pending = pendingRequests.remove(token);
        if (pending != null && pending.watchdog != null) pending.watchdog.cancel(false);
        if (pending == null) {
            // A result for a request that already timed out or failed is only recorded as late.
            SdkDiagnostics.emit(SdkDiagnostics.Event.CONFIG_LATE_RESULT, token, 0, 0L, 0L, 0);
            return;
        }
        ResultCallback callback = pending.callback;
        boolean answered = false;
        try {
            // Effects are applied before the outcome is checked, so they take effect for ready and
            // failed results alike.
            EffectApplier.apply(SdkContext.current, result.optJSONObject("effects"));
            if ("ready".equals(result.optString("outcome"))) {
                // Kind 1 requests, the ones initialize schedules, need adapter_commands. Any other
                // kind needs a request_id, a load object and a routes array.
                if (pending.kind == 1) {
                    if (result.optJSONArray("adapter_commands") == null) {
                        throw new IllegalArgumentException("missing adapter commands");
                    }
                } else if (
                        result.optString("request_id", "").isEmpty()
                        || result.optJSONObject("load") == null
                        || result.optJSONArray("routes") == null
                ) {
                    throw new IllegalArgumentException("missing load commands");
                }
                // answered is set before the callback runs, so a throw from inside the callback
                // cannot cause a second answer.
                emitRequestEvent(SdkDiagnostics.Event.CONFIG_SUCCESS, token, pending, 0);
                answered = true;
                callback.onReady(result);
            } else {
                // A missing code defaults to -9665, and a missing reason defaults to core_failure.
                emitRequestEvent(SdkDiagnostics.Event.CONFIG_FAILURE, token, pending, result.optInt("code", -9665));
                answered = true;
                callback.onFailure(
                        result.optInt("code", -9665),
                        result.optString("reason", "core_failure"),
                        result
                );
            }
        } catch (Throwable error) {
            // An exception thrown by onReady or onFailure lands here too; that request was already
            // answered, so it gets no onError.
            if (!answered) callback.onError(-9665, "invalid_control_command");
        }
    }

    /**
     * Registers the pending request, emits CONFIG_START and arms a watchdog that fails the token
     * with core_callback_timeout after pending.timeoutMs. Returns false only when the watchdog
     * cannot be scheduled; the callback has then already received an error.
     */
    public static boolean scheduleRequest(
            int token,
            int kind,
            ResultCallback callback
    ) {
        PendingRequest pending = new PendingRequest(kind, callback);
        // Put in the map before the watchdog is armed, so a result arriving meanwhile can complete
        // the request.
        pendingRequests.put(token, pending);
        emitRequestEvent(SdkDiagnostics.Event.CONFIG_START, token, pending, 0);
        try {
            ScheduledFuture<?> watchdog = watchdogExecutor.schedule(
                    () -> failRequest(
                            token,
                            -9662,
                            "core_callback_timeout",
                            null
                    ),
                    pending.timeoutMs,
                    TimeUnit.MILLISECONDS
            );
            pending.watchdog = watchdog;
            // The request may already have completed before the watchdog was stored
            if (pendingRequests.get(token) != pending) watchdog.cancel(false);
            return true;
        } catch (Throwable error) {
            // Covers, for example, the executor refusing the task; the entry is removed and the
            // callback gets an error.
            failRequest(token, -9664, "control_watchdog_unavailable", error);
            return false;
        }
    }

    /**
     * Removes the request and, only when this call removed it, emits the matching event and calls
     * onError. Later calls for the same token do nothing, so a request is answered at most once.
     */
    public static void failRequest(
            int token,
            int code,
            String reason,
            Throwable ignored
    ) {
        PendingRequest pending = pendingRequests.remove(token);
        if (pending != null && pending.watchdog != null) pending.watchdog.cancel(false);
        if (pending != null) {
            SdkDiagnostics.Event event =
                    "core_callback_timeout".equals(reason)
                            ? SdkDiagnostics.Event.CONFIG_TIMEOUT
                            : SdkDiagnostics.Event.CONFIG_FAILURE;
            emitRequestEvent(event, token, pending, code);
        }
        ResultCallback callback = pending == null ? null : pending.callback;
        if (callback != null) callback.onError(code, reason);
    }

    /**
     * Reports elapsed time as the current nanoTime in milliseconds minus pending.startedAtMs, so
     * startedAtMs must come from the same clock. The request's timeout is sent alongside.
     */
    public static void emitRequestEvent(
            SdkDiagnostics.Event event,
            int token,
            PendingRequest pending,
            int errorCode
    ) {
        SdkDiagnostics.emit(
                event,
                token,
                0,
                TimeUnit.NANOSECONDS.toMillis(System.nanoTime()) - pending.startedAtMs,
                pending.timeoutMs,
                errorCode
        );
    }
}
