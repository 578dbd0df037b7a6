package com.soltara.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.location.Location;
import android.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Locale;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {ShadowPlayServices.Availability.class, ShadowPlayServices.AdId.class})
public class SoltaRaTest {

    private final BlockingQueue<String> answers = new ArrayBlockingQueue<>(4);
    private final SoltaRa.Callback callback = new SoltaRa.Callback() {
        @Override
        public void onSuccess(String status) {
            answers.add("ok " + status);
        }

        @Override
        public void onError(String error) {
            answers.add("error " + error);
        }
    };
    private UploadServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = new UploadServer();
        SoltaRa.uploadEndPoint = server.getEndPoint();
    }

    @After
    public void tearDown() throws Exception {
        server.close();
    }

    @Test
    public void tracksALocationWithTheDevice() throws Exception {
        Location location = new Location("gps");
        location.setLatitude(48.85);
        location.setLongitude(2.35);
        location.setTime(1500000000000L);
        SoltaRa soltaRa = SoltaRa.getInstance(app, "location-token");
        soltaRa.setLocation(location);
        soltaRa.track(callback);

        assertEquals("ok Status Code Response: 200", answers.poll(10, TimeUnit.SECONDS));
        UploadServer.PutRecords request = server.takeRequest(1000);
        assertEquals("sdk-inbound", request.streamName);
        JSONObject record = new JSONObject(request.records.get(0));
        JSONObject data = new JSONObject(new String(Base64.decode(record.getString("data"), 0)));
        assertEquals("48.85", data.getString("latitude"));
        assertEquals("1500000000", data.getString("timestamp"));
        assertEquals("location-token", data.getString("auth_token"));

        // One track a minute: the next one is refused at once.
        soltaRa.track(callback);
        assertEquals("error Rate Limited", answers.poll());
    }

    @Test
    public void sendsNothingFromTheEu() throws Exception {
        Locale locale = Locale.getDefault();
        Locale.setDefault(new Locale("el", "GR"));
        try {
            SoltaRa.getInstance(app, "greek-token").track(callback);
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals("error Invalid coordinates", answers.poll());
        assertEquals(null, server.takeRequest(200));
    }
}
