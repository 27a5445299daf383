/*
 * Stand-in for SDL's Java glue (org.libsdl.app.SDLActivity), with only the members that
 * Re7Activity uses. SDL's Java part is not a served jar and its native part runs on devices only:
 * this loads the game's library, makes the game surface and logs what SDL would hand to the
 * native side.
 */
package org.libsdl.app;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.Arrays;

public class SDLActivity extends Activity {
    private static final String TAG = "SDL";

    protected static SurfaceView mSurface;
    protected static ViewGroup mLayout;

    private boolean started;

    // The last library is the game's; SDL3 itself is this stand-in.
    protected String[] getLibraries() {
        return new String[] { "SDL3", "main" };
    }

    protected String[] getArguments() {
        return new String[0];
    }

    public static void nativeSetenv(String name, String value) {
        Log.i(TAG, name + "=" + value);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mSurface = null;
        mLayout = null;
        String[] libs = getLibraries();
        try {
            System.loadLibrary(libs[libs.length - 1]);
        } catch (Throwable t) {
            // As in SDL, a library that fails to load leaves no surface.
            Log.e(TAG, "Failed to load " + libs[libs.length - 1] + ": " + t);
            return;
        }
        mSurface = new SurfaceView(this);
        mSurface.setFocusable(true);
        mSurface.setFocusableInTouchMode(true);
        RelativeLayout layout = new RelativeLayout(this);
        layout.addView(mSurface);
        mLayout = layout;
        setContentView(mLayout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // SDL starts the game's main thread with its arguments when the activity first resumes.
        if (!started && mSurface != null) {
            started = true;
            Log.i(TAG, "main " + Arrays.toString(getArguments()));
        }
    }
}
