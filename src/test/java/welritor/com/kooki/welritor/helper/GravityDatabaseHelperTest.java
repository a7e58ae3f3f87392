/*
 * Exercises GravityDatabaseHelper under Robolectric, each test against the application context. It
 * covers the user row: it is saved only when the required keys are present, reads return the first
 * saved row, and the mobile number is updated in place. It also covers an upgrade from a version-2
 * file, the car table's replace, append and nickname lookups, and a custom trip's started flag and
 * start timestamp. Every test expects the database to start empty.
 */
package welritor.com.kooki.welritor.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Collections;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GravityDatabaseHelperTest {

    /**
     * JUnit makes a new instance for each test method, so each test gets its own helper object.
     */
    private final GravityDatabaseHelper db = new GravityDatabaseHelper(RuntimeEnvironment.getApplication());

    /**
     * All fields are fixed except id, nickname and the two flags; later asserts depend on the
     * fixed "Bangalore" location, "100" car time and "200" server timestamp.
     */
    private static CarDetails car(String id, String nickname, boolean live, boolean initialized) {
        return new CarDetails(id, "KA01", "2015", nickname, "petrol", "Maker", "Model", "V1", "Bangalore",
                live, "100", "12.9", "77.6", "200", initialized);
    }

    @Test
    public void userRow_savedOnlyWhenComplete_firstRowRead_mobileUpdated() throws Exception {
        // Nothing is saved yet, so the user is logged out and the email/token read is an empty
        // list rather than null.
        assertFalse(db.isUserLoggedIn());
        assertTrue(db.getUserEmailAndToken().isEmpty());
        // a missing key stores nothing
        assertFalse(db.saveUserDetails(new JSONObject("{\"firstName\":\"A\"}"), "t0", "NA"));
        assertFalse(db.isUserLoggedIn());

        JSONObject user = new JSONObject("{\"firstName\":\"Asha\",\"lastName\":\"R\",\"email\":\"a@x.in\",\"profileImageURL\":\"http://p\"}");
        assertTrue(db.saveUserDetails(user, "tok1", "NA"));
        // A second complete save with another email and token also reports true, yet the reads
        // below still give the first row's email and token.
        assertTrue(db.saveUserDetails(new JSONObject(user.toString()).put("email", "b@x.in"), "tok2", "NA"));
        assertTrue(db.isUserLoggedIn());
        assertEquals(Arrays.asList("a@x.in", "tok1"), db.getUserEmailAndToken());

        // The profile comes back as first name, email, picture link and mobile, and the "NA" saved
        // before is replaced.
        db.updateMobileNumber("9876543210");
        assertEquals(Arrays.asList("Asha", "a@x.in", "http://p", "9876543210"), db.getUserProfile());
    }

    @Test
    public void upgradeFromVersion2_addsMobileNumberColumn() throws Exception {
        // Creates the file GravityDataBase at version 2 with the old user_details columns and no
        // mobile column; the test relies on this being the helper's file and 2 being older than
        // the helper's version.
        new SQLiteOpenHelper(RuntimeEnvironment.getApplication(), "GravityDataBase", null, 2) {
            @Override public void onCreate(SQLiteDatabase d) {
                d.execSQL("CREATE TABLE user_details(email_id TEXT,authentication_token TEXT,first_name TEXT,"
                        + "last_name TEXT,profile_pic_link TEXT,fcm_token TEXT)");
            }
            @Override public void onUpgrade(SQLiteDatabase d, int from, int to) { }
        }.getWritableDatabase().close();
        JSONObject user = new JSONObject("{\"firstName\":\"Asha\",\"lastName\":\"R\",\"email\":\"a@x.in\",\"profileImageURL\":\"http://p\"}");
        // The helper opens the file only on first use, so this save runs its upgrade first and can
        // store the mobile number only if the column was added.
        assertTrue(db.saveUserDetails(user, "tok1", "9876543210"));
        assertEquals(Arrays.asList("Asha", "a@x.in", "http://p", "9876543210"), db.getUserProfile());
    }

    @Test
    public void cars_replaceClearsTable_insertAppends_lookupsByNickname() {
        // The second replaceCars drops both d1 and d2, leaving d3 alone.
        db.replaceCars(Arrays.asList(car("d1", "red", true, true), car("d2", "blue", false, false)));
        db.replaceCars(Collections.singletonList(car("d3", "green", true, true)));
        assertEquals(Collections.singletonList("green"), db.getAllCarNicknames());

        CarDetails stored = db.getAllCarDetails().get(0);
        assertEquals("d3", stored.device_id);
        assertEquals("Bangalore", stored.last_known_location);
        assertEquals("100", stored.car_is_at_time_ts);
        assertEquals("200", stored.server_timestamp);
        assertTrue(stored.live_status);
        assertTrue(stored.is_initialized);

        // insertCars keeps existing rows, adds duplicates and leaves the initialized flag unset
        db.insertCars(Arrays.asList(car("d4", "white", false, true), car("d4", "white", false, true)));
        // d3 plus the two identical d4 rows: nothing stops a repeated device id.
        assertEquals(3, db.getCarCount());
        assertEquals(Arrays.asList("d3", "d4", "d4"), db.getAllDeviceIds());
        // Rows come back in insertion order, so index 1 is the first d4, even though it was built
        // with initialized true.
        assertFalse(db.getAllCarDetails().get(1).is_initialized);

        // With two "white" rows the lookup still gives d4; unknown nicknames give null rather than
        // an exception.
        assertEquals("d4", db.getDeviceIdByNickname("white"));
        assertEquals("200", db.getServerTimestamp("green"));
        assertNull(db.getDeviceIdByNickname("black"));
        assertNull(db.getServerTimestamp("black"));

        // An empty list still clears the table.
        db.replaceCars(Collections.<CarDetails>emptyList());
        assertEquals(0, db.getCarCount());
    }

    @Test
    public void customTrip_startRestartEnd() {
        db.replaceCars(Collections.singletonList(car("d1", "red", true, true)));
        assertFalse(db.isCustomTripStarted("red"));
        assertNull(db.getTripStartTimestamp("red"));

        // Trips are started by device id but read by nickname; starting twice raises no error and
        // the later timestamp wins.
        db.startCustomTrip("d1", "1000");
        db.startCustomTrip("d1", "2000");
        assertTrue(db.isCustomTripStarted("red"));
        assertEquals("2000", db.getTripStartTimestamp("red"));

        // Ending clears the started flag but leaves the start timestamp readable.
        db.endCustomTrip("red");
        assertFalse(db.isCustomTripStarted("red"));
        assertEquals("2000", db.getTripStartTimestamp("red"));

        // Ending a trip for an unknown nickname changes nothing and throws nothing.
        db.endCustomTrip("black");
        assertFalse(db.isCustomTripStarted("black"));
        assertNull(db.getTripStartTimestamp("black"));
    }
}
