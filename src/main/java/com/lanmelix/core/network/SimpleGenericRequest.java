package com.lanmelix.core.network;

import com.text.cipher.CharBitMath;
import com.lanmelix.core.async.ICallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public abstract class SimpleGenericRequest<T> extends Request<T> {

    private static char[] alphabet = {};
    private static char gridSize = '\u0003';

    private final byte[] body;
    SimpleGenericRequest(int method, String url, byte[] body, final NetworkCallback<T> callback) {

        super(method, url, new Response.ErrorListener() {
            @Override
            public final void onErrorResponse(VolleyError error) {
                if (callback != null) {
                    callback.onError(new BaseNetworkError(error));
                }
            }
        });
        this.body = body;
    }

    abstract void deliverResult(T response);

    private ICallback<Exception> errorCallback;
    private Map<String, String> headers;

    private String contentTypeOverride;

    protected void setErrorCallback(ICallback<Exception> errorCallback) {
        this.errorCallback = errorCallback;
    }

    public void addRequestHeader(String value, String name) {
        headers = getHeaders();
        headers.put(name, value);
        extractContentType();
    }

    public void setRequestHeaders(Map<String,String> headers) {
        this.headers = getHeaders();
        this.headers.putAll(headers);
        extractContentType();
    }

    private void extractContentType() {
        if (headers == null) {
            return;
        }
        if (headers.containsKey(decodeString("", 12, (byte) 76).intern())) {
            contentTypeOverride = headers.get(decodeString("", 12, (byte) 76).intern());

            headers.remove(decodeString("", 12, (byte) 76).intern());
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map<String, String> headers;

        if (this.headers != null) {
            headers = this.headers;
        } else {
            try {
                Map<String, String> superHeaders = super.getHeaders();
                this.headers = new HashMap<>();
                this.headers.putAll(superHeaders);
                headers = this.headers;
            } catch (AuthFailureError authFailureError) {
                return Collections.emptyMap();
            }
        }

        return headers;
    }

    @Override
    public String getBodyContentType() {
        return contentTypeOverride == null ? super.getBodyContentType() : contentTypeOverride;
    }

    @Override
    protected VolleyError parseNetworkError(VolleyError volleyError) {

        if (errorCallback != null) {
            errorCallback.onFinished(volleyError);
        }

        return super.parseNetworkError(volleyError);
    }

    @Override
    protected final void deliverResponse(T response) {
        deliverResult(response);
    }

    @Override
    public byte[] getBody() {
        return body;
    }

    // Decodes an encoded literal by substituting character pairs over a grid of the alphabet.
    private static String decodeString(String encoded, int length, byte offset) {
        char[] chars = encoded != null ? encoded.toCharArray() : null;
        char[] alphabet = SimpleGenericRequest.alphabet;
        char gridSize = SimpleGenericRequest.gridSize;
        char[] result = new char[length];
        if (length % 2 != 0) {
            length--;
            result[length] = (char) (chars[length] - offset);
        }
        if (length > 1) {
            for (int i = 0; i < length; i += 2) {
                char first = chars[i];
                char second = chars[i + 1];
                if (first == second) {
                    result[i] = (char) (first - offset);
                    result[i + 1] = (char) (second - offset);
                    continue;
                }
                int firstRow = CharBitMath.rowOf(first, gridSize);
                int firstColumn = CharBitMath.columnOf(first, gridSize);
                int secondRow = CharBitMath.rowOf(second, gridSize);
                int secondColumn = CharBitMath.columnOf(second, gridSize);
                if (firstColumn == secondColumn) {
                    int shiftedFirstRow = CharBitMath.wrapNext(firstRow, gridSize);
                    int shiftedSecondRow = CharBitMath.wrapNext(secondRow, gridSize);
                    result[i] = alphabet[CharBitMath.cellIndex(shiftedFirstRow, firstColumn, gridSize)];
                    result[i + 1] = alphabet[CharBitMath.cellIndex(shiftedSecondRow, secondColumn, gridSize)];
                } else if (firstRow == secondRow) {
                    int shiftedFirstColumn = CharBitMath.wrapNext(firstColumn, gridSize);
                    int shiftedSecondColumn = CharBitMath.wrapNext(secondColumn, gridSize);
                    result[i] = alphabet[CharBitMath.cellIndex(firstRow, shiftedFirstColumn, gridSize)];
                    result[i + 1] = alphabet[CharBitMath.cellIndex(secondRow, shiftedSecondColumn, gridSize)];
                } else {
                    result[i] = alphabet[CharBitMath.cellIndex(firstRow, secondColumn, gridSize)];
                    result[i + 1] = alphabet[CharBitMath.cellIndex(secondRow, firstColumn, gridSize)];
                }
            }
        }
        return new String(result);
    }
}
