package com.ixravel.thecleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.google.android.gms.tagmanager.Container;
import com.ixravel.thecleaner.util.ContainerSingleton;
import com.ixravel.thecleaner.util.GTMUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import ixravel.gamebooster.GameboosterApp;

@RunWith(RobolectricTestRunner.class)
public class TheCleanerAppTest {

    @Test
    public void manifestApplicationServesBothHalves() {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof TheCleanerApp);
        assertSame(app, GameboosterApp.getContext());
        assertSame(app, TheCleanerApp.getContext());
    }

    @Test
    public void remoteConfigComesFromTheDefaultContainer() {
        Container container = ContainerSingleton.getContainer();
        assertTrue(container.getBoolean(GTMUtils.USE_AUTO_CLEAN));
        assertEquals(1800, container.getLong(GTMUtils.ADS_SESSION_DURATION));
        assertEquals("", container.getString(GTMUtils.GIFTBOX_TYPE));
        assertSame(container, ContainerSingleton.getContainer());
    }
}
