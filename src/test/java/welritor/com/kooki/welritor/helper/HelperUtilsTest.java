package welritor.com.kooki.welritor.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;

import com.android.volley.VolleyError;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.TemporalAdjusters;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelperUtilsTest {

    private static final ZoneId ZONE = ZoneId.of("Asia/Kolkata");
    private TimeZone savedZone;
    private Locale savedLocale;

    @Before
    public void setUp() {
        savedZone = TimeZone.getDefault();
        savedLocale = Locale.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone(ZONE));
        Locale.setDefault(Locale.US);
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(savedZone);
        Locale.setDefault(savedLocale);
    }

    private static String start(LocalDate day) {
        return String.valueOf(day.atStartOfDay(ZONE).toEpochSecond());
    }

    @Test
    public void calendarRanges_upperBoundFirst_localMidnights() {
        LocalDate today = LocalDate.now(ZONE);
        CalendarHelper helper = new CalendarHelper();
        assertEquals(Arrays.asList(start(today), start(today.minusDays(1))), helper.getTodayRange());
        assertEquals(Arrays.asList(start(today.plusDays(1)), start(today)), helper.getTomorrowRange());
        assertEquals(Arrays.asList(start(today.plusDays(1)),
                start(today.with(TemporalAdjusters.previousOrSame(DayOfWeek.SUNDAY)))), helper.getWeekRange());
        assertEquals(Arrays.asList(start(today.plusDays(1)), start(today.withDayOfMonth(1))), helper.getMonthRange());
    }

    @Test
    public void timeDifferenceAndFormat() {
        long now = System.currentTimeMillis() / 1000;
        assertEquals("just now", WelriTor.getTimeDifference(String.valueOf(now - 30)));
        assertEquals("5 mins ago", WelriTor.getTimeDifference(String.valueOf(now - 5 * 60 - 10)));
        assertEquals("3 hrs ago", WelriTor.getTimeDifference(String.valueOf(now - 3 * 3600 - 10)));
        assertEquals("2 days ago", WelriTor.getTimeDifference(String.valueOf(now - 2 * 86400 - 10)));
        for (String bad : new String[]{null, "", "NA", "12.5"})
            assertEquals("not available", WelriTor.getTimeDifference(bad));

        assertEquals("05:30  01-Jan-1970", WelriTor.formatTime(0L, "HH:mm  dd-MMM-yyyy"));
        assertEquals("Jul, 14 2017", WelriTor.formatTime(1500000000000L, "MMM, dd yyyy"));
    }

    @Test
    public void volleyError_noNetworkOpensNoConnectionScreen_elseServerDownToast() {
        Application app = RuntimeEnvironment.getApplication();
        WelriTor.handleVolleyError(new VolleyError(), app);
        assertEquals("Server is down, please try later", ShadowToast.getTextOfLatestToast());

        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        WelriTor.handleVolleyError(new VolleyError(), app);
        assertEquals("welritor.com.kooki.welritor.activity.NoConnectionActivity",
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void setCustomFont_replacesNamedTypefaceOnly() {
        Context context = RuntimeEnvironment.getApplication();
        Typeface monospace = Typeface.MONOSPACE;
        TypefaceUtils.setCustomFont(context, "NO_SUCH_FIELD", "fonts/digital-7.ttf");
        assertSame(monospace, Typeface.MONOSPACE);

        TypefaceUtils.setCustomFont(context, "MONOSPACE", "fonts/digital-7.ttf");
        assertNotNull(Typeface.MONOSPACE);
        assertNotSame(monospace, Typeface.MONOSPACE);
    }

    @Test
    public void bitmapCache_sizedInKilobytes() {
        BitmapLruCache cache = new BitmapLruCache();
        assertEquals((int) (Runtime.getRuntime().maxMemory() / 1024) / 8, cache.maxSize());
        Bitmap big = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cache.putBitmap("big", big);
        cache.putBitmap("small", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // 40000 bytes -> 39 KB; 400 bytes -> 0 KB
        assertEquals(39, cache.size());
        assertSame(big, cache.getBitmap("big"));
    }
}
