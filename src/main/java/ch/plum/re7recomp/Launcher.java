package ch.plum.re7recomp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.io.File;

import org.lorvolin.re7.Entry;

public class Launcher extends Activity {
    // The game's files are copied by the user into the app's external files folder "game".
    static File gameDir(Context ctx) {
        return made(new File(ctx.getExternalFilesDir(null), "game"));
    }

    static File userDir(Context ctx) {
        return made(new File(ctx.getFilesDir(), "user"));
    }

    static File saveDir(Context ctx) {
        return made(new File(userDir(ctx), "saves"));
    }

    // Each folder is created if missing before it is handed out.
    private static File made(File dir) {
        if (!dir.exists()) dir.mkdirs();
        return dir;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Entry.onCreated(this);
        startActivity(new Intent(this, Re7Activity.class));
        finish();
    }
}
