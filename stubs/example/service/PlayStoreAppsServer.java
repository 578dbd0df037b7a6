/*
 * Stand-in for the classification server behind https://service.example/playStoreApps, which
 * can't be had. It listens on 127.0.0.1 at a port the system picks and answers the booster's
 * POST of the form body "packageName=a,b,c" with one entry per posted package, in the JSON the
 * sync adapter reads: type GAME for the packages it is told are games, APP for the others, and
 * status FAILURE for those it is told it cannot classify; when it can classify none, the whole
 * request has status FAILURE. It can also be told to answer every
 * request with an HTTP error status, with a line of text as its body.
 */
package example.service;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PlayStoreAppsServer {

    private final HttpServer server;
    private final Set<String> games;
    private final Set<String> unclassified;
    private final List<List<String>> requests = Collections.synchronizedList(new ArrayList<List<String>>());
    private volatile int errorStatus;

    public PlayStoreAppsServer(Collection<String> games, Collection<String> unclassified) throws IOException {
        this.games = new HashSet<>(games);
        this.unclassified = new HashSet<>(unclassified);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/playStoreApps", exchange -> {
            int status = errorStatus;
            byte[] answer = ("HTTP status " + status).getBytes(StandardCharsets.UTF_8);
            List<String> packages = parseForm(exchange.getRequestBody());
            requests.add(packages);
            if (status == 0) {
                status = 200;
                answer = classify(packages).getBytes(StandardCharsets.UTF_8);
                exchange.getResponseHeaders().set("Content-Type", "application/json");
            }
            exchange.sendResponseHeaders(status, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/playStoreApps";
    }

    /** From now on every request is answered with this HTTP status. */
    public void failWith(int status) {
        errorStatus = status;
    }

    /** The package lists posted so far, one per request. */
    public List<List<String>> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    private static List<String> parseForm(InputStream body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = body.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        for (String field : bytes.toString("UTF-8").split("&")) {
            String[] pair = field.split("=", 2);
            if (pair.length == 2 && URLDecoder.decode(pair[0], "UTF-8").equals("packageName")) {
                return Arrays.asList(URLDecoder.decode(pair[1], "UTF-8").split(","));
            }
        }
        return Collections.emptyList();
    }

    private String classify(List<String> packages) {
        try {
            JSONArray content = new JSONArray();
            for (String name : packages) {
                boolean known = !unclassified.contains(name);
                content.put(new JSONObject()
                        .put("packageName", name)
                        .put("status", known ? "SUCCESS" : "FAILURE")
                        .put("type", !known ? "" : games.contains(name) ? "GAME" : "APP"));
            }
            return new JSONObject().put("requestStatus", unclassified.containsAll(packages) ? "FAILURE" : "SUCCESS")
                    .put("content", content).toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
