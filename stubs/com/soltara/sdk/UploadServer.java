/*
 * Stand-in for the endpoint that SoltaRa uploads to (AWS Kinesis PutRecords), which can't be had
 * here: a small HTTP server on 127.0.0.1, on a port that the system chooses, that takes PutRecords
 * requests and keeps what each one brings, the stream and the data of each record. Point
 * SoltaRa.uploadEndPoint at getEndPoint().
 */
package com.soltara.sdk;

import android.util.Base64;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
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

    private final ServerSocket serverSocket;
    private final BlockingQueue<PutRecords> received = new LinkedBlockingQueue<>();
    private long sequenceNumber;

    public UploadServer() throws IOException {
        serverSocket = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                serve();
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    public String getEndPoint() {
        return "http://127.0.0.1:" + serverSocket.getLocalPort() + "/";
    }

    /**
     * Waits at most the given time for the next request received, and returns it, or null.
     */
    public PutRecords takeRequest(long timeoutMillis) throws InterruptedException {
        return received.poll(timeoutMillis, TimeUnit.MILLISECONDS);
    }

    public void close() throws IOException {
        serverSocket.close();
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try (Socket client = serverSocket.accept()) {
                answer(client);
            } catch (Exception e) {
                // a closed server, or a request that broke off
            }
        }
    }

    private void answer(Socket client) throws Exception {
        // The body is JSON of base64 text, so its characters are its bytes.
        BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), "UTF-8"));
        String target = null;
        int length = 0;
        for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
            int colon = line.indexOf(':');
            String name = colon < 0 ? "" : line.substring(0, colon).trim();
            String value = line.substring(colon + 1).trim();
            if (name.equalsIgnoreCase("Content-Length")) {
                length = Integer.parseInt(value);
            } else if (name.equalsIgnoreCase("X-Amz-Target")) {
                target = value;
            }
        }
        char[] body = new char[length];
        for (int read = 0; read < length; ) {
            read += in.read(body, read, length - read);
        }
        String status = "200 OK";
        JSONObject answer = new JSONObject();
        if (!"Kinesis_20131202.PutRecords".equals(target)) {
            status = "400 Bad Request";
            answer.put("__type", "UnknownOperationException");
        } else {
            JSONObject request = new JSONObject(new String(body));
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
                        Base64.decode(record.getString("Data"), Base64.DEFAULT), "UTF-8"));
                results.put(new JSONObject().put("SequenceNumber", String.valueOf(++sequenceNumber))
                        .put("ShardId", "shardId-000000000000"));
            }
            answer.put("FailedRecordCount", failed).put("Records", results);
            received.add(putRecords);
        }
        byte[] bytes = answer.toString().getBytes("UTF-8");
        OutputStream out = client.getOutputStream();
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: application/x-amz-json-1.1"
                + "\r\nContent-Length: " + bytes.length + "\r\nConnection: close\r\n\r\n")
                .getBytes("UTF-8"));
        out.write(bytes);
        out.flush();
    }
}
