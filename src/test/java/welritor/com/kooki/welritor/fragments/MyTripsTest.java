/*
 * Runs the trips screen for one stored car against the local test backend, with Robolectric
 * driving the main looper by hand. Each test signs in, stores the device, opens MyTrips, then
 * alternates between acting on the screen and letting time pass until the screen's state matches.
 * It then checks the screen's fields, its views, and what the server holds, which it reads through
 * direct API calls. The screen field is shared by the helpers, so open() or a direct build must
 * come before settle(), card() or shareMenu().
 */
package welritor.com.kooki.welritor.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welritor.com.kooki.welritor.TestBackend.countLogouts;
import static welritor.com.kooki.welritor.TestBackend.snackbar;
import static welritor.com.kooki.welritor.TestBackend.storeCar;
import static welritor.com.kooki.welritor.TestBackend.text;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;

import java.time.Duration;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.temporal.WeekFields;
import java.util.Arrays;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowToast;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.TestBackend;
import welritor.com.kooki.welritor.backend.BackendServer;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;
import welritor.com.kooki.welritor.helper.TripItem;
import welritor.com.kooki.welritor.helper.WelriTor;

@RunWith(RobolectricTestRunner.class)
public class MyTripsTest {

    /**
     * Both the intents and every fresh GravityDatabaseHelper use this context, so the helpers read
     * the same stored cars and trips the screen writes.
     */
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Stays null until open() or a test builds the activity; every helper below dereferences it.
     */
    MyTrips screen;

    @Before
    public void signIn() throws Exception {
        // Robolectric's spinner reports every setSelection, even of the selected item; Android does not
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        // frames (layout, animations) only as the test lets time pass, so the live banner's
        // endless animation does not run the clock ahead
        ShadowChoreographer.setPaused(true);
        // The backend must be running before signIn, because signing in is itself a request to it.
        TestBackend.start();
        TestBackend.signIn("asha.rao@example.com", "Asha");
        // Maps the nickname "Red Swift" to device dev-101, so the screen opened with that nickname
        // builds its server paths with dev-101; "Blue Creta" is only stored later, when the screen
        // refreshes the device list.
        storeCar("dev-101", "Red Swift");
    }

    @After
    public void spinnerDefault() {
        // Clears the property so test classes run later get Robolectric's default spinner
        // reporting again.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** Lets the screen's time pass, 20 ms a step, until the condition holds; answers it. */
    static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
        // Passes a 20 ms step and a 10000 ms limit, so at most 500 steps. Timing out yields false
        // instead of throwing, which is why callers wrap the call in assertTrue.
        return TestBackend.runUntil(condition, 20, 10000);
    }

    /** Opens the trips of Red Swift and waits for the first page. */
    void open() throws InterruptedException {
        // setup() takes the activity through create, start and resume, which sends the first trips
        // request.
        screen = Robolectric.buildActivity(MyTrips.class,
                new Intent(app, MyTrips.class).putExtra("car_nickname", "Red Swift")).setup().get();
        // Waiting for canFetchTrips as well as the five trips makes sure the request has fully
        // finished, not just delivered its items.
        assertTrue(waitFor(() -> screen.trips.size() == 5 && screen.canFetchTrips));
    }

    /** Lets a layout pass run, waits until no trips request is pending, then for the next layout. */
    void settle() throws InterruptedException {
        // The first idle lets a layout pass, such as one after a scroll, send its paging request.
        // Without it canFetchTrips could still be true from before and the wait would pass too
        // early.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertTrue(waitFor(() -> screen.canFetchTrips));
        // The second idle lays out the trips that just arrived, so card() can find their view
        // holders.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    View card(int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so
        // calling this before settle() or off screen throws a NullPointerException.
        return ((RecyclerView) screen.findViewById(R.id.my_recycler_view)).findViewHolderForAdapterPosition(position).itemView;
    }

    int serverTrips(String from, String to) throws Exception {
        // Counts the trips the server has for dev-101 in the from/to window, given in epoch
        // seconds. This is the list size the screen is expected to match.
        return TestBackend.call("GET", "/api/trips/device/dev-101/from/" + from + "/to/" + to, null).getJSONArray("trips").length();
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Runs what the click posted to the main looper, such as a toast or a dialog dismissal,
        // before the caller checks for it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static boolean toast(String text) throws InterruptedException {
        // Polls instead of reading once, because these toasts follow a server reply that arrives
        // over time.
        return waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Picks a date in the picker the dialog's row opens. */
    static void pick(Dialog dialog, int row, LocalDate date) {
        click(dialog, row);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months start at 0 and LocalDate months at 1, so March (getMonthValue 3) is
        // passed as 2.
        picker.updateDate(date.getYear(), date.getMonthValue() - 1, date.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the picker's dismissal and the row update run before the next pick or click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    @Test
    public void tripsOfTheCar_firstPage_liveBanner_lastSeen_carsRefreshed() throws Exception {
        open();
        TripItem newest = (TripItem) screen.trips.get(0);
        // Index 0 is the newest trip of the first page.
        assertEquals("trip-101-1", newest.tripId);
        assertEquals("5.3", newest.distance);
        assertEquals("Indiranagar", newest.source);
        settle();
        View card = card(0);
        // The card renders the distance and duration from the trip's fields, with "km" and
        // hours/minutes text added.
        assertEquals("5.3 km in 0 hrs 30 mins", text(card, R.id.trip_distance));
        assertEquals("MG Road", text(card, R.id.trip_destination));
        // Red Swift is running: the banner loads its still image; the server last heard from it a minute ago
        ImageView still = (ImageView) screen.findViewById(R.id.background_three);
        // The still image loads asynchronously, so the test waits for the drawable instead of
        // asserting right away.
        assertTrue(waitFor(() -> still.getDrawable() != null));
        View one = screen.findViewById(R.id.background_one), two = screen.findViewById(R.id.background_two);
        // Because the Choreographer is paused, this 2.5 s of looper time is what advances the
        // banner's scroll animation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertTrue(one.getTranslationX() > 0 && one.getTranslationX() < one.getWidth());
        // The two backgrounds move as a pair, with two exactly one width left of one. For example,
        // with a width of 1000 and one at 300, two sits at -700.
        assertEquals(one.getTranslationX() - one.getWidth(), two.getTranslationX(), 0.01);
        // Both texts are accepted, because the last-seen time, a minute old, can round either way
        // depending on how much test time has passed.
        assertTrue(text(screen.getWindow().getDecorView(), R.id.last_seen_car_timestamp).matches("just now|1 mins ago"));
        // the device list is refreshed and stored
        assertTrue(waitFor(() -> new GravityDatabaseHelper(app).getCarCount() == 2));
        assertEquals(Arrays.asList("Red Swift", "Blue Creta"), new GravityDatabaseHelper(app).getAllCarNicknames());

        // a tap on the map image opens the trip
        card.findViewById(R.id.socialfeed_card_image).performClick();
        // getNextStartedActivity consumes the recorded intent, so a second call would return the
        // next one or null.
        Intent opened = shadowOf(screen).getNextStartedActivity();
        assertEquals("welritor.com.kooki.welritor.activity.TripActivity", opened.getComponent().getClassName());
        assertEquals("trip-101-1", opened.getStringExtra("trip_id"));
    }

    @Test
    public void liveBannerStopsWhenTheCarStops() throws Exception {
        open();
        settle();
        // Each refresh fetches the car's state again, so the banner receives a second "moving"
        // reply before the switch below.
        screen.onRefresh(); // a second reply that the car is moving
        settle();
        // Waiting for both stored cars ensures Blue Creta exists before the session is pointed at
        // it.
        assertTrue(waitFor(() -> new GravityDatabaseHelper(app).getCarCount() == 2));
        // Changing the static session key makes the next refresh report the parked car.
        WelriTor.sessionKey = "Blue Creta"; // the session turns to the parked car
        screen.onRefresh();
        View window = screen.getWindow().getDecorView(), one = screen.findViewById(R.id.background_one);
        // The last-seen text leaving the one-minute range shows that the parked car's reply has
        // been applied.
        assertTrue(waitFor(() -> !text(window, R.id.last_seen_car_timestamp).matches("just now|1 mins ago")));
        float stopped = one.getTranslationX();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // Over the same 2.5 s that moved the banner in the first test, its position must now stay
        // fixed.
        assertEquals(stopped, one.getTranslationX(), 0.01);
    }

    @Test
    public void scrollLoadsOlderPages_pastTheLastPageSaysSo() throws Exception {
        open();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.my_recycler_view);
        settle();
        // Scrolling far past the end reaches the bottom, which triggers the request for the next,
        // older page: 5 trips grow to 7.
        list.scrollBy(0, 100000);
        assertTrue(waitFor(() -> screen.trips.size() == 7));
        settle();
        // toTimestamp marks where the loaded pages end. A further empty page must leave both it
        // and the list size unchanged.
        String pageEnd = screen.toTimestamp;
        list.scrollBy(0, 100000);
        settle();
        assertEquals(7, screen.trips.size());
        assertEquals(pageEnd, screen.toTimestamp);
        // The end-of-list snackbar is what tells the user the empty page was the last one.
        assertTrue(waitFor(() -> "That's all for now!".equals(snackbar(screen))));
    }

    @Test
    public void aFailingRequestDoesNotDiscardThePageThatArrivesWithIt() throws Exception {
        // a custom trip stored here that the server no longer runs: Stop gets a 404
        new GravityDatabaseHelper(app).startCustomTrip("dev-101", String.valueOf(System.currentTimeMillis() / 1000));
        open();
        settle();
        screen.findViewById(R.id.stop_customtrip_button).performClick();
        // A real sleep, because the backend answers off the main looper. It lets the stop's error
        // come back before the refresh's page.
        Thread.sleep(500);
        screen.onRefresh(); // the next page, delivered after the stop's error
        Thread.sleep(500);
        settle();
        // Seven trips means the page that followed the error was added, not dropped along with it.
        assertEquals(7, screen.trips.size());
    }

    @Test
    public void aSwipeBeforeTheCarIsStored_releasesSpinnerAndPaging() throws Exception {
        // Blue Creta is not stored yet, so the screen starts without a device id for it.
        screen = Robolectric.buildActivity(MyTrips.class,
                new Intent(app, MyTrips.class).putExtra("car_nickname", "Blue Creta")).setup().get();
        screen.onRefresh();
        // A swipe that cannot find the car must turn the refresh spinner off right away instead of
        // leaving it running.
        assertFalse(screen.swipeRefreshLayout.isRefreshing());
        assertTrue(waitFor(() -> new GravityDatabaseHelper(app).getCarCount() == 2));
        settle();
        // Switching to option 4 and back to 0 ("All trips") only reloads if paging was released
        // after the early swipe. Blue Creta's two trips then show.
        screen.dateSpinner.setSelection(4);
        settle();
        screen.dateSpinner.setSelection(0);
        settle();
        assertEquals(2, screen.trips.size());
    }

    @Test
    public void withoutAGeocoderTheRefreshedCarsAreKept() throws Exception {
        // Without a geocoder no place names can be looked up, yet the refreshed device list must
        // still be stored in full.
        ShadowGeocoder.setIsPresent(false);
        open();
        assertTrue(waitFor(() -> new GravityDatabaseHelper(app).getCarCount() == 2));
        assertEquals(Arrays.asList("Red Swift", "Blue Creta"), new GravityDatabaseHelper(app).getAllCarNicknames());
    }

    @Test
    public void spinnerRanges_andCustomRangeChecks() throws Exception {
        open();
        // Today, Yesterday, This Week, This Month: [from, to) between local midnights
        LocalDate today = LocalDate.now();
        // Indexed by spinner option minus 1. Each pair is [from, to) at local midnights; the week
        // starts on the default locale's first day, so a Monday-first locale on a Thursday gives
        // that Monday.
        LocalDate[][] ranges = {{today, today.plusDays(1)}, {today.minusDays(1), today},
                {today.with(WeekFields.of(Locale.getDefault()).dayOfWeek(), 1), today.plusDays(1)}, {today.withDayOfMonth(1), today.plusDays(1)}};
        for (int option = 1; option <= 4; option++) {
            screen.dateSpinner.setSelection(option);
            settle();
            // The screen keeps fromTimestamp as epoch seconds in text, so the expected value is
            // formatted the same way.
            String from = String.valueOf(ranges[option - 1][0].atStartOfDay(ZoneId.systemDefault()).toEpochSecond());
            assertEquals(from, screen.fromTimestamp);
            assertEquals(serverTrips(from, String.valueOf(ranges[option - 1][1].atStartOfDay(ZoneId.systemDefault()).toEpochSecond())),
                    screen.trips.size());
        }

        // Custom: Cancel goes back to "All trips"
        screen.dateSpinner.setSelection(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(ShadowDialog.getLatestDialog(), R.id.customtrip_cancel);
        assertEquals("All trips", screen.dateSpinner.getSelectedItem());
        settle();
        // "NA" is the fromTimestamp of the unfiltered list, and the first page of 5 trips loads
        // again.
        assertEquals("NA", screen.fromTimestamp);
        assertEquals(5, screen.trips.size());

        screen.dateSpinner.setSelection(5);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        AlertDialog custom = (AlertDialog) ShadowDialog.getLatestDialog();
        click(custom, R.id.customtrip_done);
        // Done with no dates picked is refused with a toast.
        assertEquals("Select from and to date", ShadowToast.getTextOfLatestToast());
        LocalDate from = LocalDate.now().minusDays(15), to = LocalDate.now().plusDays(1);
        pick(custom, R.id.fromdate_layout, from);
        pick(custom, R.id.todate_layout, from);
        click(custom, R.id.customtrip_done);
        // A "to" date equal to the "from" date is refused, and the dialog stays open for another
        // pick.
        assertEquals("To date should be greted than from date", ShadowToast.getTextOfLatestToast());
        assertTrue(custom.isShowing());
        pick(custom, R.id.todate_layout, to);
        click(custom, R.id.customtrip_done);
        assertFalse(custom.isShowing());
        // Unlike the spinner options, which use local midnight, the custom range is expected at
        // UTC midnight of the picked dates.
        String fromSecs = String.valueOf(from.atStartOfDay(ZoneOffset.UTC).toEpochSecond());
        assertEquals(fromSecs, screen.fromTimestamp);
        settle();
        assertEquals(serverTrips(fromSecs, String.valueOf(to.atStartOfDay(ZoneOffset.UTC).toEpochSecond())), screen.trips.size());
    }

    @Test
    public void customTrip_startedFromTheMenu_stoppedByTheButton() throws Exception {
        open();
        Toolbar toolbar = (Toolbar) screen.findViewById(R.id.toolbar);
        // Runs the menu item as if it were tapped, which opens the dialog that names the trip.
        toolbar.getMenu().performIdentifierAction(R.id.start_trip, 0);
        AlertDialog named = (AlertDialog) ShadowDialog.getLatestDialog();
        // An empty name is refused with a toast, and the dialog stays open.
        click(named, R.id.submit);
        assertEquals("Provide trip name", ShadowToast.getTextOfLatestToast());
        assertTrue(named.isShowing());
        ((EditText) named.findViewById(R.id.trip_name)).setText("Office run");
        click(named, R.id.submit);
        assertFalse(named.isShowing());
        View card = screen.findViewById(R.id.layout_customtrip);
        // The custom trip card becomes visible only after the start has gone through, so the test
        // waits for it.
        assertTrue(waitFor(() -> card.getVisibility() == View.VISIBLE));
        assertEquals("just now", text(card, R.id.set_trip_started_timestamp));
        // The server now lists exactly one custom trip for dev-101.
        assertEquals(1, TestBackend.call("GET", "/api/devices/dev-101/get/custom/trips", null).getJSONArray("trips").length());

        toolbar.getMenu().performIdentifierAction(R.id.start_trip, 0);
        // A second start is refused while a trip is running, and no dialog opens.
        assertEquals("This car already has trip running ", ShadowToast.getTextOfLatestToast());

        screen.findViewById(R.id.stop_customtrip_button).performClick();
        assertTrue(toast("Trip ended"));
        assertEquals(View.GONE, card.getVisibility());
        // Stopping clears the local started flag as well as the server's custom trip list.
        assertFalse(new GravityDatabaseHelper(app).isCustomTripStarted("Red Swift"));
        assertEquals(0, TestBackend.call("GET", "/api/devices/dev-101/get/custom/trips", null).getJSONArray("trips").length());
    }

    /** Taps the card's share row and the first item of the popup it opens. */
    void shareMenu(int position) throws InterruptedException {
        card(position).findViewById(R.id.trip_share_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The share row opens a popup window whose content is a ListView. Item 0 is the toggle,
        // share or unshare, depending on the trip's current state.
        ListView items = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        items.performItemClick(null, 0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void shareNeedsRatingAndDescription_unshareFlipsBack() throws Exception {
        open();
        settle();
        assertEquals("share", text(card(0), R.id.sharetext));
        shareMenu(0);
        AlertDialog describe = (AlertDialog) ShadowDialog.getLatestDialog();
        // The checks run in order: rating first, then description. Each failure keeps the dialog
        // open.
        click(describe, R.id.button_share);
        assertEquals("Please rate your trip", ShadowToast.getTextOfLatestToast());
        ((RatingBar) describe.findViewById(R.id.trip_rate_ratingbar)).setRating(4);
        click(describe, R.id.button_share);
        assertEquals("Describe your trip in short", ShadowToast.getTextOfLatestToast());
        ((EditText) describe.findViewById(R.id.trip_description_field)).setText("Quick hop");
        click(describe, R.id.button_share);
        assertFalse(describe.isShowing());
        assertTrue(toast("Trip shared publicly"));
        settle();
        assertEquals("unshare", text(card(0), R.id.sharetext));
        JSONObject trip = TestBackend.call("GET", "/api/trips/trip-101-1", null).getJSONObject("trip");
        // Joining the three fields into one string checks the share target, the rating given as a
        // float, and the description in a single assert.
        assertEquals("public 4.0 Quick hop", trip.getString("sharedWith") + " " + trip.getString("rating") + " " + trip.getString("description"));

        // The same first popup item now unshares, with no dialog.
        shareMenu(0);
        assertTrue(toast("Trip unshared"));
        settle();
        assertEquals("share", text(card(0), R.id.sharetext));
        assertEquals("none", TestBackend.call("GET", "/api/trips/trip-101-1", null).getJSONObject("trip").getString("sharedWith"));
    }

    @Test
    public void unauthorisedRefreshBroadcastsLogout() throws Exception {
        open();
        AtomicInteger logouts = countLogouts();
        // Once the server forgets the sign-in, every later request is unauthorised.
        BackendServer.reset(); // the server forgets the sign-in
        screen.onRefresh();
        // every request of the refresh broadcasts it; the trips request's error reopens paging
        assertTrue(waitFor(() -> logouts.get() > 0 && screen.canFetchTrips));
        // The failed refresh leaves the five trips already shown in place.
        assertEquals(5, screen.trips.size());
    }

    @Test
    public void recycledCard_showsTheNextTripsPlaces() throws Exception {
        open();
        RecyclerView list = (RecyclerView) screen.findViewById(R.id.my_recycler_view);
        RecyclerView.Adapter adapter = list.getAdapter();
        // Appends a sixth trip whose places and ends are all "NA", at position 5.
        screen.trips.add(new TripItem("t", "NA", "NA", "NA", "NA", "20 mins", "3.0", "Red Swift", "p", "NA", "NA", "none"));
        // The holder is created by hand so it can be bound to two positions in turn, the way
        // recycling does.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(5));
        adapter.bindViewHolder(holder, 5);
        // Rebinding to the full trip at 0 after the "NA" trip must show the source and destination
        // views again, not leave them hidden from the earlier bind.
        adapter.bindViewHolder(holder, 0);
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.trip_source).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.trip_destination).getVisibility());
        assertEquals("Indiranagar", text(holder.itemView, R.id.trip_source));
    }
}
