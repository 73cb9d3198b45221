package de.pelraro.android.mailapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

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
 * tap:ID|TEXT, type:ID=TEXT, drag:ID=TEXT (a row's handle onto another row), back, menu:ID|TITLE (options menu, also items folded away), drawer (opens the drawer), wait:ID|TEXT,
 * restart (the app again, as after a new start), png:FILE.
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
            case "restart":
                app = app.restart();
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
