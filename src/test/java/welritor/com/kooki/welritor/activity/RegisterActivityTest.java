/*
 * Tests adding a car, from the My Cars tab through the register form to the refreshed list. The
 * register screen is built from the intent that MainActivity started, and MainActivity is paused
 * and stopped while the form is open. After the save it is started and resumed again, which is
 * when its car list must show the new car.
 */
package welritor.com.kooki.welritor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welritor.com.kooki.welritor.TestBackend.app;
import static welritor.com.kooki.welritor.activity.MainActivityTest.carNames;

import android.support.design.widget.TabLayout;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import welritor.com.kooki.welritor.R;
import welritor.com.kooki.welritor.TestBackend;
import welritor.com.kooki.welritor.helper.GravityDatabaseHelper;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * View ids of the form fields, in the same order as the `values` array filled in below.
     */
    static final int[] FIELDS = {R.id.register_device_id, R.id.register_nickname, R.id.register_reg_no, R.id.register_manufacturer,
            R.id.register_model, R.id.register_variant, R.id.register_year, R.id.register_fuel_type};

    @Test
    public void addCar_emptyFieldRefused_thenPostedStoredAndShownInMyCars() throws Exception {
        TestBackend.start();
        TestBackend.signIn("asha.rao@example.com", "Asha");
        ActivityController<MainActivity> mainController = Robolectric.buildActivity(MainActivity.class).setup();
        final MainActivity main = mainController.get();
        // Waits until the two signed-in cars are shown, so the later "contains" check reflects a
        // reload and not the first load.
        assertTrue(TestBackend.idleUntil(() -> carNames(main).size() == 2, 5000));
        ((TabLayout) main.findViewById(R.id.tabs)).getTabAt(1).select();
        main.findViewById(R.id.add_new_car).performClick();
        final RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        // Moves MainActivity to the background, as it would be while the form is open, so the
        // `start().resume()` below is a real return to it.
        mainController.pause().stop();

        // The last value, fuel type, is empty, so the first save must be refused.
        String[] values = {"dev-103", "Green Polo", "KA03CD1111", "Volkswagen", "Polo", "GT", "2019", ""};
        for (int i = 0; i < FIELDS.length; i++) ((TextView) register.findViewById(FIELDS[i])).setText(values[i]);
        register.findViewById(R.id.register_save).performClick();
        assertEquals("Please fill all the fields", ShadowToast.getTextOfLatestToast());
        assertFalse(register.isFinishing());

        ((TextView) register.findViewById(R.id.register_fuel_type)).setText("Petrol");
        register.findViewById(R.id.register_save).performClick();
        // A complete form is sent to the backend and the screen closes once the reply is handled.
        assertTrue(TestBackend.idleUntil(register::isFinishing, 5000));
        assertTrue(new GravityDatabaseHelper(app()).getAllCarNicknames().contains("Green Polo"));
        // The server's device list now holds the new nickname, not only the local database.
        assertTrue(TestBackend.call("GET", "/api/devices", null).toString().contains("\"nickName\":\"Green Polo\""));

        mainController.start().resume();
        assertTrue(carNames(main).contains("Green Polo"));
    }
}
