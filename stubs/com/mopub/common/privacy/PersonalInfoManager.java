/*
 * Stand-in for MoPub's privacy manager (com.mopub.common.privacy), an outside service: it keeps
 * whether the user consents to personal data collection.
 */
package com.mopub.common.privacy;

public class PersonalInfoManager {

    private boolean consentGranted;

    public void grantConsent() {
        consentGranted = true;
    }

    public void revokeConsent() {
        consentGranted = false;
    }

    public boolean canCollectPersonalInformation() {
        return consentGranted;
    }
}
