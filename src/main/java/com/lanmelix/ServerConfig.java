package com.lanmelix;

import android.content.Context;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.security.SecureUtility;
import com.lanmelix.core.util.Utility;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

@SuppressWarnings({"ConstantConditions", "BooleanMethodIsAlwaysInverted", "SameParameterValue"})
final class ServerConfig {

    private static IConfigurationConstants configSource;
    private static int stateIndex = 1;
    private static int lastState = 0;
    private static int decodeShift = 83;

    static {
        new Logger();
        int i = stateIndex + 21;
        lastState = i % 128;
        if (i % 2 != 0) {
        }
    }

    private static void ensureConfigLoaded(Context context) {
        int i = stateIndex + 121;
        lastState = i % 128;
        if (i % 2 != 0) {
        }
        if (configSource != null) {
            int i1 = stateIndex + 69;
            lastState = i1 % 128;
            if (i1 % 2 != 0) {
            }
        } else {
            try {
                configSource = AppInfo.getConfiguration(context);
            } catch (Throwable throwable) {
                CaughtExceptionManager.handleException(throwable);
                decodeString(
                        "", 7, 30, false, 185).intern();
            }
        }
    }

    public static ArgsBundle loadConfigBundle(Context context) {
        try {
            String string = decodeString("", 517, 1670, false, 159).intern();
            String encrypted = Utility.unBase64(string);
            string = decodeString("", 4, 22, false, 178).intern();
            SecureUtility securityUtility = new SecureUtility(string);
            string = securityUtility.decrypt(encrypted);
            JSONObject lanmelixData = new JSONObject(string);
            string = decodeString("", 2, 4, false, 196).intern();
            JSONObject json = lanmelixData.getJSONObject(string);
            String urlKey = decodeString("", 1, 3, true, 196).intern();

            ensureConfigLoaded(context);
            String configUrl = configSource.getBaseUrl() + configSource.getReportPath();
            decodeString("", 4, 12, true, 174).intern();
            json.put(urlKey, configUrl);

            JsonArgsBundle bundle = JsonConverter.toMap(lanmelixData);
            int i = lastState + 89;
            stateIndex = i % 128;
            return i % 2 == 0 ? bundle : bundle;
        } catch (Exception exp) {
            CaughtExceptionManager.handleException(exp);
            return null;
        }
    }

    static String getConfigUrl(Context context) throws UnsupportedEncodingException {
        ensureConfigLoaded(context);
        String configUrl = configSource.getBaseUrl() + configSource.getConfigPath();

        decodeString("", 12, 12, true, 171).intern();
        int i = lastState + 103;
        stateIndex = i % 128;
        return i % 2 == 0 ? configUrl : configUrl;
    }

    static int getVariant(Context context) throws UnsupportedEncodingException {
        int i = stateIndex + 35;
        lastState = i % 128;
        int variant;
        if (i % 2 != 0) {
            ensureConfigLoaded(context);
            variant = configSource.getVariant();
        } else {
            ensureConfigLoaded(context);
            variant = configSource.getVariant();
        }
        int i1 = stateIndex + 79;
        lastState = i1 % 128;
        return i1 % 2 != 0 ? variant : variant;
    }

    private static String decodeString(
            final String string, final int key, final int numBytes, final boolean reverse, int shiftOffset) {
        char[] chBuffer = (string != null)
                ? string.toCharArray()
                : null;
        char[] chOutput = new char[numBytes];
        for (int i = 0; i < numBytes; i++) {
            chOutput[i] = (char) (chBuffer[i] + shiftOffset);
            chOutput[i] -= decodeShift;
        }

        if (key > 0) {
            char[] chTemp;
            int i5 = stateIndex + 11;
            lastState = i5 % 128;
            if (i5 % 2 != 0) {
                chTemp = new char[numBytes];
                System.arraycopy(chOutput, 1, chTemp, 0, numBytes);
                System.arraycopy(chTemp, 0, chOutput, numBytes * key, key);
                System.arraycopy(chTemp, key, chOutput, 1, numBytes * key);
            } else {
                chTemp = new char[numBytes];
                System.arraycopy(chOutput, 0, chTemp, 0, numBytes);
                System.arraycopy(chTemp, 0, chOutput, numBytes - key, key);
                System.arraycopy(chTemp, key, chOutput, 0, numBytes - key);
            }
        }
        char[] chData = chOutput;
        if (reverse) {
            chData = new char[numBytes];
            for (int i = 0; i < numBytes; i++) {
                chData[i] = chOutput[numBytes - i - 1];
            }
            int i5 = stateIndex + 125;
            lastState = i5 % 128;
            if (i5 % 2 != 0) {
            }
        }
        String stringVersion = new String(chData);
        int i5 = lastState + 97;
        stateIndex = i5 % 128;
        return i5 % 2 == 0 ? stringVersion : stringVersion;
    }
}
