/*
 * Robolectric tests for MainActivity with a user already signed in by the @Before step: the drawer
 * header and tabs, the add-car button, the initialization overlay, logout from the drawer and by
 * broadcast, the init-check poll across the lifecycle, the options menu, and how a 401 on each
 * request path leads to logout. The static helpers started, card, carNames and startMain are
 * shared with the MyCars fragment tests. card binds adapter items directly, so list contents can
 * be read without laying out the RecyclerView.
 */
package welritor.com.kooki.welritor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welritor.com.kooki.welritor.TestBackend.app;
import static welritor.com.kooki.welritor.TestBackend.countLogouts;
import static welritor.com.kooki.welritor.TestBackend.setOnline;
import static welritor.com.kooki.welritor.TestBackend.snackbar;
import static welritor.com.kooki.welritor.TestBackend.storeCar;
import static welritor.com.kooki.welritor.TestBackend.text;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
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
import welritor.com.kooki.welritor.helper.CarDetails;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;
import welritor.com.kooki.welritor.helper.WelriTor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void signIn() throws Exception {
        TestBackend.start();
        TestBackend.signIn("asha.rao@example.com", "Asha");
    }

    static String started(Activity activity) {
        // Consumes the next started intent and returns its class name relative to the package,
        // e.g. ".activity.ProfileActivity".
        return shadowOf(activity).getNextStartedActivity().getComponent().getShortClassName();
    }

    /** The card the list's adapter makes for a position, bound as the list would bind it. */
    public static View card(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        // A new holder is created and bound on every call, so the result does not depend on which
        // rows the RecyclerView has laid out; click listeners set while binding are attached to
        // the returned view.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    static List<String> carNames(MainActivity main) {
        RecyclerView list = (RecyclerView) main.findViewById(R.id.my_cars_recyclerview);
        List<String> names = new ArrayList<>();
        // Collects the nickname shown on every card, in adapter order; a shorter list means the
        // server's cars have not arrived yet.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) names.add(text(card(list, i), R.id.car_nickname));
        return names;
    }

    public static MainActivity startMain() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void mainScreen_headerTabsAddCarButtonAndInitOverlay() throws Exception {
        storeCar("dev-101", "Red Swift");
        MainActivity main = startMain();
        View header = ((NavigationView) main.findViewById(R.id.navigation_view)).getHeaderView(0);
        // The header shows the first name and email of the user signed in by the @Before step.
        assertEquals("Asha", text(header, R.id.name));
        assertEquals("asha.rao@example.com", text(header, R.id.email));
        header.findViewById(R.id.profile_photo).performClick();
        assertEquals(".activity.ProfileActivity", started(main));

        TabLayout tabs = (TabLayout) main.findViewById(R.id.tabs);
        assertEquals("Home", tabs.getTabAt(0).getText().toString());
        assertEquals("MyCars", tabs.getTabAt(1).getText().toString());
        View addCar = main.findViewById(R.id.add_new_car);
        // The add-car button is shown only while the second tab is selected; selecting it and then
        // going back to the first tab shows and hides it again.
        assertEquals(View.GONE, addCar.getVisibility());
        tabs.getTabAt(1).select();
        assertEquals(View.VISIBLE, addCar.getVisibility());
        addCar.performClick();
        assertEquals(".activity.RegisterActivity", started(main));
        tabs.getTabAt(0).select();
        assertEquals(View.GONE, addCar.getVisibility());

        // dev-101 is initialized with GPS: the overlay goes
        final View overlay = main.findViewById(R.id.initization_layout);
        assertTrue(TestBackend.idleUntil(() -> overlay.getVisibility() == View.GONE, 5000));
    }

    @Test
    public void drawerLogout_offlineOnlySnackbar_onlineServerLogoutClearsTablesAndOpensLogin() throws Exception {
        final MainActivity main = startMain();
        Menu drawerMenu = ((NavigationView) main.findViewById(R.id.navigation_view)).getMenu();
        setOnline(false);
        drawerMenu.performIdentifierAction(R.id.logout, 0);
        // The wait result is ignored here; the snackbar text is checked on the next line.
        TestBackend.idleUntil(() -> snackbar(main) != null, 2000);
        assertEquals("No Internet Connection", snackbar(main));
        // While offline, logout only warns the user: the activity stays open.
        assertFalse(main.isFinishing());

        setOnline(true);
        drawerMenu.performIdentifierAction(R.id.logout, 0);
        assertTrue(TestBackend.idleUntil(main::isFinishing, 5000));
        assertEquals(".activity.LoginActivity", started(main));
        // After an online logout, no email or token is left in storage.
        assertTrue(new GravityDatabaseHelper(app()).getUserEmailAndToken().isEmpty());
    }

    @Test
    public void logoutBroadcast_forcesLogout() throws Exception {
        final MainActivity main = startMain();
        assertTrue(TestBackend.idleUntil(() -> carNames(main).size() == 2, 5000)); // else MyCars stores the late answer
        // A local broadcast with the action "logout" is enough to force the same logout as the
        // drawer item.
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("logout"));
        assertTrue(TestBackend.idleUntil(main::isFinishing, 5000));
        assertEquals(".activity.LoginActivity", started(main));
        // The logout empties both the car table and the user table.
        assertEquals(0, new GravityDatabaseHelper(app()).getCarCount());
        assertTrue(new GravityDatabaseHelper(app()).getUserEmailAndToken().isEmpty());
    }

    @Test
    public void initCheckPoll_keptWhileOpen_cancelledAtDestroyAndLogout() throws Exception {
        storeCar("dev-102", "Blue Creta"); // initialized without GPS: the check goes on polling
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Taking the activity through a stop and restart must leave the init-check runnable still
        // posted.
        MainActivity main = controller.pause().stop().start().resume().get();
        assertTrue(main.handler.hasCallbacks(main.initCheckRunnable));
        controller.pause().stop().destroy();
        // Destroying the activity must remove the posted runnable from the handler.
        assertFalse(main.handler.hasCallbacks(main.initCheckRunnable));

        final MainActivity other = startMain();
        LocalBroadcastManager.getInstance(app()).sendBroadcast(new Intent("logout"));
        assertTrue(TestBackend.idleUntil(other::isFinishing, 5000));
        // Advancing 15 minutes of looper time lets any leftover poll run; the assertion then shows
        // that none is still queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(15)); // no poll runs on the emptied tables
        assertFalse(other.handler.hasCallbacks(other.initCheckRunnable));
    }

    @Test
    public void optionsMenu_carLocationOpensMap_refreshReloadsMyCars() throws Exception {
        storeCar("dev-101", "Red Swift");
        final MainActivity main = startMain();
        assertTrue(TestBackend.idleUntil(() -> carNames(main).size() == 2, 5000));
        // A third device is added on the server after MyCars has loaded, so only an explicit
        // refresh can show it.
        TestBackend.call("POST", "/api/devices", new JSONObject("{\"_id\":\"dev-103\",\"vehicleRef\":{\"nickName\":\"Green Polo\","
                + "\"vehicleRegNo\":\"KA03\",\"manufacturer\":\"VW\",\"model\":\"Polo\",\"variant\":\"GT\",\"manufacturedYear\":\"2019\",\"fuelType\":\"Petrol\"}}"));

        Menu menu = ((Toolbar) main.findViewById(R.id.toolbar)).getMenu();
        MenuItem location = null, refresh = null;
        for (int i = 0; i < menu.size(); i++) {
            // Menu items are found by their titles, exactly as the menu defines them.
            if (menu.getItem(i).getTitle().equals("car-locatoin")) location = menu.getItem(i);
            if (menu.getItem(i).getTitle().equals("check_new_car_added")) refresh = menu.getItem(i);
        }
        main.onOptionsItemSelected(location);
        assertEquals(".activity.MapActivity", started(main));
        main.onOptionsItemSelected(refresh);
        // The refresh must reload the list from the server and show the new device's nickname.
        assertTrue(TestBackend.idleUntil(() -> carNames(main).contains("Green Polo"), 5000));
    }

    /** Every request path that meets a 401 broadcasts "logout" (MainActivity's own calls log out at once). */
    @Test
    public void unauthorizedOnEachRequestPath_broadcastsLogout() throws Exception {
        // Counts the "logout" broadcasts from here on; each later step waits for the count to grow
        // by exactly one.
        AtomicInteger logouts = countLogouts();
        GravityDatabaseHelper db = new GravityDatabaseHelper(app());
        // Replaces the stored token with one the backend rejects, so every request that follows
        // gets a 401.
        db.getWritableDatabase().execSQL("UPDATE user_details SET authentication_token='expired'");
        storeCar("dev-101", "Red Swift");
        WelriTor.sessionKey = "Red Swift";

        Robolectric.buildActivity(ProfileActivity.class).setup();
        assertTrue(TestBackend.idleUntil(() -> logouts.get() == 1, 5000));

        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Every registration field gets a value, so the save sends a request instead of stopping
        // at input checks.
        for (int id : RegisterActivityTest.FIELDS) ((TextView) register.findViewById(id)).setText("x");
        register.findViewById(R.id.register_save).performClick();
        assertTrue(TestBackend.idleUntil(() -> logouts.get() == 2, 5000));

        // the feed and MyCars broadcast (no car: no overlay check, which would log out at once)
        db.replaceCars(new ArrayList<CarDetails>());
        WelriTor.sessionKey = null;
        final MainActivity main = startMain();
        // MainActivity's feed and MyCars calls add two more broadcasts, making four, and the
        // activity must finish.
        assertTrue(TestBackend.idleUntil(() -> logouts.get() == 4 && main.isFinishing(), 5000));
        assertEquals(".activity.LoginActivity", started(main));
    }
}
