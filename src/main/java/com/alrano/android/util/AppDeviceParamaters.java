package com.alrano.android.util;

import com.alrano.android.module.AppModuleControllerBase;

/**
 * The SDK's hidden strings, read under this class's name through the one string decoder that the
 * SDK has, AppModuleControllerBase.decryptString.
 */
public class AppDeviceParamaters {

    public static String decryptString(String str) {
        return AppModuleControllerBase.decryptString(str);
    }
}
