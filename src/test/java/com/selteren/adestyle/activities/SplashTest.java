/*
 * Runs the Splash activity under Robolectric with a shadow LocationManager whose providers and
 * last known fixes each test sets, and checks how Splash reaches Clock. The covered paths are:
 * permission already granted, permission requested then granted or denied, the rationale snackbar,
 * and location turned off with its settings dialog. assertStartsClock checks the started intent's
 * target, its lat, lon and alt extras, and that Splash is finishing. The last test also builds
 * GPSTracker directly, to check that it picks the newest fix and follows updates.
 */
package com.selteren.adestyle.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.widget.TextView;

import com.selteren.adestyle.R;
import com.selteren.adestyle.frags.WatchFragment;
import com.selteren.adestyle.utility.GPSTracker;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    /**
     * The one permission involved, reused for grants and for the permission result arrays.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION};

    private Application app;
    private ShadowLocationManager locationManager;

    /**
     * Both providers start enabled, so the location-off path runs only where a test turns them
     * off.
     */
    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
    }

    /**
     * time is the fix's timestamp. GPSTracker keeps the later of two fixes, so the tests give them
     * distinct times.
     */
    private Location location(String provider, double lat, double lon, double alt, long time) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(lon);
        location.setAltitude(alt);
        location.setTime(time);
        return location;
    }

    private void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static void assertStartsClock(Splash splash, double lat, double lon, double alt) {
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(Clock.class.getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the test, since no expected value here is
        // -1.
        assertEquals(lat, started.getDoubleExtra("lat", -1), 0);
        assertEquals(lon, started.getDoubleExtra("lon", -1), 0);
        assertEquals(alt, started.getDoubleExtra("alt", -1), 0);
        assertTrue(splash.isFinishing());
    }

    /** The README's start command: the manifest's launcher activity, followed into Clock. */
    @Test
    public void startOpensClockWithThePosition() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location("gps", 45.4, 9.2, 120, 1000));
        // Uses the manifest's launcher activity rather than naming Splash. asSubclass fails unless
        // that activity is Splash or a subclass of it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Splash> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Splash.class);
        Splash splash = Robolectric.buildActivity(launcher, launch).setup().get();

        TextView ade = splash.findViewById(R.id.adeSplash);
        TextView style = splash.findViewById(R.id.styleSplash);
        assertEquals("ADE", ade.getText().toString());
        assertEquals("Style", style.getText().toString());
        assertNotNull(ade.getTypeface());
        assertNotEquals(ade.getTypeface(), style.getTypeface());

        // Nothing has started at 2900 ms and Clock has started by 3000 ms, which pins the splash
        // delay.
        idleFor(2900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idleFor(100);
        Intent started = shadowOf(splash).peekNextStartedActivity();
        assertStartsClock(splash, 45.4, 9.2, 120);
        // No update listener may be left registered once Splash has handed over to Clock.
        assertTrue(locationManager.getLocationUpdateListeners().isEmpty());

        Clock clock = Robolectric.buildActivity(Clock.class, started).setup().get();
        assertTrue(clock.getSupportFragmentManager().findFragmentById(R.id.frag) instanceof WatchFragment);
    }

    @Test
    public void permissionIsRequestedAndItsAnswerOpensClock() {
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location("network", -33.9, 151.2, 40, 1000));
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(splash).getLastRequestedPermission();
        assertEquals(0, request.requestCode);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, request.requestedPermissions[0]);
        shadowOf(splash).getNextStartedActivity(); // the host's permission screen

        shadowOf(app).grantPermissions(LOCATION);
        // The grant is also set on the application, because GPSTracker checks the permission
        // itself.
        splash.onRequestPermissionsResult(0, LOCATION, new int[]{PackageManager.PERMISSION_GRANTED});
        idleFor(2900);
        assertNull(shadowOf(splash).peekNextStartedActivity());
        idleFor(100);
        assertStartsClock(splash, -33.9, 151.2, 40);
    }

    @Test
    public void deniedPermissionOpensClockAtOnceWithZeros() {
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location("gps", 45.4, 9.2, 120, 1000));
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(splash).getNextStartedActivity(); // the host's permission screen
        // A denial must open Clock at once, with every coordinate 0.
        splash.onRequestPermissionsResult(0, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        assertStartsClock(splash, 0, 0, 0);

        Splash other = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(other).getNextStartedActivity();
        // Request code 1 is not the one Splash used, so this answer must start nothing.
        other.onRequestPermissionsResult(1, LOCATION, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void rationaleSnackbarRequestsPermissionOnOk() {
        // With the rationale forced on, Splash must show the snackbar first instead of asking
        // right away.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true);
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(splash).getLastRequestedPermission());

        // The snackbar is the second child of the content frame, after the activity's own layout.
        Snackbar.SnackbarLayout snackbar = (Snackbar.SnackbarLayout) ((android.view.ViewGroup) splash.findViewById(android.R.id.content)).getChildAt(1);
        snackbar.findViewById(android.support.design.R.id.snackbar_action).performClick();
        assertEquals(0, shadowOf(splash).getLastRequestedPermission().requestCode);
    }

    @Test
    public void locationOffShowsSettingsAlert() {
        // With both providers off, GPSTracker.canGetLocation returns false.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locationManager.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ActivityController<Splash> controller = Robolectric.buildActivity(Splash.class).setup();
        Splash splash = controller.get();
        AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertTrue(alert.isShowing());

        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(splash).getNextStartedActivity().getAction());

        // Back from the settings with location on, Splash starts over and opens Clock.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app).grantPermissions(LOCATION);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location("gps", 45.4, 9.2, 120, 1000));
        // pause, stop and restart replay the return from the settings screen; 3000 ms later Clock
        // must start with the new fix.
        controller.pause().stop().restart();
        shadowOf(Looper.getMainLooper()).idle();
        idleFor(3000);
        assertStartsClock(controller.get(), 45.4, 9.2, 120);
        // GPS is turned off again so that the next Splash shows the alert.
        locationManager.setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        splash = Robolectric.buildActivity(Splash.class).setup().get();
        alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // Cancel only dismisses the dialog and must start nothing.
        alert.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(alert.isShowing());
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    /** GPSTracker takes the newest location the providers know, and follows the updates. */
    @Test
    public void trackerReadsNewestLocationAndFollowsUpdates() {
        shadowOf(app).grantPermissions(LOCATION);
        locationManager.setLastKnownLocation(LocationManager.GPS_PROVIDER, location("gps", 10, 20, 30, 1000));
        // The network fix at time 2000 is newer than the GPS fix at 1000, so it wins even though
        // GPS is read first.
        locationManager.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location("network", 11, 21, 31, 2000));
        Splash splash = Robolectric.buildActivity(Splash.class).setup().get();
        idleFor(3000);
        assertStartsClock(splash, 11, 21, 31);

        // The new tracker registers for updates, and simulateLocation delivers a fix that reaches
        // onLocationChanged once the looper idles.
        GPSTracker tracker = new GPSTracker(app);
        locationManager.simulateLocation(location("gps", 12, 22, 32, 3000));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(12, tracker.getLatitude(), 0);
        assertEquals(32, tracker.getAltitude(), 0);
    }
}
