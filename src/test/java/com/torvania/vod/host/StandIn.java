/*
 * Starts the Python server at stubs/server/server.py once per JVM and lets tests call it over
 * HTTP. start() launches the process on port 0, reads the base URL the server prints as its first
 * line, records it in system properties and rewrites the public static String fields of
 * SStarSystemUtils so URLs built earlier point at it. call() and names() both go through start(),
 * so the first call of either launches the server. The standin.base property caches the base URL
 * across calls, and start() is synchronized so two threads cannot launch two servers.
 */
package com.torvania.vod.host;

import com.torvania.vod.data.custom.JsonData;
import com.torvania.vod.utils.http.SStarSystemUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/**
 * The cloud service stand-in (stubs/server/server.py) for the tests: started once per test JVM on
 * a free port, with the settings vod.api.host, vod.update.url, singer.image.host and apm.host
 * pointing at it.
 */
public final class StandIn {
    /**
     * A prefix that SStarSystemUtils URLs may carry instead of its current host; URLs with either
     * prefix are moved to the base URL.
     */
    private static final String OLD_HOST = "https://api.vod-service.example";

    private StandIn() {
    }

    /** The stand-in's base URL, e.g. http://127.0.0.1:40123; starts it on the first call. */
    public static synchronized String start() throws Exception {
        String base = System.getProperty("standin.base");
        if (base == null) {
            // Port 0 lets the server pick a free port. Its standard error goes to
            // target/standin.log, which the failure message below points to.
            Process process = new ProcessBuilder("python3", "stubs/server/server.py", "--port", "0",
                    "--oss-dir", new File("target/standin-oss").getAbsolutePath(), "--apm",
                    "--apm-dir", new File("target/standin-apm").getAbsolutePath())
                    .redirectError(new File("target/standin.log"))
                    .start();
            // Nothing else stops the server, so it is destroyed when the JVM exits.
            Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
            // Blocks until the server prints its first line. A server that exits before printing
            // gives null, and the check below then throws.
            base = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)).readLine();
            if (base == null || !base.startsWith("http://127.0.0.1:")) {
                throw new IllegalStateException("stand-in did not start, see target/standin.log");
            }
            System.setProperty("standin.base", base);
            System.setProperty("vod.api.host", base);
            System.setProperty("vod.update.url", base + "/app/check");
            System.setProperty("singer.image.host", base);
            System.setProperty("apm.host", "127.0.0.1");
        }
        // SStarSystemUtils builds its URLs when its class is first loaded, which may have been
        // before the setting was made.
        String host = SStarSystemUtils.URL_SSTAR_HOST;
        for (Field field : SStarSystemUtils.class.getFields()) {
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == String.class) {
                String value = (String) field.get(null);
                if (value != null && (value.startsWith(host) || value.startsWith(OLD_HOST))) {
                    field.set(null, base + value.substring(value.startsWith(host) ? host.length() : OLD_HOST.length()));
                }
            }
        }
        return base;
    }

    /** The names of result.data in the stand-in's answer to a POST of the form to the path. */
    public static List<String> names(String path, String form) throws Exception {
        // Each entry of result.data is itself JSON text and is parsed again for its name; the list
        // keeps the server's order.
        List<String> names = new ArrayList<>();
        JsonData answer = new JsonData(call("POST", path, form)).getSection("result");
        for (String entry : answer.getValueStringArray("data")) {
            names.add(new JsonData(entry).getValueString("name"));
        }
        return names;
    }

    /** A call of the stand-in as a phone or a test makes it: the JSON text of its answer. */
    public static String call(String method, String pathAndQuery, String body) throws Exception {
        // start() makes sure the server is running and returns the base URL with no trailing
        // slash, so pathAndQuery must begin with a slash.
        HttpURLConnection connection = (HttpURLConnection) new URL(start() + pathAndQuery).openConnection();
        connection.setRequestMethod(method);
        // With a null body nothing is written and no Content-Type is set, as for a GET.
        if (body != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (Scanner in = new Scanner(connection.getInputStream(), "UTF-8")) {
            // The \A delimiter makes the whole body one token, and an empty body has no token, so
            // the result is the empty string. For an HTTP error status, getInputStream throws
            // instead.
            return in.useDelimiter("\\A").hasNext() ? in.next() : "";
        }
    }
}
