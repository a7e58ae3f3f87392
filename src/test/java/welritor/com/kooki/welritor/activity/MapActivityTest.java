package welritor.com.kooki.welritor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.time.Duration;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.TestBackend;
import welritor.com.kooki.welritor.helper.CarDetails;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Before
    public void backend() {
        TestBackend.start();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void storeCar(String deviceId, String nickname) {
        new GravityDatabaseHelper(app()).insertCars(Collections.singletonList(new CarDetails(deviceId, "KA01AB1234", "2016",
                nickname, "Petrol", "Maruti Suzuki", "Swift", "VXI", "NA", false, null, null, null, null, true)));
    }

    static void setOnline(boolean online) {
        shadowOf((ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(online
                ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true,
                NetworkInfo.State.CONNECTED) : null);
    }

    static String snackbar(Activity activity) {
        TextView text = (TextView) activity.findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }

    /** Lets the clock run (plotting is timed) until the condition holds or the time is up. */
    static boolean runUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long deadline = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(5);
        }
        return condition.getAsBoolean();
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

        // the marker slides through the batch; the last point gets the titled marker
        final Set<String> seen = new HashSet<>();
        assertTrue(runUntil(() -> {
            if (activity.markers[0] != null) seen.add(activity.markers[0].getPosition().toString());
            return activity.markers[0] != null && activity.markers[0].getTitle() != null;
        }, 20000));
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
        assertTrue(runUntil(() -> snackbar(activity) != null, 5000));
        assertEquals("Location not available", snackbar(activity));
        assertNull(activity.markers[0]);
        assertDefaultCamera(activity);
    }

    @Test
    public void refusedToken_broadcastsLogoutAndPlotsNothing() throws Exception {
        new GravityDatabaseHelper(app()).saveUserDetails(new JSONObject().put("firstName", "Asha").put("lastName", "Rao")
                .put("email", "asha.rao@example.com").put("profileImageURL", "NA"), "stale-token", "NA");
        storeCar("dev-101", "Red Swift");
        final AtomicInteger logouts = new AtomicInteger();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                logouts.incrementAndGet();
            }
        }, new IntentFilter("logout"));
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        assertTrue(TestBackend.idleUntil(() -> logouts.get() == 1, 5000));
        assertNull(activity.markers[0]);
        assertDefaultCamera(activity);
    }
}
