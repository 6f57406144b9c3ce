/*
 * Tests MediationControl's request bookkeeping, report rules and fact building directly, with the
 * application set as SdkContext.current and settle draining the runtime thread. A shared recorder
 * turns each ResultCallback outcome into a string, and the init listener does the same for init
 * outcomes, all in one list, so each test compares a single ordered list with the expected
 * strings. Core calls are read back from the WasmModule log, whose lines begin with "core.", the
 * export name and a space, followed by the bracketed arguments.
 */
package com.tapsdk.tapad.internal.runtime;

import static com.syvora.game.GameHarness.logs;
import static com.syvora.game.GameHarness.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import com.tapsdk.tapad.group.AdNetworkType;
import com.tapsdk.tapad.group.DirichletAdConfig;
import com.tapsdk.tapad.group.DirichletAdCustomController;
import com.tapsdk.tapad.group.DirichletAdLocation;
import com.tapsdk.tapad.group.DirichletSdk;
import com.tapsdk.tapad.group.config.ConfigLoadRequest;
import com.tapsdk.tapad.group.config.NetworkCapability;
import com.tapsdk.tapad.internal.SdkContext;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MediationControlTest {
    private Application app;
    /**
     * Synchronized because the timeout test's outcome arrives after a delay, while the test thread
     * polls the list.
     */
    private final List<String> outcomes = Collections.synchronizedList(new ArrayList<>());

    private final ResultCallback recorder = new ResultCallback() {
        @Override
        public void onReady(JSONObject result) {
            outcomes.add("ready");
        }

        @Override
        public void onFailure(int code, String reason, JSONObject result) {
            outcomes.add("failure " + code + " " + reason);
        }

        @Override
        public void onError(int code, String reason) {
            outcomes.add("error " + code + " " + reason);
        }
    };

    private final DirichletSdk.InitListener initListener = new DirichletSdk.InitListener() {
        @Override
        public void onInitSuccess() {
            outcomes.add("init success");
        }

        @Override
        public void onInitFail(int code, String reason) {
            outcomes.add("init fail " + code + " " + reason);
        }
    };

    /**
     * Grants every flag and supplies no IMEI, OAID or location, so the facts come only from the
     * device.
     */
    private static final DirichletAdCustomController ALLOW_ALL = new DirichletAdCustomController() {
        public boolean isCanUseLocation() { return true; }
        public boolean isCanUsePhoneState() { return true; }
        public boolean isCanUseWifiState() { return true; }
        public boolean isCanUseWriteExternal() { return true; }
        public boolean alist() { return true; }
        public boolean isCanUseAndroidId() { return true; }
        public String getDevImei() { return null; }
        public String getDevOaid() { return null; }
        public DirichletAdLocation getDirichletAdLocation() { return null; }
    };

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Set before each test. The report test clears it to null near its end to show that
        // reportToCore then sends nothing.
        SdkContext.current = app;
    }

    /**
     * The tests pass a null controller to get a config without one. initialize then fails with
     * platform_facts, and buildPlatformFacts reports location as not allowed.
     */
    private static DirichletAdConfig config(DirichletAdCustomController controller) {
        return new DirichletAdConfig.Builder().withMediaId(1010).withCustomController(controller).build();
    }

    private void initialize(DirichletAdConfig config) {
        // The media id is taken from the config's own field. settle lets the listener fire before
        // the caller checks outcomes.
        MediationControl.initialize(app, config.mMediaId, config, new ConfigLoadRequest(initListener, config));
        settle();
    }

    /**
     * For example, result(500, "") gives
     * {"request_token":500,"schema_version":1,"owner":"shared_rust"}, and extra adds its members
     * before the closing brace.
     */
    private static String result(int token, String extra) {
        return "{\"request_token\":" + token + ",\"schema_version\":1,\"owner\":\"shared_rust\"" + extra + "}";
    }

    private static List<String> coreCalls(String export) {
        List<String> calls = new ArrayList<>();
        for (String msg : logs("WasmModule")) {
            // "core." is 5 characters and the space is one more, hence the 6. For "core.x [1]" the
            // cut starts at 1 + 6 = 7, leaving "[1]".
            if (msg.startsWith("core." + export + " ")) calls.add(msg.substring(export.length() + 6));
        }
        return calls;
    }

    @Test
    public void initializeGetsReadyFromTheCoreOrFailsItsInput() {
        initialize(config(ALLOW_ALL));
        assertEquals(Arrays.asList("init success"), outcomes);
        // After a normal init the callback timeout is 40000 ms.
        assertEquals(40000L, MediationControl.callbackTimeoutMs);

        outcomes.clear();
        initialize(config(null));
        // This call is not settled, yet its failure is already in the list, so bad input fails
        // before any work is queued.
        MediationControl.initialize(app, 0, config(ALLOW_ALL), new ConfigLoadRequest(initListener, config(ALLOW_ALL)));
        assertEquals(Arrays.asList("init fail -9661 platform_facts", "init fail -9661 invalid_input"), outcomes);
    }

    @Test
    public void tokensWrapAroundToOne() {
        // The value set here is the next token handed out. The first request gets 2147483647 and
        // the next wraps to 1, not to a negative number or zero.
        MediationControl.requestTokens.set(Integer.MAX_VALUE);
        initialize(config(ALLOW_ALL));
        initialize(config(ALLOW_ALL));
        List<String> calls = coreCalls(MediationTask.INITIALIZE_EXPORT);
        assertTrue(calls.get(0).startsWith("[2147483647, 1010, "));
        assertTrue(calls.get(1).startsWith("[1, 1010, "));
        assertEquals(Arrays.asList("init success", "init success"), outcomes);
    }

    @Test
    public void anUnansweredRequestTimesOut() throws InterruptedException {
        long before = MediationControl.callbackTimeoutMs;
        // Shortened only around scheduleRequest, because PendingRequest reads callbackTimeoutMs
        // when it is built. Restoring the value right afterwards leaves this request at 50 ms.
        MediationControl.callbackTimeoutMs = 50;
        try {
            MediationControl.scheduleRequest(700, 2, recorder);
        } finally {
            MediationControl.callbackTimeoutMs = before;
        }
        // Polls for up to 100 × 20 ms = 2 s for the watchdog to fire. The entry must be gone from
        // pendingRequests once it has.
        for (int i = 0; i < 100 && outcomes.isEmpty(); i++) Thread.sleep(20);
        assertEquals(Arrays.asList("error -9662 core_callback_timeout"), outcomes);
        assertFalse(MediationControl.pendingRequests.containsKey(700));
    }

    @Test
    public void onlyTheFirstClaimOnARequestAnswers() {
        MediationControl.scheduleRequest(500, 1, recorder);
        // The first claim on token 500 delivers ready. The repeat result and the failRequest that
        // follows reach no callback, and a late-result diagnostic is logged.
        MediationControl.handleRuntimeMessage("onMediationRuntimeResult", result(500, ",\"outcome\":\"ready\",\"adapter_commands\":[]"));
        MediationControl.handleRuntimeMessage("onMediationRuntimeResult", result(500, ",\"outcome\":\"ready\",\"adapter_commands\":[]"));
        MediationControl.failRequest(500, -1, "late", null);
        assertTrue(logs("SdkDiagnostics").contains("CONFIG_LATE_RESULT id 500 attempt 0 elapsed 0 timeout 0 error 0"));

        MediationControl.scheduleRequest(501, 1, recorder);
        // Here failRequest comes first, so the request ends in onError and the ready result that
        // follows is ignored.
        MediationControl.failRequest(501, -9664, "stopped", null);
        MediationControl.handleRuntimeMessage("onMediationRuntimeResult", result(501, ",\"outcome\":\"ready\",\"adapter_commands\":[]"));
        assertEquals(Arrays.asList("ready", "error -9664 stopped"), outcomes);
    }

    @Test
    public void resultsAreCheckedBeforeTheyAreDelivered() {
        MediationControl.scheduleRequest(510, 1, recorder);
        // Kind 1 ready lacks adapter_commands and is rejected. Kind 2 ready needs request_id, load
        // and routes. no_fill arrives as onFailure with its own code and reason. Schema version 2
        // is rejected.
        MediationControl.handleRuntimeMessage("onMediationRuntimeResult", result(510, ",\"outcome\":\"ready\""));
        MediationControl.scheduleRequest(511, 2, recorder);
        MediationControl.handleRuntimeMessage("onMediationRuntimeResult",
                result(511, ",\"outcome\":\"ready\",\"request_id\":\"r\",\"load\":{},\"routes\":[]"));
        MediationControl.scheduleRequest(512, 2, recorder);
        MediationControl.handleRuntimeMessage("onMediationRuntimeResult", result(512, ",\"outcome\":\"no_fill\",\"code\":-5,\"reason\":\"empty\""));
        MediationControl.scheduleRequest(513, 2, recorder);
        MediationControl.handleRuntimeMessage("onMediationRuntimeResult", "{\"request_token\":513,\"schema_version\":2,\"owner\":\"shared_rust\"}");
        assertEquals(Arrays.asList("error -9665 invalid_control_command", "ready", "failure -5 empty",
                "error -9665 invalid_control_command"), outcomes);

        outcomes.clear();
        MediationControl.scheduleRequest(514, 2, recorder);
        MediationControl.scheduleRequest(515, 2, recorder);
        // A message that cannot be parsed fails every pending request at once and leaves the map
        // empty.
        MediationControl.handleRuntimeMessage("onMediationRuntimeResult", "not json");
        assertEquals(Arrays.asList("error -9665 invalid_control_command", "error -9665 invalid_control_command"), outcomes);
        assertTrue(MediationControl.pendingRequests.isEmpty());
    }

    @Test
    public void onlyValidReportsApplyTheirEffects() {
        // Only the report whose owner is shared_rust reaches EffectApplier; the other owner's
        // report is dropped.
        MediationControl.handleRuntimeMessage("onMediationReport",
                "{\"schema_version\":1,\"owner\":\"shared_rust\",\"kind\":\"report_effects\",\"effects\":{\"pause\":1}}");
        MediationControl.handleRuntimeMessage("onMediationReport",
                "{\"schema_version\":1,\"owner\":\"other\",\"kind\":\"report_effects\",\"effects\":{\"pause\":2}}");
        assertEquals(Arrays.asList("effects {\"pause\":1}"), logs("EffectApplier"));
    }

    @Test
    public void reportsReachTheCoreOnlyWhenTheirRulesAllow() throws Exception {
        // closeRequest sends kind 5 with the request id and removes the ledger entry.
        RequestLedger.entries.put("r1", "{}");
        MediationControl.closeRequest("r1");
        JSONObject payload = new JSONObject().put("n", 1);
        MediationControl.postReport(9, payload);
        // The call is logged with n 1 although the payload was changed afterwards, so postReport
        // captures the payload when it is called.
        payload.put("n", 2);
        // Of the last four reports only fact 41 reaches the core, as kind 6 with a timestamp and
        // empty fields. Kind 7, fact 0 and the call made with no SdkContext send nothing, which
        // leaves three calls.
        MediationControl.postReport(7, payload);
        MediationControl.reportFact(0, null);
        MediationControl.reportFact(41, null);
        settle();
        SdkContext.current = null;
        MediationControl.reportToCore(10, payload);

        List<String> calls = coreCalls("mediation_control_report_v1");
        assertEquals(3, calls.size());
        assertEquals("[5, {\"request_id\":\"r1\"}]", calls.get(0));
        assertEquals("[9, {\"n\":1}]", calls.get(1));
        assertTrue(calls.get(2).matches("\\[6, \\{\"fact_code\":41,\"event_time_ms\":\\d+,\"fields\":\\{}}]"));
        assertFalse(RequestLedger.entries.containsKey("r1"));
    }

    @Test
    public void platformFactsReportTheLongerSideAsWidth() throws Exception {
        JSONObject facts = new JSONObject(MediationControl.buildPlatformFacts(app, config(null)));
        JSONObject android = facts.getJSONObject("android_facts");
        assertTrue(android.getInt("screen_width") > android.getInt("screen_height"));
        // The expected width is the display's heightPixels, so height is the longer side of the
        // test display and is reported as width.
        assertEquals(app.getResources().getDisplayMetrics().heightPixels, android.getInt("screen_width"));
        assertFalse(facts.getJSONObject("sdk_platform_facts").getBoolean("is_can_use_location"));
        // Without a controller, serial is reported as "".
        assertEquals("", android.getString("serial"));
    }

    private Context withConfigAsset(byte[] content) throws Exception {
        File apk = File.createTempFile("assets", ".apk");
        apk.deleteOnExit();
        // Builds a one-entry APK in a temporary file that holds the config asset. The wrapper
        // changes only getAssets and leaves the rest of app as it is.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/dirichlet_ad_sdk_config.json"));
            zip.write(content);
            zip.closeEntry();
        }
        AssetManager assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        return new ContextWrapper(app) {
            @Override
            public AssetManager getAssets() {
                return assets;
            }
        };
    }

    @Test
    public void sdkInfoReadsPreloadIdsFromAConfigOfAtMost256KiB() throws Exception {
        String config = "{\"media_config\":[{\"media_id\":1010,\"space_id_list\":[3,1]}]}";
        // Pads the JSON with spaces, which JSON allows, up to exactly 262144 bytes (256 KiB), and
        // that still parses. One byte more yields an empty list, as does an app without the asset.
        byte[] exact = Arrays.copyOf(config.getBytes(), 262144);
        Arrays.fill(exact, config.length(), exact.length, (byte) ' ');
        assertEquals("[3,1]", MediationControl.buildSdkInfo(withConfigAsset(exact), 1010).getJSONArray("preload_space_ids").toString());
        byte[] over = Arrays.copyOf(exact, 262145);
        over[262144] = ' ';
        assertEquals("[]", MediationControl.buildSdkInfo(withConfigAsset(over), 1010).getJSONArray("preload_space_ids").toString());
        assertEquals("[]", MediationControl.buildSdkInfo(app, 1010).getJSONArray("preload_space_ids").toString());
        JSONArray networks = MediationControl.buildSdkInfo(app, 1010).getJSONObject("ad_network_capabilities").getJSONArray("networks");
        // Without a config the default capabilities still list five networks.
        assertEquals(5, networks.length());
    }

    @Test
    public void preloadIdsComeFromTheFirstMatchingMedia() throws Exception {
        String raw = "{\"media_config\":[{\"media_id\":9,\"space_id_list\":[1]},"
                + "{\"media_id\":\"1010\",\"space_id_list\":[5,\"5\",-1,\"x\",null,7,5.5,0]},"
                + "{\"media_id\":1010,\"space_id_list\":[99]}]}";
        // The string "1010" matches, and the first matching media wins, so 99 is never read. Only
        // 5 and 7 survive from its list: -1, 0, 5.5, null, "x" and the quoted 5 are dropped.
        assertEquals("[5,7]", MediationControl.parsePreloadSpaceIds(1010, raw).toString());
        // The first match has no space_id_list, so the result is empty even though a later entry
        // has one. Media id 0 matches nothing.
        assertEquals("[]", MediationControl.parsePreloadSpaceIds(1010,
                "{\"media_config\":[{\"media_id\":1010},{\"media_id\":1010,\"space_id_list\":[1]}]}").toString());
        assertEquals("[]", MediationControl.parsePreloadSpaceIds(0, raw).toString());
        JSONArray many = new JSONArray();
        for (int i = 1; i <= 1100; i++) many.put(i);
        JSONArray capped = MediationControl.parsePreloadSpaceIds(1010,
                new JSONObject().put("media_config", new JSONArray().put(new JSONObject().put("media_id", 1010).put("space_id_list", many))).toString());
        // Of 1100 ids, the first 1024 are kept in order, so the last one kept is 1024.
        assertEquals(1024, capped.length());
        assertEquals(1024, capped.getLong(1023));
    }

    @Test
    public void capabilitiesAreSortedAndVersionsKeptForTheBuiltInFamilies() throws Exception {
        Map<AdNetworkType, NetworkCapability> networks = new EnumMap<>(AdNetworkType.class);
        networks.put(AdNetworkType.AD_BD, new NetworkCapability(AdNetworkType.AD_BD, true, false, "1", "", true, "sdk_missing"));
        networks.put(AdNetworkType.AD_UNKOWN, new NetworkCapability(AdNetworkType.AD_UNKOWN, true, true, "", "", true, ""));
        networks.put(AdNetworkType.AD_GDT, new NetworkCapability(AdNetworkType.AD_GDT, true, true, "2", "3", true, "ignored"));
        networks.put(AdNetworkType.AD_TAP, new NetworkCapability(AdNetworkType.AD_TAP, true, true, "4", "4", true, ""));
        JSONArray listed = MediationControl.networkCapabilities(networks).getJSONArray("networks");
        // AD_UNKOWN is left out, so three of the four networks are listed. They are sorted by type
        // value, with AD_TAP first.
        assertEquals(3, listed.length());
        assertEquals(AdNetworkType.AD_TAP.getValue(), listed.getJSONObject(0).getInt("network_type"));
        // GDT's given reason, ignored, comes out as "", while BD keeps sdk_missing.
        assertEquals("", listed.getJSONObject(1).getString("unavailable_reason"));
        assertTrue(listed.getJSONObject(1).getBoolean("available"));
        assertEquals("sdk_missing", listed.getJSONObject(2).getString("unavailable_reason"));
        // Only GDT and BD get version keys. The fourth constructor argument is the adapter version
        // and the fifth is the SDK version, so BD's SDK version stays "".
        assertEquals("{\"gdt_sdk_version\":\"3\",\"gdt_sdk_adapter_version\":\"2\",\"bd_sdk_version\":\"\",\"bd_sdk_adapter_version\":\"1\"}",
                MediationControl.buildAdapterVersions(networks).toString());
    }
}
