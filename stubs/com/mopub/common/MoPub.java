/*
 * Stand-in for the MoPub ads SDK (com.mopub.common), an outside service. Its privacy manager
 * exists once the SDK is initialized; nothing here initializes it, so it is null until a test
 * sets one.
 */
package com.mopub.common;

import com.mopub.common.privacy.PersonalInfoManager;

public class MoPub {

    private static PersonalInfoManager personalInfoManager;

    public static PersonalInfoManager getPersonalInformationManager() {
        return personalInfoManager;
    }

    /** Test hook: stands for an initialized SDK. */
    public static void setPersonalInformationManager(PersonalInfoManager manager) {
        personalInfoManager = manager;
    }
}
