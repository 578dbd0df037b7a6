/*
 * Adapts a Volley error to INetworkError, reading status code, body and headers from the error's
 * network response when one is present. The raw error is also exposed as an Exception through
 * getException.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.log.Logger;
import com.android.volley.ParseError;
import com.android.volley.VolleyError;

import java.util.Map;

public class BaseNetworkError implements INetworkError<VolleyError> {

    static {
        new Logger();
    }

    private final VolleyError volleyError;

    /**
     * A new ParseError carries no network response, so the result reports status -1 and null body
     * and headers.
     */
    public static INetworkError createParseError() {
        return new BaseNetworkError(new ParseError());
    }

    public BaseNetworkError(VolleyError volleyError) {
        this.volleyError = volleyError;
    }

    @Override
    public long getNetworkTimeMs() {
        return volleyError.getNetworkTimeMs();
    }

    @Override
    public int getStatusCode() {
        // Returns -1 when there is no wrapped error or it has no network response, as with an
        // error from createParseError.
        return volleyError == null || volleyError.networkResponse == null ? -1 : volleyError.networkResponse.statusCode;
    }

    @Override
    public byte[] getResponseBody() {
        return volleyError == null || volleyError.networkResponse == null ? null : volleyError.networkResponse.data;
    }

    @Override
    public Map<String, String> getResponseHeaders() {
        // Returns null, not an empty map, in the same no-response cases that give -1 above.
        return volleyError != null && volleyError.networkResponse != null ? volleyError.networkResponse.headers : null;
    }

    public Exception getException() {
        return volleyError;
    }
}
