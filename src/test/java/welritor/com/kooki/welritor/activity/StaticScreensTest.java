/*
 * Smoke tests for screens that only show stored data or a fixed layout. The car details list gets
 * one card per stored car, and the settings and GPS screens each add their content view.
 */
package welritor.com.kooki.welritor.activity;

import static org.junit.Assert.assertEquals;
import static welritor.com.kooki.welritor.TestBackend.storeCar;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import welritor.com.kooki.welritor.R;

@RunWith(RobolectricTestRunner.class)
public class StaticScreensTest {

    @Test
    public void carDetails_oneCardPerStoredCar() {
        storeCar("dev-101", "Red Swift");
        storeCar("dev-102", "Blue Creta");
        CarDetailsActivity activity = Robolectric.buildActivity(CarDetailsActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.car_details_recyclerview);
        // Measuring and laying out makes the RecyclerView create its card views, so the child
        // count matches the number of stored cars.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        assertEquals(2, list.getChildCount());
        // The second card belongs to the second stored car; its model text comes from the details
        // `storeCar` saves.
        assertEquals("Blue Creta", ((TextView) list.getChildAt(1).findViewById(R.id.car_details_nickname)).getText().toString());
        assertEquals("Maruti Suzuki Swift VXI",
                ((TextView) list.getChildAt(1).findViewById(R.id.car_details_model)).getText().toString());
    }

    @Test
    public void settingsAndGpsInitialisation_openWithTheirLayouts() {
        for (Class<? extends Activity> screen : new Class[]{Settings_Activity.class, GPSInitialization_Activity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            // One child under the content frame means the screen set its layout once.
            assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        }
    }
}
