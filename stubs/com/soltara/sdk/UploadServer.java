/*
 * Stand-in for the endpoint that SoltaRa uploads to (AWS Kinesis PutRecords), which can't be had
 * here: a small HTTP server on 127.0.0.1, on a port that the system chooses, that takes PutRecords
 * requests and keeps what each one brings, the stream and the data of each record. Point
 * SoltaRa.uploadEndPoint at getEndPoint().
 */
package com.soltara.sdk;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class UploadServer {

    /** A PutRecords request as received: its stream and the data of each of its records. */
    public static class PutRecords {
        public final String streamName;
        public final List<String> records = new ArrayList<>();

        PutRecords(String streamName) {
            this.streamName = streamName;
        }
    }

    private final HttpServer server;
    private final BlockingQueue<PutRecords> received = new LinkedBlockingQueue<>();
    private long sequenceNumber;

    public UploadServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try {
                answer(exchange);
            } catch (JSONException e) {
                throw new IOException(e);
            }
        });
        server.start();
    }

    public String getEndPoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /**
     * Waits at most the given time for the next request received, and returns it, or null.
     */
    public PutRecords takeRequest(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void close() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException, JSONException {
        int status = 200;
        JSONObject answer = new JSONObject();
        if (!"Kinesis_20131202.PutRecords".equals(exchange.getRequestHeaders().getFirst("X-Amz-Target"))) {
            status = 400;
            answer.put("__type", "UnknownOperationException");
        } else {
            JSONObject request = new JSONObject(read(exchange.getRequestBody()));
            PutRecords putRecords = new PutRecords(request.getString("StreamName"));
            JSONArray records = request.getJSONArray("Records");
            JSONArray results = new JSONArray();
            int failed = 0;
            for (int i = 0; i < records.length(); i++) {
                JSONObject record = records.optJSONObject(i);
                if (record == null || !record.has("Data") || !record.has("PartitionKey")) {
                    failed++;
                    results.put(new JSONObject().put("ErrorCode", "ValidationException"));
                    continue;
                }
                putRecords.records.add(new String(
                        Base64.decode(record.getString("Data"), Base64.DEFAULT), StandardCharsets.UTF_8));
                results.put(new JSONObject().put("SequenceNumber", String.valueOf(++sequenceNumber))
                        .put("ShardId", "shardId-000000000000"));
            }
            answer.put("FailedRecordCount", failed).put("Records", results);
            received.add(putRecords);
        }
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/x-amz-json-1.1");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String read(InputStream body) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = body.read(buffer)) > 0; ) {
            bytes.write(buffer, 0, n);
        }
        return bytes.toString("UTF-8");
    }
}
