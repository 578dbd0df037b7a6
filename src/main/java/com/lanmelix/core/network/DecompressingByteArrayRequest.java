/*
 * A Volley request that fetches a URL and turns the response into a ByteArrayWrapper for a
 * NetworkCallback. parseNetworkResponse runs first. It hands the headers to the callback, then
 * returns one of three things: an empty success, an error for a not-modified response, or a body
 * decompressed according to one header and wrapped with cache metadata. deliverResult then passes
 * the result to onFinished and sends any exception thrown there to CaughtExceptionManager.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.ByteArrayWrapper;
import com.lanmelix.core.util.CompressionLibrary;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

final class DecompressingByteArrayRequest extends SimpleGenericRequest {
    /**
     * Mixed into every char that decodeString produces. It is static and is not reassigned in this
     * class, so all instances share one value.
     */
    private static long mState = 4442826279612756829L;
    private byte[] cachedBody = null;
    private final NetworkCallback<ByteArrayWrapper> callback;
    /**
     * When true, parseNetworkResponse returns a success with a null result and no cache entry, so
     * the body is neither decompressed nor wrapped.
     */
    private boolean skipParsing;

    static {
        new Logger();
    }

    @Override
    final void deliverResult(Object result) {
        // The cast also succeeds for null, which is what the skip branches of parseNetworkResponse
        // produce.
        ByteArrayWrapper response = (ByteArrayWrapper) result;
        if (callback != null) {
            try {
                callback.onFinished(response);
            } catch (Throwable t) {
                CaughtExceptionManager.handleException(t);
            }
        }
    }

    DecompressingByteArrayRequest(final String url, final boolean skipParsing, final NetworkCallback<ByteArrayWrapper> callback) {
        // Passes 0, the url, null and the callback to the SimpleGenericRequest constructor. The
        // callback is also kept in this class for headers and results.
        super(0, url, null, callback);
        this.callback = callback;
        this.skipParsing = skipParsing;
    }

    @Override
    protected final Response<ByteArrayWrapper> parseNetworkResponse(final NetworkResponse response) {
        // Headers reach the callback before any body handling, so onHeaders runs even when the
        // body is skipped or the response is not modified.
        if (callback != null) {
            callback.onHeaders(response.headers);
        }
        Response<ByteArrayWrapper> dataResponse;
        // With no callback there is nowhere to deliver data, so the body is ignored and a null
        // success with no cache entry is returned.
        if (callback == null) {
            dataResponse = Response.success(null, null);
        } else if (skipParsing) {
            dataResponse = Response.success(null, null);
        } else if (response.notModified) {
            // A not-modified response is reported as a ParseError instead of producing a result.
            dataResponse = Response.error(new ParseError(response));
        } else {
            byte[] binaryData = response.data;
            // The header name and both encoding values come from decodeString and are interned. If
            // the header is absent or matches neither value, response.data is wrapped unchanged.
            if (response.headers.containsKey(decodeString("").intern())) {
                String contentEncoding = response.headers.get(decodeString("").intern());
                if (contentEncoding.equals(decodeString("").intern())) {
                    binaryData = CompressionLibrary.decompressGzipToByteArray(binaryData);
                } else if (contentEncoding.equals(decodeString("").intern())) {
                    binaryData = CompressionLibrary.decompressToByteArray(binaryData);
                }
            }
            // The cache metadata is parsed from the original response headers, while the wrapper
            // holds the bytes that may have been decompressed.
            Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
            ByteArrayWrapper responseWrapper = new ByteArrayWrapper(binaryData);
            dataResponse = Response.success(responseWrapper, entry);
        }
        return dataResponse;
    }

    @Override
    public final byte[] getBody() {
        return super.getBody();
    }

    // The first char is the key; every following char is XORed with its index times the key and with mState.
    private static String decodeString(String str) {
        char[] chars = str != null ? str.toCharArray() : null;
        char initialChar = chars[0];
        // The result is one char shorter than the input because the key char is not copied.
        char[] rawData = new char[chars.length - 1];
        for (int i = 1; i < chars.length; i++) {
            // mState is a long, so the XOR is done in long arithmetic and the cast keeps the low
            // 16 bits. For example, with key 65 and i = 2, the multiplier is 130.
            rawData[i - 1] = (char) (chars[i] ^ i * initialChar ^ mState);
        }
        return new String(rawData);
    }
}
