package com.ixravel.thecleaner;

import static org.junit.Assert.assertEquals;

import com.google.android.gms.tagmanager.Container;
import com.ixravel.thecleaner.util.ContainerSingleton;
import com.ixravel.thecleaner.util.GTMUtils;
import com.soltara.sdk.ShadowPlayServices;
import com.soltara.sdk.SoltaRa;
import com.soltara.sdk.UploadServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPlayServices.Availability.class, ShadowPlayServices.AdId.class})
public class TheCleanerAppSoltaRaTest {

    @Test
    public void theContainerSwitchesSoltaRaOnAtStart() throws Exception {
        UploadServer server = new UploadServer();
        SoltaRa.uploadEndPoint = server.getEndPoint();
        Container container = ContainerSingleton.getContainer();
        container.setValue(GTMUtils.SOLTARA_ACTIVE, true);
        try {
            RuntimeEnvironment.getApplication().onCreate();
            assertEquals("sdk-inbound", server.takeRequest(10000).streamName);
        } finally {
            container.setValue(GTMUtils.SOLTARA_ACTIVE, false);
            server.close();
        }
    }
}
