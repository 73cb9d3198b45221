/*
 * Checks the main screen after LoginTest logs in: the folder pane in nav_container, the inbox in
 * main_container, the drawer with the account and its five rows, and that settings replaces the
 * mail list until back restores it.
 */
package de.pelraro.android.mailapp;

import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistandin.ApiStandIn;
import de.pelraro.android.mailapp.mailfolder.MailFolderFragment;
import de.pelraro.android.mailapp.maillist.MailListFragment;

/** After login: folder pane and inbox, the drawer with the account and its rows, a row's screen, back. */
@RunWith(RobolectricTestRunner.class)
public class MainViewTest {
    private ApiStandIn api;

    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * The fragment currently in the given container, or null when it is empty.
     */
    private Fragment in(Driver app, int container) {
        return app.activity.getSupportFragmentManager().findFragmentById(container);
    }

    @Test
    public void drawerRowOpensItsScreenAndBackReturns() {
        api = Driver.api();
        Driver app = LoginTest.login(LoginTest.ANNA, "anna-pass-1");
        LoginTest.awaitMainView(app);
        assertTrue(in(app, R.id.nav_container) instanceof MailFolderFragment);
        app.waitUntil("inbox mails", () -> app.shows("Fotos vom Wochenende"));

        app.openDrawer();
        assertTrue(app.screen(), app.shows(LoginTest.ANNA));
        for (int row : new int[] {R.string.title_new_sms, R.string.title_adressbook, R.string.title_calendar,
                R.string.title_onlinestoreage, R.string.title_settings}) {
            assertTrue(app.screen(), app.shows(app.activity.getString(row)));
        }
        app.tap(app.activity.getString(R.string.title_settings));
        // Only the class is checked, so any screen other than the mail list in main_container
        // passes.
        assertTrue(app.screen(), !(in(app, R.id.main_container) instanceof MailListFragment));

        app.back();
        // Back pops the settings screen and the mail list returns to main_container.
        app.waitUntil("inbox again", () -> in(app, R.id.main_container) instanceof MailListFragment);
    }
}
