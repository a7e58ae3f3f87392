/*
 * A Robolectric run that walks the app's entry path and saves a PNG of each screen reached. It
 * starts the test backend and resolves the launcher activity from the manifest. It then advances
 * the looper past the splash, taps the login button, and fills the sign-in page's text fields in
 * order before clicking its button. That page's result goes back to the login activity; the run
 * then waits for the next activity, opens it, lets its network calls settle, and saves it.
 */
package welritor.com.kooki.welritor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app as a user would here (not a test; run it with `mvn test -Dtest=AppStart`): the backend
 * stand-in, the manifest's launcher activity, a Google sign-in typed on its page (-Daccount.name,
 * -Daccount.email), then the main screen. Each screen reached is saved to target/screens/ (-Dscreens.dir).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final Application app = RuntimeEnvironment.getApplication();
    private final File screens = new File(System.getProperty("screens.dir", "target/screens"));

    @Test
    public void run() throws Exception {
        System.out.println("backend stand-in on " + TestBackend.start());
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // resolveActivity finds the manifest's launcher entry; setting the class name matters
        // because open() loads the activity from the component name.
        launcher.setClassName(app, app.getPackageManager().resolveActivity(launcher, 0).activityInfo.name);
        Activity login = open(launcher);
        save(login, "1-splash");
        // Advances the paused looper's clock two seconds so delayed splash work runs before the
        // next capture.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        save(login, "2-login");

        login.findViewById(R.id.google_login_button).performClick();
        Intent pageIntent = shadowOf(app).getNextStartedActivity();
        Activity page = open(pageIntent);
        // The sign-in form is taken to be the first child of the content view.
        ViewGroup form = (ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
        String[] typed = {System.getProperty("account.name", "Asha Rao"), System.getProperty("account.email", "asha.rao@example.com")};
        Button signIn = null;
        // field counts EditTexts only: the first gets the name, the second the email, and a third
        // would run past typed. The last Button seen is the one clicked.
        for (int i = 0, field = 0; i < form.getChildCount(); i++) {
            View v = form.getChildAt(i);
            if (v instanceof EditText) ((EditText) v).setText(typed[field++]);
            if (v instanceof Button) signIn = (Button) v;
        }
        save(page, "3-google-sign-in");
        signIn.performClick();
        // Robolectric does not deliver results by itself, so the page's result code and data are
        // handed to the login activity here.
        shadowOf(login).receiveResult(pageIntent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());

        // peek leaves the started intent in place; getNextStartedActivity below is the call that
        // consumes it.
        if (!TestBackend.idleUntil(() -> shadowOf(app).peekNextStartedActivity() != null, 15000)) {
            throw new IllegalStateException("sign-in did not reach the main screen");
        }
        Activity main = open(shadowOf(app).getNextStartedActivity());
        // The condition never holds, so this always runs the full three seconds.
        TestBackend.idleUntil(() -> false, 3000); // its server calls answer
        save(main, "4-main");
    }

    @SuppressWarnings("unchecked")
    private static Class<? extends Activity> activityClass(Intent intent) throws ClassNotFoundException {
        return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        // setup() drives create, start, resume and visible, so the views are laid out before save
        // draws them.
        return Robolectric.buildActivity(activityClass(intent), intent).setup().get();
    }

    private void save(Activity activity, String name) throws Exception {
        // Running pending main-looper work first lets layout and posted updates land in the
        // picture.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        screens.mkdirs();
        try (OutputStream out = new FileOutputStream(new File(screens, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + new File(screens, name + ".png"));
    }
}
