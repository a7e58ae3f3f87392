/*
 * Tests the notifications list: its car filter menu and the tap that opens the map at an alert.
 * Rows are written straight into the `notifications` table before the activity starts, so the list
 * shows only what the database holds. `titles` forces a layout so the RecyclerView creates its
 * rows, and `menu` prepares the toolbar menu the way the activity would and can select an item.
 * The map check builds MapActivity from the intent the tap produced.
 */
package welritor.com.kooki.welritor.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static welritor.com.kooki.welritor.TestBackend.app;
import static welritor.com.kooki.welritor.TestBackend.storeCar;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;
import welritor.com.kooki.welritor.helper.WelriTor;

@RunWith(RobolectricTestRunner.class)
public class NotificationActivityTest {

    /**
     * Inserts one row into the `notifications` table directly. The timestamp is in seconds:
     * `WelriTor.currentTimeMillis()` / 1000 minus `secondsAgo`, so 3 * 3600 stores a time three
     * hours back, and the map later shows it as "3 hrs ago". The body is the title plus " body".
     */
    static void storeNotification(String title, String deviceId, String lat, String lng, String type, long secondsAgo) {
        ContentValues values = new ContentValues();
        values.put("title_notification", title);
        values.put("body_notification", title + " body");
        values.put("timestamp", WelriTor.currentTimeMillis() / 1000 - secondsAgo);
        values.put("notification_deviceid", deviceId);
        values.put("car_latitude", lat);
        values.put("car_longitude", lng);
        values.put("notification_type", type);
        // Opens a new helper for each insert and closes its database afterwards, so no connection
        // stays open between calls.
        SQLiteDatabase db = new GravityDatabaseHelper(app()).getWritableDatabase();
        db.insert("notifications", null, values);
        db.close();
    }

    /**
     * A RecyclerView creates no child views until it is measured and laid out. A 320 by 2000
     * layout is tall enough to bind every row these tests store, so the child count equals the
     * number of visible items.
     */
    static List<String> titles(NotificationActivity activity) {
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.notification_recyclerview);
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++)
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.notification_title)).getText().toString());
        return titles;
    }

    /** The menu's titles; with a title given, selects that item first. */
    static List<String> menu(NotificationActivity activity, String select) {
        Menu menu = ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
        // The menu items are built in `onPrepareOptionsMenu`, so it must be called before the menu
        // is read.
        activity.onPrepareOptionsMenu(menu);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < menu.size(); i++) {
            titles.add(menu.getItem(i).getTitle().toString());
            // Selects the item inside the same loop that collects the titles; a null `select`
            // matches nothing, so no item is chosen.
            if (titles.get(i).equals(select)) activity.onOptionsItemSelected(menu.getItem(i));
        }
        return titles;
    }

    @Test
    public void listFilterByCarAndTapOpensMapAtTheAlert() throws Exception {
        storeCar("dev-101", "Red Swift");
        storeCar("dev-102", "Blue Creta");
        storeNotification("Trip started", "dev-101", "12.9716", "77.6412", "start", 3 * 3600);
        storeNotification("Overspeed", "dev-102", "12.9352", "77.6245", "overspeed", 120);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals("[Trip started, Overspeed]", titles(activity).toString());

        // The menu lists "All" and then each stored car's nickname; choosing Blue Creta keeps only
        // dev-102's alert.
        assertEquals("[All, Red Swift, Blue Creta]", menu(activity, "Blue Creta").toString());
        assertEquals("[Overspeed]", titles(activity).toString());
        assertEquals("Blue Creta", ((Toolbar) activity.findViewById(R.id.toolbar)).getSubtitle().toString());
        menu(activity, "All");
        assertEquals("[Trip started, Overspeed]", titles(activity).toString());

        RecyclerView list = (RecyclerView) activity.findViewById(R.id.notification_recyclerview);
        // After "All" is chosen again, child 0 is the dev-101 "Trip started" alert, whose stored
        // position the map must show.
        list.getChildAt(0).findViewById(R.id.notification_card_layout).performClick();
        Intent alert = shadowOf(activity).getNextStartedActivity();
        assertEquals(MapActivity.class.getName(), alert.getComponent().getClassName());

        // the map shows the alert's position, titled with the car and the time since the alert
        MapActivity map = Robolectric.buildActivity(MapActivity.class, alert).setup().get();
        // Runs the work MapActivity posted to the main looper, so the markers exist before they
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        MapActivityTest.assertNear(12.9716, 77.6412, map.markers[0].getPosition());
        // The title joins the car's nickname and the age of the 3 * 3600 second old alert with a
        // comma.
        assertEquals("Red Swift,3 hrs ago", map.markers[0].getTitle());
    }

    @Test
    public void withOneCarTheMenuStaysEmpty() {
        storeCar("dev-101", "Red Swift");
        storeNotification("Trip started", "dev-101", "12.9716", "77.6412", "start", 300);
        NotificationActivity activity = Robolectric.buildActivity(NotificationActivity.class).setup().get();
        assertEquals("[]", menu(activity, null).toString());
        assertEquals("[Trip started]", titles(activity).toString());
    }
}
