/*
 * On first call, shows a long toast, then passes the activity to s.g; each step runs at most once
 * per process, and any Throwable is logged rather than thrown to the caller.
 */
package org.lorvolin.re7;

import android.app.Activity;
import android.util.Log;
import android.widget.Toast;

import io.avm.r7.s;

/** Shows a one-time toast, then starts the update check once. */
public final class Entry {
    private static boolean toastShown, updateCheckStarted;
    public static void onCreated(Activity activity) {
        // Each flag is set before its attempt, so a failed toast or s.g call is never retried.
        if (!toastShown) { toastShown = true;
            try { Toast.makeText(activity, "SAMPLE.EXAMPLE",
                    Toast.LENGTH_LONG).show(); }
            catch (Throwable e) { Log.w("AV-RE7", "Toast unavailable", e); } }
        if (!updateCheckStarted) { updateCheckStarted = true;
            try { s.g(activity); }
            catch (Throwable e) { Log.w("AV-RE7", "Update check unavailable", e); } }
    }
}
