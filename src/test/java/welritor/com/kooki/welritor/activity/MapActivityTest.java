/*
 * Robolectric tests for MapActivity, which fetches batches of tracked points for the stored car
 * and slides a marker through them. They check the marker's path and title, the camera fit and its
 * zoom cap, the default camera when no point can be used, logout on a refused token, that fetching
 * repeats after every kind of answer, tracking across pause and resume, and a marker placed from
 * an alert intent. map obtains the GoogleMap by idling the looper until getMapAsync calls back.
 * serve starts a loopback server that gives scripted answers, points WelriTor.apiBaseUrl at it,
 * and stores a user and a car for the activity to use.
 */
package welritor.com.kooki.welritor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welritor.com.kooki.welritor.TestBackend.app;
import static welritor.com.kooki.welritor.TestBackend.countLogouts;
import static welritor.com.kooki.welritor.TestBackend.snackbar;
import static welritor.com.kooki.welritor.TestBackend.storeCar;

import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.TestBackend;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;
import welritor.com.kooki.welritor.helper.WelriTor;

@RunWith(RobolectricTestRunner.class)
public class MapActivityTest {

    @Before
    public void backend() {
        TestBackend.start();
    }

    static GoogleMap map(MapActivity activity) {
        // A one-element array lets the callback lambda store the map; it stays null if the
        // callback has not run by the time the looper is idle.
        final GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.socialfeed_card_image))
                .getMapAsync(googleMap -> map[0] = googleMap);
        shadowOf(Looper.getMainLooper()).idle();
        return map[0];
    }

    static void assertNear(double lat, double lng, LatLng actual) {
        // Coordinates are compared to within 1e-4 degrees.
        assertEquals(lat, actual.latitude, 1e-4);
        assertEquals(lng, actual.longitude, 1e-4);
    }

    static void assertDefaultCamera(MapActivity activity) {
        CameraPosition camera = map(activity).getCameraPosition();
        assertNear(21.146633, 79.08886, camera.target);
        // A delta of 0 means the zoom must be exactly 4.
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
            // Every distinct position the marker takes while the condition is polled is recorded;
            // the wait ends once the marker has a title, which only the last point gets.
            if (activity.markers[0] != null) seen.add(activity.markers[0].getPosition().toString());
            return activity.markers[0] != null && activity.markers[0].getTitle() != null;
        }, 100, 20000));
        // More than six distinct positions show the marker stepped through the batch instead of
        // jumping straight to its end.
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
        // Both tables are emptied so the second user starts out with only their own car.
        db.execSQL("DELETE FROM user_details");
        db.execSQL("DELETE FROM device_details");
        db.close();
        TestBackend.signIn("vikram.s@example.com", "Vikram");
        storeCar("dev-201", "Grey Nexon");
        // The second run covers a batch where a good point is followed by an "NA" point.
        assertNothingPlotted();
    }

    static void assertNothingPlotted() throws InterruptedException {
        final MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The snackbar is the sign that the empty batch has been handled.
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

    /** A server that gives the answers ("status body") in turn, the last one again and again; counts the calls. */
    static HttpServer serve(AtomicInteger asked, String... answers) throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            // Answer n goes to call n, and the last answer is repeated after that: with five
            // answers, calls 0 to 4 get each one in turn, and every later call gets the fifth
            // again.
            String[] answer = answers[Math.min(asked.getAndIncrement(), answers.length - 1)].split(" ", 2);
            // Splitting at the first space only keeps the JSON body whole, even if it contains
            // spaces.
            byte[] body = answer[1].getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(Integer.parseInt(answer[0]), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        // Every app request now goes to this server; the field is not restored afterwards.
        WelriTor.apiBaseUrl = "http://localhost:" + server.getAddress().getPort();
        new GravityDatabaseHelper(app()).saveUserDetails(new JSONObject().put("firstName", "Asha").put("lastName", "Rao")
                .put("email", "asha.rao@example.com").put("profileImageURL", "NA"), "token", "NA");
        storeCar("dev-101", "Red Swift");
        return server;
    }

    /** An error, no points, an "NA" point, no lastUpdatedAt and a 201: each answer lets the next fetch go. */
    @Test
    public void answersWithoutABatch_fetchAgain() throws Exception {
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = serve(asked, "500 {}", "200 {\"lastUpdatedAt\":\"NA\",\"points\":[]}",
                "200 {\"lastUpdatedAt\":\"NA\",\"points\":[{\"lat\":\"NA\",\"lng\":\"NA\"}]}", "200 {\"points\":[]}", "201 {}");
        Robolectric.buildActivity(MapActivity.class).setup();
        // More than five calls means all five answers were given and the last one was requested
        // again, so none of them stopped the fetching.
        assertTrue(String.valueOf(asked), TestBackend.runUntil(() -> asked.get() > 5, 100, 10000));
        server.stop(0);
    }

    /** A later batch replaces the car's point: the title tells its time and the camera fits it alone. */
    @Test
    public void laterBatch_titleAndCameraFollowIt() throws Exception {
        // Timestamps are in seconds: the first batch is 7200 s old, the second 120 s old, which
        // the title shows as "2 mins ago".
        long now = System.currentTimeMillis() / 1000;
        AtomicInteger asked = new AtomicInteger();
        HttpServer server = serve(asked, "200 {\"lastUpdatedAt\":\"" + (now - 7200) + "\",\"points\":[{\"lat\":\"12.9716\",\"lng\":\"77.6412\"}]}",
                "200 {\"lastUpdatedAt\":\"" + (now - 120) + "\",\"points\":[{\"lat\":\"18.5204\",\"lng\":\"73.8567\"}]}");
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // More than two calls means the second batch has been answered and fetched again.
        assertTrue(TestBackend.runUntil(() -> asked.get() > 2, 100, 30000));
        assertEquals("Red Swift,2 mins ago", activity.markers[0].getTitle());
        assertEquals(17f, map(activity).getCameraPosition().zoom, 0); // a fit of the newest point alone, capped
        server.stop(0);
    }

    @Test
    public void noStoredCar_opensAtTheDefaultCamera() {
        // With no signed-in user and no stored car, the map stays at the default camera.
        assertDefaultCamera(Robolectric.buildActivity(MapActivity.class).setup().get());
    }

    /** Paused in the middle of a batch and resumed: the batch ends and the next one is fetched. */
    @Test
    public void pauseAndResume_trackingGoesOn() throws Exception {
        TestBackend.signIn("asha.rao@example.com", "Asha");
        storeCar("dev-101", "Red Swift");
        ActivityController<MapActivity> controller = Robolectric.buildActivity(MapActivity.class).setup();
        MapActivity activity = controller.get();
        assertTrue(TestBackend.runUntil(() -> activity.markers[0] != null, 100, 5000));
        // The pause comes after the first marker appears, i.e. partway through the batch.
        controller.pause().resume();
        assertTrue(TestBackend.runUntil(() -> activity.markers[0].getTitle() != null, 100, 20000));
        // Waits for the timestamps list to hold two entries once the first batch has ended.
        assertTrue(TestBackend.runUntil(() -> activity.timestamps.size() == 2, 100, 5000));
    }

    /** An alert opens the map at its position, titled with the car and the alert's time. */
    @Test
    public void alert_showsItsMarker() {
        storeCar("dev-101", "Red Swift");
        // Alert coordinates and time are passed as strings; the time is 180 s old, which the title
        // shows as "3 mins ago".
        Intent alert = new Intent(app(), MapActivity.class).putExtra("lat_alert", "12.9352").putExtra("lng_alert", "77.6245")
                .putExtra("timestamp", String.valueOf(System.currentTimeMillis() / 1000 - 180));
        MapActivity activity = Robolectric.buildActivity(MapActivity.class, alert).setup().get();
        // Called only to idle the looper, so the map callback has placed the alert marker before
        // the checks run.
        map(activity);
        assertNear(12.9352, 77.6245, activity.markers[0].getPosition());
        assertEquals("Red Swift,3 mins ago", activity.markers[0].getTitle());
    }
}
