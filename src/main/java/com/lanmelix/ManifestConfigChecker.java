package com.lanmelix;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.ILogger;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.security.SecureUtility;
import com.lanmelix.core.util.Utility;

import java.util.Iterator;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Checks the SDK configuration found in the application manifest meta-data,
 * logs the outcome and stores the pass/fail result in secure preferences.
 */
final class ManifestConfigChecker {

    private static long stringKey = 3315049232400504133L;
    private static char[] encodedChars = new char[]{};
    private static final ILogger logger = new Logger();
    private static Pattern validValuePattern = Pattern.compile(decode(625, 8, '\u4eee').intern());

    /**
     * Looks through the application meta-data for an entry with the expected key prefix
     * whose integer value equals the unique phone identity.
     *
     * @param context Application or service context used to read manifest meta-data.
     * @return {@code true} if such an entry is found; {@code false} otherwise.
     */
    static boolean hasMatchingIdentityMeta(Context context) {
        Bundle metaData = Utility.getApplicationMetaData(context);
        if (metaData != null) {
            Set<String> keySet = metaData.keySet();
            if (keySet != null) {
                int uid = Utility.getUniquePhoneIdentity();
                // Message and argument of a removed log call
                decode(0, 39, '\u000f').intern();
                String.valueOf(uid);
                Iterator<String> keyIterator = keySet.iterator();
                while (keyIterator.hasNext()) {
                    String metaKey = keyIterator.next();
                    if (metaKey.startsWith(decode(39, 14, '\0').intern())) {
                        int metaValue = metaData.getInt(metaKey);
                        if (metaValue == uid) {
                            decode(53, 46, '\uc1f0').intern();
                            return true;
                        }
                    }
                }
                return false;
            }
            return false;
        }
        return false;
    }

    // ── Manifest meta-data accessor ───────────────────────────────────────────

    /**
     * Read the string value of a single meta-data key from the application manifest.
     *
     * @param context      Application or service context.
     * @param metaKey      The meta-data key to look up.
     * @param defaultValue Value returned when {@code metaKey} is absent.
     * @return The string value of the key, or {@code defaultValue} if not found or on error.
     */
    private static String readMetaDataValue(Context context, String metaKey, String defaultValue) {
        try {
            try {
                PackageManager packageManager;
                try {
                    packageManager = (PackageManager) Class.forName(decode(99, 23, '\0').intern()).getMethod(decode(122, 17, '\u6d94').intern(), new Class[0]).invoke(context, new Object[0]);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) throw cause;
                    throw t;
                }
                String packageName;
                try {
                    packageName = (String) Class.forName(decode(99, 23, '\0').intern()).getMethod(decode(139, 14, '\0').intern(), new Class[0]).invoke(context, new Object[0]);
                } catch (Throwable t) {
                    Throwable cause = t.getCause();
                    if (cause != null) throw cause;
                    throw t;
                }
                ApplicationInfo appInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                Bundle metaData = appInfo.metaData;
                if (metaData != null && metaData.containsKey(metaKey)) {
                    return metaData.get(metaKey).toString();
                }
            } catch (Exception e) {
                decode(153, 61, '\u70bd').intern();
            }
            return defaultValue;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Read and validate the store value from the manifest meta-data.
     *
     * @param context Application or service context.
     * @return The value, or the default value if absent or invalid.
     */
    static String getValidatedMetaValue(Context context) {
        String value = readMetaDataValue(context, decode(214, 7, '\u42c9').intern(), decode(221, 2, '\u2d43').intern());
        boolean present = value != null;
        if (present) present = validValuePattern.matcher(value).matches();
        if (!present) {
            CaughtExceptionManager.handleException(new UnknownError(decode(223, 13, '\u7808').intern()));
            value = decode(221, 2, '\u2d43').intern();
        }
        return value;
    }

    // ── Full verification ─────────────────────────────────────────────────────

    /**
     * Perform a full configuration verification and store the result.
     *
     * @param context        Application or service context.
     * @param resultStoreKey Value checked against the validation pattern.
     */
    static void verifyAndStoreConfig(Context context, String resultStoreKey) {
        try {
            Context appContext = context.getApplicationContext();
            String packageName;
            try {
                packageName = (String) Class.forName(decode(99, 23, '\0').intern()).getMethod(decode(139, 14, '\0').intern(), new Class[0]).invoke(appContext, new Object[0]);
            } catch (Throwable t) {
                Throwable cause = t.getCause();
                if (cause != null) throw cause;
                throw t;
            }
            String protocolVersion = GeneratedProtocolConstants.getProtocolVersion();
            String sdkVersion = GeneratedProtocolConstants.getSdkVersion();
            logger.user(packageName + decode(236, 5, '\0').intern() + protocolVersion + decode(241, 5, '\u7202').intern() + sdkVersion);

            switch (hasMatchingIdentityMeta(context) ? 0 : 1) {
                case 0:
                    logger.user(decode(246, 35, '\ud535').intern());
                    break;
            }

            boolean configValid;
            if (resultStoreKey == null || !validValuePattern.matcher(resultStoreKey).matches()) {
                logger.user(decode(281, 45, '\0').intern());
                configValid = false;
            } else {
                configValid = true;
            }

            // Message of a removed log call
            if (!PermissionChecker.isRestricted(context)) {
                decode(326, 69, '\u4f05').intern();
            }

            // Message of a removed log call
            if (!PermissionChecker.hasPackagePermission(context)) {
                decode(395, 82, '\uf5dc').intern();
            }

            if (!PermissionChecker.isAvailable(context)) {
                logger.user(decode(477, 68, '\u686c').intern());
                configValid = false;
            }

            if (!configValid) {
                logger.user(decode(545, 44, '\uf96a').intern());
            } else {
                logger.user(decode(589, 9, '\ue952').intern());
            }

            new SecureUtility(decode(598, 23, '\0').intern());

            AppInfo.createSecurePreferences(context).putBoolean(
                    decode(621, 4, '\u2080').intern(), configValid);
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /** Decodes a string from the encoded character table. */
    private static String decode(int offset, int length, char mask) {
        char[] chars = new char[length];
        for (int index = 0; index < length; index++) {
            chars[index] = (char) (encodedChars[offset + index] ^ index * stringKey ^ mask);
        }
        return new String(chars);
    }

    /** Rethrows any throwable without declaring it. */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
