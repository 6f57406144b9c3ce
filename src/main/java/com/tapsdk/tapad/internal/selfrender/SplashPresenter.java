/*
 * Drives one self-rendered Splash ad through a Core WASM runtime and the host's container,
 * fallback and report callbacks. startCore checks the module's exports and posts presentInline to
 * the runtime queue; presentInline creates a CoreSession, loads the request and posts
 * presentOnMainThread, which mounts a native container and asks Core to present into it. Core
 * answers through onMessage and onCoreStatus, while provider events go the other way through
 * onProviderEvent, enqueueEvent and dispatchEvent, held in pendingEvents while bindSurface binds.
 * Failures end in showFallback, and release tears everything down once, guarded by the destroyed
 * flag.
 */
package com.tapsdk.tapad.internal.selfrender;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.group.ads.AdHost;
import com.tapsdk.tapad.group.ads.AdReportHelper;
import com.tapsdk.tapad.group.ads.AdSlotHolder;
import com.tapsdk.tapad.group.adapter.AdapterNativeSplashBinding;
import com.tapsdk.tapad.group.views.DirichletAdNativeContainer;
import com.tapsdk.tapad.internal.CoreTaskWrapper;
import com.tapsdk.tapad.internal.SplashFallbackView;
import com.tapsdk.tapad.internal.runtime.CoreAvailability;
import com.tapsdk.tapad.internal.runtime.CoreSession;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.EventReporter;
import com.tapsdk.tapad.internal.runtime.HostAPIImpl;
import com.tapsdk.tapad.internal.runtime.MediationStatusHandler;
import com.tapsdk.tapad.internal.runtime.ViewIdResolver;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.image.ImageRecycler;
import com.tapsdk.tapad.internal.runtime.plugin.AttributionSlotState;
import com.tapsdk.tapad.internal.runtime.plugin.PluginCallback;
import com.tapsdk.tapad.internal.runtime.plugin.ProviderAttributionSlots;
import com.tapsdk.tapad.internal.runtime.plugin.stub.PluginStubHost;
import com.tapsdk.tapad.internal.runtime.plugin.stub.PluginStubListener;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bridges a Core-owned Splash provider instance with the host-owned container,
 * fallback, and report lifecycle.
 */
public final class SplashPresenter implements
        PluginCallback,
        PluginStubListener,
        RenderCallback {

    /**
     * Main-looper handler used to repost showOnMainThread, onProviderEvent and showFallback when
     * they are called off the main thread, and to run presentOnMainThread after the Core load.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Set only by release, and only once. Most entry points return early once it is set, so no
     * host callback or Core call follows a release.
     */
    public final AtomicBoolean destroyed = new AtomicBoolean();
    /**
     * Guards adapter and binding teardown so it runs once, whether Core's onProviderSplashRelease
     * message or release reaches it first.
     */
    public final AtomicBoolean released = new AtomicBoolean();
    /**
     * Weak references, so every use rechecks for null and, for the Activity, for finishing or
     * destroyed before touching views.
     */
    public final WeakReference<ViewGroup> groupRef;
    public final WeakReference<Activity> activityRef;
    /**
     * Application context taken from the Activity, or null without one; showOnMainThread treats
     * null as an unavailable container.
     */
    public final Context appContext;
    public final AdSlotHolder adSlot;
    public final AdHost adHost;
    public final String placementTag;
    public final SplashRequestInfo requestInfo;
    public final InteractionController interactionController;
    /**
     * Events held while binding is true, then drained in order by bindSurface. They are cleared on
     * bind failure, on overflow at 64 entries, and on release.
     */
    public final ArrayDeque<ProviderEvent> pendingEvents = new ArrayDeque<>();

    /**
     * Empty until presentInline creates a session, so dispatchEvent drops events before then.
     * showFallback and release close the session and reset this to empty.
     */
    public WeakReference<CoreSession> coreSessionRef = new WeakReference<>(null);
    /**
     * Handle returned by PluginStubHost.register; -1 means no registration, and any value of 0 or
     * below is treated as unregistered.
     */
    public int pluginHandle = -1;
    /**
     * Last view from bindSurface or from a provider event; show, click and trigger handling fall
     * back to nativeContainer or the host's defaultView when it is null.
     */
    public View adView;
    /**
     * Placeholder with all-null slots until bindSurface supplies the real state.
     */
    public AttributionSlotState attributionSlots = new AttributionSlotState(null, null, null);
    public FrameLayout nativeContainer;
    public SplashFallbackView fallbackView;
    /**
     * Once true, showFallback does nothing more and onProviderEvent drops every event.
     */
    public boolean fallbackStarted;
    /**
     * True only while bindSurface runs the bind step; makes enqueueEvent queue events instead of
     * sending them.
     */
    public boolean binding;
    /**
     * One-shot guards: onAdShow and onSplashRenderSuccess reach the host once each, timeOverSent
     * keeps onAdClose from calling onClose after a time-over, and attributionSent keeps
     * bindSurface's first event from being sent again on a rebind.
     */
    public boolean renderSuccessSent;
    public boolean timeOverSent;
    public boolean showSent;
    public boolean attributionSent;

    public SplashPresenter(
            ViewGroup container,
            Activity activity,
            AdSlotHolder adSlot,
            AdHost adHost,
            SplashRequestInfo requestInfo,
            String placementTag
    ) {
        groupRef = new WeakReference<>(container);
        activityRef = new WeakReference<>(activity);
        appContext = activity != null ? activity.getApplicationContext() : null;
        this.adSlot = adSlot;
        this.adHost = adHost;
        // The pause callback routes the controller's video pause and resume requests to the
        // adapter through setVideoPaused.
        interactionController = new InteractionController(
                this,
                false,
                paused -> setVideoPaused(adSlot, paused));
        this.requestInfo = requestInfo;
        // A null tag becomes the empty string, so SplashFallbackView always receives a non-null
        // tag.
        this.placementTag = placementTag != null ? placementTag : "";
    }

    /**
     * Validates the delivered Splash provider through direct capability checks
     * and queues the Core-side preparation.
     */
    public final void startCore(DirichletRuntime runtime,
                                WasmModule module) {
        // Does nothing after release; no fallback is shown either.
        if (destroyed.get()) {
            return;
        }
        // All four exports must exist before any Core work starts; the first missing one triggers
        // the fallback with its name in the message.
        for (String export : new String[]{
                "ad_load_normalized_splash_instance",
                "ad_provider_splash_event_instance",
                "ad_present_splash_instance_v2",
                "ad_render_splash"}) {
            if (!module.hasExport(export)) {
                showFallback("Core Splash provider export is unavailable: " + export);
                return;
            }
        }

        // A false result means the runtime queue did not take the task, so the fallback starts now
        // instead of waiting for a preparation that will not run.
        if (!runtime.post(() -> presentInline(runtime, module))) {
            showFallback("Core runtime queue is unavailable");
        }
    }

    /**
     * Checks the container and the Core runtime on the main thread and then
     * schedules the Core-side preparation.
     */
    public final void showOnMainThread() {
        // Reposts itself, so everything below runs on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::showOnMainThread);
            return;
        }
        if (destroyed.get()) {
            return;
        }
        // Needs every dependency and a live Activity; any missing piece falls through to the
        // failure report at the end.
        if (appContext != null && adSlot != null && adHost != null
                && requestInfo != null && groupRef.get() != null) {
            Activity activity = activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                // Both an unavailable Core and a runtime that is not ready lead to the same
                // fallback message.
                if (!CoreAvailability.getInstance().isAvailable(appContext)) {
                    showFallback("Core runtime is unavailable");
                    return;
                }
                DirichletRuntime runtime = DirichletRuntime.getInstance();
                if (!runtime.isReady()) {
                    showFallback("Core runtime is unavailable");
                    return;
                }
                // Hands the presenter and runtime to RuntimeTask, which runs on the Core queue
                // through CoreTaskWrapper.
                runtime.post(new CoreTaskWrapper(new RuntimeTask(this, runtime)));
                return;
            }
        }
        // Reached when a dependency is missing or the Activity is gone. This reports a render
        // failure with whatever container exists, closes, and releases without showing a fallback.
        if (!destroyed.get()) {
            adHost.onRenderFailure(
                    nativeContainer,
                    ErrorCodeEnum.LOAD_FAILED.getCode(),
                    "Splash container Activity is unavailable");
            adHost.onClose();
            release();
        }
    }

    /**
     * Sends one event to Core's splash event export on the current session. The event is dropped
     * when there is no session, the session is closed, or the event is null.
     */
    private void dispatchEvent(ProviderEvent event) {
        CoreSession session = coreSessionRef.get();
        if (session != null) {
            boolean closed;
            // The closed flag is read under the session's monitor.
            synchronized (session) {
                closed = session.closed;
            }
            if (closed) {
                session = null;
            }
        }
        if (session == null || event == null) {
            return;
        }
        // Fire-and-forget: the status callback ignores the result.
        session.module.callExportAsync(
                "ad_provider_splash_event_instance",
                status -> { },
                new Object[]{session.instanceId, event.toPayload()});
    }

    /**
     * Binds the provider view to the host container. Events raised while binding
     * are queued and delivered once the binding has completed.
     */
    public final void bindSurface(FrameLayout layout, View view,
                                  AttributionSlotState slotState,
                                  ProviderAttributionSlots slots) {
        // Throws instead of falling back, so the caller decides how a bind failure is handled.
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            throw new IllegalStateException("Splash Activity is unavailable during bind");
        }
        // From here until binding is cleared, enqueueEvent queues events raised by bindView
        // instead of sending them.
        binding = true;
        try {
            interactionController.attach(activity, layout);
            this.adView = view;
            this.attributionSlots = slotState;
            adSlot.bindView(activity, layout, view, slotState, slots, this);
            // This event goes out at most once per presenter, even when the surface is bound
            // again.
            if (!attributionSent) {
                attributionSent = true;
                dispatchEvent(ProviderEvent.of(1, 0));
            }
            // Cleared before draining, so events raised during the drain are sent directly instead
            // of being queued behind the rest.
            binding = false;
            // Draining stops if a release happens mid-drain; release clears whatever remains.
            while (!pendingEvents.isEmpty() && !destroyed.get()) {
                dispatchEvent(pendingEvents.removeFirst());
            }
        } catch (Throwable throwable) {
            binding = false;
            pendingEvents.clear();
            dispatchEvent(ProviderEvent.withDetail(2, -1, throwable.getMessage()));
            throw throwable;
        }
    }

    /**
     * Builds the request string passed to the load export in presentInline: the request and track
     * ids, the current wall-clock time, the self-render flag and the decision tags as a JSON
     * array.
     */
    public final JSONObject buildRequestJson() throws JSONException {
        return new JSONObject()
                .put("request_id", requestInfo.requestId)
                .put("track_id", requestInfo.trackId)
                .put("wall_time_ms", System.currentTimeMillis())
                .put("native_self_render", true)
                .put("decision_tags", new JSONArray(requestInfo.decisionTags));
    }

    /**
     * Attaches the native container to the host Activity and asks Core to present
     * the prepared Splash instance into it.
     */
    public final void presentOnMainThread(DirichletRuntime runtime, CoreSession session) {
        // A release or a session already closed by Core ends presentation silently, with no
        // fallback.
        if (destroyed.get()) {
            return;
        }
        boolean closed;
        synchronized (session) {
            closed = session.closed;
        }
        if (closed) {
            return;
        }
        ViewGroup container = groupRef.get();
        Activity activity = activityRef.get();
        // A container or Activity that ended between load and present leads to the fallback
        // instead.
        if (container == null || activity == null
                || activity.isFinishing() || activity.isDestroyed()) {
            showFallback("Splash container ended before present");
            return;
        }
        try {
            // The new container replaces every existing child of the host container and fills it.
            nativeContainer = new DirichletAdNativeContainer(container.getContext());
            container.removeAllViews();
            container.addView(nativeContainer,
                    new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT));
            AdReportHelper.attachActivity(adHost, activity);
            HostAPIImpl hostApi = runtime.hostApi;
            if (hostApi != null) {
                hostApi.registerAdSurface(
                        session.instanceId, session.module, this, this, activity);
            }
            // Registration must yield a positive handle. Otherwise the throw lands in the catch
            // below, and showFallback then reuses the container already mounted here.
            pluginHandle = PluginStubHost.register(nativeContainer, 3);
            if (pluginHandle <= 0) {
                throw new IllegalStateException("Inline Splash host registration failed");
            }
            // Asynchronous: the present status arrives later in onCoreStatus.
            session.module.callExportAsync(
                    "ad_present_splash_instance_v2",
                    this::onCoreStatus,
                    new Object[]{
                            session.instanceId,
                            pluginHandle,
                            ViewIdResolver.resolve(nativeContainer)});
        } catch (Throwable throwable) {
            // Any exception, including the registration failure, becomes a fallback; the container
            // is already attached, so the fallback view appears in it.
            showFallback("Provider Splash presentation could not start");
        }
    }

    /**
     * Runs on the Core runtime queue, posted from startCore. It creates the session, registers it
     * with the runtime, and loads the normalized request; a result other than 1 means the load was
     * rejected.
     */
    public final void presentInline(DirichletRuntime runtime,
                                    WasmModule module) {
        try {
            // onMessage becomes the session's message sink, so Core callbacks for this instance
            // reach the switch below.
            WeakReference<CoreSession> reference = CoreSession.create(module, this::onMessage);
            CoreSession session = reference.get();
            // Stored before destroyed is read, so a release in between finds and closes it.
            coreSessionRef = reference;
            if (session != null && !destroyed.get()) {
                runtime.registerInstance(session.instanceId, module, this, this);

                int accepted = module.callExport(
                        "ad_load_normalized_splash_instance",
                        session.instanceId,
                        AdHost.buildInfo(adSlot.adHost),
                        buildRequestJson().toString());
                if (accepted != 1) {
                    showFallback("Core rejected normalized Splash: " + accepted);
                    return;
                }
                // Presentation runs on the host Activity's main thread.
                mainHandler.post(() -> presentOnMainThread(runtime, session));
                return;
            }
            // A session created after a release is closed right away; the showFallback call that
            // follows then returns without effect because destroyed is set.
            if (session != null) {
                session.close();
            }
            showFallback("Core Splash instance could not be created");
        } catch (Throwable throwable) {
            // Catches any failure, including a JSONException from buildRequestJson or a throwing
            // export call.
            showFallback("Core Splash preparation failed");
        }
    }

    /**
     * Forwards a provider event to Core. A click is replaced by a neutral click
     * snapshot followed by its attribution and trigger events.
     */
    @Override
    public final void onProviderEvent(ProviderEvent event) {
        // Checked before the thread hop and again on the main thread when the reposted call runs.
        if (event == null || destroyed.get() || fallbackStarted) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> onProviderEvent(event));
            return;
        }
        View eventView = event.view;
        if (eventView != null) {
            // A view carried by the event replaces adView, so later show, click and trigger
            // handling targets it.
            adView = eventView;
        }
        if (event.type == 4) {
            // Attribution is resolved from the clicked view against the bound slots within the
            // bounds 6100 and 6108; the controller turns it into a trigger value.
            int attribution = AttributionHelper.resolveAttribution(
                    eventView, attributionSlots, 6100, 6108);
            int trigger = interactionController.trackAttribution(attribution);
            ProviderEvent neutralClick = new ProviderEvent(
                    4, 0, 0L, 0L, 0L,
                    "", "", "", 0, event.view);
            // The trigger is only queued after the neutral click and its attribution.
            if (enqueueEvent(neutralClick)
                    && (attribution <= 0 || enqueueEvent(ProviderEvent.of(26, attribution)))
                    && trigger > 0) {
                enqueueEvent(ProviderEvent.of(25, trigger));
            }
        } else {
            enqueueEvent(event);
        }
    }

    /**
     * Entry point for Core's messages. The release message is handled even after destroy, because
     * the teardown it runs is guarded only by released.
     */
    @Override
    public final void onMessage(String method, String payloadJson) {
        if ("onProviderSplashRelease".equals(method)) {
            // Same teardown as the second half of release; the released flag makes it run once
            // across both paths.
            if (released.compareAndSet(false, true)) {
                interactionController.release();
                adSlot.surfaceListener = null;
                adSlot.adHost.adapter.setEventSink(null);
                AdHost host = adSlot.adHost;
                AdapterNativeSplashBinding splashBinding = host.splashBinding;
                if (splashBinding != null) {
                    splashBinding.release();
                    host.splashBinding = null;
                }
                host.adapter.destroy();
            }
            return;
        }
        // Every other message is ignored once the presenter is released.
        if (destroyed.get()) {
            return;
        }
        if ("onProviderSplashClickRequest".equals(method)) {
            JSONObject request;
            try {
                // Malformed or null payloads are read as an empty object, so trigger is 0 and the
                // request goes to handleClick with interaction and source ids of 0.
                request = new JSONObject(payloadJson != null ? payloadJson : "{}");
            } catch (Exception ignored) {
                request = new JSONObject();
            }
            int trigger = request.optInt("trigger", 0);
            // A positive trigger goes through handleTrigger with performTrigger as the action;
            // otherwise the click is handled against adView and every interaction view.
            if (trigger > 0) {
                interactionController.handleTrigger(
                        () -> performTrigger(trigger),
                        request.optInt("interaction_id", 0),
                        request.optInt("source_type", 0));
            } else {
                interactionController.handleClick(
                        request.optInt("interaction_id", 0),
                        request.optInt("source_type", 0),
                        adView,
                        attributionSlots.allInteractionViews());
            }
            return;
        }

        JSONObject payload;
        try {
            // Same lenient parsing as above: a bad payload becomes an empty object, and every opt
            // call returns its default.
            payload = new JSONObject(payloadJson != null ? payloadJson : "{}");
        } catch (Exception ignored) {
            payload = new JSONObject();
        }
        switch (method) {
            case "onCoreMediationStatusEvent":
                MediationStatusHandler.handle(payload);
                break;
            case "onAdShow":
                // The host sees onShow at most once, even if Core repeats the message.
                if (!showSent) {
                    showSent = true;
                    adHost.onShow(adView != null ? adView : nativeContainer);
                }
                break;
            case "onAdClick":
                // Unlike show, every click message reaches the host.
                adHost.onClick(adView != null ? adView : nativeContainer);
                break;
            case "onAdTimeOver": {
                // Marks the time-over so a later onAdClose skips the host's onClose.
                timeOverSent = true;
                EventReporter.report(34, AdReportHelper.buildEventParams(adHost, 0, "", null, null));
                adHost.onTimeOver();
                break;
            }
            case "onAdSkip": {
                EventReporter.report(37, AdReportHelper.buildEventParams(adHost, 0, "", null, null));
                adHost.onSkip();
                break;
            }
            case "onAdClose":
                // The finally block makes the release happen even if the host's onClose throws.
                try {
                    if (!timeOverSent) {
                        adHost.onClose();
                    }
                } finally {
                    release();
                }
                break;
            case "onVideoPlay":
                adHost.onVideoStart();
                break;
            case "onVideoPause":
                adHost.onVideoPause();
                break;
            case "onVideoResume":
                adHost.onVideoResume();
                break;
            case "onVideoComplete":
                adHost.onVideoComplete(payload.optLong("argument", 0L));
                break;
            case "onVideoPrepared":
                adHost.onVideoPrepared();
                break;
            // Render success is reported once. countdown_ms defaults to 0 when missing.
            case "onSplashRenderSuccess":
                if (!renderSuccessSent) {
                    renderSuccessSent = true;
                    adHost.onRenderSuccess(
                            nativeContainer, payload.optLong("countdown_ms", 0L));
                }
                break;
            case "onProviderDownloadStart":
                // optLong and optString without a default yield 0 and the empty string for missing
                // keys.
                adHost.onDownloadStart(payload.optLong("app_size"),
                        payload.optString("app_name"),
                        payload.optString("file_name"));
                break;
            case "onProviderDownloadError":
                // A missing argument is reported as -1.
                EventReporter.report(41, AdReportHelper.buildDownloadParams(adHost,
                        payload.optLong("app_size"),
                        payload.optLong("total_bytes"),
                        payload.optLong("current_bytes"),
                        payload.optString("app_name"),
                        payload.optString("file_name"),
                        payload.optInt("argument", -1),
                        payload.optString("message")));
                break;
            case "onProviderDownloadComplete":
                adHost.onDownloadComplete(payload.optLong("app_size"),
                        payload.optLong("total_bytes"),
                        payload.optString("app_name"),
                        payload.optString("file_name"));
                break;
            case "onProviderDownloadPause":
                adHost.onDownloadPause(payload.optLong("app_size"),
                        payload.optLong("total_bytes"),
                        payload.optLong("current_bytes"),
                        payload.optString("app_name"),
                        payload.optString("file_name"));
                break;
            case "onProviderInstalled":
                adHost.onInstalled(payload.optLong("app_size"),
                        payload.optString("app_name"),
                        payload.optString("file_name"));
                break;
            case "onProviderVideoPauseRequest":
                // Focus probing is allowed unless the payload explicitly disables it.
                interactionController.pauseVideo(
                        payload.optBoolean("allow_focus_probe", true));
                break;
            case "onProviderVideoResumeRequest":
                interactionController.resumeVideo();
                break;
            case "onProviderVideoMuteRequest": {
                boolean muted = payload.optBoolean("muted", false);
                // The mute request is dropped when the adapter does not support mute control.
                if (adSlot.adHost.adapter.supportsVideoMuteControl()) {
                    adSlot.adHost.adapter.setVideoMuted(muted);
                }
                break;
            }
            case "onError":
            case "onCoreRuntimeFatal":
                // Falls back with Core's message, or with the method name when the payload has
                // none.
                showFallback(payload.optString("message", method));
                break;
            default:
                break;
        }
    }

    /**
     * Handles the status of the present call. Codes -9351 to -9360 report a render failure, close
     * and release with no fallback. Any other value of 0 or below shows the fallback. Positive
     * values are ignored, so -9355 closes, -1 or 0 falls back, and 2 does nothing.
     */
    public final void onCoreStatus(int value) {
        switch (value) {
            case -9351:
            case -9352:
            case -9353:
            case -9354:
            case -9355:
            case -9356:
            case -9357:
            case -9358:
            case -9359:
            case -9360:
                if (!destroyed.get()) {
                    adHost.onRenderFailure(nativeContainer,
                            ErrorCodeEnum.LOAD_FAILED.getCode(), "Core rejected Splash presentation: " + value);
                    adHost.onClose();
                    release();
                }
                break;
            default:
                if (value <= 0 && !destroyed.get()) {
                    showFallback("Core Splash attach failed: " + value);
                }
                break;
        }
    }

    /**
     * Returns false only on overflow. With 64 events already queued, the 65th clears the queue,
     * ends binding early, sends a type 13 error to Core and is itself dropped.
     */
    public final boolean enqueueEvent(ProviderEvent event) {
        if (binding) {
            if (pendingEvents.size() >= 64) {
                pendingEvents.clear();
                binding = false;
                dispatchEvent(ProviderEvent.withDetail(13, -2,
                        "Splash provider event queue overflow"));
                return false;
            }
            pendingEvents.addLast(event);
            return true;
        }
        dispatchEvent(event);
        return true;
    }

    public final void showFallback(String message) {
        // Reposts itself, so the fallback is built on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> showFallback(message));
            return;
        }
        // Runs at most once per presenter, and never after a release.
        if (destroyed.get() || fallbackStarted) {
            return;
        }
        fallbackStarted = true;
        // The container registered with PluginStubHost is reused for the fallback view, and the
        // handle is released.
        if (pluginHandle > 0) {
            // Prefers the container the handle was registered with; the handle is set back to -1
            // so release does not release it twice.
            FrameLayout registered = PluginStubHost.get(pluginHandle);
            if (registered != null) {
                nativeContainer = registered;
            }
            PluginStubHost.release(pluginHandle);
            pluginHandle = -1;
        }
        // No container was mounted yet, for example after a failure during the Core load, so one
        // is created here in the same way as in presentOnMainThread.
        if (nativeContainer == null) {
            final ViewGroup container = groupRef.get();
            if (container != null) {
                nativeContainer = new DirichletAdNativeContainer(container.getContext());
                container.removeAllViews();
                container.addView(nativeContainer,
                        new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.MATCH_PARENT));
                Activity activity = activityRef.get();
                if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                    AdReportHelper.attachActivity(adHost, activity);
                }
            }
        }
        // The session is closed and detached, so dispatchEvent drops any later provider events.
        CoreSession failedSession = coreSessionRef.get();
        coreSessionRef = new WeakReference<>(null);
        if (failedSession != null) {
            failedSession.close();
        }
        // With a container, the fallback view takes over its display through FallbackTask. Without
        // one, because the host container is gone, the host gets a render failure and close and
        // the presenter is released.
        if (nativeContainer != null) {
            FallbackTask fallbackTask = new FallbackTask(this);
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Splash fallback must start on the main thread");
            }
            fallbackView = new SplashFallbackView(
                    nativeContainer, placementTag, fallbackTask);
        } else if (!destroyed.get()) {
            adHost.onRenderFailure(nativeContainer,
                    ErrorCodeEnum.LOAD_FAILED.getCode(), message);
            adHost.onClose();
            release();
        }
    }

    /**
     * Handles a Core click trigger on the current ad view, falling back to the
     * host's default view. The trigger type is reset when it is not handled.
     */
    public final boolean performTrigger(int triggerType) {
        // Stores the trigger type on the host for the focus attempt and resets it to 0 when not
        // handled. A type of 0 or below is never handled, and a null adView targets the host's
        // defaultView.
        View target = adView;
        List<View> slots = attributionSlots.allInteractionViews();
        AdHost host = adSlot.adHost;
        host.triggerType = triggerType;
        if (target == null) {
            target = host.defaultView;
        }
        boolean handled;
        if (triggerType <= 0) {
            handled = false;
        } else {
            handled = FocusHelper.focus(target, slots);
        }
        if (!handled) {
            host.triggerType = 0;
        }
        return handled;
    }

    /**
     * Returns false when adSlot is null; otherwise returns the adapter's result.
     */
    public static boolean setVideoPaused(AdSlotHolder adSlot, boolean paused) {
        return adSlot != null && adSlot.adHost.adapter.setVideoPaused(paused);
    }

    /**
     * Idempotent: only the first call past the destroyed flag tears anything down.
     */
    public final void release() {
        if (!destroyed.compareAndSet(false, true)) {
            return;
        }
        pendingEvents.clear();
        SplashFallbackView oldFallback = fallbackView;
        fallbackView = null;
        // The fallback view is stopped only if it has not already released itself: its update and
        // timeout callbacks are removed, its image is recycled and its container is cleared.
        if (oldFallback != null && oldFallback.released.compareAndSet(false, true)) {
            oldFallback.handler.removeCallbacks(oldFallback.updateTask);
            oldFallback.handler.removeCallbacks(oldFallback.timeoutTask);
            ImageRecycler.recycle(oldFallback.image);
            oldFallback.container.removeAllViews();
        }
        if (pluginHandle > 0) {
            PluginStubHost.release(pluginHandle);
            pluginHandle = -1;
        }
        // Detached before closing, so dispatchEvent sees no session from here on.
        CoreSession session = coreSessionRef.get();
        coreSessionRef = new WeakReference<>(null);
        if (session != null) {
            session.close();
        }
        // Skipped when Core's onProviderSplashRelease message has already run this teardown.
        if (released.compareAndSet(false, true)) {
            interactionController.release();
            adSlot.surfaceListener = null;
            adSlot.adHost.adapter.setEventSink(null);
            AdHost host = adSlot.adHost;
            AdapterNativeSplashBinding splashBinding = host.splashBinding;
            if (splashBinding != null) {
                splashBinding.release();
                host.splashBinding = null;
            }
            host.adapter.destroy();
        }

        // The container is detached from whatever parent holds it and emptied; the reference is
        // then dropped.
        if (nativeContainer != null
                && nativeContainer.getParent() instanceof ViewGroup) {
            ((ViewGroup) nativeContainer.getParent())
                    .removeView(nativeContainer);
        }
        if (nativeContainer != null) {
            nativeContainer.removeAllViews();
        }
        nativeContainer = null;
    }
}
