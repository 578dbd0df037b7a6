package com.lanmelix.core.io;

import com.lanmelix.core.log.Logger;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * This class stores a JSON request along with its metadata (retries, timestamp and expiry).
 *
 */
public class JsonRequestItem implements IRestrictedFolderItem {

    private String url;
    private String jsonData;
    private int numberOfRetries;
    private long timestamp;
    private long expiryTime;
    private int maxRetries;

    /**
     * Creates a new instance of {@link JsonRequestItem}.
     *
     * @param url The url to request.
     * @param jsonData The json data to send
     * @param expiryTime A point of time in millis to when the request is invalid/expired.
     */
    public JsonRequestItem(String url, String jsonData, long expiryTime) {
        this(url, jsonData, System.currentTimeMillis(), expiryTime);
    }

    /**
     * Creates a new instance of {@link JsonRequestItem}.
     *
     * @param url The url to request.
     * @param jsonData The json data to send
     * @param timestamp The time the Http request was issued
     * @param expiryTime A point of time in millis to when the request is invalid/expired.
     */
    public JsonRequestItem(String url, String jsonData, long timestamp, long expiryTime) {
        this(url, jsonData, timestamp, expiryTime, 5);
    }

    /**
     * Creates a new instance of {@link JsonRequestItem}.
     *
     * @param url The url to request.
     * @param jsonData The json data to send
     * @param timestamp The time the Http request was issued
     * @param expiryTime A point of time in millis to when the request is invalid/expired.
     * @param maxRetries The maximum number of retries; 0 or less means no limit.
     */
    public JsonRequestItem(String url, String jsonData, long timestamp, long expiryTime, int maxRetries) {
        this.url = url;
        this.jsonData = jsonData;
        this.numberOfRetries = 0;
        this.timestamp = timestamp;
        this.expiryTime = expiryTime;
        this.maxRetries = maxRetries;
    }

    public String getUrl() {
        return url;
    }

    public String getJsonData() {
        return jsonData;
    }

    public int getNumberOfRetries() {
        return numberOfRetries;
    }

    public int increaseNumberOfRetries() {
        return ++this.numberOfRetries;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        try {
            out.defaultWriteObject();
        } catch (IOException iO) {
            decodeString(null, 127, null, "").intern();
            throw iO;
        }
    }

    private void readObject(ObjectInputStream in)
            throws IOException, ClassNotFoundException {
        try {
            in.defaultReadObject();
        } catch (IOException iO) {
            decodeString(null, 127, null, "").intern();
            throw iO;
        } catch (ClassNotFoundException cNFE) {
            decodeString(null, 127, null, "").intern();
            throw cNFE;
        }
    }

    @Override
    public long getItemTimestamp() {
        return this.timestamp;
    }

    @Override
    public boolean isValid() {
        boolean timeValid = this.expiryTime > System.currentTimeMillis();
        boolean tryValid = this.maxRetries <= 0 || this.maxRetries > this.numberOfRetries;
        return timeValid && tryValid;
    }

    private static char[] charTable = new char[]{};
    private static boolean useAltDecoding = true;
    private static int shiftKey = 27;
    private static boolean useTableDecoding = true;
    private static int counterState = 0;
    private static int counterSeed = 1;

    static {
        new Logger();
        counterSeed = (counterState + 17) % 128;
        switch ((counterSeed % 2 != 0) ? 0 : 1) {}
    }

    private static String decodeString(String s, int i, int[] indexes, String toDecode) throws UnsupportedEncodingException {
        counterSeed = (counterState + 91) % 128;
        byte[] stringData = null;
        if (toDecode != null) {
            counterState = (counterSeed + 69) % 128;
            stringData = toDecode.getBytes("ISO-8859-1");
        }
        final char[] stringDecoded = s != null ? s.toCharArray() : null;
        final char[] table = charTable;
        final int key = shiftKey;
        if (useTableDecoding) {
            final int l = stringData.length;
            final char decoded[] = new char[l];

            for (int j = 0; j < l; ++j) {
                decoded[j] = (char) (table[stringData[l - 1 - j] + i] - key);
            }
            return new String(decoded);
        } else {
            if (useAltDecoding) {
                counterSeed = (counterState + 37) % 128;
                if (counterSeed % 2 == 0){

                }
                final int l = stringDecoded.length;
                final char decoded[] = new char[l];

                for (int j = 0; j < l; ++j) {
                    counterSeed = (counterState + 119) % 128;
                    if (counterSeed % 2 == 0){

                    }
                    decoded[j] = (char) (table[stringDecoded[l - 1 - j] - i] - key);
                }
                counterState = (counterSeed + 59) % 128;
                if (counterState % 2 != 0){

                }
                return new String(decoded);
            } else {
                final int l = indexes.length;
                final char decoded[] = new char[l];

                int j = 0;
                while (j < l) {
                    counterSeed = (counterState + 93) % 128;
                    switch ((counterSeed % 2 == 0) ? 1 : 0) {
                        case 1:
                            decoded[j] = (char) (table[indexes[l >> 0 | j] / i] - key);
                            j += 55;
                            break;
                        default:
                            decoded[j] = (char) (table[indexes[l - 1 - j] - i] - key);
                            ++j;
                    }
                }
                return new String(decoded);
            }
        }
    }
}
