/*
 * Robolectric tests of the app's start: with the default seed from Driver.api() the onboarding
 * pages lead to the login form and no update notice, and a seed that raises minVersionCode makes
 * the update dialog appear.
 */
package de.pelraro.android.mailapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistandin.ApiStandIn;

/** Version check, onboarding on the first start, then the login form. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    /**
     * Each test assigns the API it starts here, so that stopApi can stop it after the test.
     */
    private ApiStandIn api;

    @After
    public void stopApi() {
        api.stop();
    }

    @Test
    public void firstStartShowsOnboardingThenLogin() {
        api = Driver.api();
        Driver app = new Driver();
        assertTrue(app.screen(), app.shows("onboading_continue"));
        app.tap("onboading_continue");
        assertTrue(app.screen(), app.shows(app.activity.getString(R.string.onboading_headline2)));
        app.tap("onboading_continue");
        app.tap("onboading_continue");
        // The last onboarding page is left through the button carrying the onboading_go text, not
        // through onboading_continue.
        app.tap(app.activity.getString(R.string.onboading_go));
        assertFalse(app.shows("onboading"));
        assertTrue(app.screen(), app.shows("edt_login_email"));
        assertFalse(app.screen().contains(app.activity.getString(R.string.update_message)));
    }

    @Test
    public void outdatedVersionGetsTheUpdateDialog() {
        // The test expects the app's own version code to be below the seeded minVersionCode of
        // 3000.
        api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, seed -> seed.addProperty("minVersionCode", 3000));
        Driver app = new Driver();
        app.waitUntil("update dialog", () -> app.shows(app.activity.getString(R.string.update_message)));
    }
}
