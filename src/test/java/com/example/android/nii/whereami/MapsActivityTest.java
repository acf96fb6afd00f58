/*
 * Drives MapsActivity under Robolectric through launch, the location settings dialog, Share, Speak
 * and Read, and checks intents, toasts, spoken text, popups and what was added to the map. A
 * PlacesServer process, started once for the class, answers the app's nearby searches through the
 * whereami.places.url property, which GooglePlaces reads on each call. Each test sets provider
 * state and a last known location on the shadow LocationManager and then builds the activity,
 * while the Geocoder shadow returns the address held in a static field that is reset before every
 * test. Speak and Read search on a background thread, so tests poll with waitFor, idling the main
 * looper, before asserting.
 */
package com.example.android.nii.whereami;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;

/** Each job run from MapsActivity's start, Speak and Read against the Places stand-in in stubs/places. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MapsActivityTest.DeviceGeocoder.class)
public class MapsActivityTest {

    /** The device's geocoding service: answers one address, or none when address is null, for any position. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static so that the shadow, which Robolectric creates itself, and the tests share one
         * value. setUp resets it before each test, so a test that sets it to null affects only
         * itself.
         */
        static Address address;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // maxResults is ignored: at most one address comes back, whatever is asked for.
            return address == null ? Collections.<Address>emptyList() : Collections.singletonList(address);
        }
    }

    /**
     * Started once for the whole class and destroyed after the last test, so every test searches
     * the same server and data.
     */
    private static Process placesServer;

    @BeforeClass
    public static void startPlacesStandIn() throws Exception {
        int port;
        // Port 0 lets the system pick a free port. The socket is closed at once so the server
        // process can bind that port.
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        // Runs the source file with the same JVM that runs the tests. The path is relative to the
        // working directory, so the tests must run from the project root.
        placesServer = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/places/PlacesServer.java", String.valueOf(port)).redirectErrorStream(true).start();
        // Blocks until the server prints its first line. Because stderr is merged, a startup error
        // line arrives here and fails the assertion with that text as its message.
        String started = new BufferedReader(new InputStreamReader(placesServer.getInputStream())).readLine();
        assertTrue(started, started.contains("listening"));
        // Set only after the server is listening, so no search can go out before the server can
        // answer.
        System.setProperty("whereami.places.url", "http://127.0.0.1:" + port + "/");
    }

    @AfterClass
    public static void stopPlacesStandIn() {
        placesServer.destroy();
    }

    private LocationManager locationManager;

    @Before
    public void setUp() {
        // The shadow of this manager decides which providers MapsActivity sees as enabled and
        // which last known location it reads.
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        Address address = new Address(Locale.UK);
        address.setAddressLine(0, "12 High St");
        address.setSubThoroughfare("12");
        address.setThoroughfare("High St");
        address.setLocality("Town");
        address.setAdminArea("Region");
        address.setPostalCode("AB1 2CD");
        address.setCountryName("United Kingdom");
        // Reset here because some tests set it to null, and the static value would otherwise carry
        // over into later tests.
        DeviceGeocoder.address = address;
    }

    /**
     * GPS and network are switched together, so enabled=false turns location fully off. setup()
     * runs create through resume and visible, so any dialog and the map exist by the time it
     * returns.
     */
    private MapsActivity start(boolean enabled, double latitude, double longitude) {
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, enabled);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, enabled);
        moveTo(latitude, longitude);
        return Robolectric.buildActivity(MapsActivity.class).setup().get();
    }

    /**
     * Only the network provider gets a location, stamped with the current time. Tests call this
     * again before a second click to move the device.
     */
    private void moveTo(double latitude, double longitude) {
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        shadowOf(locationManager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
    }

    /**
     * Finds the fragment by its layout id. Its getMap returns a GoogleMap that records the circles
     * and markers added to it, and the tests read those lists.
     */
    private static GoogleMap map(MapsActivity activity) {
        return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.mapView)).getMap();
    }

    /** Waits for LoadPlaces' background search, running the main looper until done holds. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 200 times at 50 ms each, about ten seconds, and idles the main looper each
        // time so that results posted back from the background thread get delivered.
        for (int i = 0; i < 200 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Evaluates the condition once more, so a condition that became true on the last idle
        // still passes.
        assertTrue("LoadPlaces finished", done.getAsBoolean());
    }

    private String spoken(MapsActivity activity) {
        // Null until something has been spoken, which is why the waits use a non-null value as
        // their done condition.
        return shadowOf(activity.textToSpeech).getLastSpokenText();
    }

    private static PopupWindow popup() {
        // Returns the latest popup the app has shown, or null before any; tests compare it by
        // identity to detect a new one.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    }

    private static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    @Test
    public void launchShowsMapAndButtons() {
        MapsActivity activity = start(true, 51.5074, -0.1278);
        assertNotNull(map(activity));
        assertNotNull(activity.findViewById(R.id.speak_button));
        assertNotNull(activity.findViewById(R.id.read_button));
        assertNotNull(activity.findViewById(R.id.share_button));
        // No dialog appears because both providers are enabled.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void gpsOffOffersLocationSettings() {
        MapsActivity activity = start(false, 51.5074, -0.1278);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Enable Location", shadowOf(dialog).getTitle().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // getNextStartedActivity takes the intent started by the positive button, which has to be
        // the location settings action.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        // A second activity gives a fresh dialog on which to test the negative button.
        start(false, 51.5074, -0.1278);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void shareSendsLinkToPosition() {
        MapsActivity activity = start(true, 51.5074, -0.1278);
        activity.findViewById(R.id.share_button).performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // The link is built from the last known position, with the coordinates printed exactly as
        // they were given.
        assertEquals("This is my current location: http://maps.google.com/maps?q=51.5074,-0.1278",
                sent.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void shareWithoutLocationOnlyWarns() {
        MapsActivity activity = start(false, 51.5074, -0.1278);
        activity.findViewById(R.id.share_button).performClick();
        assertEquals("Unable to share your current location.", ShadowToast.getTextOfLatestToast());
        // With location off, the warning toast is the only effect and no send intent is started.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void speakSaysAddressAndNearestPlace() throws Exception {
        MapsActivity activity = start(true, 51.5074, -0.1278);
        activity.findViewById(R.id.speak_button).performClick();
        // The text is spoken only after the background search returns.
        waitFor(() -> spoken(activity) != null);
        // Only the first result is spoken. PlacesServer sorts results nearest first, although Read
        // lists two places at this position.
        assertEquals("You're around 12High St, in Town, Region. , near Corner Cafe", spoken(activity));
        GoogleMap map = map(activity);
        // Speak draws a blue circle and Read a green one, so the colour tells which button drew
        // the map.
        assertEquals(Color.BLUE, map.getCircles().get(0).getStrokeColor());
        // The marker sits exactly on the device position, which is why the delta is 0.
        assertEquals(51.5074, map.getMarkers().get(0).getPosition().latitude, 0);
    }

    @Test
    public void speakWithNoPlaceNearSaysAddressAlone() throws Exception {
        // The server's data has no place near 51.6,-0.2, so the reply is ZERO_RESULTS and only the
        // address is spoken.
        MapsActivity activity = start(true, 51.6, -0.2);
        activity.findViewById(R.id.speak_button).performClick();
        waitFor(() -> spoken(activity) != null);
        assertEquals("You're around 12High St, in Town, Region. ", spoken(activity));

        DeviceGeocoder.address = null;
        activity.findViewById(R.id.speak_button).performClick();
        // Waits on the activity's speak flag going false rather than on spoken text, which is
        // already non-null from the first click.
        waitFor(() -> !activity.speak);
        assertEquals("Sorry, I couldn't retrieve your complete location information", spoken(activity));
    }

    @Test
    public void speakWithoutAddressApologises() throws Exception {
        // Set before start, so the first and only geocode finds no address.
        DeviceGeocoder.address = null;
        MapsActivity activity = start(true, 51.5074, -0.1278);
        activity.findViewById(R.id.speak_button).performClick();
        waitFor(() -> spoken(activity) != null);
        assertEquals("Sorry, I couldn't retrieve your complete location information", spoken(activity));
    }

    @Test
    public void speakAndReadWithoutMapDoNotCrash() throws Exception {
        MapsActivity activity = start(true, 51.5074, -0.1278);
        // Clears the private map field by reflection, as if the map never loaded; the string must
        // match the field name in MapsActivity.
        Field googleMap = MapsActivity.class.getDeclaredField("googleMap");
        googleMap.setAccessible(true);
        googleMap.set(activity, null);
        activity.findViewById(R.id.read_button).performClick();
        // Read answers at once with a toast, with no wait, so no search or popup follows.
        assertEquals("Unable to determine your current location.", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.speak_button).performClick();
        waitFor(() -> spoken(activity) != null);
        assertEquals("Sorry, I couldn't retrieve your complete location information", spoken(activity));
    }

    @Test
    public void speakWithoutLocationSaysSo() {
        MapsActivity activity = start(false, 51.5074, -0.1278);
        activity.findViewById(R.id.speak_button).performClick();
        // No wait is needed: with location off, Speak speaks and toasts on the calling thread.
        assertEquals("Unable to determine your current location. Please check your location settings.", spoken(activity));
        assertEquals("Unable to determine your current location.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void readShowsAddressAndNearPlacesUntilTouched() throws Exception {
        MapsActivity activity = start(true, 51.5074, -0.1278);
        activity.findViewById(R.id.read_button).performClick();
        waitFor(() -> popup() != null);
        PopupWindow popup = popup();
        assertEquals(Color.GREEN, map(activity).getCircles().get(0).getStrokeColor());
        // There is one marker, for the device, even though two places are found.
        assertEquals(1, map(activity).getMarkers().size());
        assertEquals("12 High St", text(popup, R.id.address));
        assertEquals("Town, Region, AB1 2CD", text(popup, R.id.city));
        assertEquals("United Kingdom", text(popup, R.id.country));
        // Two place names are joined with "and".
        assertEquals("near Corner Cafe and Town Library", text(popup, R.id.near));

        View root = popup.getContentView().getRootView();
        long now = SystemClock.uptimeMillis();
        // A touch on the popup's root view dismisses it. The event is ACTION_DOWN at (1,1) with no
        // meta state.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertFalse(popup.isShowing());
    }

    @Test
    public void readNamesOnePlaceOrNone() throws Exception {
        // Only one place lies near this position, so the near line names a single place.
        MapsActivity activity = start(true, 51.5150, -0.1200);
        activity.findViewById(R.id.read_button).performClick();
        waitFor(() -> popup() != null);
        assertEquals("near Old Church", text(popup(), R.id.near));

        // Moves the device before the click, so the next Read searches a position with no places.
        moveTo(51.6, -0.2);
        // Kept so the new popup can be told from the old one by identity.
        PopupWindow first = popup();
        activity.findViewById(R.id.read_button).performClick();
        waitFor(() -> popup() != first);
        assertEquals("12 High St", text(popup(), R.id.address));
        assertEquals("Town, Region, AB1 2CD", text(popup(), R.id.city));
        // When no places are found, the near line is empty.
        assertEquals("", text(popup(), R.id.near));
    }

    @Test
    public void readAfterFailedSearchShowsNoOldPlaces() throws Exception {
        MapsActivity activity = start(true, 51.5074, -0.1278);
        activity.findViewById(R.id.read_button).performClick();
        waitFor(() -> popup() != null);
        PopupWindow first = popup();

        // Saved so the finally block restores it; later tests share this property and the one
        // server.
        String places = System.getProperty("whereami.places.url");
        int closed;
        // Takes a free port and closes it, so connecting there is refused and the search fails
        // with an IOException.
        try (ServerSocket free = new ServerSocket(0)) {
            closed = free.getLocalPort();
        }
        System.setProperty("whereami.places.url", "http://127.0.0.1:" + closed + "/");
        try {
            activity.findViewById(R.id.read_button).performClick();
            // The failure toast is the signal that the search has ended, since the popup is not
            // expected to change.
            waitFor(() -> "Unable to find places near your current location.".equals(ShadowToast.getTextOfLatestToast()));
            // The failed search shows no new popup, so the latest popup is still the first one.
            assertEquals(first, popup());
        } finally {
            System.setProperty("whereami.places.url", places);
        }
    }
}
