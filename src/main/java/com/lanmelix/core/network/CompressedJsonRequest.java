/*
 * Builds a request whose response body is turned into a JSONObject, gunzipping it either always,
 * when the constructor flag asks, or according to a response header that picks gzip or another
 * decompression routine. The constructor stores the listener and the flag, and can add two request
 * headers. The parser reports the headers to the listener first, then builds a success or
 * ParseError. The deliverResult method hands the parsed object to the listener. Header names and
 * values come from decodeString, which XORs entries of a static char table.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.CompressionLibrary;
import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request that retrieves a {@link JSONObject} response from a given URL, optionally decompressing the body,
 * and a <code>null</code> result for an empty response.
 */
final class CompressedJsonRequest extends SimpleGenericRequest {
    /**
     * When null, parsing is skipped and yields a null success, and deliverResult does nothing.
     */
    private final NetworkCallback<JSONObject> listener;
    private byte[] requestBody = null;
    /**
     * When true, the body is always gunzipped, ahead of the notModified and header checks.
     */
    private boolean decompressResponse;


    @Override
    protected final Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response mResponse = null;
        String charset = null;
        String responseString = null;

        if (listener != null) {
            // Headers reach the listener before any parsing, so they are seen even when parsing
            // later fails.
            listener.onHeaders(response.headers);
        }
        String jsonString =
                decodeString(62, 30, '\u75a5').intern();
        try {
            if (listener != null) {
                if (decompressResponse) {
                    jsonString =
                            decodeString(128, 47, '\0').intern();
                    charset = HttpHeaderParser.parseCharset(response.headers);
                    responseString = new String(CompressionLibrary.decompressGzipToByteArray(response.data), charset);
                    // An empty decompressed body gives a null result, but unlike the plain branch
                    // a cache entry is still parsed.
                    mResponse = Response.success(responseString.equals("") ? null : new JSONObject(responseString),
                            HttpHeaderParser.parseCacheHeaders(response));

                } else if (response.notModified) {
                    jsonString =
                            decodeString(175, 58, '\ub104').intern();
                    // A not-modified reply becomes a ParseError rather than a cached value.
                    mResponse = Response.error(new ParseError(response));

                } else {
                    byte[] data = response.data;
                    // If the header is absent or matches neither value, the raw bytes are parsed
                    // as they are.
                    if (response.headers.containsKey(decodeString(31, 16, '\u7856').intern())) {
                        String type = response.headers.get(decodeString(31, 16,
                                '\u7856').intern());
                        if (type.equals(decodeString(27, 4, '\ude3c').intern())) {
                            data = CompressionLibrary.decompressGzipToByteArray(data);
                        } else if (type.equals(decodeString(233, 7, '\0').intern())) {
                            // Decompress response data
                            data = CompressionLibrary.decompressToByteArray(data);
                        }
                    }
                    // parseCharset falls back to Volley's default charset when the content type
                    // names none.
                    charset = HttpHeaderParser.parseCharset(response.headers);
                    responseString = new String(data, charset);

                    //check that response string has content
                    jsonString = responseString;
                    if (jsonString.equals("")) {
                        jsonString =
                                decodeString(62, 30, '\u75a5').intern();
                        // A null cache entry means an empty reply is not cached.
                        mResponse = Response.success(null, null);
                    } else {
                        jsonString =
                                decodeString(240, 32, '\0').intern();
                        Object[] args = { responseString };
                        Cache.Entry entry = HttpHeaderParser.parseCacheHeaders(response);
                        mResponse = Response.success(new JSONObject(responseString), entry);
                    }
                }
            } else {
                jsonString =
                        decodeString(92, 36, '\udd33').intern();
                // Without a listener the body is never decoded.
                mResponse = Response.success(null, null);
            }
        } catch (UnsupportedEncodingException eu) {
            // Raised when the platform does not know the charset named in the headers.
            CaughtExceptionManager.handleException(eu);
            jsonString =
                    decodeString(272, 64, '\0').intern();
            Object[] args = { charset };
            mResponse = Response.error(new ParseError(response));

        } catch (JSONException e) {
            // Raised for a non-empty body that is not a JSON object.
            CaughtExceptionManager.handleException(e);
            jsonString =
                    decodeString(336, 62, '\uef61').intern();
            Object[] args = { charset, responseString };
            mResponse = Response.error(new ParseError(response));
        }

        return mResponse;
    }



    CompressedJsonRequest(int method, String url, byte[] compressedRequestBody,
            boolean decompressResponse, boolean compressRequest, NetworkCallback<JSONObject> listener) {

        // The body bytes are passed on unchanged; compressRequest only adds the two headers below.
        super(method, url, compressedRequestBody, listener);
        String urlTemp = decodeString(0, 27, '\0').intern();

        Object[] x = new Object[] { url };

        this.listener = listener;
        this.decompressResponse = decompressResponse;

        if (compressRequest){

            String key1 = decodeString(27, 4, '\ude3c').intern();
            String key2 = decodeString(31, 16, '\u7856').intern();
            // Both headers use the same decoded name, so whether the second replaces the first
            // depends on addRequestHeader.
            addRequestHeader(key1,key2);

            String key3 = decodeString(27, 4, '\ude3c').intern();
            String key4 = decodeString(47, 15, '\u59ef').intern();
            addRequestHeader(key3,key4);
        }

    }

    @Override
    public final byte[] getBody() {

        return super.getBody();
    }

    @Override
    final void deliverResult(Object response) {
        if (listener != null) {
            try {
                // The response is null or a JSONObject from parseNetworkResponse. Listener
                // failures are reported and swallowed, so they never escape into the delivery
                // code.
                listener.onFinished((JSONObject) response);
            } catch (Throwable th) {
                // catching everything possible, we don't care what errors client handler produced
                CaughtExceptionManager.handleException(th);
            }
        }
    }



    private static char[] decodeTable2 = new char[] {  };

    private static int cursorA;
    private static int cursorB;
    /**
     * Mixed into every decoded char, multiplied by the char's index.
     */
    private static long xorSeed;

    static {
        cursorA=0;
        cursorB=1;
        xorSeed=1154733853500777792l;
        new Logger();
        cursorB = (cursorA + 63) % 128;
    }

    /**
     * Output char cnt is table[offset+cnt] XOR (cnt*xorSeed) XOR secret. At cnt 0 the seed term is
     * zero, so with secret '\0' the first char is the table entry itself. Offset plus length must
     * not pass the table end, or an ArrayIndexOutOfBoundsException is thrown.
     */
    private static String decodeString(int offset, int length, char secret) {
        int cnt = 0;
        cursorB = (cursorA + 67) % 128;
        char[] result = new char[length];
        cursorB = (cursorA + 35) % 128;
        while (cnt < length) {
            // The long product may overflow; the char cast keeps only its low 16 bits.
            result[cnt] = (char)(decodeTable2[offset + cnt] ^ ((long)cnt * xorSeed) ^ secret);
            cnt++;
        }
        return new String(result);
    }

}
