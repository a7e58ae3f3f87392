/*
 * Tests the profile screen against the fake backend. Before each test, a user is signed in with
 * two stored cars, and `WelriTor.sessionKey` holds the nickname of the chosen car. The screen
 * shows the user's details and the chosen car's shared trips page by page, and the toolbar menu
 * switches cars. `open` builds a fresh activity, and `text` reads a TextView from it. The phone
 * number test checks the local database and the server copy after an edit.
 */
package welritor.com.kooki.welritor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static welritor.com.kooki.welritor.TestBackend.app;
import static welritor.com.kooki.welritor.TestBackend.storeCar;

import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.TestBackend;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;
import welritor.com.kooki.welritor.helper.WelriTor;

@RunWith(RobolectricTestRunner.class)
public class ProfileActivityTest {

    /**
     * Set by `open`, or directly in the race test, so `text` always reads the current screen.
     */
    ProfileActivity profile;

    @Before
    public void signIn() throws Exception {
        TestBackend.start();
        TestBackend.signIn("asha.rao@example.com", "Asha");
        storeCar("dev-101", "Red Swift");
        storeCar("dev-102", "Blue Creta");
        // The car whose shared trips load first is picked by nickname, not by device id.
        WelriTor.sessionKey = "Red Swift";
    }

    /**
     * `setup` runs create, start and resume, which starts the first trips request.
     */
    private void open() {
        profile = Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    private String text(int id) {
        return ((TextView) profile.findViewById(id)).getText().toString();
    }

    @Test
    public void profile_detailsCars_sharedTripsPagedOnScroll_carMenuSwitchesCar() throws Exception {
        // dev-101 has 2 shared trips; 4 more make a second page
        for (String trip : new String[]{"trip-101-1", "trip-101-3", "trip-101-4", "trip-101-5"})
            TestBackend.call("POST", "/api/trips/" + trip + "/share/public", new JSONObject().put("rating", "4").put("description", "d"));
        open();
        assertEquals("Asha", ((CollapsingToolbarLayout) profile.findViewById(R.id.collapsing_toolbar)).getTitle().toString());
        assertEquals("asha.rao@example.com", text(R.id.emailid));
        assertEquals("9845012345", text(R.id.change_mobile_number));
        // The car names sit in one view with no separator between them.
        assertEquals("Red SwiftBlue Creta", text(R.id.show_cars_name));
        final RecyclerView trips = (RecyclerView) profile.findViewById(R.id.shared_trips_recyclerview);
        assertTrue(TestBackend.idleUntil(() -> trips.getAdapter().getItemCount() == 5, 5000));
        NestedScrollView scroll = (NestedScrollView) profile.findViewById(R.id.nestedscrollview);
        // Scrolling far past the bottom triggers the request for the next page.
        scroll.scrollTo(0, 100000);
        assertTrue(TestBackend.idleUntil(() -> trips.getAdapter().getItemCount() == 6, 5000));

        Menu cars = ((Toolbar) profile.findViewById(R.id.toolbar)).getMenu();
        assertEquals("Blue Creta", cars.getItem(1).getTitle().toString());
        // Choosing another car updates `sessionKey` and empties the list at once, before that
        // car's request comes back.
        profile.onOptionsItemSelected(cars.getItem(1));
        assertEquals("Blue Creta", WelriTor.sessionKey);
        assertEquals(0, trips.getAdapter().getItemCount());
        assertTrue(TestBackend.idleUntil(() -> profile.findViewById(R.id.no_trip_found_text).getVisibility() == View.VISIBLE, 5000));
    }

    @Test
    public void carChosenLater_orWhileTheLastCarsTripsArePending_loadsThatCarsTrips() throws Exception {
        // no car chosen yet: nothing goes out, and the next page request (a scroll to the bottom)
        // once a car is chosen loads its trips
        WelriTor.sessionKey = null;
        open();
        final RecyclerView trips = (RecyclerView) profile.findViewById(R.id.shared_trips_recyclerview);
        WelriTor.sessionKey = "Red Swift";
        // Calling `loadTrips` directly stands for the next page request, which now has a car to
        // use.
        profile.loadTrips();
        assertTrue(TestBackend.idleUntil(() -> trips.getAdapter().getItemCount() == 2, 5000));

        // Blue Creta chosen while Red Swift's first page is pending: Blue Creta's (none) are shown
        ActivityController<ProfileActivity> controller = Robolectric.buildActivity(ProfileActivity.class).create();
        profile = controller.get();
        profile.onOptionsItemSelected(new RoboMenuItem().setTitle("Blue Creta"));
        controller.start().resume().visible();
        assertTrue(TestBackend.idleUntil(() -> profile.noTripText.getVisibility() == View.VISIBLE, 5000));
        // Red Swift's reply arrives after the switch and must not fill the list, so it stays
        // empty.
        assertEquals(0, profile.trips.size());
    }

    @Test
    public void mobileNumberEdit_tenDigitsSentAndStored_elseToastAndOldNumber() throws Exception {
        open();
        View edit = profile.findViewById(R.id.editphonenumber);
        final EditText number = (EditText) profile.findViewById(R.id.change_mobile_number);
        edit.performClick();
        assertTrue(number.isEnabled());
        // Five digits are rejected: a toast appears and the field goes back to the stored number.
        number.setText("12345");
        edit.performClick();
        assertEquals("invalid number", ShadowToast.getTextOfLatestToast());
        assertEquals("9845012345", number.getText().toString());

        edit.performClick();
        number.setText("9000000001");
        edit.performClick();
        assertTrue(TestBackend.idleUntil(() -> "updated phone number".equals(ShadowToast.getTextOfLatestToast()), 5000));
        assertEquals("9000000001", number.getText().toString());
        // Index 3 of the stored profile list holds the mobile number.
        assertEquals("9000000001", new GravityDatabaseHelper(app()).getUserProfile().get(3));
        // The signup call returns the server's user record, proving the new number reached the
        // backend and not only the local database.
        assertEquals("9000000001", TestBackend.call("POST", "/api/auth/users/android/social/signup",
                new JSONObject().put("email", "asha.rao@example.com")).getString("mobileNumber"));
    }
}
