/*
 * Tests the YouTube player screen: how the player starts, the toolbar that hides on a timer,
 * release on done, and how a failed start is reported. `installYouTube` registers a package under
 * YouTube's package name in Robolectric's package manager, and whether it exists decides if
 * starting up works. `play` and `wait` drive the main looper, so callbacks and delayed hides run
 * on the simulated clock.
 */
package welritor.com.kooki.welritor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static welritor.com.kooki.welritor.TestBackend.app;
import static welritor.com.kooki.welritor.TestBackend.setOnline;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import welritor.com.kooki.welritor.R;

@RunWith(RobolectricTestRunner.class)
public class PlayYouTubeVideoTest {

    /**
     * The PackageInfo needs an ApplicationInfo with the same package name for the shadow package
     * manager to accept it.
     */
    static void installYouTube() {
        PackageInfo youTube = new PackageInfo();
        youTube.packageName = "com.google.android.youtube";
        youTube.applicationInfo = new ApplicationInfo();
        youTube.applicationInfo.packageName = youTube.packageName;
        shadowOf(app().getPackageManager()).installPackage(youTube);
    }

    static PlayYouTubeVideo play(Intent intent) {
        PlayYouTubeVideo activity = Robolectric.buildActivity(PlayYouTubeVideo.class, intent).setup().get();
        // Idling runs the player's start-up callbacks that were posted during setup, so `player`
        // and `videoId` are final when read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Moves the looper's simulated clock forward by whole seconds, running any delayed tasks that
     * fall due on the way.
     */
    static void wait(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    @Test
    public void playsTheLinkedVideo_tapTogglesTheBar_timerHidesIt_doneReleases() {
        installYouTube();
        PlayYouTubeVideo activity = play(new Intent(app(), PlayYouTubeVideo.class)
                .putExtra("video_url", "https://www.youtube.com/watch?v=Xk2d9TsQb4A"));
        // The id comes from the `v` query parameter of `video_url`.
        assertEquals("Xk2d9TsQb4A", activity.videoId);
        assertTrue(activity.player.isPlaying());

        View bar = activity.findViewById(R.id.toolbar_youtube);
        // The bar is already hidden one second after start.
        wait(1);
        assertEquals(View.GONE, bar.getVisibility());
        View screen = activity.findViewById(R.id.youtube_main_layout);
        screen.performClick();
        assertEquals(View.VISIBLE, bar.getVisibility());
        // After 5 more seconds the bar is still showing; after 30 beyond that it is hidden, so the
        // hide delay falls between those two points.
        wait(5);
        assertEquals(View.VISIBLE, bar.getVisibility());
        wait(30);
        assertEquals(View.GONE, bar.getVisibility());

        activity.findViewById(R.id.done_youtube).performClick();
        // Done releases the player, after which `isPlaying` throws IllegalStateException.
        assertThrows(IllegalStateException.class, activity.player::isPlaying); // released
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leftAndReturned_tapOnReleasedPlayerDoesNotCrash() {
        installYouTube();
        ActivityController<PlayYouTubeVideo> controller = Robolectric.buildActivity(PlayYouTubeVideo.class,
                new Intent(app(), PlayYouTubeVideo.class).putExtra("video_url", "https://www.youtube.com/watch?v=Xk2d9TsQb4A")).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // Leaves the screen and returns through the whole lifecycle, so the later tap reaches a
        // player released along the way.
        controller.pause().stop().restart().start().resume();
        controller.get().findViewById(R.id.youtube_main_layout).performClick();
        assertFalse(controller.get().isFinishing());
    }

    @Test
    public void failedInitialisation_dialogWhenRecoverable_toastOtherwise() {
        // no YouTube app: recoverable, a dialog; without a video_url the default id stays
        PlayYouTubeVideo activity = play(new Intent(app(), PlayYouTubeVideo.class));
        // A failed start leaves `player` null.
        assertNull(activity.player);
        assertEquals("fhWaJi1Hsfo", activity.videoId);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        // The dialog text is the error name reported when the YouTube package is missing.
        assertEquals("SERVICE_MISSING", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());

        // the app is there but no network: not recoverable, a toast
        installYouTube();
        setOnline(false);
        // The second start has the app but no network, which is reported with a toast instead of a
        // dialog.
        play(new Intent(app(), PlayYouTubeVideo.class));
        assertEquals("error message: NETWORK_ERROR", ShadowToast.getTextOfLatestToast());
        // The same dialog object is still the latest, showing the network failure opened no new
        // dialog.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }
}
