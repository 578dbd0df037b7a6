/*
 * Stand-in for the native-ad server (http://m.adserver.example/adserver/www/delivery/afr.php),
 * which can't be had. It listens on 127.0.0.1 at a port the system picks and answers a zone's
 * delivery request with the page the native-ads loader reads: the ad's JSON in the element
 * "native_ad", a click-tracking link "click_tracking" and an impression image. It serves only
 * the ads it is given, per zone; a zone with none gets a page without an ad. It keeps the
 * requests and the impression and click hits it receives.
 */
package example.service;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class NativeAdServer {

    private final HttpServer server;
    private final Map<String, String> ads = new ConcurrentHashMap<>();
    private final List<String> hits = new CopyOnWriteArrayList<>();

    public NativeAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/afr.php", exchange -> {
            String zone = zoneOf(exchange);
            hits.add("request " + zone);
            String ad = ads.get(zone);
            StringBuilder page = new StringBuilder("<html><body>");
            if (ad != null) {
                page.append("<div id=\"native_ad\">").append(escape(ad)).append("</div>")
                        .append("<a id=\"click_tracking\" href=\"").append(base()).append("/click?zoneid=").append(zone)
                        .append("\"></a><img src=\"").append(base()).append("/impression?zoneid=").append(zone).append("\">");
            }
            answer(exchange, page.append("</body></html>").toString());
        });
        server.createContext("/impression", exchange -> {
            hits.add("impression " + zoneOf(exchange));
            answer(exchange, "");
        });
        server.createContext("/click", exchange -> {
            hits.add("click " + zoneOf(exchange));
            answer(exchange, "");
        });
        server.start();
    }

    /** The delivery page's address, for the loader's setting. */
    public String url() {
        return base() + "/afr.php";
    }

    /** From now on the zone is served this ad, a JSON object of the loader's fields. */
    public void setAd(int zoneId, String json) {
        ads.put(String.valueOf(zoneId), json);
    }

    /** What was received so far, as "request 3", "impression 3" or "click 3". */
    public List<String> hits() {
        return hits;
    }

    public void stop() {
        server.stop(0);
    }

    private String base() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private static String zoneOf(HttpExchange exchange) {
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("zoneid=")) {
                return pair.substring("zoneid=".length());
            }
        }
        return "";
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void answer(HttpExchange exchange, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
