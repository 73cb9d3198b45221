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
 * tap:ID|TEXT, hold:ID|TEXT (long press), type:ID=TEXT, back, pull:ID (pull to refresh), scroll:ID,
 * search:TEXT (into the shown search field, submitted), menu:ID|TITLE (options menu, also items folded away), drawer (opens the drawer), wait:ID|TEXT,
 * pick:FILE (answers the file picker the app opened with this file), allow (grants the permission the app asked for),
 * drag:ID=TEXT (the top-most view with that id, a row's handle, onto the row showing TEXT),
 * swipe:left|right (the shown pager to the next or previous page), notification:FOLDER (the app gets a new-mail
 * notification's intent for the folder), restart (the app again, as after a new start), start:CLASS (an activity by
 * class name, e.g. userRegistration.RegistrationActivity), png:FILE.
 * share:text=TEXT | share:file=PATH[,PATH...] (the app started by another app sharing text or files).
 * A viewer app for any file type is installed, so opening a file hands its view intent on.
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
            Driver.installViewerApp();
            app = new Driver();
            System.out.println("### start\n" + app.screen());
            for (String action : actions) {
                if (action.isBlank()) {
                    continue;
                }
                act(action);
                System.out.println("### " + action + "\n" + app.screen());
                // What the app handed to another app (a browser, a mail app ...) is shown too; the
                // user comes back from that app.
                boolean left = false;
                for (Intent started; (started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; left = true) {
                    System.out.println("== started: " + started + " " + started.getDataString());
                }
                if (left) {
                    app.returnFromOtherApp();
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
            case "hold":
                app.hold(arg);
                break;
            case "pull":
                app.pull(arg);
                break;
            case "scroll":
                app.scroll(arg);
                break;
            case "search":
                app.search(arg);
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
            case "drag":
                String[] drag = arg.split("=", 2);
                app.drag(drag[0], drag[1]);
                break;
            case "drawer":
                app.openDrawer();
                break;
            case "menu":
                app.menu(arg);
                break;
            case "start":
                app.start(arg);
                break;
            case "pick":
                app.pick(arg);
                break;
            case "swipe":
                app.swipe(arg);
                break;
            case "notification":
                app.newIntent(new Intent(app.activity, MainActivity.class).putExtra("NOTIFICATION_MAIL_FOLDER", arg));
                break;
            case "allow":
                app.allow();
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
