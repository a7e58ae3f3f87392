/*
 * Tests the trip details screen against the fake backend: the route on the map, the stats grid,
 * the speed chart, the rating, and when the trip is fetched. `open` signs in, starts the activity
 * with a `trip_id` extra and waits until the reply has built `detailsAdapter`. `stats` and `bars`
 * turn the grid and chart into strings by binding each row directly. Several tests open more than
 * one trip in a row, each time in a new activity.
 */
package welritor.com.kooki.welritor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welritor.com.kooki.welritor.TestBackend.snackbar;
import static welritor.com.kooki.welritor.TestBackend.text;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarEntry;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import java.time.Duration;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.TestBackend;
import welritor.com.kooki.welritor.adapter.TripDetailsAdapter;
import welritor.com.kooki.welritor.helper.WelriTor;

@RunWith(RobolectricTestRunner.class)
public class TripActivityTest {

    /**
     * Application context used to build the TripActivity intents.
     */
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void startBackend() {
        TestBackend.start();
    }

    /**
     * Waits on `detailsAdapter` being set as the sign that the trip reply was handled, then lets
     * another 100 ms of main looper time pass so work posted by that handler, such as the map and
     * chart, also runs.
     */
    TripActivity open(String tripId) throws Exception {
        TestBackend.signIn("asha.rao@example.com", "Asha");
        final TripActivity trip = Robolectric.buildActivity(TripActivity.class,
                new Intent(app, TripActivity.class).putExtra("trip_id", tripId)).setup().get();
        assertTrue(TestBackend.idleUntil(() -> trip.detailsAdapter != null, 5000));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return trip;
    }

    /** The stats grid as shown: "name=value unit", the duration as its visible parts. */
    static List<String> stats(TripActivity trip) {
        // Binds each position into a new ViewHolder instead of reading laid-out children, so every
        // row is read no matter how many would fit on screen.
        RecyclerView grid = trip.detailsRecycler;
        RecyclerView.Adapter adapter = grid.getAdapter();
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(grid, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View v = holder.itemView;
            if (holder.getItemViewType() == 0) {
                // View type 0 is a plain stat: its name, then the value followed by the unit
                // stored as the unit view's hint.
                rows.add(text(v, R.id.trip_details_name).trim() + "=" + text(v, R.id.trip_details_value) + " "
                        + ((TextView) v.findViewById(R.id.trip_details_value_txt)).getHint().toString().trim());
            } else {
                StringBuilder parts = new StringBuilder(text(v, R.id.duration_details_name) + "=");
                for (int id : new int[]{R.id.duration_details_value_days, R.id.duration_details_value_txt_days, R.id.duration_details_value_hrs,
                        R.id.duration_details_value_txt_hrs, R.id.duration_details_value_mins, R.id.duration_details_value_txt_mins})
                    if (v.findViewById(id).getVisibility() == View.VISIBLE) parts.append(text(v, id)).append(' ');
                rows.add(parts.toString().trim());
            }
        }
        return rows;
    }

    /**
     * Each bar is written as its x label and its value, for example "1-30:30.0".
     */
    static List<String> bars(TripActivity trip) {
        BarData data = trip.speedChart.getData();
        List<String> bars = new ArrayList<>();
        for (BarEntry e : data.getDataSetByIndex(0).getYVals())
            bars.add(data.getXVals().get(e.getXIndex()) + ":" + e.getVal());
        return bars;
    }

    @Test
    public void sharedTrip_routeStatsChartAndRating() throws Exception {
        TripActivity trip = open("trip-101-2");
        JSONObject served = TestBackend.call("GET", "/api/trips/trip-101-2", null).getJSONObject("trip");
        // The title is the trip's start date, read in seconds from the server reply and formatted
        // in the device's default locale and time zone.
        assertEquals(DateTimeFormatter.ofPattern("EEE, dd MMM yyyy", Locale.getDefault())
                        .format(Instant.ofEpochSecond(served.getLong("tripStartTimestamp")).atZone(ZoneId.systemDefault())),
                ((CollapsingToolbarLayout) trip.findViewById(R.id.collapsingToolbarLayout)).getTitle().toString());
        // the route starts at its first point and the camera frames it
        assertEquals("lat/lng: (12.9352,77.6245)", trip.currentMarker.getPosition().toString());
        LatLng camera = trip.map.getCameraPosition().target;
        // The camera target must fall inside the box around the route's ends.
        assertTrue(new LatLngBounds(new LatLng(12.9352, 77.6245), new LatLng(12.9698, 77.75)).contains(camera));
        // OBD distance and average speed are "NA": the GPS figures stand in
        assertEquals(Arrays.asList("Top Speed=72 kmph", "Distance=16.8 km", "Average Speed=22.4 kmph", "Fuel Consumed=1.3 litres",
                "Mileage=12.9 km/ltr", "Hard Acceleration=0 times", "Hard Breaking=3 times", "Trip Duration=0 hrs 45 mins"), stats(trip));
        // Five speed bands in a fixed order, from 0 up to over 100.
        assertEquals(Arrays.asList("0:10.0", "1-30:30.0", "31-60:40.0", "61-100:20.0", ">100:0.0"), bars(trip));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.layout_trip_description).getVisibility());
        assertEquals(4.5f, ((RatingBar) trip.findViewById(R.id.ratingbar_trip)).getRating(), 0.01);
        assertEquals("Smooth ride before the rain", text(trip.getWindow().getDecorView(), R.id.trip_description));
    }

    @Test
    public void obdFiguresWin_durationForms_speedBandsMissingOrNA_emptyRoute() throws Exception {
        TripActivity trip = open("trip-101-1");
        assertEquals(Arrays.asList("Top Speed=48 kmph", "Distance=5.3 km", "Average Speed=10.6 kmph", "Fuel Consumed=0.4 litres",
                "Mileage=13.2 km/ltr", "Hard Acceleration=2 times", "Hard Breaking=1 times", "Trip Duration=0 hrs 30 mins"), stats(trip));
        assertEquals(View.VISIBLE, trip.findViewById(R.id.speedanalysis_card).getVisibility());
        assertEquals(View.GONE, trip.findViewById(R.id.layout_trip_description).getVisibility());

        // days form; average speed "NA" falls back to GPS; no speed bands: no chart
        trip = open("trip-101-7");
        List<String> rows = stats(trip);
        assertEquals("Average Speed=10.2 kmph", rows.get(2));
        assertEquals("Trip Duration=1 days 2 hrs 10 mins", rows.get(rows.size() - 1));
        assertEquals(View.GONE, trip.findViewById(R.id.speedanalysis_card).getVisibility());

        // one band "NA": no chart
        trip = open("trip-101-3");
        assertEquals(View.GONE, trip.findViewById(R.id.speedanalysis_card).getVisibility());
        // The "NA" band is left out of the parsed list and the other three keep their values.
        assertEquals(Arrays.asList("25", "35", "40"), trip.parseSpeedAnalysis(new JSONObject()
                .put("speed100PlusPercent", "NA").put("speed60Percent", "25").put("speed30Percent", "35").put("speed0Percent", "40")));

        // minutes alone; an empty route says so and shows the whole country
        trip = open("trip-101-4");
        rows = stats(trip);
        assertEquals("Trip Duration=20 mins", rows.get(rows.size() - 1));
        assertEquals("Location not available", snackbar(trip));
        // With no route points the camera is centred on these fixed coordinates and no marker is
        // made.
        assertEquals("lat/lng: (21.146633,79.08886)", trip.map.getCameraPosition().target.toString());
        assertNull(trip.currentMarker);
    }

    @Test
    public void firstStartFetchesOnceWithTheMap_laterResumeFetchesAgain() throws Exception {
        TestBackend.signIn("asha.rao@example.com", "Asha");
        final List<String> fetched = new ArrayList<>();
        // Records the URL of every request put on the shared Volley queue, to count trip fetches.
        WelriTor.getInstance().getRequestQueue().addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) fetched.add(request.getUrl());
        });
        ActivityController<TripActivity> controller = Robolectric.buildActivity(TripActivity.class,
                new Intent(app, TripActivity.class).putExtra("trip_id", "trip-101-1")).setup();
        final TripActivity trip = controller.get();
        assertTrue(TestBackend.idleUntil(() -> trip.detailsAdapter != null, 5000));
        // The first start issues exactly one fetch, even though both the map becoming ready and
        // the resume could trigger one.
        assertEquals(Arrays.asList(WelriTor.apiBaseUrl + "/api/trips/trip-101-1"), fetched);

        final TripDetailsAdapter first = trip.detailsAdapter;
        controller.pause().resume();
        // A later pause and resume queues a second fetch right away.
        assertEquals(2, fetched.size());
        // The reply to the second fetch builds a new adapter in place of the first.
        assertTrue(TestBackend.idleUntil(() -> trip.detailsAdapter != first, 5000));
    }

    @Test
    public void sharedText_opensTheTrip_orForwardsToSignIn() throws Exception {
        Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, "trip-101-2");
        // Only `create` runs: a signed-out user makes the screen finish and forward to sign-in.
        ActivityController<TripActivity> forwarded = Robolectric.buildActivity(TripActivity.class, send).create();
        TripActivity signedOut = forwarded.get();
        assertTrue(signedOut.isFinishing());
        Intent login = shadowOf(signedOut).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The shared text is passed on as the trip id, so sign-in can reopen this trip.
        assertEquals("trip-101-2", login.getStringExtra("trip_id_send_by_othe_app"));
        // Drains the work the forwarded screen left on the looper before the signed-in attempt.
        shadowOf(Looper.getMainLooper()).idle();

        TestBackend.signIn("asha.rao@example.com", "Asha");
        final TripActivity trip = Robolectric.buildActivity(TripActivity.class, send).setup().get();
        assertTrue(TestBackend.idleUntil(() -> trip.detailsAdapter != null, 5000));
        assertEquals("trip-101-2", trip.tripId);
        // Eight rows match the eight stats of a full trip.
        assertEquals(8, trip.detailsAdapter.getItemCount());
    }

    @Test
    public void recycledDurationCell_showsTheDaysOfTheNextTrip() throws Exception {
        RecyclerView.Adapter minutesOnly = open("trip-101-4").detailsAdapter;
        RecyclerView grid = open("trip-101-7").detailsRecycler;
        RecyclerView.Adapter withDays = grid.getAdapter();
        // A duration holder (view type 1) is bound first to a minutes-only trip, which hides the
        // day views, and then reused for a trip with days.
        RecyclerView.ViewHolder holder = withDays.createViewHolder(grid, 1);
        minutesOnly.bindViewHolder(holder, minutesOnly.getItemCount() - 1);
        withDays.bindViewHolder(holder, withDays.getItemCount() - 1);
        // Binding the trip with days must make the day views visible again, not leave them hidden
        // from the earlier bind.
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.duration_details_value_days).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.duration_details_value_txt_days).getVisibility());
        assertEquals("1", text(holder.itemView, R.id.duration_details_value_days));
    }
}
