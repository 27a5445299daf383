/*
 * Starts Re7Activity with various intents and saved preferences and checks what it hands to the
 * native side, read back from the SDL and RE7Native logs: environment settings with their
 * precedence and formats, letterboxing and render size, refresh rate choice, start arguments and
 * the seeded cache, rumble, and key handling. Env returns the last matching line, so
 * ShadowLog.clear between starts in one test keeps an earlier start's value from showing through.
 */
package ch.plum.re7recomp;

import static ch.plum.re7recomp.Logs.env;
import static ch.plum.re7recomp.Logs.game;
import static ch.plum.re7recomp.Logs.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.os.Vibrator;
import android.os.vibrator.StepSegment;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDisplayManager;
import org.robolectric.shadows.ShadowInputEvent;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowVibrator;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class Re7ActivityTest {
    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences.Editor prefs() {
        // Edits the re7recomp preference file that the activity reads its saved settings from; the
        // tests call commit, so the write is done before the next start.
        return app().getSharedPreferences("re7recomp", Context.MODE_PRIVATE).edit();
    }

    @Test
    public void anIntentExtraBeatsTheSavedSettingWhichBeatsTheDefault() {
        // fps_cap is saved as 30 while the intent gives 40, gfx_preset comes only from
        // preferences, and the DXVK backend is set in neither, so its default shows.
        prefs().putInt("fps_cap", 30).putString("gfx_preset", "quality").commit();
        start(game().putExtra("fps_cap", 40));
        assertEquals("40", env("W64_FPS_CAP"));
        assertEquals("quality", env("W64_GFX_PRESET"));
        assertEquals("1.9.2", env("RE2_DXVK_BACKEND"));
    }

    @Test
    public void settingsAreWrittenInTheFormTheGameReads() {
        // Each value checks a format: "auto" VRAM becomes an empty value, an empty thread count
        // leaves the variable unset, "on" becomes 1, and the sensitivity is written with two
        // decimals.
        start(game().putExtra("vram_mb", "auto").putExtra("shader_threads", "")
                .putExtra("interlaced_mode", "on").putExtra("mouse_sens", 1.5f));
        assertEquals("", env("W64_VRAM_MB"));
        assertNull(env("HP_DXVK_ASYNC_THREADS"));
        assertEquals("1", env("HP_RE2_INTERLACED"));
        assertEquals("1.50", env("RE2_MOUSE_SENS"));
        assertTrue(Logs.natives().contains("nativeSetMouseSens 1.50"));

        ShadowLog.clear();
        start(game().putExtra("vram_mb", "2048").putExtra("interlaced_mode", "off"));
        assertEquals("2048", env("W64_VRAM_MB"));
        assertEquals("0", env("HP_RE2_INTERLACED"));
        ShadowLog.clear();
        start(game());
        // With no interlaced_mode given, the variable is still set but empty, unlike the unset
        // thread count.
        assertEquals("", env("HP_RE2_INTERLACED"));
    }

    @Test
    @Config(qualifiers = "w2400dp-h1080dp-land-mdpi")
    public void theSurfaceIsLetterboxedAndTheRenderSizeFollowsTheSetting() {
        start(game().putExtra("aspect_mode", "16_9").putExtra("res_mode", "720"));
        View surface = ReflectionHelpers.getStaticField(org.libsdl.app.SDLActivity.class, "mSurface");
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) surface.getLayoutParams();
        assertEquals(1920, lp.width);
        assertEquals(1080, lp.height);
        // The render height comes from res_mode and the width from the aspect: 16:9 at 720 gives
        // 1280x720 and 4:3 at 1080 gives 1440x1080, while full with native sets no size at all.
        assertEquals("1280x720", env("W64_RENDER_SIZE"));

        ShadowLog.clear();
        start(game().putExtra("aspect_mode", "4_3").putExtra("res_mode", "1080"));
        assertEquals("1440x1080", env("W64_RENDER_SIZE"));
        ShadowLog.clear();
        start(game().putExtra("aspect_mode", "full").putExtra("res_mode", "native"));
        assertNull(env("W64_RENDER_SIZE"));
    }

    /**
     * Offers one 1920x1080 display mode per given rate, with ids from 1, and returns the refresh
     * rate the activity asks for its window under a 48 fps cap.
     */
    private static float refreshAt48(float... rates) {
        android.view.Display.Mode[] modes = new android.view.Display.Mode[rates.length];
        for (int i = 0; i < rates.length; i++)
            modes[i] = ShadowDisplayManager.ModeBuilder.modeBuilder(i + 1)
                    .setWidth(1920).setHeight(1080).setRefreshRate(rates[i]).build();
        ShadowDisplayManager.setSupportedModes(android.view.Display.DEFAULT_DISPLAY, modes);
        return start(game().putExtra("fps_cap", 48)).get().getWindow().getAttributes().preferredRefreshRate;
    }

    @Test
    public void a48FpsCapPicksAMultipleOf48HzElseTheFastestMode() {
        // 96 Hz is 2 × 48, so it wins over the faster 120; when no rate among 60, 90 and 120 is a
        // multiple of 48, the fastest, 120, is chosen.
        assertEquals(96f, refreshAt48(60f, 96f, 120f), 0.01f);
        assertEquals(120f, refreshAt48(60f, 90f, 120f), 0.01f);
    }

    @Test
    public void argumentsNameTheFoldersAfterTheBundledAotCacheIsSeeded() throws Exception {
        // A user folder other than the default shows that the cache is seeded into whichever
        // folder is passed.
        File user = new File(app().getFilesDir(), "other_user");
        Re7Activity game = start(game().putExtra("game_dir", "/sdcard/re7")
                .putExtra("user_dir", user.getAbsolutePath())).get();
        assertArrayEquals(new String[] { "/sdcard/re7", user.getAbsolutePath() }, game.getArguments());
        File cache = new File(user, "jit_cache");
        // The cache file holds the bundled test bytes, and no .tmp file is left behind.
        assertEquals("AOT-TEST\n", new String(Files.readAllBytes(new File(cache, "test.bin").toPath())));
        assertFalse(new File(cache, "test.bin.tmp").exists());

        // Without extras the arguments fall back to Launcher's game and user folders, and the
        // cache is seeded there too.
        game = start(game()).get();
        assertArrayEquals(new String[] { Launcher.gameDir(app()).getAbsolutePath(),
                Launcher.userDir(app()).getAbsolutePath() }, game.getArguments());
        assertTrue(new File(Launcher.userDir(app()), "jit_cache/test.bin").exists());
    }

    @Test
    public void rumblePlaysTheComputedAmplitudeAndStopsWhenWeakOrPaused() {
        ActivityController<Re7Activity> game = start(game());
        ShadowVibrator vibrator = shadowOf(app().getSystemService(Vibrator.class));
        // Strong and weak motor values of 30000 and 10000 produce a first step whose amplitude is
        // 116 on the 0–255 scale.
        Re7Activity.onNativeRumble(30000, 10000);
        assertTrue(vibrator.isVibrating());
        // vibrationEffectSegments is a private static field of ShadowVibrator holding the segments
        // of the last effect played.
        List<?> segments = ReflectionHelpers.getStaticField(ShadowVibrator.class, "vibrationEffectSegments");
        assertEquals(116, Math.round(((StepSegment) segments.get(0)).getAmplitude() * 255));

        // A weak request of 1000 and 0 cancels the vibration instead of playing it.
        Re7Activity.onNativeRumble(1000, 0);
        assertTrue(vibrator.isCancelled());
        Re7Activity.onNativeRumble(30000, 10000);
        // Pausing the activity stops a vibration that was playing.
        game.pause();
        assertFalse(vibrator.isVibrating());
    }

    private static KeyEvent gamepadKey() {
        long now = SystemClock.uptimeMillis();
        // A key from device id 7, whose device reports only the gamepad source, so the activity
        // treats it as gamepad input.
        KeyEvent key = new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD);
        ((ShadowInputEvent) Shadow.extract(key)).setDevice(
                new InputDevice.Builder().setId(7).setSources(InputDevice.SOURCE_GAMEPAD).build());
        return key;
    }

    @Test
    public void backGoesToTheGameAndAGamepadHidesTheTouchPadInAutoMode() {
        Re7Activity game = start(game()).get();
        // Back is consumed both down and up and forwarded to the game as key 27, rather than
        // closing the activity.
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertTrue(Logs.natives().containsAll(List.of("nativeKey 27 down", "nativeKey 27 up")));
        View pad = ReflectionHelpers.getField(game, "padView");
        // In the default touch mode the first gamepad key hides the touch pad; with touch_mode
        // "on" the pad stays visible.
        game.dispatchKeyEvent(gamepadKey());
        assertEquals(View.GONE, pad.getVisibility());

        game = start(game().putExtra("touch_mode", "on")).get();
        pad = ReflectionHelpers.getField(game, "padView");
        game.dispatchKeyEvent(gamepadKey());
        assertEquals(View.VISIBLE, pad.getVisibility());
    }
}
