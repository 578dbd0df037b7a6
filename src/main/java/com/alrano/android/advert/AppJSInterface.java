package com.alrano.android.advert;

/**
 * The called signatures of one of the SDK's string decoders, which is not in the tree. It decodes
 * nothing: a hidden string is handed back as it is.
 */
public class AppJSInterface {

    public static String decryptString(String str) {
        return str;
    }

    public static String e(String str) {
        return str;
    }
}
