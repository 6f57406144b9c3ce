package com.tapsdk.tapad.internal.selfrender;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.tapsdk.tapad.constants.ErrorCodeEnum;
import com.tapsdk.tapad.group.ads.AdBase;
import com.tapsdk.tapad.group.ads.AdCallbackHost;
import com.tapsdk.tapad.group.ads.AdReportHelper;
import com.tapsdk.tapad.group.ads.AdapterNativeFullscreenAdData;
import com.tapsdk.tapad.group.ads.NativeInterstitialAd;
import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenBinding;
import com.tapsdk.tapad.group.adapter.AdapterNativeFullscreenSession;
import com.tapsdk.tapad.group.adapter.AdapterNativeInterstitialSession;
import com.tapsdk.tapad.internal.AdSurfaceListener;
import com.tapsdk.tapad.internal.CoreTaskWrapper;
import com.tapsdk.tapad.internal.FallbackShell;
import com.tapsdk.tapad.internal.runtime.CoreAvailability;
import com.tapsdk.tapad.internal.runtime.CoreSession;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.EventReporter;
import com.tapsdk.tapad.internal.runtime.HostAPIImpl;
import com.tapsdk.tapad.internal.runtime.MediationStatusHandler;
import com.tapsdk.tapad.internal.runtime.RequestLedger;
import com.tapsdk.tapad.internal.runtime.ViewIdResolver;
import com.tapsdk.tapad.internal.runtime.WasmModule;
import com.tapsdk.tapad.internal.runtime.plugin.AdActivityPlugin;
import com.tapsdk.tapad.internal.runtime.plugin.AttributionSlotState;
import com.tapsdk.tapad.internal.runtime.plugin.ProviderAttributionSlots;
import com.tapsdk.tapad.internal.runtime.plugin.stub.ActivityRootFactory;
import com.tapsdk.tapad.internal.runtime.plugin.stub.BaseAdActivity;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Presents native Interstitial providers through the Core provider-session ABI.
 */
public final class InterstitialPresenter implements AdActivityPlugin, ActivityRootFactory, RenderCallback, AdSurfaceListener {
    /**
     * postError, endWithMessage, reportRenderFailure and postTrigger all post through this
     * handler, so their listener calls, fallback steps and dispose run on the main thread
     * whichever thread reported the problem.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Held weakly so the presenter does not keep the activity alive; every use checks it for null,
     * finishing or destroyed first.
     */
    public final WeakReference<Activity> activityRef;
    public final AdapterNativeFullscreenAdData adData;
    public final PresenterListener listener;
    public final InteractionController interactionTracker;
    public final Context appContext;
    /**
     * Set once by dispose through compareAndSet. Most entry points return early once it is true,
     * and after that onMessage still handles only the release message.
     */
    public final AtomicBoolean closed = new AtomicBoolean(false);
    /**
     * Kept apart from closed because release also runs without dispose, from startFallback and
     * from Core's release message; it limits adapter teardown to one run.
     */
    public final AtomicBoolean released = new AtomicBoolean(false);
    /**
     * Buffers provider events while attach is binding, so they reach Core after the event that
     * attach sends; queueEvent caps it at 64 entries.
     */
    public final ArrayDeque<ProviderEvent> pendingEvents
            = new ArrayDeque<>();

    /**
     * Empty until createInstance stores the session; startFallback and dispose clear it before
     * closing the session, so dispatchEvent stops sending afterwards.
     */
    public WeakReference<CoreSession> instanceRef = new WeakReference<>(null);

    /**
     * Shared by present and startFallback so AdReportHelper.attachActivity runs at most once, on
     * whichever path reaches the screen first.
     */
    public boolean surfaceRegistered;
    /**
     * Set by onAdShow and by startFallback; it decides whether a later failure retries through
     * fallback or ends the ad.
     */
    public boolean shown;
    /**
     * True only while attach binds the adapter; queueEvent buffers events instead of dispatching
     * them while it is set.
     */
    public boolean presenting;
    /**
     * Stops a second fallback from starting; reset only when the shell could not be attached.
     */
    public boolean fallbackStarted;

    /**
     * The view handed to onShow and onClick; attach sets a default and each event that carries a
     * view replaces it.
     */
    public View currentView;
    /**
     * Focus target for triggers and the view handed to click handling; attach sets it from the
     * platform content view and updateInteractionViews may replace it.
     */
    public View contentView;
    public List<View> interactionViews = Collections.emptyList();
    public AttributionSlotState attributionSlots = new AttributionSlotState(null, null, null);
    public FallbackShell fallbackShell;

    public InterstitialPresenter(Activity activity,
                          AdapterNativeFullscreenAdData adData,
                          PresenterListener listener) {
        // A null activity leaves appContext null, which makes launch report a render failure
        // instead of starting.
        this.appContext = activity != null ? activity.getApplicationContext() : null;
        this.activityRef = new WeakReference<>(activity);
        this.adData = adData;
        this.listener = listener;
        // The tracker's pause callback applies pauses to the adapter session through
        // applyVideoPaused.
        this.interactionTracker = new InteractionController(
                this,
                false,
                paused -> applyVideoPaused(adData, paused)
        );
    }

    /**
     * Returns silently once closed. All four exports must exist before any instance is made; the
     * first missing one goes to postError, which starts the fallback on the main thread.
     */
    public final void start(final DirichletRuntime runtime, final WasmModule module) {
        if (closed.get()) {
            return;
        }
        String[] entries = {
                "ad_load_normalized_interstitial_instance",
                "ad_provider_interstitial_event_instance",
                "ad_present_interstitial_instance_v2",
                "ad_render_interstitial"
        };
        for (String entry : entries) {
            if (!module.hasExport(entry)) {
                postError("Core Interstitial provider export is unavailable: " + entry);
                return;
            }
        }
        // createInstance runs on the runtime queue; a false return means the task was not queued,
        // so the fallback starts instead.
        if (!runtime.post(() -> createInstance(runtime, module))) {
            postError("Core runtime queue is unavailable");
        }
    }

    @Override
    public final String getRequestId() {
        RequestIds ids = null;
        if (adData != null) {
            ids = new RequestIds(this.adData.adInfo.getRequestId(), this.adData.adInfo.getTrackId());
        }
        if (ids == null) {
            return "";
        }
        return ids.requestId;
    }

    @Override
    public final String getTrackId() {
        RequestIds ids = null;
        if (adData != null) {
            ids = new RequestIds(this.adData.adInfo.getRequestId(), this.adData.adInfo.getTrackId());
        }
        return ids != null && !TextUtils.isEmpty(getRequestId()) ? ids.trackId : "";
    }

    @Override
    public final String getAdType() {
        return "interstitial";
    }

    /**
     * Null ids are sent as empty strings; auto_close_ms is fixed at 0 and wall_time_ms is the
     * current epoch time in milliseconds.
     */
    public final JSONObject buildPayload() throws JSONException {
        String requestId = adData.adInfo.getRequestId();
        String trackId = adData.adInfo.getTrackId();
        return new JSONObject()
                .put("request_id",
                        requestId == null ? "" : requestId)
                .put("track_id",
                        trackId == null ? "" : trackId)
                .put("auto_close_ms", 0)
                .put("wall_time_ms", System.currentTimeMillis());
    }

    /**
     * Always hops to the main thread, because startFallback checks the thread and builds views on
     * the activity.
     */
    public final void postError(final String message) {
        mainHandler.post(() -> startFallback(message));
    }

    /**
     * Re-posts itself when called off the main thread. A missing activity, data or listener ends
     * in a render failure, while an unavailable or not-ready Core runtime ends in the fallback
     * shell.
     */
    public final void launch() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::launch);
            return;
        }
        Activity target = activityRef.get();
        if (appContext == null || adData == null || listener == null
                || target == null || target.isFinishing() || target.isDestroyed()) {
            reportRenderFailure("Interstitial launch Activity is unavailable");
            return;
        }
        if (!CoreAvailability.getInstance().isAvailable(appContext)) {
            postError("Core runtime is unavailable");
            return;
        }
        DirichletRuntime runtime = DirichletRuntime.getInstance();
        if (!runtime.isReady()) {
            postError("Core runtime is unavailable");
            return;
        }
        runtime.post(new CoreTaskWrapper(new CoreLaunchTask(this, runtime)));
    }

    /**
     * Returns false when adData is null; otherwise the adapter session reports whether the pause
     * was applied.
     */
    public static boolean applyVideoPaused(AdapterNativeFullscreenAdData adData, boolean paused) {
        return adData != null
                && NativeInterstitialAd.sessionOf(adData.adInfo).setVideoPaused(paused);
    }

    /**
     * Runs on the runtime queue posted by start. Any throwable here, including a missing adapter
     * session, ends in postError and so in the fallback.
     */
    public final void createInstance(DirichletRuntime runtime, WasmModule module) {
        try {
            WeakReference<CoreSession> reference
                    = CoreSession.create(module, this::onMessage);
            CoreSession session = reference.get();
            // Stored before closed is read, so a dispose in between finds and closes it.
            instanceRef = reference;
            // A session that could not be created, or a presenter disposed meanwhile, is closed
            // and answered with a fallback request; startFallback itself returns early when closed
            // is set.
            if (session == null || closed.get()) {
                if (session != null) {
                    session.close();
                }
                postError("Core Interstitial instance could not be created");
                return;
            }
            runtime.registerInstance(session.instanceId, module, this, this);
            int instanceId = session.instanceId;
            String providerId = NativeInterstitialAd.resolveProviderId(adData.adInfo);
            AdapterNativeInterstitialSession fullscreen = adData.adInfo.session;
            if (fullscreen == null) {
                throw new IllegalStateException("Interstitial session is not Core-hosted");
            }
            // Loads the request built from the provider id and adapter session, together with the
            // JSON payload from buildPayload.
            int rc = module.callExport(
                    "ad_load_normalized_interstitial_instance",
                    instanceId,
                    RequestLedger.buildRequest(
                            "interstitial",
                            providerId,
                            fullscreen,
                            0L
                    ),
                    buildPayload().toString()
            );
            // Only 1 counts as success: a return of 0 or any negative code starts the fallback.
            if (rc != 1) {
                postError("Core rejected normalized Interstitial: " + rc);
                return;
            }
            // Presentation touches the activity, so it is handed to the main thread together with
            // the session just created.
            mainHandler.post(() -> present(runtime, session));
        } catch (Throwable throwable) {
            postError("Core Interstitial preparation failed");
        }
    }

    /**
     * Called by the hosting activity once its views exist. It binds the adapter to the new views,
     * sends the shown-state event and then flushes events buffered meanwhile; on failure it sends
     * an error event and rethrows to the activity.
     */
    @Override
    public final void attach(final BaseAdActivity activity,
                             FrameLayout engineContentRoot,
                             ViewGroup interactionRoot,
                             View platformContentView,
                             AttributionSlotState attributionSlots,
                             ProviderAttributionSlots fallbackAttributionSlots) {
        // Set before binding so events raised during bind are buffered and reach Core after the
        // event dispatched once bind returns.
        presenting = true;
        try {
            interactionTracker.attach(activity, engineContentRoot);
            contentView = platformContentView;
            this.attributionSlots = attributionSlots;
            interactionViews = attributionSlots.allInteractionViews();
            // Defaults the reported view to the first interaction view, or to interactionRoot when
            // there are none.
            currentView = interactionViews.isEmpty() ? interactionRoot : interactionViews.get(0);
            AttributionSlotState resolvedSlots =
                    this.attributionSlots == null ? new AttributionSlotState(null, null, null)
                            : this.attributionSlots;
            adData.presenter = this;
            // The previous binding is released before the replacement is created, so a repeated
            // attach does not leave two bindings live.
            if (adData.binding != null) {
                adData.binding.release();
            }
            adData.binding = AdapterNativeFullscreenBinding.withDynamicAttributionSlots(
                    engineContentRoot,
                    interactionRoot,
                    resolvedSlots.clickViews,
                    resolvedSlots.contentViews,
                    resolvedSlots.creativeViews,
                    fallbackAttributionSlots
            );
            AdapterNativeInterstitialSession fullscreen = adData.adInfo.session;
            if (fullscreen == null) {
                throw new IllegalStateException("Interstitial session is not Core-hosted");
            }
            fullscreen.bind(activity, adData.binding);
            // Sent while presenting is still true, so it goes straight to Core ahead of every
            // buffered event.
            dispatchEvent(ProviderEvent.of(1, 0));
            presenting = false;
            // The drain stops if the presenter closes midway; dispose then clears what is left.
            while (!pendingEvents.isEmpty() && !closed.get()) {
                dispatchEvent(pendingEvents.removeFirst());
            }
        } catch (final Throwable throwable) {
            presenting = false;
            pendingEvents.clear();
            dispatchEvent(ProviderEvent.withDetail(2, -1, throwable.getMessage()));
            throw throwable;
        }
    }

    @Override
    public final FrameLayout createActivityRoot(BaseAdActivity activity) {
        AdapterNativeFullscreenSession fullscreen = adData.adInfo.session;
        if (fullscreen == null) {
            throw new IllegalStateException("Interstitial session is not Core-hosted");
        }
        return fullscreen.createActivityRoot(activity);
    }

    /**
     * Runs on the main thread from createInstance. A retired session or a gone activity ends in a
     * render failure rather than the fallback.
     */
    public final void present(DirichletRuntime runtime, CoreSession session) {
        Activity target = activityRef.get();
        boolean retired;
        // The session's closed flag is read under the session's own lock, matching dispatchEvent.
        synchronized (session) {
            retired = session.closed;
        }
        if (closed.get() || retired || target == null
                || target.isFinishing() || target.isDestroyed()) {
            reportRenderFailure("Interstitial Activity ended before present");
            return;
        }
        try {
            HostAPIImpl hostApi = runtime.hostApi;
            // With no host API the surface is not registered, but presentation still goes ahead.
            if (hostApi != null) {
                hostApi.registerAdSurface(
                        session.instanceId,
                        session.module,
                        this,
                        this,
                        target
                );
            }
            // surfaceRegistered is shared with startFallback, so attachActivity is sent at most
            // once, whichever path reaches the screen first.
            if (!surfaceRegistered) {
                surfaceRegistered = true;
                // The listener is cast to NativeInterstitialAd and its reportHelper must be
                // non-null; either failure throws and ends in the fallback through the catch
                // below.
                AdCallbackHost host = (NativeInterstitialAd) listener;
                Objects.requireNonNull(host.reportHelper);
                AdReportHelper.attachActivity(host, target);
            }
            // Presentation completes asynchronously; its return code arrives in
            // handleAttachResult, with the view id resolved from the activity.
            session.module.callExportAsync(
                    "ad_present_interstitial_instance_v2",
                    this::handleAttachResult,
                    new Object[]{session.instanceId, ViewIdResolver.resolve(target, false)}
            );
        } catch (Throwable throwable) {
            postError("Provider Interstitial presentation could not start");
        }
    }

    /**
     * Hops to the main thread before applying focus.
     */
    public final void postTrigger(final int trigger) {
        mainHandler.post(() -> applyTrigger(trigger));
    }

    /**
     * Triggers of 0 or below are ignored, as is any trigger after close.
     */
    public final void applyTrigger(int trigger) {
        if (!closed.get() && trigger > 0) {
            FocusHelper.focus(contentView, interactionViews);
        }
    }

    /**
     * Sends the event without waiting and ignores its result; it does nothing without a live
     * session, after the session is retired, or for a null event.
     */
    public final void dispatchEvent(ProviderEvent event) {
        CoreSession session = instanceRef.get();
        boolean retired = false;
        if (session != null) {
            synchronized (session) {
                retired = session.closed;
            }
        }
        if (!retired && session != null && event != null) {
            session.module.callExportAsync(
                    "ad_provider_interstitial_event_instance",
                    rc -> { },
                    new Object[]{session.instanceId, event.toPayload()}
            );
        }
    }

    @Override
    public final boolean updateInteractionViews(AttributionSlotState slots) {
        if (closed.get() || Looper.myLooper() != Looper.getMainLooper()) {
            return false;
        }
        List<?> clickViews = slots.clickViews;
        List<?> contentViews = slots.contentViews;
        List<?> creativeViews = slots.creativeViews;
        AdapterNativeFullscreenSession fullscreen = adData.adInfo.session;
        if (fullscreen == null) {
            throw new IllegalStateException("Interstitial session is not Core-hosted");
        }
        boolean updated = fullscreen.updateFullscreenInteractionViews(clickViews, contentViews, creativeViews);
        if (updated) {
            this.attributionSlots = slots;
            interactionViews = slots.allInteractionViews();
            List<?> candidates = slots.contentViews;
            View chosen = null;
            if (candidates != null) {
                // Prefer the first view whose whole ancestor chain is visible, else the first non-null one.
                View firstNonNull = null;
                // Example: candidates [null, A under a GONE parent, B with every ancestor visible]
                // choose B; candidates [A] alone choose A as the first non-null view.
                candidateLoop:
                for (Object item : candidates) {
                    View candidate = (View) item;
                    if (candidate == null) {
                        continue;
                    }
                    if (firstNonNull == null) {
                        firstNonNull = candidate;
                    }
                    View ancestor = candidate;
                    while (ancestor != null) {
                        if (ancestor.getVisibility() != View.VISIBLE) {
                            continue candidateLoop;
                        }
                        ViewParent parent = ancestor.getParent();
                        ancestor = parent instanceof View ? (View) parent : null;
                    }
                    chosen = candidate;
                    break;
                }
                if (chosen == null) {
                    chosen = firstNonNull;
                }
            }
            // When every candidate is null or there are none, contentView keeps its previous
            // value.
            if (chosen != null) {
                contentView = chosen;
            }
        }
        return updated;
    }

    @Override
    public void onError(String detail) {
        dispatchEvent(ProviderEvent.withDetail(2, -1, detail));
    }

    @Override
    public void onEvent(ProviderEvent event) {
        if (event == null || closed.get()) {
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(() -> onEvent(event));
            return;
        }
        View eventView = event.view;
        if (eventView != null) {
            currentView = eventView;
        }
        // A type 4 event is expanded into up to three events in order: a fresh type 4 with zeroed
        // fields but the same view, type 26 with the resolved attribution when positive, and type
        // 25 with the tracker token when positive. Example: attribution 0 and token 3 queue type 4
        // then type 25 with 3. The chain stops at the first event refused by an overflow.
        if (event.type == 4) {
            int managed = AttributionHelper.resolveAttribution(
                    eventView,
                    attributionSlots,
                    6200,
                    6201
            );
            // The tracker records the attribution before any event is queued and returns the token
            // used below.
            int token = interactionTracker.trackAttribution(managed);
            if (queueEvent(new ProviderEvent(4, 0, 0L, 0L, 0L, "", "", "", 0, event.view))) {
                if (managed <= 0 || queueEvent(ProviderEvent.of(26, managed))) {
                    if (token > 0) {
                        queueEvent(ProviderEvent.of(25, token));
                    }
                }
            }
            return;
        }
        queueEvent(event);
    }

    /**
     * Returns true when the event was sent or buffered. Example: with 64 events buffered, the 65th
     * clears the buffer, ends buffering and sends an overflow event of type 13 with code -2
     * directly, returning false; later events then go straight to Core.
     */
    public final boolean queueEvent(ProviderEvent event) {
        if (!presenting) {
            dispatchEvent(event);
            return true;
        }
        if (pendingEvents.size() >= 64) {
            pendingEvents.clear();
            presenting = false;
            dispatchEvent(ProviderEvent.withDetail(13, -2, "Interstitial provider event overflow"));
            return false;
        }
        pendingEvents.addLast(event);
        return true;
    }

    /**
     * Example: -9355 before show reports a render failure; 0 or -1 before show starts the
     * fallback; a positive code does nothing. After show or close no code has any effect.
     */
    public final void handleAttachResult(int rc) {
        switch (rc) {
            case -9360:
            case -9359:
            case -9358:
            case -9357:
            case -9356:
            case -9355:
            case -9354:
            case -9353:
            case -9352:
            case -9351:
                if (!shown && !closed.get()) {
                    reportRenderFailure("Core rejected Interstitial presentation: " + rc);
                    return;
                }
                break;
            default:
                break;
        }
        // Codes from the listed range only reach here after show or close, where this check is
        // false as well.
        if (rc <= 0 && !shown && !closed.get()) {
            postError("Core Interstitial attach failed: " + rc);
        }
    }

    @Override
    public void onMessage(String method, String payload) {
        if (!closed.get() || "onProviderInterstitialRelease".equals(method)) {
            if ("onProviderInterstitialRelease".equals(method)) {
                release();
                return;
            }
            if ("onProviderInterstitialClickRequest".equals(method)) {
                JSONObject data;
                // A null or malformed payload is read as an empty object, so every field takes its
                // default.
                try {
                    data = new JSONObject(payload != null ? payload : "{}");
                } catch (Exception ignored) {
                    data = new JSONObject();
                }
                int trigger = data.optInt("trigger", 0);
                // Positive triggers go to the tracker with a callback that posts focus; anything
                // else is handled as a click with the current content view and interaction views.
                if (trigger > 0) {
                    interactionTracker.handleTrigger(
                            () -> postTrigger(trigger),
                            data.optInt("interaction_id", 0),
                            data.optInt("source_type", 0)
                    );
                } else {
                    interactionTracker.handleClick(
                            data.optInt("interaction_id", 0),
                            data.optInt("source_type", 0),
                            contentView,
                            interactionViews
                    );
                }
                return;
            }
            JSONObject data;
            try {
                data = new JSONObject(payload != null ? payload : "{}");
            } catch (Exception ignored) {
                data = new JSONObject();
            }
            if ("onCoreMediationStatusEvent".equals(method)) {
                MediationStatusHandler.handle(data);
                return;
            }
            if ("onFallbackTerminal".equals(method)) {
                // The outcome defaults to 2. Example: outcome 2 before show starts the fallback
                // with the given detail; outcome 1 or 3, or any outcome once shown, closes the ad.
                int outcome = data.optInt("outcome", 2);
                boolean accepted = outcome == 1
                        || outcome == 3
                        || shown;
                if (!accepted) {
                    postError(data.optString("detail", "Core fallback failed"));
                    return;
                }
                endWithMessage(data.optString("detail", "Core fallback closed"));
                return;
            }
            // Both messages are deliberately ignored here.
            if ("onCoreRuntimeFatal".equals(method)
                    || "onFallbackTakeoverStarted".equals(method)) {
                return;
            }
            switch (method) {
                // Before show an error retries through the fallback; after show it ends the ad.
                case "onError":
                case "onVideoError":
                    if (!shown) {
                        postError(data.optString("message", "Core Interstitial error"));
                    } else {
                        endWithMessage(data.optString("message", "Core Interstitial error"));
                    }
                    break;
                case "onVideoPlay":
                    ((AdBase) listener).onVideoStart();
                    break;
                case "onVideoPause":
                    ((AdBase) listener).onVideoPause();
                    break;
                case "onProviderVideoPauseRequest":
                    // allow_focus_probe defaults to true when the payload omits it.
                    interactionTracker.pauseVideo(
                            data.optBoolean("allow_focus_probe", true)
                    );
                    break;
                case "onVideoResume":
                    ((AdBase) listener).onVideoResume();
                    break;
                case "onProviderVideoResumeRequest":
                    interactionTracker.resumeVideo();
                    break;
                // The mute state is applied only when the adapter session supports mute control; a
                // missing session throws.
                case "onProviderVideoMuteRequest": {
                    AdapterNativeInterstitialSession fullscreen = adData.adInfo.session;
                    if (fullscreen == null) {
                        throw new IllegalStateException("Interstitial session is not Core-hosted");
                    }
                    if (fullscreen.supportsVideoMuteControl()) {
                        fullscreen.setVideoMuted(data.optBoolean("muted", false));
                    }
                    break;
                }
                case "onVideoPrepared":
                    ((AdBase) listener).onVideoPrepared();
                    break;
                case "onVideoComplete":
                    ((AdBase) listener).onVideoComplete(data.optLong("argument", 0L));
                    break;
                case "onProviderInstalled":
                    ((AdBase) listener).onInstalled(
                            data.optLong("app_size"),
                            data.optString("app_name"),
                            data.optString("file_name")
                    );
                    break;
                case "onProviderDownloadStart":
                    ((AdBase) listener).onDownloadStart(
                            data.optLong("app_size"),
                            data.optString("app_name"),
                            data.optString("file_name")
                    );
                    break;
                case "onProviderDownloadPause":
                    ((AdBase) listener).onDownloadPause(
                            data.optLong("app_size"),
                            data.optLong("total_bytes"),
                            data.optLong("current_bytes"),
                            data.optString("app_name"),
                            data.optString("file_name")
                    );
                    break;
                case "onProviderDownloadComplete":
                    ((AdBase) listener).onDownloadComplete(
                            data.optLong("app_size"),
                            data.optLong("total_bytes"),
                            data.optString("app_name"),
                            data.optString("file_name")
                    );
                    break;
                case "onProviderDownloadError": {
                    // Download errors are reported through EventReporter rather than a listener
                    // callback; argument defaults to -1.
                    long appSize = data.optLong("app_size");
                    long totalBytes = data.optLong("total_bytes");
                    long currentBytes = data.optLong("current_bytes");
                    String appName = data.optString("app_name");
                    String fileName = data.optString("file_name");
                    int argument = data.optInt("argument", -1);
                    String message = data.optString("message");
                    AdCallbackHost host = (AdBase) listener;
                    Objects.requireNonNull(host.reportHelper);
                    EventReporter.report(41, AdReportHelper.buildDownloadParams(
                            host,
                            appSize,
                            totalBytes,
                            currentBytes,
                            appName,
                            fileName,
                            argument,
                            message
                    ));
                    break;
                }
                case "onAdShow":
                    // Set before onShow so failures reported from now on end the ad instead of
                    // falling back.
                    shown = true;
                    ((NativeInterstitialAd) listener).onShow(currentView);
                    break;
                case "onAdClick":
                    ((NativeInterstitialAd) listener).onClick(currentView);
                    break;
                case "onAdClose":
                    try {
                        ((NativeInterstitialAd) listener).onClose();
                    } finally {
                        // dispose runs even when onClose throws.
                        dispose();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Runs on the main thread through postError. It does nothing after close, after a fallback has
     * started or once shown, and reports a render failure when the activity is gone.
     */
    public final void startFallback(String message) {
        if (closed.get() || fallbackStarted || shown) {
            return;
        }
        Activity activity = activityRef.get();
        if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
            reportRenderFailure(message);
            return;
        }
        // The Core session is detached and closed before the adapter is released, so dispatchEvent
        // sends nothing further.
        CoreSession session = instanceRef.get();
        instanceRef = new WeakReference<>(null);
        if (session != null) {
            session.close();
        }
        release();
        fallbackStarted = true;
        // Marking the ad shown makes later failures close it rather than re-enter the fallback.
        shown = true;
        if (!surfaceRegistered) {
            surfaceRegistered = true;
            AdCallbackHost host = (NativeInterstitialAd) listener;
            Objects.requireNonNull(host.reportHelper);
            AdReportHelper.attachActivity(host, activity);
        }
        try {
            FallbackCallback fallback = new FallbackCallback(this);
            // Checked before any shell exists; the throw lands in the outer catch and closes the
            // ad.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                throw new IllegalStateException("Interstitial fallback must start on main thread");
            }
            FallbackShell shell = new FallbackShell(activity, fallback, null);
            try {
                shell.attach();
            } catch (RuntimeException throwable) {
                shell.dismiss();
                throw throwable;
            }
            fallbackShell = shell;
        } catch (RuntimeException throwable) {
            fallbackStarted = false;
            endWithMessage("Fixed Interstitial shell could not be attached");
        }
    }

    /**
     * Posted to the main thread and skipped once closed; dispose runs even when onClose throws.
     */
    public final void endWithMessage(String message) {
        mainHandler.post(() -> {
            if (closed.get()) {
                return;
            }
            try {
                ((NativeInterstitialAd) listener).onClose();
            } finally {
                dispose();
            }
        });
    }

    /**
     * Posted to the main thread and skipped once closed; the failure is reported with a null first
     * argument and the LOAD_FAILED code before dispose.
     */
    public final void reportRenderFailure(String message) {
        mainHandler.post(() -> {
            if (closed.get()) {
                return;
            }
            ((AdBase) listener).onRenderFailure(
                    null,
                    ErrorCodeEnum.LOAD_FAILED.getCode(),
                    message
            );
            dispose();
        });
    }

    @Override
    public void onCoreUnavailable() {
        if (!shown) {
            postError("Core became unavailable before Interstitial show");
            return;
        }
        endWithMessage("Core became unavailable after Interstitial show");
    }

    /**
     * Runs once through compareAndSet and leaves closed and the Core session untouched. The event
     * sink is cleared before the adapter session is destroyed.
     */
    public final void release() {
        if (!released.compareAndSet(false, true)) {
            return;
        }
        interactionTracker.release();
        adData.presenter = null;
        if (adData.binding != null) {
            adData.binding.release();
            adData.binding = null;
        }
        AdapterAdSession session = adData.adInfo.session;
        if (session != null) {
            session.setEventSink(null);
            session.destroy();
        }
    }

    /**
     * Runs once through compareAndSet on closed. Buffered events are dropped first, then the shell
     * is dismissed, the Core session closed and the adapter released; each field is cleared before
     * its object is torn down.
     */
    public final void dispose() {
        if (!closed.compareAndSet(false, true)) {
            return;
        }
        pendingEvents.clear();
        FallbackShell shell = fallbackShell;
        fallbackShell = null;
        if (shell != null) {
            shell.dismiss();
        }
        CoreSession session = instanceRef.get();
        instanceRef = new WeakReference<>(null);
        if (session != null) {
            session.close();
        }
        release();
    }
}
