/*
 * Stand-in for the outside servers the app fetches from and that can't be had here: the
 * offerwall's ad server and the remote images. A small HTTP server on this machine's loopback
 * address, on a free port, that answers each path with the body it is given (404 otherwise) and
 * keeps the list of what was asked. A setting (the screen's server address) points the app at it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LocalServer implements HttpHandler {

    private final HttpServer server;
    private final Map<String, String> bodies = new HashMap<>();
    private final List<String> requests = new ArrayList<>();

    public LocalServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this);
        server.start();
    }

    /**
     * The address of a path on this server.
     */
    public String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    public synchronized void answer(String path, String body) {
        bodies.put(path, body);
    }

    /**
     * The paths and queries asked so far, in order.
     */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    public void stop() {
        server.stop(0);
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String body;
        synchronized (this) {
            requests.add(exchange.getRequestURI().toString());
            body = bodies.get(exchange.getRequestURI().getPath());
        }
        byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
