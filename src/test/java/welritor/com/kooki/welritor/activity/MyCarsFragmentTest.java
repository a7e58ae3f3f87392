/*
 * Robolectric tests for MyCarsFragment as it runs inside MainActivity: the server's cars replace
 * the stored ones, are geocoded and shown on cards, and their image and trips buttons open the map
 * and the trips screen. Other tests cover offline start and refresh, leaving the screen while
 * geocoding is still pending, and a user with no devices. A Geocoder shadow gives every point one
 * fixed locality, so the location text can be predicted.
 */
package welritor.com.kooki.welritor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welritor.com.kooki.welritor.TestBackend.app;
import static welritor.com.kooki.welritor.TestBackend.setOnline;
import static welritor.com.kooki.welritor.TestBackend.snackbar;
import static welritor.com.kooki.welritor.TestBackend.storeCar;
import static welritor.com.kooki.welritor.TestBackend.text;
import static welritor.com.kooki.welritor.activity.MainActivityTest.card;
import static welritor.com.kooki.welritor.activity.MainActivityTest.carNames;
import static welritor.com.kooki.welritor.activity.MainActivityTest.startMain;

import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.TestBackend;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;
import welritor.com.kooki.welritor.helper.WelriTor;

@RunWith(RobolectricTestRunner.class)
public class MyCarsFragmentTest {

    @Before
    public void startBackend() {
        TestBackend.start();
    }

    /** Every point is in Indiranagar (Robolectric's geocoder finds no address for the app's own instances). */
    @Implements(Geocoder.class)
    public static class IndiranagarGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reporting a geocoder as present lets the fragment look up addresses at all.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLocality("Indiranagar");
            return Collections.singletonList(address);
        }
    }

    @Test
    @Config(shadows = IndiranagarGeocoder.class)
    public void myCars_serverCarsGeocodedAndStored_imageOpensMap_tripsOpenMyTrips() throws Exception {
        TestBackend.signIn("asha.rao@example.com", "Asha");
        storeCar("dev-old", "Old Car");
        final MainActivity main = startMain();
        // The locally stored car is replaced by the server's two cars, in the server's order, both
        // on screen and in storage.
        assertTrue(TestBackend.idleUntil(() -> carNames(main).equals(Arrays.asList("Red Swift", "Blue Creta")), 5000));
        assertEquals(Arrays.asList("Red Swift", "Blue Creta"), new GravityDatabaseHelper(app()).getAllCarNicknames());
        // The gift card is hidden once there are cars to show.
        assertEquals(View.GONE, main.findViewById(R.id.amazon_giftcard).getVisibility());

        RecyclerView list = (RecyclerView) main.findViewById(R.id.my_cars_recyclerview);
        View swift = card(list, 0), creta = card(list, 1);
        assertEquals("Maruti Suzuki Swift VXI", text(swift, R.id.car_model));
        assertEquals("Last Location: Indiranagar", text(swift, R.id.last_known_location));
        assertEquals("1 mins ago", text(swift, R.id.car_at_location_time));
        assertEquals("2 days ago", text(creta, R.id.car_at_location_time));
        // Of the two cards, only the one updated 1 minute ago shows the live indicator; the one 2
        // days old does not.
        assertEquals(View.VISIBLE, swift.findViewById(R.id.is_car_live).getVisibility());
        assertEquals(View.GONE, creta.findViewById(R.id.is_car_live).getVisibility());

        creta.findViewById(R.id.my_cars_image).performClick();
        // Tapping the image stores the car's nickname in WelriTor.sessionKey before opening the
        // map.
        assertEquals("Blue Creta", WelriTor.sessionKey);
        assertEquals(".activity.MapActivity", MainActivityTest.started(main));
        creta.findViewById(R.id.cartrips).performClick();
        Intent trips = shadowOf(main).getNextStartedActivity();
        assertEquals("welritor.com.kooki.welritor.fragments.MyTrips", trips.getComponent().getClassName());
        // The trips screen gets the nickname as the "car_nickname" extra.
        assertEquals("Blue Creta", trips.getStringExtra("car_nickname"));
    }

    @Test
    public void storedCarsShownAtOnce_offlineOnlySnackbar() throws Exception {
        TestBackend.signIn("asha.rao@example.com", "Asha");
        storeCar("dev-old", "Old Car");
        setOnline(false);
        final MainActivity main = startMain();
        // Stored cars are listed at once, before any server answer and even while offline.
        assertEquals(Collections.singletonList("Old Car"), carNames(main));
        // no time stored yet
        assertEquals("not available", text(card((RecyclerView) main.findViewById(R.id.my_cars_recyclerview), 0), R.id.car_at_location_time));
        assertTrue(TestBackend.idleUntil(() -> "No Internet Connection".equals(snackbar(main)), 2000));
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            // Calls onRefresh directly on every MyCarsFragment found, as a pull to refresh would.
            if (f instanceof MyCarsFragment) ((MyCarsFragment) f).onRefresh(); // pulled to refresh, still offline
        }
        // An offline refresh must not leave the refresh spinner running.
        assertFalse(((SwipeRefreshLayout) main.findViewById(R.id.swipe_to_refresh)).isRefreshing());
    }

    @Test
    public void screenLeftWhileGeocoding_noCrash() throws Exception {
        List<Runnable> background = new ArrayList<>();
        // AsyncTask work is collected in this list instead of running, so the test decides when
        // the geocoding runs.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
        TestBackend.signIn("asha.rao@example.com", "Asha");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(TestBackend.idleUntil(() -> !background.isEmpty(), 5000)); // the server's cars wait for the geocoder
        controller.pause().stop().destroy();
        // The geocoding task runs only after the activity is destroyed, and idling the looper then
        // delivers its result to the dead screen; the test passes as long as nothing throws.
        background.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void emptyDeviceList_giftCardStaysAndNothingIsStored() throws Exception {
        TestBackend.signIn("new.driver@example.com", "New");
        MainActivity main = startMain();
        // For a user with no devices, the fragment shows "No car found", keeps the gift card
        // visible and stores no cars.
        assertTrue(TestBackend.idleUntil(() -> "No car found".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals(View.VISIBLE, main.findViewById(R.id.amazon_giftcard).getVisibility());
        assertEquals(0, new GravityDatabaseHelper(app()).getCarCount());
    }
}
