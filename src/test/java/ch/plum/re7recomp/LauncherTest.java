/*
 * Starts Launcher under Robolectric and checks that it runs Entry's start-up once, finishes itself
 * and hands over to Re7Activity, whose launch then sets the default environment values and the
 * save folder path.
 */
package ch.plum.re7recomp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.lorvolin.re7.Entry;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest {
    // Entry's flags are static for the whole run, so its once-only rule is checked in this one
    // test, the only one that starts Launcher.
    @Test
    public void launcherStartsTheGameWithTheDefaults() {
        Launcher launcher = Robolectric.buildActivity(Launcher.class).setup().get();
        // This second call comes after the one in onCreate, yet the toast and AV-RE7 counts below
        // must stay at one.
        Entry.onCreated(launcher);
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(1, Logs.of("AV-RE7").size());
        assertTrue(launcher.isFinishing());

        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Re7Activity.class.getName(), next.getComponent().getClassName());
        // The captured intent is replayed through Logs.start to create the game screen, since
        // Robolectric records a started activity without launching it.
        Logs.start(next);
        assertTrue(Logs.natives().contains("nativeBindHost"));
        assertEquals("60", Logs.env("W64_FPS_CAP"));
        assertEquals("1.9.2", Logs.env("RE2_DXVK_BACKEND"));
        assertEquals(Launcher.saveDir(launcher).getAbsolutePath(), Logs.env("W64_SAVEDIR"));
    }
}
