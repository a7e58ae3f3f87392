package welritor.com.kooki.welritor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welritor.com.kooki.welritor.TestBackend.app;
import static welritor.com.kooki.welritor.TestBackend.countLogouts;
import static welritor.com.kooki.welritor.TestBackend.snackbar;
import static welritor.com.kooki.welritor.TestBackend.storeCar;

import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.TestBackend;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Before
    public void backend() {
        TestBackend.start();
    }

    static GoogleMap map(MapActivity activity) {
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.socialfeed_card_image))
                .getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static void assertNear(double lat, double lng, LatLng actual) {
        assertEquals(lat, actual.latitude, 1e-4);
        assertEquals(lng, actual.longitude, 1e-4);
    }

    static void assertDefaultCamera(MapActivity activity) {
        CameraPosition camera = map(activity).getCameraPosition();
        assertNear(21.146633, 79.08886, camera.target);
        assertEquals(4f, camera.zoom, 0);
    }

    @Test
    public void tracksTheStoredCarAlongItsPointsAndFramesThem() throws Exception {
        TestBackend.signIn("asha.rao@example.com", "Asha");
        storeCar("dev-101", "Red Swift");
        final MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();

        // the marker slides through the batch (plotting is timed); the last point gets the titled marker
        final Set<String> seen = new HashSet<>();
        assertTrue(TestBackend.runUntil(() -> {
            if (activity.markers[0] != null) seen.add(activity.markers[0].getPosition().toString());
            return activity.markers[0] != null && activity.markers[0].getTitle() != null;
        }, 100, 20000));
        assertTrue(seen.toString(), seen.size() > 6);
        assertNear(12.9784, 77.6408, activity.markers[0].getPosition());
        assertEquals("Red Swift,1 mins ago", activity.markers[0].getTitle());

        // the fit frames the batch ends plotted so far (here one point); the move listener caps the zoom at 17
        assertEquals(17f, map(activity).getCameraPosition().zoom, 0);
        assertTrue(map(activity).getProjection().getVisibleRegion().latLngBounds.contains(activity.markers[0].getPosition()));
    }

    /** An empty answer (Blue Creta) and a batch with an "NA" point (Grey Nexon, after a good point) plot nothing. */
    @Test
    public void batchWithoutUsablePoints_defaultCameraAndSnackbar() throws Exception {
        TestBackend.signIn("asha.rao@example.com", "Asha");
        storeCar("dev-102", "Blue Creta");
        assertNothingPlotted();

        SQLiteDatabase db = new GravityDatabaseHelper(app()).getWritableDatabase();
        db.execSQL("DELETE FROM user_details");
        db.execSQL("DELETE FROM device_details");
        db.close();
        TestBackend.signIn("vikram.s@example.com", "Vikram");
        storeCar("dev-201", "Grey Nexon");
        assertNothingPlotted();
    }

    static void assertNothingPlotted() throws InterruptedException {
        final MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertTrue(TestBackend.runUntil(() -> snackbar(activity) != null, 100, 5000));
        assertEquals("Location not available", snackbar(activity));
        assertNull(activity.markers[0]);
        assertDefaultCamera(activity);
    }

    @Test
    public void refusedToken_broadcastsLogoutAndPlotsNothing() throws Exception {
        new GravityDatabaseHelper(app()).saveUserDetails(new JSONObject().put("firstName", "Asha").put("lastName", "Rao")
                .put("email", "asha.rao@example.com").put("profileImageURL", "NA"), "stale-token", "NA");
        storeCar("dev-101", "Red Swift");
        AtomicInteger logouts = countLogouts();
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertTrue(TestBackend.idleUntil(() -> logouts.get() == 1, 5000));
        assertNull(activity.markers[0]);
        assertDefaultCamera(activity);
    }
}
