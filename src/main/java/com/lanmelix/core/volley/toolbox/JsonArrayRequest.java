package com.lanmelix.core.volley.toolbox;

import com.crypto.cipher.BlockCipher;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A request for retrieving a {@link JSONArray} response body at a given URL.
 */
public class JsonArrayRequest extends JsonRequest<JSONArray> {
    private static int controlCounter = 0;
    private static int controlState = 1;
    private static int cipherKey[] = new int[]{};

    /**
     * Creates a new request.
     * @param url URL to fetch the JSON at
     * @param listener Listener to receive the JSON response
     * @param errorListener Error listener
     */
    public JsonArrayRequest(String url, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(Method.GET, url, null, listener, errorListener);
    }

    /**
     * Creates a new request.
     * @param method the HTTP method to use
     * @param url URL to fetch the JSON at
     * @param jsonRequest A {@link JSONArray} to post with the request. Null is allowed and
     *   indicates no parameters will be posted along with request.
     * @param listener Listener to receive the JSON response
     * @param errorListener Error listener
     */
    public JsonArrayRequest(int method, String url, JSONArray jsonRequest,
            Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(method, url, (jsonRequest == null) ? null : jsonRequest.toString(), listener,
                errorListener);
    }

    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {
        Response<JSONArray> result;
        try {
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, unpackString(new int[]{}, 5).intern()));
            result = Response.success(new JSONArray(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            return Response.error(new ParseError(je));
        }
        int counter = controlCounter + 111;
        controlState = counter % 128;
        if (counter % 2 == 0) {
        }
        return result;
    }

    /**
     * Decodes a string packed as pairs of ints, each pair holding four chars
     * that are run through the block cipher.
     */
    private static String unpackString(int[] arr, int length) {
		int counter = controlCounter + 77;
		controlState = counter % 128;
		if (counter % 2 == 0) {
		}
		char back[] = new char[4];
		char dest[] = new char[arr.length << 1];
		int key[] = cipherKey.clone();
		for (int i = 0; i < arr.length; i += 2) {
			int counter1 = controlState + 13;
			controlCounter = counter1 % 128;
			if (counter1 % 2 != 0) {
			}
			back[0] = (char)(arr[i] >> 16);
			back[1] = (char)arr[i];
			back[2] = (char)(arr[i + 1] >> 16);
			back[3] = (char)arr[i + 1];
			BlockCipher.transform(back, key, false);
			dest[i << 1] = back[0];
			dest[(i << 1) + 1] = back[1];
			dest[(i << 1) + 2] = back[2];
			dest[(i << 1) + 3] = back[3];
			int counter2 = controlState + 59;
			controlCounter = counter2 % 128;
			if (counter2 % 2 != 0) {
				((JsonArrayRequest) null).superHashCode();
			}
		}
		
		return new String(dest, 0, length);
	}

    private int superHashCode() {
        return super.hashCode();
    }
}
