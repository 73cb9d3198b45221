/*
 * Tests the login screen: each test starts an ApiStandIn (default seed or an edited one), drives
 * the app through a Driver, and checks the stored account, the screen text or the intent the app
 * started. Each test must assign `api` before anything can fail, because `stopApi` calls `stop()`
 * on it after every test. `login` and `awaitMainView` are also used by MailDetailTest to reach the
 * inbox.
 */
package de.pelraro.android.mailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistandin.ApiStandIn;
import de.pelraro.android.mailapp.account.Account;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.maillist.MailListFragment;

/** Log in, next start with the stored account, registration link. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    /**
     * The account address that the seeded API accepts with the password "anna-pass-1"; the other
     * tests reuse it.
     */
    static final String ANNA = "anna.muster@pelraro.mail";
    private ApiStandIn api;

    /**
     * Runs after each test, failed ones too, so the API started by that test is stopped.
     */
    @After
    public void stopApi() {
        api.stop();
    }

    /** Skips the onboarding and logs in through the form. */
    static Driver login(String name, String password) {
        // A new Driver starts the app on its onboarding screen, which must be dismissed before the
        // login form can be filled.
        Driver app = new Driver();
        app.tap("onboading_cancel");
        app.type("edt_login_email", name);
        app.type("edt_login_pwd", password);
        // Returns right after the tap without waiting, so each caller waits for the outcome it
        // expects: the main view, an error dialog, or a message that needs no request.
        app.tap("btn_login");
        return app;
    }

    /** The main view: the inbox list in the main pane. */
    static void awaitMainView(Driver app) {
        // Polls through Driver.waitUntil until the fragment in main_container is a
        // MailListFragment; the label names the awaited state if the wait gives up.
        app.waitUntil("main view", () -> app.activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MailListFragment);
    }

    @Test
    public void loginStoresTheSelectedAccountAndShowsTheMainView() {
        api = Driver.api();
        Driver app = login(ANNA, "anna-pass-1");
        awaitMainView(app);
        Account selected = AccountDetails.getSelectedAccount();
        assertEquals(ANNA, selected.getEmail());
        assertTrue(selected.getLoggedIn());
        // The same address must come from both the static AccountDetails and the MailApp
        // repository, so both places were updated.
        assertEquals(ANNA, MailApp.getInstance().accountRepository.getSelectedAccount().getEmail());
    }

    @Test
    public void tooShortNameOrPasswordIsRefusedWithoutAsking() {
        api = Driver.api();
        // A two-character name is refused first; after OK, a valid name with a two-character
        // password gets its own message, and no account is stored.
        Driver app = login("ab", "anna-pass-1");
        assertTrue(app.screen(), app.shows(app.activity.getString(R.string.login_too_short)));
        app.tap(app.activity.getString(R.string.ok));
        app.type("edt_login_email", ANNA);
        app.type("edt_login_pwd", "ab");
        app.tap("btn_login");
        assertTrue(app.screen(), app.shows(app.activity.getString(R.string.password_too_short_message)));
        assertNull(AccountDetails.getSelectedAccount());
    }

    @Test
    public void wrongPasswordGetsTheInvalidCredentialsMessage() {
        api = Driver.api();
        // No answer is checked right away: the refusal is awaited as a dialog, and afterwards the
        // form must still be shown with no account selected.
        Driver app = login(ANNA, "wrong-pass");
        app.waitUntil("error dialog", () -> app.shows(app.activity.getString(R.string.login_invalid_username_or_password)));
        assertNull(AccountDetails.getSelectedAccount());
        assertTrue(app.shows("edt_login_email"));
    }

    @Test
    public void nextStartRefreshesTheTokenAndSkipsTheLoginForm() {
        api = Driver.api();
        Driver app = login(ANNA, "anna-pass-1");
        awaitMainView(app);
        // The token from the first login is kept so the restarted app can be shown to have fetched
        // a different one.
        String before = AccountDetails.getSelectedAccount().getAccessToken();
        Driver again = app.restart();
        awaitMainView(again);
        assertFalse(again.shows("edt_login_email"));
        assertNotEquals(before, AccountDetails.getSelectedAccount().getAccessToken());
    }

    @Test
    public void registrationButtonOpensTheSignupPage() {
        api = Driver.api();
        Driver app = new Driver();
        app.tap("onboading_cancel");
        app.waitUntil("register button", () -> app.shows("btn_register_start"));
        app.tap("btn_register_start");
        // Robolectric records started activities instead of launching them; this takes the oldest
        // one not yet taken.
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.getDataString(), browser.getDataString().startsWith("https://signup.pelraro.mail/?app=android&l="));
    }

    @Test
    public void registrationButtonStaysHiddenWhenRegistrationIsClosed() {
        // The seed callback edits the JSON seed before the API serves it, here turning
        // registration off.
        api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, seed -> seed.addProperty("registrationOpen", false));
        Driver app = new Driver();
        app.tap("onboading_cancel");
        assertTrue(app.shows("edt_login_email"));
        assertFalse(app.shows("btn_register_start"));
    }
}
