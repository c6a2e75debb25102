package com.tencent.mtt.browser.x5;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.tencent.mtt.sdk.BrowserSdkService;
import com.tencent.smtt.service.ISmttServiceCallBack;
import com.tencent.smtt.service.SmttService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The web engine asks the browser's host service for the device's position (a page's geolocation): the answer is the
 * position the device has, or a failure when it has none. The service starts the engine, so the run has a sandbox of
 * its own (the config below).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mtt.browser.x5.GeolocationUpdateTest")
public class GeolocationUpdateTest {

    /** The engine's side: the service bound as the manifest declares it, and a callback that notes the answers. */
    private static String ask(StringBuilder answers) throws Exception {
        Intent bind = new Intent("com.android.browserirob.ACTION_BIND_X5").setPackage("com.android.browserirob");
        IBinder binder = Robolectric.buildService(BrowserSdkService.class, bind).create().get().onBind(bind);
        SmttService.Stub.asInterface(binder).onGeolocationStartUpdating(new ISmttServiceCallBack.Stub() {
            @Override
            public void geoLocationFailed() {
                answers.append("failed");
            }

            @Override
            public void geoLocationSucced(Location location) {
                answers.append(location.getLatitude()).append(',').append(location.getLongitude());
            }

            @Override
            public void redirectTo(String url) {
            }
        });
        ShadowLooper.idleMainLooper();
        return answers.toString();
    }

    private static ShadowLocationManager locationManager() {
        return Shadows.shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
    }

    @Test
    public void positionOnTheDeviceReachesTheEngine() throws Exception {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.54);
        here.setLongitude(114.06);
        here.setTime(System.currentTimeMillis());
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager().simulateLocation(here);
        assertEquals("22.54,114.06", ask(new StringBuilder()));
    }

    @Test
    public void noPositionSourceAnswersFailure() throws Exception {
        locationManager().setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager().setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("failed", ask(new StringBuilder()));
    }
}
