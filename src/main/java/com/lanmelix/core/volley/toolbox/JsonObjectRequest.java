/*
 * Parses an HTTP response body into a JSON object for a Volley request, optionally sending a JSON
 * object as the request body. The constructors turn the outgoing object into its string form, and
 * parseNetworkResponse decodes the bytes with the charset from the response headers (falling back
 * to the name from xorUnmaskString), then attaches cache headers. The static counters are shared
 * by both methods but never affect what they return.
 */
package com.lanmelix.core.volley.toolbox;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A request for retrieving a {@link JSONObject} response body at a given URL, allowing for an
 * optional {@link JSONObject} to be passed in as part of the request body.
 */
public class JsonObjectRequest extends JsonRequest<JSONObject> {
    private static int controlCounter = 0;
    private static int controlState = 1;
    /**
     * Only the low 16 bits of this key reach the result, because each unmasked value is cast to
     * char.
     */
    private static long xorKey = 1015113082875612724L;

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest,
            Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null body is passed on as null, so nothing is posted.
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    /**
     * The method follows the body: no JSON object gives GET, otherwise POST.
     */
    public JsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
            Response.ErrorListener errorListener) {
        this(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest,
                listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> result;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, xorUnmaskString("").intern()));
            result = Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
        int counter = controlCounter + 9;
        controlState = counter % 128;
        if (counter % 2 == 0) {
        }
        return result;
    }

    /**
     * Decodes a string whose first char is the key multiplier and whose remaining
     * chars are XOR-masked with their index, that char and the static key.
     */
    private static String xorUnmaskString(String str) {
		int counter = controlCounter + 25;
		controlState = counter % 128;
		char[] chars;
		if (counter % 2 == 0) {
			((JsonObjectRequest) null).superHashCode();
		}
		if (str != null) {
			int counter1 = controlCounter + 105;
			controlState = counter1 % 128;
			chars = str.toCharArray();
		} else {
			chars = null;
		}
		// The first char is the key multiplier, so the result is one char shorter than the input.
		char keyChar = chars[0];
		char[] result = new char[chars.length - 1];
		for (int i = 1; i < chars.length; i++) {
			result[i - 1] = (char)(chars[i] ^ i * keyChar ^ xorKey);
			int counter1 = controlCounter + 71;
			controlState = counter1 % 128;
			if (counter1 % 2 == 0) {
			}
		}
		return new String(result);
	}

    private int superHashCode() {
        return super.hashCode();
    }
}
