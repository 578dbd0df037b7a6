/*
 * Issues a GET whose reply is parsed as a JSONObject. It wraps a CompressedJsonRequest with a null
 * body in RequestWrapper and edits headers on that request through getRequest.
 */
package com.lanmelix.core.network;

import com.android.volley.Request;

import java.util.Map;

import org.json.JSONObject;

public class GetRequestWithJsonResponse extends RequestWrapper<JSONObject> {

    public GetRequestWithJsonResponse(String url, NetworkCallback<JSONObject> callback) {
        // Defaults gunzip to false.
        this(url, callback, false);
    }

    public GetRequestWithJsonResponse(String url, NetworkCallback<JSONObject> callback, boolean gunzip) {
        super(new CompressedJsonRequest(RequestMethod.GET, url, null, gunzip, false, callback));
    }

    /**
     * Value comes before name. The header is set only when the wrapped request is a
     * SimpleGenericRequest; otherwise nothing happens.
     */
    public void addRequestHeader(String value, String name) {
        Request<JSONObject> request = getRequest();
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest) request).addRequestHeader(value, name);
        }
    }

    /**
     * Merges the entries into the existing headers rather than replacing them, and only for a
     * SimpleGenericRequest.
     */
    public void setRequestHeaders(Map<String, String> headers) {
        Request<JSONObject> request = getRequest();
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest) request).setRequestHeaders(headers);
        }
    }
}
