package welritor.com.kooki.welritor.helper;

import android.content.Context;
import android.graphics.Typeface;

import java.lang.reflect.Field;

/*
replaces one of the default typefaces with a font loaded from the assets
*/

public final class TypefaceUtils {
    //when true, messages are written to the log
    static  Boolean debug_mode = false;


    /**
     * defaultFont must name a static field of Typeface, such as "MONOSPACE". Any failure is
     * swallowed and the font stays unchanged.
     */
    public static void setCustomFont(Context context, String defaultFont, String customFont)
    {
        // Read again on every call, so logging follows the current WelriTor.debugLogging value.
        debug_mode = WelriTor.debugLogging;

        try {
        // load the font from the assets by its path
        Typeface t = Typeface.createFromAsset(context.getAssets(), customFont);
        if(debug_mode)
        WelriTor.logDebug("Typeface", "trying to set fonts");
        Field field = Typeface.class.getDeclaredField(defaultFont);
        field.setAccessible(true);
         // The target is null because the field is static, so the new font applies process-wide.
         field.set(null, t);

    } catch (Exception e) {
        if (debug_mode)
        WelriTor.logDebug("Can not set custom font", customFont + "instead of" + defaultFont);
        }

    }

}
