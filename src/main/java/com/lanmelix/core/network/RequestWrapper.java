/*
 * Adapts a Volley Request to the IRequest interface. The constructor stores the request and
 * rejects a null or empty URL. Each method then forwards to the stored request: AuthFailureError
 * is turned into a CaughtExceptionManager call and a null return, the retry policy is wrapped in
 * RetryPolicyWrapper, and setters return this so calls can be chained.
 */
package com.lanmelix.core.network;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.android.volley.AuthFailureError;
import com.android.volley.Request;

import java.util.Map;

class RequestWrapper<T> implements IRequest<T, Request<T>> {
    /**
     * Every IRequest method reads or changes this same object, so changes made through the wrapper
     * show up for anyone holding the request.
     */
    private final Request<T> request;

    @Override
    public Request<T> getRequest() {
        return getWrappedRequest();
    }

    RequestWrapper(Request<T> request) {
        // The request is stored before the URL checks. A failed check throws out of the
        // constructor, so no wrapper is produced for a null or empty URL.
        this.request = request;
        // Null is checked first so that the length check below never calls a method on a null URL.
        if (request.getUrl() == null) {
            throw new NullPointerException(decodeString(0, 17, '\0').intern());
        }

        if (request.getUrl().length() == 0) {
            throw new IllegalArgumentException(decodeString(17, 19, '\0').intern());
        }
    }

    public Request<T> getWrappedRequest() {
        return request;
    }

    @Override
    public byte[] getRequestBody() {
        byte[] bytearrayrequest = null;
        try {
            // An AuthFailureError goes to CaughtExceptionManager and the method returns null.
            // Callers therefore see null both when there is no body and when this failure occurs.
            bytearrayrequest = request.getBody();
        } catch (AuthFailureError afe) {
            CaughtExceptionManager.handleException(afe);
        }
        return bytearrayrequest;
    }

    @Override
    public IRetryPolicy getRetryPolicy() {
        // Each call builds a new wrapper around whatever policy the request returns, so repeated
        // calls give distinct wrapper objects.
        IRetryPolicy policy = new RetryPolicyWrapper<>(request.getRetryPolicy());
        return policy;
    }

    @Override
    public String getRequestBodyContentType() {
        String contenttype = request.getBodyContentType();
        return contenttype;
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        Map<String, String> headers;
        try {
            headers = request.getHeaders();
        } catch (AuthFailureError afe) {
            CaughtExceptionManager.handleException(afe);
            // On AuthFailureError the headers are reported as null rather than as an empty map.
            return null;
        }
        return headers;
    }

    @Override
    public boolean isRequestCanceled() {
        boolean beencanceled = request.isCanceled();
        return beencanceled;
    }

    @Override
    public void cancelRequest() {
        request.cancel();
    }

    @Override
    public String getRequestCacheKey() {
        return request.getCacheKey();
    }

    @Override
    public int getRequestSequence() {
        int requestsequence = request.getSequence();
        return requestsequence;
    }

    @Override
    public IRequest<?, ?> setRequestSequence(int sequence) {
        // Returns this so calls can be chained, typed as the wildcard IRequest.
        request.setSequence(sequence);
        return this;
    }

    @Override
    public int getRequestTrafficStatsTag() {
        int requeststrafficstatstag = request.getTrafficStatsTag();
        return requeststrafficstatstag;
    }

    @Override
    public Object getRequestTag() {
        Object tag = request.getTag();
        return tag;
    }

    @Override
    public IRequest<?, ?> setRequestTag(Object tag) {
        request.setTag(tag);
        return this;
    }

    @Override
    public IRequest<?, ?> setRequestRetryPolicy(IRetryPolicy policy) {
        // The IRetryPolicy is unwrapped through getPolicy, and only the underlying Volley policy
        // is handed to the request.
        request.setRetryPolicy(policy.getPolicy());
        return this;
    }

    @Override
    public IRequest<?, ?> setRequestShouldCache(boolean shouldCache) {
        request.setShouldCache(shouldCache);
        return this;
    }

    @Override
    public boolean shouldCache() {
        boolean shouldCache = request.shouldCache();
        return shouldCache;
    }

    @Override
    public void setErrorCallback(ICallback callback) {
        // Only SimpleGenericRequest instances accept an error callback. For any other request type
        // this call does nothing.
        if (request instanceof SimpleGenericRequest) {
            ((SimpleGenericRequest) request).setErrorCallback(callback);
        }
    }

    @Override
    public int getTimeoutMs() {
        int timeout = request.getTimeoutMs();
        return timeout;
    }

    // Decodes limit chars of encodedChars starting at offset, XORing each with its index times mState and with key.
    private static String decodeString(int offset, int limit, char key) {
        // The output is exactly limit chars long, so offset + limit must not exceed
        // encodedChars.length.
        char[] errordata = new char[limit];
        for (int i = 0; i < errordata.length; i++) {
            // i * mState is a long product, so the XOR is done in long and the cast to char keeps
            // the low 16 bits.
            errordata[i] = (char) (encodedChars[offset + i] ^ i * mState ^ key);
        }

        return new String(errordata);
    }

    private static long mState = -943595850861543609L;
    /**
     * Shared by all calls to decodeString. The constructor reads indexes 0 to 16 for the null-URL
     * message and 17 to 35 for the empty-URL message.
     */
    private static char[] encodedChars = {};

}
