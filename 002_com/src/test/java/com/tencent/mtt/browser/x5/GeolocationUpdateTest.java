/*
 * Tests the geolocation path from the web engine's binder interface into the browser's host
 * service. ask() binds BrowserSdkService with the bind action, requests updates through the
 * SmttService stub, and returns the callback answers as a string once the main looper has run. The
 * first test sets the location property before StartProgram.run and expects the reported latitude
 * and longitude back. It then disables the GPS and network providers and expects "failed". The
 * second test sends headers naming gps and checks that the redirect reaches the callback only
 * after the dialog's view 100 is clicked. The property is cleared in finally blocks so later tests
 * in the same JVM never see it.
 */
package com.tencent.mtt.browser.x5;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.IBinder;

import com.tencent.mtt.StartProgram;
import com.tencent.mtt.sdk.BrowserSdkService;
import com.tencent.smtt.service.ISmttServiceCallBack;
import com.tencent.smtt.service.SmttService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/**
 * The web engine asks the browser's host service for the device's position (a page's geolocation): the answer is the
 * place the device reports (StartProgram's -Dlocation), or a failure once it has no position source.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(instrumentedPackages = "com.tencent.mtt.browser.x5.GeolocationUpdateTest")
public class GeolocationUpdateTest {
    /**
     * Each test gets a fresh folder, and StartProgram.run is given a new file from it.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** The engine's side: the service bound as the manifest declares it, and a callback that notes the answers. */
    private static String ask() throws Exception {
        // Collects answers in call order. A success appends latitude and longitude with Java's
        // double formatting, so 22.54 and 114.06 give "22.54,114.06".
        StringBuilder answers = new StringBuilder();
        Intent bind = new Intent("com.android.browserirob.ACTION_BIND_X5").setPackage("com.android.browserirob");
        // Builds and creates the service through Robolectric, then calls onBind directly with the
        // same intent, so the binder is obtained without a service connection.
        IBinder binder = Robolectric.buildService(BrowserSdkService.class, bind).create().get().onBind(bind);
        // asInterface wraps the returned binder. The anonymous stub is the engine's callback, and
        // the service answers through it.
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
        // Runs the main looper's posted work, so callbacks delivered later have appended before
        // the string is read.
        ShadowLooper.idleMainLooper();
        return answers.toString();
    }

    @Test
    public void thePlaceTheDeviceReportsReachesTheEngineAndNoSourceAFailure() throws Exception {
        // Set before StartProgram.run so the program starts with this as the device's reported
        // place.
        System.setProperty("location", "22.54,114.06");
        try {
            StartProgram.run("", folder.newFile("start.png"));
            assertEquals("22.54,114.06", ask());
        } finally {
            // Cleared in finally, so a failing assertion still leaves no location behind for other
            // tests.
            System.clearProperty("location");
        }
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        // With both the GPS and network providers disabled there is no position source, so the
        // same ask() must now report failure.
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        Shadows.shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        assertEquals("failed", ask());
    }

    @Test
    public void aSiteAskingThroughItsHeadersIsLocatedOnlyOnTheUsersYes() throws Exception {
        System.setProperty("location", "22.54,114.06");
        try {
            StartProgram.run("", folder.newFile("start.png"));
            StringBuilder redirects = new StringBuilder();
            Intent bind = new Intent("com.android.browserirob.ACTION_BIND_X5").setPackage("com.android.browserirob");
            IBinder binder = Robolectric.buildService(BrowserSdkService.class, bind).create().get().onBind(bind);
            // Passes "gps" as the header value and null as the third argument. This callback
            // records only redirects.
            SmttService.Stub.asInterface(binder).onReceivedHeaders("https://example.com/near", "gps", null, new ISmttServiceCallBack.Stub() {
                @Override
                public void geoLocationFailed() {
                }

                @Override
                public void geoLocationSucced(Location location) {
                }

                @Override
                public void redirectTo(String url) {
                    redirects.append(url);
                }
            });
            ShadowLooper.idleMainLooper();
            // Before the user answers the dialog, nothing has been redirected.
            assertEquals("", redirects.toString());
            // Clicking view 100 in the latest dialog gives the user's yes, and idling again lets
            // the redirect to the page's URL arrive.
            ShadowDialog.getLatestDialog().findViewById(100).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals("https://example.com/near", redirects.toString());
        } finally {
            System.clearProperty("location");
        }
    }
}
