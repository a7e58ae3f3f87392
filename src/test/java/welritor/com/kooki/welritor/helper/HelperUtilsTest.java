/*
 * Checks two helpers under Robolectric. TypefaceUtils.setCustomFont replaces the static Typeface
 * field named by its second argument with the given font, and leaves everything alone when no such
 * field exists. BitmapLruCache is sized at an eighth of the heap in kilobytes and charges each
 * bitmap its bytes divided by 1024.
 */
package welritor.com.kooki.welritor.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Typeface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** The helpers' library calls: TypefaceUtils and BitmapLruCache. */
@RunWith(RobolectricTestRunner.class)
public class HelperUtilsTest {

    @Test
    public void setCustomFont_replacesNamedTypefaceOnly() {
        Context context = RuntimeEnvironment.getApplication();
        Typeface monospace = Typeface.MONOSPACE;
        TypefaceUtils.setCustomFont(context, "NO_SUCH_FIELD", "fonts/digital-7.ttf");
        assertSame(monospace, Typeface.MONOSPACE);

        TypefaceUtils.setCustomFont(context, "MONOSPACE", "fonts/digital-7.ttf");
        assertNotNull(Typeface.MONOSPACE);
        assertNotSame(monospace, Typeface.MONOSPACE);
        // Putting the original back keeps later tests in the same JVM on the stock face.
        ReflectionHelpers.setStaticField(Typeface.class, "MONOSPACE", monospace); // it outlives the test
    }

    @Test
    public void bitmapCache_sizedInKilobytes() {
        BitmapLruCache cache = new BitmapLruCache();
        // maxMemory is in bytes; dividing by 1024 and then by 8 with integer division must match
        // the cache's limit exactly.
        assertEquals((int) (Runtime.getRuntime().maxMemory() / 1024) / 8, cache.maxSize());
        Bitmap big = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cache.putBitmap("big", big);
        cache.putBitmap("small", Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888));
        // 40000 bytes -> 39 KB; 400 bytes -> 0 KB
        assertEquals(39, cache.size());
        assertSame(big, cache.getBitmap("big"));
    }
}
