/*
 * Issues a GET whose reply arrives as a ByteArrayWrapper, optionally gunzipped. It builds a
 * DecompressingByteArrayRequest, hands it to RequestWrapper, and reaches that request through
 * getRequest to change headers.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.util.ByteArrayWrapper;
import com.android.volley.Request;

import java.util.Map;

public class GetRequestWithByteArrayResponse extends RequestWrapper<ByteArrayWrapper> {

    /**
     * Defaults gunzip to false.
     */
    public GetRequestWithByteArrayResponse(String url, NetworkCallback<ByteArrayWrapper> callback) {
        this(url, callback, false);
    }

    public GetRequestWithByteArrayResponse(String url, NetworkCallback<ByteArrayWrapper> callback, boolean gunzip) {
        super(new DecompressingByteArrayRequest(url, gunzip, callback));
    }

    /**
     * Value comes before name. The header is set only when the wrapped request is a
     * SimpleGenericRequest; otherwise the call does nothing.
     */
    public void addRequestHeader(String value, String name) {
        Request<ByteArrayWrapper> request = getRequest();
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest) request).addRequestHeader(value, name);
        }
    }

    /**
     * Adds the given entries to the current headers instead of replacing them, and only for a
     * SimpleGenericRequest.
     */
    public void setRequestHeaders(Map<String, String> headers) {
        Request<ByteArrayWrapper> request = getRequest();
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest) request).setRequestHeaders(headers);
        }
    }
}
