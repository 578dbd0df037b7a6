package com.lanmelix;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.lanmelix.core.Exceptions.CaughtExceptionManager;
import com.lanmelix.core.log.Logger;
import com.lanmelix.core.util.IContext;

import java.util.Set;

/**
 * Loads installed application metadata through the package manager.
 */
final class AppInfoLoader {

    private static long xorKey = 1965688974299438650L;

    // Encoded string table read by decodeStr.
    private static char[] cipherTable = {};

    static {
        new Logger();
    }

    /**
     * Entry point — returns an {@link IAppInfo} snapshot for {@code packageName}.
     * Returns {@code null} when the package is not installed.
     */
    static IAppInfo getAppInfo(IContext context, String packageName) {
        return loadAppInfo(context, packageName);
    }

    // ── Private helpers ────────────────────────────────────────────────────────

    private static IAppInfo loadAppInfo(IContext context, String packageName) {
        try {
            PackageManager pm = context.getPackageManager();
            PackageInfo info;
            try {
                info = (PackageInfo) Class.forName(decodeStr(0, 33, '\0').intern())
                        .getMethod(decodeStr(33, 14, '\u3443').intern(), String.class, int.class)
                        .invoke(pm, new Object[] {
                                packageName, 128
                        });
            } catch (Throwable exc) {
                // Unwrap the reflective invocation failure.
                Throwable cause = exc.getCause();
                if (cause != null) throw cause;
                throw exc;
            }
            return buildAppInfo(context, info, null, null);
        } catch (PackageManager.NameNotFoundException exc) {
            // Message of a log call that is no longer made.
            decodeStr(47, 57, '\0').intern();
            return null;
        } catch (Throwable exc) {
            CaughtExceptionManager.handleException(exc);
        }
        return null;
    }

    /**
     * Builds an {@link IAppInfo} from the fields of {@code packageInfo}.
     *
     * <p>{@code packageName} — compared with the package's own name.</p>
     *
     * <p>{@code excludedPackages} — if non‑null, records whether the package is in this set.
     * Pass {@code null} to skip this check.</p>
     */
    static IAppInfo buildAppInfo(IContext context, PackageInfo packageInfo, String packageName,
            Set<String> excludedPackages) {
        String packageInfoClass = decodeStr(104, 30, '\u29ca').intern();
        try {
            int icon = ((ApplicationInfo) Class.forName(packageInfoClass)
                    .getField(decodeStr(134, 15, '\ua394').intern()).get(packageInfo)).icon;
            String appName = "";
            boolean systemApp = false;
            String versionName = "";
            try {
                appName = getAppLabel(context, packageInfo);
                Object ai = Class.forName(decodeStr(104, 30, '\u29ca').intern())
                        .getField(decodeStr(134, 15, '\ua394').intern()).get(packageInfo);
                int flags = Class.forName(decodeStr(313, 34, '\0').intern())
                        .getField(decodeStr(347, 5, '\0').intern()).getInt(ai);
                if ((flags & 1) != 0) {
                    systemApp = true;
                } else {
                    systemApp = false;
                }
                if (!TextUtils.isEmpty((CharSequence) Class.forName(decodeStr(104, 30, '\u29ca').intern())
                        .getField(decodeStr(352, 11, '\u8668').intern()).get(packageInfo))) {
                    versionName = (String) Class.forName(decodeStr(104, 30, '\u29ca').intern())
                            .getField(decodeStr(352, 11, '\u8668').intern()).get(packageInfo);
                } else {
                    versionName = String.valueOf(Class.forName(decodeStr(104, 30, '\u29ca').intern())
                            .getField(decodeStr(363, 11, '\0').intern()).getInt(packageInfo));
                }
            } catch (Exception exc) {
                // Arguments of a log call that is no longer made.
                decodeStr(149, 58, '\0').intern();
                Class.forName(packageInfoClass).getField(decodeStr(207, 11, '\0').intern()).get(packageInfo);
            }
            long firstInstallTime = Class.forName(packageInfoClass)
                    .getField(decodeStr(218, 16, '\u4d7a').intern()).getLong(packageInfo);
            long lastUpdateTime = Class.forName(packageInfoClass)
                    .getField(decodeStr(234, 14, '\0').intern()).getLong(packageInfo);
            boolean launcher = ((String) Class.forName(packageInfoClass)
                    .getField(decodeStr(207, 11, '\0').intern()).get(packageInfo)).equals(packageName);
            boolean trusted = excludedPackages != null
                    && excludedPackages.contains(Class.forName(packageInfoClass)
                            .getField(decodeStr(207, 11, '\0').intern()).get(packageInfo));
            InstalledAppInfo out = new InstalledAppInfo(
                    (String) Class.forName(packageInfoClass).getField(decodeStr(207, 11, '\0').intern()).get(packageInfo),
                    appName, versionName, firstInstallTime, lastUpdateTime, systemApp, launcher, trusted);

            out.setReportable(icon != 0);
            return out;
        } catch (Throwable exc) {
            CaughtExceptionManager.handleException(exc);
        }
        return null;
    }

    /**
     * Returns {@code true} if the package is currently installed on the device.
     */
    static boolean isPackageInstalled(IContext context, String packageName) {
        try {
            Object info;
            try {
                PackageManager pm = context.getPackageManager();

                try {
                    info = Class.forName(decodeStr(0, 33, '\0').intern())
                            .getMethod(decodeStr(33, 14, '\u3443').intern(), String.class, int.class)
                            .invoke(pm, new Object[] {
                                    packageName, 128
                            });
                } catch (Throwable exc) {
                    Throwable cause = exc.getCause();
                    if (cause != null) throw cause;
                    throw exc;
                }
            } catch (PackageManager.NameNotFoundException exc) {
                // Message of a log call that is no longer made.
                decodeStr(47, 57, '\0').intern();
                return false;
            }
            return info != null;
        } catch (Throwable exc) {
            throw sneakyThrow(exc);
        }
    }

    /**
     * Returns {@code true} if the package manager provides a launch intent for the package.
     */
    static boolean hasLaunchIntent(IContext context, String packageName) {
        Intent launchIntent;
        try {
            launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        } catch (Throwable exc) {
            // Message of a log call that is no longer made.
            decodeStr(248, 65, '\0').intern();
            return false;
        }
        return launchIntent != null;
    }

    private static String getAppLabel(IContext context, PackageInfo info)
            throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException {
        String label;
        try {
            label = context.getPackageManager().getApplicationLabel(
                    (ApplicationInfo) Class.forName(decodeStr(104, 30, '\u29ca').intern())
                            .getField(decodeStr(134, 15, '\ua394').intern()).get(info)).toString();
        } catch (Exception exc) {
            // Fall back to a field of the application info.
            Object ai = Class.forName(decodeStr(104, 30, '\u29ca').intern())
                    .getField(decodeStr(134, 15, '\ua394').intern()).get(info);
            return (String) Class.forName(decodeStr(313, 34, '\0').intern())
                    .getField(decodeStr(207, 11, '\0').intern()).get(ai);
        }
        return label;
    }

    /**
     * Decodes a substring from the encoded string table.
     *
     * <p>Each character is {@code cipherTable[offset + j] ^ (j * xorKey) ^ key}.</p>
     *
     * @param offset start position in cipherTable (inclusive)
     * @param length number of characters to decode
     * @param key    XOR key for this string
     * @return the decoded string
     */
    private static String decodeStr(int offset, int length, char key) {
        char[] plain = new char[length];
        for (int idx = 0; idx < length; idx++) {
            plain[idx] = (char) (cipherTable[offset + idx] ^ idx * xorKey ^ key);
        }
        return new String(plain);
    }

    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
