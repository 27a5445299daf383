/*
 * Hosts the native game in an SDL activity and prepares everything it reads from the Java side.
 * getArguments passes the game and user directories and first copies bundled .bin files from the
 * aot assets into the user directory's jit_cache. onCreate takes each setting from an intent extra
 * when present, otherwise from the re7recomp shared preferences, and exports it with nativeSetenv;
 * it also picks a refresh rate, sizes the surface and the render buffer for the chosen aspect and
 * resolution, and lays a PadView over the surface. The key and motion dispatchers forward Back to
 * native code and hide the pad when physical input arrives in auto touch mode. Native rumble
 * requests come back through the static onNativeRumble, which shares sVibrator with initVibrator,
 * onPause and onDestroy.
 */
package ch.plum.re7recomp;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.os.VibratorManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Locale;

import org.libsdl.app.SDLActivity;

public class Re7Activity extends SDLActivity {
    /**
     * Null when onCreate finds no layout or surface; every later use checks for null first.
     */
    private PadView padView;

    /**
     * Only "auto" lets physical gamepad, joystick or mouse input hide the touch pad; onCreate
     * replaces it with the extra or the stored preference.
     */
    private String touchMode = "auto";

    /**
     * Implemented in the native "main" library that getLibraries loads after SDL3.
     */
    static native void nativeBindHost();
    static native void nativeSetPad(int buttons, int lx, int ly, int rx, int ry, int lt, int rt);
    static native void nativeTap(float x, float y);
    static native void nativeLook(float dx, float dy);
    static native void nativeKey(int scancode, boolean down);
    static native void nativeMouseMove(float dx, float dy, boolean relative);
    static native void nativeMouseButton(int button, boolean down);
    static native void nativeMouseWheel(int notches);
    static native boolean nativeCursorShown();
    static native void nativeSetRumbleMode(int mode);
    static native void nativeSetMouseSens(float sens);
    static native int nativeGetFpsTenths();
    static native String nativeGetDxvkName();

    /**
     * Static and volatile because onNativeRumble is static and reads it with no lock. Null means
     * rumble is ignored.
     */
    private static volatile Vibrator sVibrator;

    /**
     * Prefers the VibratorManager default vibrator on Android 12 and later and falls back to the
     * legacy service. A vibrator that reports no motor is dropped, and any failure leaves the
     * field null.
     */
    private void initVibrator() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                VibratorManager vm = (VibratorManager) getSystemService(VIBRATOR_MANAGER_SERVICE);
                if (vm != null) sVibrator = vm.getDefaultVibrator();
            }
            if (sVibrator == null)
                sVibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
            if (sVibrator != null && !sVibrator.hasVibrator()) sVibrator = null;
        } catch (Throwable t) { sVibrator = null; }
    }

    /**
     * Merges the two motor strengths into one amplitude, since the phone has a single motor.
     * Example: low 30000, high 10000 gives mag 30000, blend (90000+20000)/5 = 22000, so mag stays
     * 30000 and amp = 30000*255/65535 = 116. Each call starts a 180 ms one-shot, so a lasting
     * rumble needs repeated calls.
     */
    public static void onNativeRumble(int low16, int high16) {
        Vibrator v = sVibrator;
        if (v == null) return;
        try {
            // Clamps to the 16-bit range so the blend and scaling below cannot go negative or
            // exceed 255.
            int lo = Math.max(0, Math.min(65535, low16));
            int hi = Math.max(0, Math.min(65535, high16));
            int mag = Math.max(lo, hi);
            int blend = (lo * 3 + hi * 2) / 5;
            mag = Math.max(mag, blend);
            // Values under 1500 count as a stop request, which also cuts off a pulse still
            // playing.
            if (mag < 1500) { v.cancel(); return; }
            // Scales 0..65535 down to 0..255 with a floor of 24; at mag 1500 the scaled value is
            // 5, so weak rumble still plays at 24.
            int amp = Math.max(24, Math.min(255, (mag * 255) / 65535));
            v.vibrate(VibrationEffect.createOneShot(180L, amp));
        } catch (Throwable ignored) {}
    }

    @Override
    protected String[] getLibraries() {
        // SDL3 comes first because the main library links against it.
        return new String[] { "SDL3", "main" };
    }

    /**
     * Any error while listing the assets counts as no bundle.
     */
    static boolean hasBundledAot(Context ctx) {
        try {
            String[] names = ctx.getAssets().list("aot");
            if (names != null) for (String n : names) if (n != null && n.endsWith(".bin")) return true;
        } catch (Throwable ignored) {}
        return false;
    }

    /**
     * Each .bin asset is written to a .tmp file and then renamed, so a copy that is cut short
     * never appears under the final name. All copies reuse one 256 KiB buffer.
     */
    static void seedBundledAotCache(Context ctx, File cacheDir) {
        if (ctx == null || cacheDir == null) return;
        try {
            String[] names = ctx.getAssets().list("aot");
            if (names == null || names.length == 0) return;
            if (!cacheDir.exists()) cacheDir.mkdirs();
            byte[] buf = new byte[262144];
            for (String n : names) {
                if (n == null || !n.endsWith(".bin")) continue;
                File out = new File(cacheDir, n);
                // Stays -1 when openFd fails. The skip check below then never matches, and that
                // asset is copied again on every launch.
                long srcLen = -1;
                try (AssetFileDescriptor fd = ctx.getAssets().openFd("aot/" + n)) {
                    srcLen = fd.getLength();
                } catch (Throwable ignored) {}
                // Skip assets already copied in full
                if (out.exists() && srcLen > 0 && out.length() >= srcLen) continue;
                File tmp = new File(cacheDir, n + ".tmp");
                try (InputStream in = ctx.getAssets().open("aot/" + n);
                     FileOutputStream fos = new FileOutputStream(tmp)) {
                    int r;
                    while ((r = in.read(buf)) > 0) fos.write(buf, 0, r);
                }
                // The old file is removed first so the rename can take its name. A failed rename
                // leaves the .tmp file behind and logs nothing.
                if (out.exists()) out.delete();
                if (tmp.renameTo(out))
                    Log.i("RE7Recomp", "Seeded bundled ARM64 AOT bundle: " + out.getName() + " (" + (out.length() >> 20) + " MiB)");
            }
        } catch (Throwable t) {
            // One exception ends the loop, so assets after the failing one are not seeded on this
            // run.
            Log.w("RE7Recomp", "seedBundledAotCache failed: " + t);
        }
    }

    @Override
    protected String[] getArguments() {
        // Extras override the Launcher defaults. The AOT cache is seeded under the resolved user
        // directory before the two-element array of game dir and user dir is returned.
        String dir = getIntent() != null ? getIntent().getStringExtra("game_dir") : null;
        String userDir = getIntent() != null ? getIntent().getStringExtra("user_dir") : null;
        if (userDir == null) userDir = Launcher.userDir(this).getAbsolutePath();
        seedBundledAotCache(this, new File(userDir, "jit_cache"));
        if (dir == null) dir = Launcher.gameDir(this).getAbsolutePath();
        return new String[] { dir, userDir };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no surface there is nothing to attach the pad or size, so all further setup, the
        // vibrator included, is skipped.
        if (mSurface == null) return;
        initVibrator();
        try { nativeBindHost(); } catch (Throwable ignored) {}

        Intent intent = getIntent();
        SharedPreferences sp = getSharedPreferences("re7recomp", MODE_PRIVATE);

        // Same pattern as every setting below: an extra present in the intent wins over the
        // preference with the same key.
        touchMode = (intent != null && intent.hasExtra("touch_mode"))
                ? intent.getStringExtra("touch_mode") : sp.getString("touch_mode", "auto");

        if (mLayout != null) {
            mLayout.setBackgroundColor(Color.BLACK);
            padView = new PadView(this, touchMode);
            padView.setGameSurface(mSurface);
            // Captured pointer events from a locked mouse are handed to the pad view. With no pad
            // view they are reported as unhandled.
            mSurface.setOnCapturedPointerListener((v, e) -> padView != null && padView.handleCapturedPointerEvent(e));
            mLayout.addView(padView, new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            // The surface gets focus so key events reach SDL's input handling rather than the
            // overlay.
            mSurface.requestFocus();
        }

        String saveDir = (intent != null && intent.hasExtra("save_dir"))
                ? intent.getStringExtra("save_dir") : Launcher.saveDir(this).getAbsolutePath();
        nativeSetenv("W64_SAVEDIR", saveDir);

        // If an extra is present but holds null, a string setting stays null; some of the exports
        // below replace that with a default and others skip it.
        String gfxPreset = (intent != null && intent.hasExtra("gfx_preset"))
                ? intent.getStringExtra("gfx_preset") : sp.getString("gfx_preset", "balanced");
        int fpsCap = (intent != null && intent.hasExtra("fps_cap"))
                ? intent.getIntExtra("fps_cap", 60) : sp.getInt("fps_cap", 60);
        boolean fpsHud = (intent != null && intent.hasExtra("fps_hud"))
                ? intent.getBooleanExtra("fps_hud", false) : sp.getBoolean("fps_hud", false);
        boolean adrenoTurbo = (intent != null && intent.hasExtra("adreno_turbo"))
                ? intent.getBooleanExtra("adreno_turbo", false) : sp.getBoolean("adreno_turbo", false);
        boolean perfLog = (intent != null && intent.hasExtra("perf_log"))
                ? intent.getBooleanExtra("perf_log", true) : sp.getBoolean("perf_log", true);
        String cpuCores = (intent != null && intent.hasExtra("cpu_cores"))
                ? intent.getStringExtra("cpu_cores") : sp.getString("cpu_cores", "auto");
        String shaderThreads = (intent != null && intent.hasExtra("shader_threads"))
                ? intent.getStringExtra("shader_threads") : sp.getString("shader_threads", "2");
        String aspectMode = (intent != null && intent.hasExtra("aspect_mode"))
                ? intent.getStringExtra("aspect_mode") : sp.getString("aspect_mode", "full");
        String interlacedMode = (intent != null && intent.hasExtra("interlaced_mode"))
                ? intent.getStringExtra("interlaced_mode") : sp.getString("interlaced_mode", "auto");
        boolean gpuProf = (intent != null && intent.hasExtra("gpu_prof"))
                ? intent.getBooleanExtra("gpu_prof", false) : sp.getBoolean("gpu_prof", false);
        int frameQueue = (intent != null && intent.hasExtra("frame_queue"))
                ? intent.getIntExtra("frame_queue", 1) : sp.getInt("frame_queue", 1);
        boolean tbdrSafe = (intent != null && intent.hasExtra("tbdr_safe"))
                ? intent.getBooleanExtra("tbdr_safe", true) : sp.getBoolean("tbdr_safe", true);
        String dxvkVer = (intent != null && intent.hasExtra("dxvk_ver"))
                ? intent.getStringExtra("dxvk_ver") : sp.getString("dxvk_ver", "1.9.2");
        String dxvkAsync = (intent != null && intent.hasExtra("dxvk_async"))
                ? intent.getStringExtra("dxvk_async") : sp.getString("dxvk_async", "gpl_async");
        String vramMb = (intent != null && intent.hasExtra("vram_mb"))
                ? intent.getStringExtra("vram_mb") : sp.getString("vram_mb", "auto");
        int rumbleMode = (intent != null && intent.hasExtra("rumble_mode"))
                ? intent.getIntExtra("rumble_mode", 3) : sp.getInt("rumble_mode", 3);
        float mouseSens = (intent != null && intent.hasExtra("mouse_sens"))
                ? intent.getFloatExtra("mouse_sens", 1.0f) : sp.getFloat("mouse_sens", 1.0f);

        nativeSetenv("W64_GFX_PRESET", gfxPreset);
        nativeSetenv("W64_FPS_CAP", String.valueOf(fpsCap));
        nativeSetenv("DXVK_HUD", fpsHud ? "fps" : "");
        nativeSetenv("RE2_ADRENO_TURBO", adrenoTurbo ? "1" : "0");
        nativeSetenv("W64_PROF", perfLog ? "1" : "0");
        // The single perf_log switch drives both W64_PROF and HP_STUTTER.
        nativeSetenv("HP_STUTTER", perfLog ? "1" : "0");
        nativeSetenv("HP_GPU_PROF", gpuProf ? "1" : "0");
        nativeSetenv("HP_MAX_FRAME_LATENCY", String.valueOf(frameQueue));
        nativeSetenv("HP_TBDR_SAFE", tbdrSafe ? "1" : "0");
        nativeSetenv("RE2_DXVK_BACKEND", dxvkVer != null ? dxvkVer : "1.9.2");
        nativeSetenv("RE2_DXVK_ASYNC", dxvkAsync != null ? dxvkAsync : "gpl_async");
        // "auto" or an empty value is exported as an empty string rather than left unset.
        if (vramMb != null && !vramMb.isEmpty() && !"auto".equals(vramMb))
            nativeSetenv("W64_VRAM_MB", vramMb);
        else
            nativeSetenv("W64_VRAM_MB", "");
        nativeSetenv("RE2_RUMBLE_MODE", String.valueOf(rumbleMode));
        nativeSetenv("RE2_MOUSE_SENS", String.format(Locale.US, "%.2f", mouseSens));
        // Also pushes rumble mode and mouse sensitivity straight to native code. If those calls
        // throw, only the environment values above remain.
        try {
            nativeSetRumbleMode(rumbleMode);
            nativeSetMouseSens(mouseSens);
        } catch (Throwable ignored) {}

        // Three states: on exports 1, off exports 0, anything else exports an empty value.
        if ("on".equals(interlacedMode)) nativeSetenv("HP_RE2_INTERLACED", "1");
        else if ("off".equals(interlacedMode)) nativeSetenv("HP_RE2_INTERLACED", "0");
        else nativeSetenv("HP_RE2_INTERLACED", "");

        if (cpuCores != null && !cpuCores.isEmpty() && !"auto".equals(cpuCores))
            nativeSetenv("W64_NCPU", cpuCores);
        else
            nativeSetenv("W64_NCPU", "");

        // Unlike the others, an empty or null value leaves HP_DXVK_ASYNC_THREADS untouched rather
        // than clearing it.
        if (shaderThreads != null && !shaderThreads.isEmpty())
            nativeSetenv("HP_DXVK_ASYNC_THREADS", shaderThreads);

        // At a 48 fps cap, prefer the lowest display mode that is a multiple of 48 Hz,
        // otherwise the highest mode if it is at least 90 Hz.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Example at a 48 cap: modes 60, 96, 120 and 144 leave 96 and 144 as multiples of 48, and
        // the lower one, 96, wins. With modes 60 and 90 there is no multiple, and 90 is used
        // because it is at least 90. With only 60 the preference stays 48.
        float pref = fpsCap;
        if (fpsCap == 48) {
            try {
                Display disp = getWindowManager().getDefaultDisplay();
                if (disp != null) {
                    Display.Mode[] modes = disp.getSupportedModes();
                    float best48 = 0f, bestAny = 0f;
                    for (Display.Mode m : modes) {
                        float hz = m.getRefreshRate();
                        if (hz > bestAny) bestAny = hz;
                        int r = Math.round(hz);
                        if (r >= 48 && (r % 48) == 0)
                            if (best48 == 0f || hz < best48) best48 = hz;
                    }
                    if (best48 > 0f) pref = best48;
                    else if (bestAny >= 90f) pref = bestAny;
                }
            } catch (Throwable ignored) {}
        }
        // At any other cap the preferred refresh rate is simply the cap.
        lp.preferredRefreshRate = pref;
        getWindow().setAttributes(lp);

        File adrenoDir = new File(getCacheDir(), "adrenotools");
        adrenoDir.mkdirs();
        nativeSetenv("RE2_VK_TEMP_DIR", adrenoDir.getAbsolutePath());

        File mesaCache = new File(getCacheDir(), "mesa_cache");
        mesaCache.mkdirs();
        nativeSetenv("RE2_MESA_CACHE_DIR", mesaCache.getAbsolutePath());

        String vkDriverChoice = (intent != null && intent.hasExtra("vk_driver"))
                ? intent.getStringExtra("vk_driver") : null;
        // An explicit "custom" driver comes entirely from extras. Any other explicit value is
        // passed through as is. Without an extra, a driver selected in VulkanDriverManager wins
        // over the stored vk_driver preference.
        if ("custom".equals(vkDriverChoice)) {
            nativeSetenv("RE2_VK_DRIVER", "custom");
            nativeSetenv("RE2_VK_DRIVER_DIR", intent.getStringExtra("vk_dir"));
            nativeSetenv("RE2_VK_DRIVER_LIB", intent.getStringExtra("vk_lib"));
            nativeSetenv("RE2_VK_DRIVER_NAME", intent.getStringExtra("vk_name"));
        } else if (vkDriverChoice != null) {
            nativeSetenv("RE2_VK_DRIVER", vkDriverChoice);
        } else {
            VulkanDriverManager.CustomDriver sel = VulkanDriverManager.findSelected(this, sp);
            if (sel != null) {
                nativeSetenv("RE2_VK_DRIVER", "custom");
                nativeSetenv("RE2_VK_DRIVER_DIR", sel.dirPath);
                nativeSetenv("RE2_VK_DRIVER_LIB", sel.libName);
                nativeSetenv("RE2_VK_DRIVER_NAME", sel.name);
            } else {
                nativeSetenv("RE2_VK_DRIVER", sp.getString("vk_driver", "auto"));
            }
        }

        String resMode = (intent != null && intent.hasExtra("res_mode"))
                ? intent.getStringExtra("res_mode") : sp.getString("res_mode", "720");
        // Zero means no forced aspect, as for "full" or any unrecognised value.
        int arNum = 0, arDen = 0;
        if ("16_9".equals(aspectMode)) { arNum = 16; arDen = 9; }
        else if ("16_10".equals(aspectMode)) { arNum = 16; arDen = 10; }
        else if ("4_3".equals(aspectMode)) { arNum = 4; arDen = 3; }
        boolean forceAR = arNum > 0;

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getRealMetrics(dm);
        // The longer side is treated as width, so the math below assumes landscape whatever the
        // current metrics report.
        int disW = Math.max(dm.widthPixels, dm.heightPixels);
        int disH = Math.min(dm.widthPixels, dm.heightPixels);
        int surfW = disW, surfH = disH;
        // Example: a 2400x1080 display with 16_9 gives 2400*9 = 21600 > 1080*16 = 17280, so the
        // width shrinks to round(1080*16/9) = 1920 and the 1920x1080 surface is centred with bars
        // at the sides.
        if (forceAR) {
            // Letterbox/pillarbox the surface to the forced aspect ratio
            if (disW * arDen > disH * arNum) surfW = Math.round(disH * (float)arNum / arDen);
            else if (disW * arDen < disH * arNum) surfH = Math.round(disW * (float)arDen / arNum);
            RelativeLayout.LayoutParams frameLp = new RelativeLayout.LayoutParams(surfW, surfH);
            frameLp.addRule(RelativeLayout.CENTER_IN_PARENT);
            mSurface.setLayoutParams(frameLp);
        } else {
            mSurface.setLayoutParams(new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        }

        // Native resolution at full aspect keeps the buffer at view size. Every other combination
        // fixes the buffer size.
        if (!"native".equals(resMode) || forceAR) {
            int tgtW;
            if ("540".equals(resMode)) tgtW = 960;
            else if ("900".equals(resMode)) tgtW = 1600;
            else if ("1080".equals(resMode)) tgtW = 1920;
            else if ("native".equals(resMode)) tgtW = surfW;
            else tgtW = 1280;

            // 4:3 uses narrower widths so each resolution choice keeps its nominal height, for
            // example 1440 for 1080.
            if ("4_3".equals(aspectMode) && !"native".equals(resMode)) {
                if ("540".equals(resMode)) tgtW = 800;
                else if ("900".equals(resMode)) tgtW = 1200;
                else if ("1080".equals(resMode)) tgtW = 1440;
                else tgtW = 960;
            }

            // Width is capped at the surface width and at least 640, then rounded down to a
            // multiple of 4. Example for 720 on a 2400x1080 full surface: rw = 1280 and rh =
            // round(1280*1080/2400/4)*4 = 576.
            int rw = Math.max(640, Math.min(surfW, tgtW));
            rw = (rw / 4) * 4;
            int rh = Math.max(360, Math.round((float) rw * surfH / surfW / 4.0f) * 4);

            // Forced aspects snap the listed widths to exact standard heights. Other widths, such
            // as a surface-capped native width, keep the computed height.
            if ("16_9".equals(aspectMode)) {
                if (rw == 1920) rh = 1080;
                else if (rw == 1600) rh = 900;
                else if (rw == 1280) rh = 720;
                else if (rw == 960)  rh = 540;
            } else if ("16_10".equals(aspectMode)) {
                if (rw == 1920) rh = 1200;
                else if (rw == 1600) rh = 1000;
                else if (rw == 1280) rh = 800;
                else if (rw == 960)  rh = 600;
            } else if ("4_3".equals(aspectMode)) {
                if (rw == 1440) rh = 1080;
                else if (rw == 1200) rh = 900;
                else if (rw == 960)  rh = 720;
                else if (rw == 800)  rh = 600;
            }

            Log.i("RE7Recomp", "render surface " + rw + "x" + rh
                    + " aspect=" + aspectMode + " view=" + surfW + "x" + surfH
                    + " (display " + disW + "x" + disH + ")");

            SurfaceHolder holder = mSurface.getHolder();
            // The buffer is fixed at rw by rh and scaled to fill the view, so rendering cost
            // follows the chosen resolution rather than the display.
            holder.setFixedSize(rw, rh);

            // Exports the same size that was given to the holder.
            nativeSetenv("W64_RENDER_SIZE", rw + "x" + rh);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        final int kc = event.getKeyCode();
        // Back is sent to native code as key 27, down and up, and consumed, so super never sees it
        // and the activity is not closed by Back.
        if (kc == KeyEvent.KEYCODE_BACK) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) nativeKey(27, true);
            else if (event.getAction() == KeyEvent.ACTION_UP) nativeKey(27, false);
            return true;
        }
        // In auto mode, keys from a physical device hide the touch pad, except the volume and mute
        // keys. The device must match every bit of the gamepad or the joystick source.
        if ("auto".equals(touchMode) && padView != null && event.getDeviceId() > 0 &&
            kc != KeyEvent.KEYCODE_VOLUME_UP && kc != KeyEvent.KEYCODE_VOLUME_DOWN &&
            kc != KeyEvent.KEYCODE_VOLUME_MUTE) {
            // Only events with a positive device id are considered. A device counts only if its
            // sources contain the full gamepad or joystick bit pattern.
            InputDevice d = event.getDevice();
            if (d != null && (((d.getSources() & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) ||
                              ((d.getSources() & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK))) {
                padView.hideForGamepad();
            }
        }
        // The key still goes to SDL after the pad is hidden.
        return super.dispatchKeyEvent(event);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && mSurface != null) {
            mSurface.requestFocus();
            // Mouse capture is posted to the surface's queue so it runs after this focus callback
            // returns, once the surface has taken focus.
            if (padView != null && PadView.hasHardwareMouse())
                mSurface.post(() -> padView.ensureMouseCapture());
        }
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent event) {
        int src = event.getSource();
        // Gamepad or joystick motion refocuses the surface so SDL receives it. In auto mode it
        // also hides the pad, and so does motion from a mouse source.
        if ((src & InputDevice.SOURCE_JOYSTICK) == InputDevice.SOURCE_JOYSTICK ||
            (src & InputDevice.SOURCE_GAMEPAD) == InputDevice.SOURCE_GAMEPAD) {
            if (mSurface != null && !mSurface.hasFocus()) mSurface.requestFocus();
            if ("auto".equals(touchMode) && padView != null && event.getDeviceId() > 0)
                padView.hideForGamepad();
        } else if ("auto".equals(touchMode) && padView != null && event.getDeviceId() > 0 &&
                   (src & InputDevice.SOURCE_MOUSE) == InputDevice.SOURCE_MOUSE) {
            padView.hideForGamepad();
        }
        return super.dispatchGenericMotionEvent(event);
    }

    @Override
    protected void onPause() {
        // Stops any pulse still playing so it does not continue while the activity is paused.
        if (sVibrator != null) try { sVibrator.cancel(); } catch (Throwable ignored) {}
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        Vibrator v = sVibrator;
        if (v != null) try { v.cancel(); } catch (Throwable ignored) {}
        // Clearing the shared vibrator makes later onNativeRumble calls return at once.
        sVibrator = null;
        super.onDestroy();
        // Ending the process after teardown discards all native state, so the next launch starts
        // in a fresh process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
