/*
 * Robolectric tests of the main map screen, run against the shared test `server`, where bind and
 * report seed a user's tracker before `logIn`. The first test seeds one report, a fixed geocoder
 * answer and a phone GPS fix. It then checks the marker, camera, info panel, alarm notification
 * and navigation intent, posts a second report, and polls until the map shows it. The second test
 * checks that a reverse-geocode answer arriving after the selected tracker lost its location
 * leaves the shown address alone. The third replaces the SecurityManager so the exit on a second
 * back press can be caught instead of ending the JVM.
 */
package com.evretec.locator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.KeyEvent;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.evretec.locator.activity.MainActivity;
import com.evretec.locator.utils.Utils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.security.Permission;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@Config(shadows = MainMapTest.Places.class)
public class MainMapTest extends AppTestBase {

    /** The phone's geocoder: Robolectric's keeps its answer per Geocoder, and the map makes its own. */
    @Implements(Geocoder.class)
    public static class Places {
        /**
         * Static, so every Geocoder the activity builds sees the same answer; the test sets it
         * before logging in.
         */
        static List<Address> found;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // The coordinates and count are ignored: each lookup gets whatever list the test last
            // stored.
            return found;
        }
    }

    /**
     * 0.01 degrees of latitude is about 1.1 km, which absorbs the map offset yet still rejects the
     * phone's point, 0.05 degrees north and 0.1 degrees west of the tracker.
     */
    private static void assertNear(double lat, double lng, LatLng at) {
        // the map draws GCJ-02, a few hundred metres off the reported WGS-84 point
        assertEquals(lat, at.latitude, 0.01);
        assertEquals(lng, at.longitude, 0.01);
    }

    @Test
    public void showsTheTrackerAndFollowsItsReports() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String mobile = newMobile();
        // Deriving the IMEI from the fresh mobile number gives each test run its own tracker.
        String imei = "86" + mobile + "1";
        server.bind(mobile, imei);
        // Battery 80 shows as "80%", "GPS" becomes the location-mode text, and the "SOS" alarm
        // becomes the notification text "<imei>: SOS".
        server.report(imei, "T1", "1.0", 39.90, 116.40, "GPS", System.currentTimeMillis(), 80, 20, true, 0, "SOS");
        Address address = new Address(Locale.CHINA);
        address.setAddressLine(0, "北京市东城区东长安街1号");
        // Set before login so the first address lookup after the report already gets this answer.
        Places.found = Collections.singletonList(address);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location phone = new Location(LocationManager.GPS_PROVIDER);
        phone.setLatitude(39.95);
        phone.setLongitude(116.30);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The phone's last fix at 39.95, 116.30 becomes the start point for "my location" and for
        // navigation.
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, phone);

        MainActivity main = logIn(mobile, "secret1");
        AMap map = ((MapView) main.findViewById(R.id.map)).getMap();
        List<Marker> markers = map.getMapScreenMarkers();
        // Only the tracker is drawn as a marker; the phone's fix adds none.
        assertEquals(1, markers.size());
        assertNear(39.90, 116.40, markers.get(0).getPosition());
        assertNear(39.90, 116.40, map.getCameraPosition().target);
        assertEquals(imei, text(main, R.id.tv_name));
        assertEquals("IMEI: " + imei, text(main, R.id.tv_device_id));
        assertEquals("80%", text(main, R.id.tv_battery_text));
        assertEquals("GPS" + main.getString(R.string.tv_location), text(main, R.id.tv_location_mode));
        assertEquals("北京市东城区东长安街1号", text(main, R.id.tv_address));
        assertTrue(markers.get(0).getSnippet().endsWith("北京市东城区东长安街1号"));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The SOS alarm from the report is the first notification posted.
        Notification alarm = shadowOf(nm).getAllNotifications().get(0);
        assertEquals(main.getString(R.string.tv_device_notify), shadowOf(alarm).getContentTitle());
        assertEquals(imei + ": SOS", shadowOf(alarm).getContentText());

        // My location: the camera fits the phone and the tracker.
        click(main, R.id.iv_my_location);
        // The camera centres on the bounds of both points: (39.95+39.90)/2 = 39.925 and
        // (116.30+116.40)/2 = 116.35, and the tracker's map offset still stays within 0.01.
        assertNear((39.95 + 39.90) / 2, (116.30 + 116.40) / 2, map.getCameraPosition().target);

        click(main, R.id.rl_navigation);
        Intent navi = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, navi.getAction());
        Uri uri = navi.getData();
        // The route starts at the phone (slat 39.95) and ends at the tracker (dlon 116.40), with
        // the geocoded address as the destination name.
        assertEquals(39.95, Double.parseDouble(uri.getQueryParameter("slat")), 0.01);
        assertEquals(116.40, Double.parseDouble(uri.getQueryParameter("dlon")), 0.01);
        assertEquals("北京市东城区东长安街1号", uri.getQueryParameter("dname"));

        // A new report: the message service fetches it, the map takes it on its next 20 s tick.
        server.report(imei, "T1", "1.0", 39.92, 116.45, "WIFI", System.currentTimeMillis(), 55, 20, true, 0, null);
        // The main screen starts the message service, and the test runs it by hand so the new
        // report is fetched.
        startMessageService(shadowOf(main).getNextStartedService());
        // The map refreshes on a 20 s tick, so the loop allows 30 s; the battery text reaching
        // "55%" shows that the second report has arrived.
        long end = System.currentTimeMillis() + 30000;
        while (!"55%".equals(text(main, R.id.tv_battery_text))) {
            if (System.currentTimeMillis() > end) {
                fail("the map did not refresh");
            }
            // Each pass lets queued main-looper work run, so the tick can update the views.
            settle();
        }
        assertEquals("WIFI" + main.getString(R.string.tv_location), text(main, R.id.tv_location_mode));
        assertNear(39.92, 116.45, map.getMapScreenMarkers().get(0).getPosition());
        click(main, R.id.rl_navigation);
        uri = shadowOf(main).getNextStartedActivity().getData();
        // After the refresh, the navigation destination follows the new point, 39.92 and 116.45.
        assertEquals(39.92, Double.parseDouble(uri.getQueryParameter("dlat")), 0.01);
        assertEquals(116.45, Double.parseDouble(uri.getQueryParameter("dlon")), 0.01);
    }

    @Test
    public void dropsAnAddressThatComesAfterTheTrackerLostItsLocation() throws Exception {
        String mobile = newMobile();
        server.bind(mobile, "86" + mobile + "1");
        server.report("86" + mobile + "1", "T1", "1.0", 39.90, 116.40, "GPS", System.currentTimeMillis(), 80, 20, true, 0, null);
        MainActivity main = logIn(mobile, "secret1");
        // This is the address shown for the first tracker, kept to compare after the late answer.
        String address = text(main, R.id.tv_address);
        // A separate search whose listener is the activity, so its result reaches the same
        // callback as one of the activity's own slow lookups.
        GeocodeSearch late = new GeocodeSearch(main);
        late.setOnGeocodeSearchListener(main);

        // The user makes a tracker with no location current; the message service fetches its summary.
        Utils.setApplyDeviceId(server.bind(mobile, "86" + mobile + "2"));
        startMessageService(shadowOf(main).getNextStartedService());
        // Waits up to 200 × 20 ms = 4 s for the current device's location to become null.
        for (int i = 0; i < 200 && Utils.getDeviceInfo().getLocation() != null; i++) {
            Thread.sleep(20);
            settle();
        }
        assertNull(Utils.getDeviceInfo().getLocation());
        // Reverse geocodes the first tracker's old point; the answer arrives only after the
        // location was lost.
        late.getFromLocationAsyn(new RegeocodeQuery(new LatLonPoint(39.90, 116.40), 100, GeocodeSearch.AMAP));
        settle();
        assertEquals(address, text(main, R.id.tv_address));
    }

    @Test
    public void exitsOnASecondBackPress() throws Exception {
        MainActivity main = logIn(newMobile(), "secret1");
        // An array, so the anonymous SecurityManager can write the exit status; -1 stays if exit
        // is never called.
        final int[] exit = {-1};
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so the rest of the test runs normally.
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                // The status is recorded, and the exception stops the exit from ending the test
                // JVM.
                exit[0] = status;
                throw new SecurityException("exit in a test");
            }
        });
        try {
            // The first back press only shows a prompt and must not finish the activity.
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertEquals(main.getString(R.string.exit_prompt), ShadowToast.getTextOfLatestToast());
            assertFalse(main.isFinishing());
            main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            assertTrue(main.isFinishing());
            // The exit follows the finish after a delay, so the test waits before checking for
            // status 0.
            Thread.sleep(1500);
            assertEquals(0, exit[0]);
        } finally {
            // Restored even when an assertion fails, so later tests keep the previous manager.
            System.setSecurityManager(before);
        }
    }
}
