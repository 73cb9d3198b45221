package de.pelraro.android.mailapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.ArrayList;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import apistandin.ApiStandIn;

/**
 * The start command's program (run.sh): starts the API stand-in and the app, then does the actions
 * listed in the file named by -Dharness.actions, printing the screen after each. Actions:
 * tap:ID|TEXT, type:ID=TEXT, back, menu:ID|TITLE (options menu, also items folded away), drawer (opens the drawer), wait:ID|TEXT,
 * restart (the app again, as after a new start), png:FILE,
 * share:text=TEXT | share:file=PATH[,PATH...] (the app started by another app sharing text or files).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // real drawing, for png:
public class Harness {
    private Driver app;

    @Test
    public void run() throws Exception {
        List<String> actions = Files.readAllLines(Paths.get(System.getProperty("harness.actions")));
        ApiStandIn api = Driver.api();
        try {
            app = new Driver();
            System.out.println("### start\n" + app.screen());
            for (String action : actions) {
                if (action.isBlank()) {
                    continue;
                }
                act(action);
                System.out.println("### " + action + "\n" + app.screen());
                // What the app handed to another app (a browser, a mail app ...) is shown too.
                for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                    System.out.println("== started: " + started + " " + started.getDataString());
                }
            }
        } finally {
            api.stop();
        }
    }

    /** A send intent as another app makes it: text, or one or more files (as file URIs). */
    static Intent shareIntent(String arg) {
        String[] kv = arg.split("=", 2);
        if (kv[0].equals("text")) {
            return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, kv[1]);
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (String path : kv[1].split(",")) uris.add(Uri.fromFile(new File(path)));
        if (uris.size() == 1) {
            return new Intent(Intent.ACTION_SEND).setType("*/*").putExtra(Intent.EXTRA_STREAM, uris.get(0));
        }
        return new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
    }

    private void act(String action) throws Exception {
        String[] parts = action.split(":", 2);
        String arg = parts.length > 1 ? parts[1] : "";
        switch (parts[0]) {
            case "tap":
                app.tap(arg);
                break;
            case "type":
                String[] field = arg.split("=", 2);
                app.type(field[0], field[1]);
                break;
            case "back":
                app.back();
                break;
            case "wait":
                app.waitUntil(arg, () -> app.shows(arg));
                break;
            case "drawer":
                app.openDrawer();
                break;
            case "menu":
                app.menu(arg);
                break;
            case "restart":
                app = app.restart();
                break;
            case "share":
                app = app.restart(shareIntent(arg));
                break;
            case "png":
                app.savePng(arg);
                System.out.println("saved " + arg);
                break;
            default:
                throw new IllegalArgumentException("unknown action " + action);
        }
    }
}
