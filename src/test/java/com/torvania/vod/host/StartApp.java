/*
 * Runs the app under Robolectric as a command-line driver rather than an assertion test. System
 * properties choose the launch URI, the key script, a microphone recording, the screenshot
 * directory and the deny flag passed to AppHost. start() builds an AppHost and launches the app.
 * For each comma-separated step it then presses, holds, waits or sends a VIEW intent, and show()
 * prints the screen after the launch and after every step. An AppHost.ExitCalled from any step
 * ends the run with a message instead of a test failure.
 */
package com.torvania.vod.host;

import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;

/**
 * Starts the app under Robolectric (see README, "Start the app"):
 * mvn -q test -Dtest=StartApp -Dkeys=DPAD_DOWN,wait:3,DPAD_CENTER,hold:DPAD_CENTER,uri:torvania://vod?CMD=...
 * [-Duri=...] [-Dstorage=DIR] [-Dmic=FILE.wav] [-Dpng=DIR] [-Ddeny=true] [-Dlog=true]
 * After the start-up and after each key (or wait:SECONDS, a held key, a VIEW intent) it prints the screen as text.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "zh-rCN-w1920dp-h1080dp-land-mdpi")
public class StartApp {
    private AppHost host;
    /**
     * Counts the printed screens so the screenshot files sort in the order they were taken.
     */
    private int step;

    @Test
    public void start() throws Exception {
        // With -Dlog=true the Robolectric log is printed to standard out, mixed in with the
        // screens.
        if (Boolean.getBoolean("log")) ShadowLog.stream = System.out;
        // -Dstorage=DIR is mounted by the test application (TestMyApplication) before the app is created
        host = new AppHost(!Boolean.getBoolean("deny"), null);
        String mic = System.getProperty("mic", "");
        // The recording is installed before the app is launched, so it is in place from the first
        // screen on.
        if (!mic.isEmpty()) Microphone.install().sing(new File(mic));
        try {
            host.start(AppHost.launchIntent(System.getProperty("uri", "")));
            show("start");
            // Empty entries, from a missing -Dkeys or doubled commas, are skipped.
            for (String key : System.getProperty("keys", "").split(",")) {
                key = key.trim();
                if (key.isEmpty()) continue;
                if (key.startsWith("wait:")) {
                    // the app's clock and the wall clock (its double-click guards, its threads'
                    // sleeps) both move on, and what the threads post meanwhile is run
                    long ms = (long) (Double.parseDouble(key.substring(5)) * 1000);
                    // For wait:1.5, ms is 1500. host.run(1500) moves the app's clock on, then the
                    // loop runs posted work every 10 ms until 1500 ms of wall time have passed
                    // since end was taken.
                    long end = System.currentTimeMillis() + ms;
                    host.run(ms);
                    for (; System.currentTimeMillis() < end; Thread.sleep(10)) host.run(0);
                } else if (key.startsWith("hold:")) {
                    // Key names are KeyEvent constants without the KEYCODE_ prefix, so
                    // hold:DPAD_CENTER gives KEYCODE_DPAD_CENTER.
                    host.hold(KeyEvent.keyCodeFromString("KEYCODE_" + key.substring(5)));
                } else if (key.startsWith("uri:")) {
                    host.view(key.substring(4));
                } else {
                    host.press(KeyEvent.keyCodeFromString("KEYCODE_" + key));
                }
                show(key);
            }
        } catch (AppHost.ExitCalled exit) {
            System.out.println("=== the app ended (System.exit(" + exit.status + ")) ===");
        }
    }

    private void show(String what) throws Exception {
        System.out.print("=== after " + what + " ===\n" + host.screen());
        String png = System.getProperty("png", "");
        if (!png.isEmpty()) {
            host.screenshot(new File(png, String.format("%02d-%s.png", step, what.replaceAll("[^\\w.-]+", "_"))));
        }
        step++;
    }
}
