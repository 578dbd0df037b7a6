/*
 * Issues a POST with a raw byte body and parses the reply as a JSONObject. It wraps a
 * CompressedJsonRequest in RequestWrapper and edits headers on that request through getRequest.
 */
package com.lanmelix.core.network;

import com.android.volley.Request;

import java.util.Map;

import org.json.JSONObject;

public class PostRequestWithJsonResponse extends RequestWrapper<JSONObject> {

    /**
     * Defaults both gzip and gunzip to false.
     */
    public PostRequestWithJsonResponse(String url, byte[] body, NetworkCallback<JSONObject> callback) {
        this(url, body, false, false, callback);
    }

    public PostRequestWithJsonResponse(String url, byte[] body, boolean gzip, boolean gunzip, NetworkCallback<JSONObject> callback) {
        super(new CompressedJsonRequest(RequestMethod.POST, url, body, gzip, gunzip, callback));
    }

    /**
     * Value comes before name. The header is set only when the wrapped request is a
     * SimpleGenericRequest; otherwise the call is ignored.
     */
    public void addRequestHeader(String value, String name) {
        Request<JSONObject> request = getRequest();
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest) request).addRequestHeader(value, name);
        }
    }

    /**
     * Adds the entries to the current headers without clearing them, and only for a
     * SimpleGenericRequest.
     */
    public void setRequestHeaders(Map<String, String> headers) {
        Request<JSONObject> request = getRequest();
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest) request).setRequestHeaders(headers);
        }
    }
}
