/*
 * Stand-in for the outside update-check service that Entry starts: the service itself is not part
 * of this project, so this only logs that none is present.
 */
package io.avm.r7;

import android.app.Activity;
import android.util.Log;

public final class s {
    public static void g(Activity activity) {
        Log.i("AV-RE7", "No update service present");
    }
}
