package com.lanmelix.core.network;

import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.http.AndroidHttpClient;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.async.ICallback;
import com.lanmelix.core.async.SuccessCallback;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.messaging.LocalMessageReceiver;
import com.lanmelix.core.messaging.LocalMessagesManager;
import com.lanmelix.core.volley.DefaultRetryPolicy;
import com.lanmelix.core.volley.ExecutorDelivery;
import com.lanmelix.core.volley.Request;
import com.lanmelix.core.volley.RequestQueue;
import com.lanmelix.core.volley.toolbox.BasicNetwork;
import com.lanmelix.core.volley.toolbox.DiskBasedCache;
import com.lanmelix.core.volley.toolbox.HttpClientStack;
import com.lanmelix.core.volley.toolbox.HttpStack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
* Access to a {@link RequestQueue} in order to add requests to be executed and get notified when
* the execution succeeded/failed.
* Note that {@link #start(Context)} should be called before adding requests
* so the {@link #ctx} is not null
*/
public class NetworkManager implements INetworkManager {
    protected static final String defaultUniqueIdentifier = "Default";
    protected final String uniqueKey;

    private HandlerThread handlerThread;
    private Handler callbackHandler;

    public static final String CERTIFICATE_CHANGE_KEY = "";

    protected static final String USER_AGENT = "CoreUtils/0";
    protected static final ILogger logger = new Logger();
    protected Context ctx;
    private volatile boolean running = false;
    private volatile boolean starting = false;

    /** Key used to decode the obfuscated strings of this class */
    private static long decodeKey = 8536311461070811001L;
    /** Encoded characters of the obfuscated strings of this class */
    private static char[] encodedChars = new char[]{};

    private static final Map<String, INetworkManager> instances = new HashMap<String, INetworkManager>();
    private AndroidHttpClient httpClient;
    /** Request queue for Volley */
    private RequestQueue mRequestQueue;

    protected NetworkManager(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public static synchronized INetworkManager createInstance(String uniqueKey){
        decodeString(0, 16, '\0').intern();
        if(uniqueKey == null)
            uniqueKey = decodeString(16, 7, '\uf421').intern();
        decodeString(23, 23, '\udb85').intern();

        if(!instances.containsKey(uniqueKey)){
            INetworkManager instance = new NetworkManager(uniqueKey);
            instances.put(uniqueKey, instance);

            return instance;
        }

        return getInstance(uniqueKey);
    }

    public static synchronized INetworkManager getInstance(String uniqueKey){
        if(uniqueKey == null)
            uniqueKey = decodeString(16, 7, '\uf421').intern();

        return instances.get(uniqueKey);
    }

    public static synchronized INetworkManager removeInstance(String uniqueKey){
        if(uniqueKey == null)
            uniqueKey = decodeString(16, 7, '\uf421').intern();

        return instances.remove(uniqueKey);
    }

    public String getUniqueKey(){
        return uniqueKey;
    }

    public static void stopAll(){
        for(INetworkManager instance : instances.values()) {
            instance.stop();
        }
    }

    public static void startAll(Context ctx){
        for(INetworkManager instance : instances.values()) {
            instance.start(ctx);
        }
    }

    /**
     * It will create a new {@link RequestQueue} instance.
     * {@link NetworkManager#stop()} should be called to stop the new threads.
     * @param ctx
     */
    @Override
    public synchronized void start(Context ctx){
        start(ctx, null);
    }

    @Override
    public void start(Context ctx, SuccessCallback<Boolean> callback){
        decodeString(46, 31, '\0').intern();
        if(ctx == null)
            throw new NullPointerException(decodeString(77, 21, '\u4c3f').intern());

        if(running) {
            decodeString(98, 23, '\0').intern();
            if(callback != null)
                callback.onFinished(true);
            return;
        }
        else if(starting){
            decodeString(121, 24, '\0').intern();
            return;
        }

        starting = true;
        this.ctx = ctx;

        try {
            String handlerThreadName = decodeString(145, 12, '\0').intern() + uniqueKey;

            handlerThread = new HandlerThread(handlerThreadName);
            handlerThread.start();

            Looper looper = handlerThread.getLooper();
            callbackHandler = new android.os.Handler(looper);

        } catch (Throwable e) {
            CaughtExceptionManager.handleException(e);
            decodeString(157, 53, '\uc73e').intern();
        }

        try {
            File cacheDir = new File(ctx.getCacheDir(), decodeString(372, 9, '\ub55c').intern());
            HttpStack stack = createHttpStack(ctx);
            BasicNetwork network = new BasicNetwork(stack);

            Handler callbackClone = callbackHandler;
            if(callbackHandler == null){
                Looper looper = Looper.getMainLooper();
                callbackClone = new Handler(looper);
            }

            mRequestQueue = new RequestQueue(new DiskBasedCache(cacheDir), network, 4,
                    new ExecutorDelivery(callbackClone));
            mRequestQueue.start();
            running = true;
            starting = false;

            LocalMessagesManager.getInstance(ctx).registerReceiver(getReceiver(), new IntentFilter(decodeString(210, 36, '\u060a').intern()));

            if(callback != null)
                callback.onFinished(true);
        }
        catch (Throwable e) {
            CaughtExceptionManager.handleException(e);
            decodeString(157, 53, '\uc73e').intern();
        }
    }

    protected LocalMessageReceiver getReceiver(){
        return messageReceiver;
    }

    private LocalMessageReceiver messageReceiver = new LocalMessageReceiver() {
        @Override
        protected void onReceive(Context ctx, String tag, Bundle data) {
            logger.d("On Force Logout Received", "On Force Logout Received");
        }
    };

    public boolean isRunning(){
        return running;
    }

    /**
     * This method should be called before stopping the process where {@link NetworkManager} is used
     * <br/>
     * Warning: It will call {@link RequestQueue#stop()} which will interrupt all requests in progress.
     */
    @Override
    public synchronized void stop(){
        running = false;

        if(httpClient != null){
            httpClient.close();
            httpClient = null;
        }

        if(mRequestQueue != null){
            mRequestQueue.stop();
            mRequestQueue = null;
        }

        if(handlerThread != null) {
            handlerThread.quit();
            handlerThread = null;
        }

        starting = false;
    }

    /**
     * Adds the specified request to the queue, if tag is specified
     * then it is used else Default TAG is used.
     *
     * @param req request to be queued
     * @param tag tag of the request
     */
    @Override
    public <T, P extends Request<T>> void addToRequestQueue(IRequest<T, P> req, String tag) {
        if(!running){
            decodeString(246, 35, '\u4138').intern();
            return;
        }

        try {
            decodeString(281, 52, '\0').intern();
            if(TextUtils.isEmpty(tag))
                tag = decodeString(333, 11, '\u9478').intern();
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
            decodeString(344, 28, '\ue9c9').intern();
            return;
        }

        try {
            // Set the tag on the request
            req.setRequestTag(tag);
            // Disable caching for all requests
            req.setRequestShouldCache(false);
            // 30 seconds timeout with a single retry
            req.setRequestRetryPolicy(new RetryPolicyWrapper<>(new DefaultRetryPolicy(
                            30000,
                            1,
                            1f)));

            req.setErrorCallback(getNetworkErrorCallback());

            mRequestQueue.add(req.getRequest());
        } catch (Exception e) {
            CaughtExceptionManager.handleException(e);
            decodeString(344, 28, '\ue9c9').intern();
        }
    }

    protected ICallback<Exception> getNetworkErrorCallback(){
        return null;
    }

    /**
     * Adds the specified request to the queue using the Default TAG.
     *
     * @param req request to be queued
     * @param <P>
     * @param <T>
     */
    @Override
    public <T, P extends Request<T>> void addToRequestQueue(IRequest<T, P> req) {
        addToRequestQueue(req, decodeString(333, 11, '\u9478').intern());
    }

    @Override
    public boolean isStarted() {
        return running;
    }

    /**
     * Cancels all pending requests by the specified TAG, it is important
     * to specify a TAG so that the pending/ongoing requests can be cancelled.
     *
     * @param tag tag name of the request to be cancelled
     */
    @Override
    public void cancelPendingRequests(String tag) {
        if (mRequestQueue != null) {
            mRequestQueue.cancelAll(tag);
        }
    }

    /**
     * Creates the {@link HttpStack} backed by a new {@link AndroidHttpClient}.
     */
    protected HttpStack createHttpStack(Context ctx) {
        try {
            String userAgent = decodeString(381, 11, '\u69ca').intern();
            try {
                String packageName;
                Object manager;
                Object info;
                try {
                    packageName = (String) Class.forName(decodeString(392, 23, '\uf722').intern())
                            .getMethod(decodeString(415, 14, '\0').intern()).invoke(ctx);
                    manager = Class.forName(decodeString(392, 23, '\uf722').intern())
                            .getMethod(decodeString(429, 17, '\ub26e').intern()).invoke(ctx);
                    info = Class.forName(decodeString(446, 33, '\ua849').intern())
                            .getMethod(decodeString(479, 14, '\0').intern(), String.class, int.class)
                            .invoke(manager, packageName, 0);
                } catch (Throwable e1) {
                    // Unwrap the exception thrown by the invoked method
                    Throwable e = e1.getCause();
                    if (e != null) {
                        throw e;
                    }
                    throw e1;
                }
                userAgent = packageName + decodeString(493, 1, '\0').intern()
                        + Class.forName(decodeString(494, 30, '\u879d').intern())
                                .getField(decodeString(524, 11, '\0').intern()).getInt(info);
            }
            catch (PackageManager.NameNotFoundException e) {
                // Keep the default user agent
            }

            httpClient = AndroidHttpClient.newInstance(userAgent);

            return new HttpClientStack(httpClient);
        } catch (Throwable e) {
            throw rethrow(e);
        }
    }

    /** Decodes an obfuscated string from the encoded character table. */
    private static String decodeString(int offset, int length, char mask) {
        char[] chars = new char[length];
        for (int i = 0; i < length; i++) {
            chars[i] = (char) (int) (encodedChars[offset + i] ^ i * decodeKey ^ mask);
        }
        return new String(chars);
    }

    /** Throws the given throwable without wrapping it, even if it is checked. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
