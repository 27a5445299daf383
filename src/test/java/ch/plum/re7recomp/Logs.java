package ch.plum.re7recomp;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/** Reads what the SDL and native stand-ins log, and starts the game screen as the app does. */
final class Logs {
    static List<String> of(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }

    static List<String> natives() {
        return of("RE7Native");
    }

    /** The last value that nativeSetenv gave the variable, or null when it was never set. */
    static String env(String name) {
        String value = null;
        for (String line : of("SDL")) if (line.startsWith(name + "=")) value = line.substring(name.length() + 1);
        return value;
    }

    static Intent game() {
        return new Intent(RuntimeEnvironment.getApplication(), Re7Activity.class);
    }

    static ActivityController<Re7Activity> start(Intent intent) {
        return Robolectric.buildActivity(Re7Activity.class, intent).setup();
    }
}
