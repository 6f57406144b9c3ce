package com.tapsdk.tapad.internal.selfrender;

import static com.syvora.game.GameHarness.logs;

import com.tapsdk.tapad.group.DirichletAdNative;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Hears what an ad tells the plugin, and reads the provider events the core received. */
final class AdRecorder implements DirichletAdNative.InterstitialAutoAdListener, DirichletAdNative.SplashAutoAdListener {
    final List<String> heard = new ArrayList<>();

    @Override
    public void onError(int code, String message) {
        heard.add("error " + code + " " + message);
    }

    @Override
    public void onAdShow() {
        heard.add("show");
    }

    @Override
    public void onAdClick() {
        heard.add("click");
    }

    @Override
    public void onAdClose() {
        heard.add("close");
    }

    /** The fact codes of the type 6 reports the core received, in order. */
    static List<String> factCodes() {
        List<String> codes = new ArrayList<>();
        for (String msg : logs("WasmModule")) {
            if (msg.startsWith("core.mediation_control_report_v1 [6, ")) codes.add(msg.replaceAll(".*\"fact_code\":(\\d+).*", "$1"));
        }
        return codes;
    }

    /** "type:code" of each event the core's export received, in order. */
    static List<String> events(String export) {
        List<String> events = new ArrayList<>();
        Pattern event = Pattern.compile("\"type\":(\\d+),\"code\":(-?\\d+)");
        for (String msg : logs("WasmModule")) {
            Matcher m = event.matcher(msg);
            if (msg.startsWith("core." + export + " ") && m.find()) events.add(m.group(1) + ":" + m.group(2));
        }
        return events;
    }
}
