package com.alrano.android.util;

/**
 * The called signatures of one of the SDK's string decoders, which is not in the tree. It decodes
 * nothing: a hidden string is handed back as it is.
 */
public class AppDeviceParamaters {

    public static String decryptString(String str) {
        return str;
    }
}
