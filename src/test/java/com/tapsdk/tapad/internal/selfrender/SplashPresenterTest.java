/*
 * Tests for SplashPresenter under Robolectric. Each test places a presenter over a container in
 * the launched app's content. The ad host reports to an AdRecorder and counts destroy calls on its
 * adapter session. A core session is stored in coreSessionRef. The tests drive core statuses,
 * plugin messages, held events, triggers, fallbacks and release, then check what the listener
 * heard, the container's children, plugin stub handles, or the facts and events logged by the
 * core.
 */
package com.tapsdk.tapad.internal.selfrender;

import static com.syvora.game.GameHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.syvora.game.GameHarness;
import com.syvora.game.GodotApp;
import com.tapsdk.tapad.group.adapter.AdapterAdSession;
import com.tapsdk.tapad.group.ads.AdHost;
import com.tapsdk.tapad.group.ads.AdReportHelper;
import com.tapsdk.tapad.group.ads.AdSlotHolder;
import com.tapsdk.tapad.internal.SdkContext;
import com.tapsdk.tapad.internal.runtime.CoreSession;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.plugin.AttributionSlotState;
import com.tapsdk.tapad.internal.runtime.plugin.stub.PluginStubHost;

import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashPresenterTest {
    private static final String EVENTS = "ad_provider_splash_event_instance";

    private GodotApp app;
    private final AdRecorder ad = new AdRecorder();
    private int destroyed;
    private FrameLayout container;
    private AdHost host;
    private SplashPresenter presenter;

    @Before
    public void setUp() {
        app = GameHarness.launch();
        // Set for every test here, so the fact report assertions have a current context.
        SdkContext.current = app;
        ad.heard.clear();
        destroyed = 0;
        container = new FrameLayout(app);
        // Adds the container to the activity's content at 100 by 100, so views added to it join
        // the live hierarchy.
        app.addContentView(container, new FrameLayout.LayoutParams(100, 100));
        host = new AdHost(new AdReportHelper(3001, "req", "track"), ad, new AdapterAdSession("req") {
            @Override
            public void destroy() {
                destroyed++;
            }
        });
        presenter = new SplashPresenter(container, app, new AdSlotHolder(host), host,
                new SplashRequestInfo("req", "track", Collections.emptyList()), "tag");
        presenter.coreSessionRef = CoreSession.create(DirichletRuntime.getInstance().getModule("core"), presenter);
    }

    @Test
    public void rejectedStatusesEndTheAdAndOthersStartTheFallback() {
        // Status 3 gives nothing. -9360 reports error -4 and close without any settle, and marks
        // the presenter destroyed.
        presenter.onCoreStatus(3);
        presenter.onCoreStatus(-9360);
        assertEquals(Arrays.asList("error -4 Core rejected Splash presentation: -9360", "close"), ad.heard);
        assertTrue(presenter.destroyed.get());

        setUp();
        // -9361 starts the fallback and the following error messages add nothing. The listener
        // hears one show, and the container holds one child.
        presenter.onCoreStatus(-9361);
        presenter.onMessage("onError", null);
        presenter.onMessage("onCoreRuntimeFatal", null);
        settle();
        assertEquals(Arrays.asList("show"), ad.heard);
        assertEquals(1, container.getChildCount());
    }

    @Test
    public void timeOverClosesOnceAndSkipReports37() {
        // The duplicate show is reported once, and skip, time over and close yield one close. The
        // late click is ignored, and fact codes come out as 37 then 34.
        presenter.onMessage("onAdShow", null);
        presenter.onMessage("onAdShow", null);
        presenter.onMessage("onAdSkip", null);
        presenter.onMessage("onAdTimeOver", null);
        presenter.onMessage("onAdClose", null);
        presenter.onMessage("onAdClick", null);
        settle();
        assertEquals(Arrays.asList("show", "close"), ad.heard);
        assertEquals(Arrays.asList("37", "34"), AdRecorder.factCodes());
    }

    @Test
    public void eventsHeldWhileBindingFollowTypeOneAndOverflowAt65() {
        // binding holds events just as presenting does for interstitials. The expected list has
        // 7:1 right after 1:0.
        presenter.binding = true;
        presenter.enqueueEvent(ProviderEvent.of(7, 1));
        View view = new View(app);
        presenter.bindSurface(new FrameLayout(app), view, new AttributionSlotState(null, null, null), null);
        presenter.onProviderEvent(new ProviderEvent(4, 9, 1L, 2L, 3L, "a", "f", "d", 5, view));
        settle();
        assertEquals(Arrays.asList("1:0", "7:1", "4:0", "26:6108", "25:1"), AdRecorder.events(EVENTS));

        // Second round: 64 holds are accepted and the 65th is refused, which empties
        // pendingEvents. The overflow event 13:-2 is the sixth logged, after the first round's
        // five.
        presenter.binding = true;
        for (int i = 1; i <= 64; i++) assertTrue(presenter.enqueueEvent(ProviderEvent.of(8, i)));
        assertFalse(presenter.enqueueEvent(ProviderEvent.of(8, 65)));
        assertTrue(presenter.pendingEvents.isEmpty());
        settle();
        assertEquals("13:-2", AdRecorder.events(EVENTS).get(5));
    }

    @Test
    public void triggersAreHandledOnlyWhenPositiveAndFocused() {
        // The view has a click listener and sits in the attached container. A trigger of 0 is
        // refused and leaves host.triggerType at 0, while 2 is handled and recorded.
        View view = new View(app);
        view.setOnClickListener(v -> { });
        container.addView(view);
        presenter.adView = view;
        assertFalse(presenter.performTrigger(0));
        assertEquals(0, host.triggerType);
        assertTrue(presenter.performTrigger(2));
        assertEquals(2, host.triggerType);
    }

    @Test
    public void aFallbackAfterRegistrationReleasesTheHandle() {
        // The fallback also releases a plugin stub registered before it, so the handle no longer
        // resolves.
        presenter.pluginHandle = PluginStubHost.register(new FrameLayout(app), 3);
        int handle = presenter.pluginHandle;
        presenter.showFallback("presentation failed");
        assertNull(PluginStubHost.get(handle));
        assertEquals(Arrays.asList("show"), ad.heard);
    }

    @Test
    public void releaseRunsOnceAndEmptiesTheContainer() {
        // The second fallback adds no show. A handle registered after the fallback is still
        // released by release.
        presenter.showFallback("first");
        presenter.showFallback("second");
        presenter.pluginHandle = PluginStubHost.register(new FrameLayout(app), 3);
        int handle = presenter.pluginHandle;
        assertEquals(Arrays.asList("show"), ad.heard);
        // The repeated release and the release message destroy once. Together they empty the
        // container, drop the fallback view and clear coreSessionRef.
        presenter.release();
        presenter.release();
        presenter.onMessage("onProviderSplashRelease", null);
        assertEquals(1, destroyed);
        assertEquals(0, container.getChildCount());
        assertNull(presenter.fallbackView);
        assertNull(PluginStubHost.get(handle));
        assertTrue(presenter.coreSessionRef.get() == null);
    }
}
