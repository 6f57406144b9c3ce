/*
 * Tests for InterstitialPresenter, run under Robolectric against a launched game harness. Each
 * test builds a presenter around a native interstitial ad. The ad's listener is an AdRecorder, and
 * its adapter session counts destroy calls. The presenter is bound to a core session, then driven
 * through held events, attach results or plugin messages. The test then settles and compares three
 * things: what the listener heard, how often the session was destroyed, and the events or reports
 * logged by the core module. Tests that check a second scenario call setUp again to get a fresh
 * presenter.
 */
package com.tapsdk.tapad.internal.selfrender;

import static com.syvora.game.GameHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.FrameLayout;

import com.syvora.game.GameHarness;
import com.syvora.game.GodotApp;
import com.tapsdk.tapad.group.adapter.AdapterNativeInterstitialSession;
import com.tapsdk.tapad.group.ads.AdReportHelper;
import com.tapsdk.tapad.group.ads.AdapterNativeFullscreenAdData;
import com.tapsdk.tapad.group.ads.NativeInterstitialAd;
import com.tapsdk.tapad.internal.SdkContext;
import com.tapsdk.tapad.internal.runtime.CoreSession;
import com.tapsdk.tapad.internal.runtime.DirichletRuntime;
import com.tapsdk.tapad.internal.runtime.plugin.AttributionSlotState;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InterstitialPresenterTest {
    /**
     * Export name whose core log lines AdRecorder.events reads back as "type:code" pairs.
     */
    private static final String EVENTS = "ad_provider_interstitial_event_instance";

    private GodotApp app;
    private final AdRecorder ad = new AdRecorder();
    /**
     * Tests expect exactly 1 here to show the adapter session was released once, however many end
     * paths ran.
     */
    private int destroyed;
    private InterstitialPresenter presenter;

    @Before
    public void setUp() {
        app = GameHarness.launch();
        // Needed because some tests call setUp a second time within one test, and the recorder
        // field outlives that call.
        ad.heard.clear();
        destroyed = 0;
        AdapterNativeInterstitialSession session = new AdapterNativeInterstitialSession("req") {
            @Override
            public void destroy() {
                destroyed++;
            }
        };
        AdapterNativeFullscreenAdData adData =
                new AdapterNativeFullscreenAdData(new AdapterNativeFullscreenAdData.AdInfo("req", "track", session));
        presenter = new InterstitialPresenter(app, adData, new NativeInterstitialAd(new AdReportHelper(2001, "req", "track"), ad));
        // Binds the presenter to a session of the runtime's "core" module, passing the presenter
        // in, and stores it in instanceRef.
        presenter.instanceRef = CoreSession.create(DirichletRuntime.getInstance().getModule("core"), presenter);
    }

    /**
     * Uses one FrameLayout as both parents and the content view as the only attribution view, then
     * settles before returning.
     */
    private void attach(View content) {
        FrameLayout root = new FrameLayout(app);
        presenter.attach(null, root, root, content,
                new AttributionSlotState(Collections.singletonList(content), null, null), null);
        settle();
    }

    @Test
    public void eventsHeldWhileAttachingFollowTypeOne() {
        // With presenting set, events are held. The expected list puts 7:1 and 8:2 after 1:0, so
        // held events go out only after attach delivers type 1.
        presenter.presenting = true;
        presenter.queueEvent(ProviderEvent.of(7, 1));
        presenter.queueEvent(ProviderEvent.of(8, 2));
        View content = new View(app);
        attach(content);
        presenter.onEvent(new ProviderEvent(4, 9, 1L, 2L, 3L, "a", "f", "d", 5, content));
        settle();
        assertEquals(Arrays.asList("1:0", "7:1", "8:2", "4:0", "26:6200", "25:1"), AdRecorder.events(EVENTS));
    }

    @Test
    public void theSixtyFifthHeldEventOverflowsTheQueue() {
        presenter.presenting = true;
        // The queue holds 64 events and refuses the 65th. Expected output is 13:-2 then 8:0, so
        // none of the 64 held events are delivered after the overflow.
        for (int i = 1; i <= 64; i++) assertTrue(presenter.queueEvent(ProviderEvent.of(7, i)));
        assertFalse(presenter.queueEvent(ProviderEvent.of(7, 65)));
        presenter.queueEvent(ProviderEvent.of(8, 0));
        settle();
        assertEquals(Arrays.asList("13:-2", "8:0"), AdRecorder.events(EVENTS));
    }

    @Test
    public void rejectedAttachResultsEndTheAdAndOthersStartTheFallback() {
        // A result of 5 gives the listener nothing. -9355 ends the ad with error -4 naming that
        // result, and sets closed.
        presenter.handleAttachResult(5);
        presenter.handleAttachResult(-9355);
        settle();
        assertEquals(Arrays.asList("error -4 Core rejected Interstitial presentation: -9355"), ad.heard);
        assertTrue(presenter.closed.get());

        setUp();
        // After -9350 the fallback starts and the later 0 adds nothing. The listener hears only
        // show, and the session is destroyed once.
        presenter.handleAttachResult(-9350);
        presenter.handleAttachResult(0);
        settle();
        assertTrue(presenter.fallbackStarted);
        assertEquals(Arrays.asList("show"), ad.heard);
        assertEquals(1, destroyed);
    }

    @Test
    public void errorsStartTheFallbackBeforeShowAndCloseAfterIt() {
        // Outcome 2 and onError arrive before any show, and together they yield just one show from
        // the fallback.
        presenter.onMessage("onFallbackTerminal", "{\"outcome\":2}");
        presenter.onMessage("onError", "{\"message\":\"m\"}");
        settle();
        assertEquals(Arrays.asList("show"), ad.heard);
        // Once shown, a click is reported and the errors close the ad. The later click and outcome
        // 1 add nothing, leaving show, click, close.
        presenter.onMessage("onAdClick", null);
        presenter.onMessage("onVideoError", null);
        presenter.onMessage("onError", null);
        settle();
        presenter.onMessage("onAdClick", null);
        presenter.onMessage("onFallbackTerminal", "{\"outcome\":1}");
        settle();
        assertEquals(Arrays.asList("show", "click", "close"), ad.heard);
        assertEquals(1, destroyed);
    }

    @Test
    public void downloadErrorsAreReportedAsFact41() {
        SdkContext.current = app;
        // The only type 6 report expected after this message carries fact code 41.
        presenter.onMessage("onProviderDownloadError", "{\"app_name\":\"game\",\"argument\":3}");
        settle();
        assertEquals(Arrays.asList("41"), AdRecorder.factCodes());
    }

    @Test
    public void theFirstFullyVisibleContentViewIsChosen() {
        // hidden sits under a GONE parent, and the null candidate is skipped, so shown wins. Given
        // hidden alone, it is still chosen and the call returns true.
        View hidden = new View(app);
        FrameLayout gone = new FrameLayout(app);
        gone.addView(hidden);
        gone.setVisibility(View.GONE);
        View shown = new View(app);
        List<View> candidates = Arrays.asList(null, hidden, shown);
        assertTrue(presenter.updateInteractionViews(new AttributionSlotState(null, candidates, null)));
        assertSame(shown, presenter.contentView);
        assertTrue(presenter.updateInteractionViews(new AttributionSlotState(null, Arrays.asList(hidden), null)));
        assertSame(hidden, presenter.contentView);
    }

    @Test
    public void disposeAndReleaseRunOnce() {
        // Release is repeated and then followed by the release message. The listener keeps only
        // show and close, destroy runs once, and updateInteractionViews then returns false.
        presenter.onMessage("onAdShow", null);
        presenter.onMessage("onAdClose", null);
        presenter.dispose();
        presenter.release();
        presenter.onMessage("onProviderInterstitialRelease", null);
        assertEquals(Arrays.asList("show", "close"), ad.heard);
        assertEquals(1, destroyed);
        assertFalse(presenter.updateInteractionViews(new AttributionSlotState(null, null, null)));
    }
}
