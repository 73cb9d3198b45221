/*
 * Robolectric UI tests drive the app through Driver against the API server returned by
 * Driver.api(). Most tests log in the LoginTest.ANNA account and add the BEN account through the
 * add-account form, then check switching, logout, reordering, deleting and refused additions.
 * Their assertions read AccountDetails and the server state directly, not only the screen.
 * Driver.restart() checks that stored state survives a new start. The last two tests cover the
 * PIN, first through the UI and then on PinRepository alone.
 */
package de.pelraro.android.mailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.google.gson.JsonObject;

import apistandin.ApiStandIn;
import de.pelraro.android.mailapp.account.Account;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.login.LoginFragment;
import de.pelraro.android.mailapp.settings.PinRepository;

/** Accounts (add, switch, log out, edit mode, log out all), add-account mistakes, PIN protection. */
@RunWith(RobolectricTestRunner.class)
public class AccountsTest {
    static final String BEN = "ben.beispiel@pelraro.mail";
    private ApiStandIn api;

    @After
    public void stopApi() {
        // leavingTheAppLocksItUnlessThePinIsPaused never starts the server, so api stays null
        // there. JUnit makes a new instance for each test, so no earlier test's server is carried
        // over.
        if (api != null) api.stop();
    }

    private static String text(Driver app, int id) {
        return app.activity.getString(id);
    }

    /**
     * This is the shared starting point of most tests: it logs in with LoginTest.ANNA's
     * credentials and waits for the main view.
     */
    private static Driver annaLoggedIn() {
        Driver app = LoginTest.login(LoginTest.ANNA, "anna-pass-1");
        LoginTest.awaitMainView(app);
        return app;
    }

    /** Drawer -> Settings -> Accounts. */
    private static void openAccounts(Driver app) {
        app.openDrawer();
        app.tap(text(app, R.string.title_settings));
        app.tap("btn_account");
    }

    /**
     * The wait ends only when a subject from BEN's inbox shows, so callers can go on with BEN
     * logged in.
     */
    private static void addBen(Driver app) {
        openAccounts(app);
        app.tap("add_account");
        app.type("edt_login_email", BEN);
        app.type("edt_login_pwd", "ben-pass-2");
        app.tap("btn_login");
        app.waitUntil("ben's inbox", () -> app.shows("Ihr Velo ist bereit"));
    }

    /**
     * Both the fragment in the main container and its visible email field must match before the
     * login form counts as shown.
     */
    private static boolean loginShown(Driver app) {
        Fragment main = app.activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        return main instanceof LoginFragment && app.shows("edt_login_email");
    }

    @Test
    public void addSwitchAndLogOutAccounts() {
        api = Driver.api();
        Driver app = annaLoggedIn();
        addBen(app);
        // Adding an account selects it, so BEN is now the selected account.
        assertEquals(BEN, AccountDetails.getSelectedAccount().getEmail());

        // Both in the drawer header; switching to anna shows her inbox.
        app.openDrawer();
        app.tap("account_arrow");
        assertTrue(app.screen(), app.shows(BEN) && app.shows(LoginTest.ANNA));
        app.tap(LoginTest.ANNA);
        // The wait also needs BEN's subject to be gone, so a screen still listing BEN's mails does
        // not pass.
        app.waitUntil("anna's inbox", () -> app.shows("Treffen am Freitag?") && !app.shows("Ihr Velo ist bereit"));
        assertEquals(LoginTest.ANNA, AccountDetails.getSelectedAccount().getEmail());

        // Logging ben out asks first, revokes his tokens and keeps anna selected.
        String bensToken = AccountDetails.getAccount(BEN).getTokens().getAccessToken();
        openAccounts(app);
        app.tap(BEN);
        app.tap(text(app, R.string.ok));
        // The token is read before the logout. The wait then polls the server until that token
        // maps to no account any more.
        app.waitUntil("ben's token revoked", () -> api.state().accountForAccessToken(bensToken) == null);
        assertFalse(AccountDetails.getAccount(BEN).getLoggedIn());
        assertEquals(LoginTest.ANNA, AccountDetails.getSelectedAccount().getEmail());

        // Log out all, after a new start too -> the login form.
        Driver next = app.restart();
        LoginTest.awaitMainView(next);
        openAccounts(next);
        next.tap(text(next, R.string.logout_all));
        next.tap(text(next, R.string.ok));
        next.waitUntil("login screen", () -> loginShown(next));
        // After logging out all accounts, no account is selected.
        assertNull(AccountDetails.getSelectedAccount());
    }

    @Test
    public void editModeReordersAndDeletesAccounts() {
        api = Driver.api();
        Driver app = annaLoggedIn();
        addBen(app);
        openAccounts(app);
        app.menu("editAccounts");
        // The list is copied before the drag, so the later comparisons use the old order and not
        // the live list.
        List<Account> before = new ArrayList<>(AccountDetails.Companion.getAllAccounts());
        // The move handle of the second row is dragged, and the assertion expects that account to
        // come first afterwards.
        app.drag("account_item_move", before.get(1).getEmail());
        assertEquals(before.get(1).getEmail(), AccountDetails.Companion.getAllAccounts().get(0).getEmail());
        // The order is stored: it holds after the next start.
        app = app.restart();
        LoginTest.awaitMainView(app);
        assertEquals(before.get(1).getEmail(), AccountDetails.Companion.getAllAccounts().get(0).getEmail());

        // Deleting the selected account (ben) selects anna; Cancel keeps the account.
        openAccounts(app);
        app.menu("editAccounts");
        List<Account> rows = AccountDetails.Companion.getAllAccounts();
        // BEN's row index is looked up rather than assumed, because the reorder decides it: 0 if
        // BEN is now first, otherwise 1.
        int ben = rows.get(0).getEmail().equals(BEN) ? 0 : 1;
        // The first delete is cancelled to show that Cancel keeps the account. The second delete,
        // confirmed with OK, removes it.
        app.tapNth("account_item_delete", ben);
        app.tap(text(app, R.string.cancel));
        assertTrue(AccountDetails.getAccount(BEN) != null);
        app.tapNth("account_item_delete", ben);
        app.tap(text(app, R.string.ok));
        assertNull(AccountDetails.getAccount(BEN));
        assertEquals(LoginTest.ANNA, AccountDetails.getSelectedAccount().getEmail());
        assertFalse(app.screen(), app.shows(BEN));
        // Logging out the last one -> the login form.
        Driver last = app;
        // Only LoginTest.ANNA's account is left, so after logging it out no account is logged in
        // and the login form must appear.
        last.tap("account_item_logout");
        last.tap(text(last, R.string.ok));
        last.waitUntil("login screen", () -> loginShown(last));
    }

    @Test
    public void aSwitchToALostAccountFailsAndDeletingAnotherKeepsTheSelection() {
        api = Driver.api();
        Driver app = annaLoggedIn();
        String carla = "carla.meier@pelraro.mail", dora = "dora.keller@pelraro.mail";
        for (String other : new String[] {carla, dora}) {
            // Each extra account is a deep copy of ANNA's server record with only the email
            // changed, so it logs in with ANNA's password.
            JsonObject copy = api.state().account(LoginTest.ANNA).deepCopy();
            copy.addProperty("email", other);
            // The copy goes into the server's account map before the login form is sent, so the
            // server already knows the new address.
            api.state().accounts.put(other, copy);
            openAccounts(app);
            app.tap("add_account");
            app.type("edt_login_email", other);
            app.type("edt_login_pwd", "anna-pass-1");
            app.tap("btn_login");
            app.waitUntil(other + " selected", () -> other.equals(AccountDetails.getSelectedAccount().getEmail()));
        }
        // Anna, tapped in the drawer header, logs out before the switch happens: dora stays.
        app.openDrawer();
        app.tap("account_arrow");
        app.find(LoginTest.ANNA).performClick();
        // The logout on the data side follows the click without any wait, so the switch meets an
        // account that is no longer logged in.
        AccountDetails.Companion.logout(LoginTest.ANNA);
        openAccounts(app);
        assertEquals(dora, AccountDetails.getSelectedAccount().getEmail());
        // Deleting anna, not selected, keeps dora selected.
        app.menu("editAccounts");
        // The delete button is chosen by ANNA's position in the current account list, so the row
        // order does not matter.
        app.tapNth("account_item_delete", AccountDetails.Companion.getAllAccounts().indexOf(AccountDetails.getAccount(LoginTest.ANNA)));
        app.tap(text(app, R.string.ok));
        assertEquals(dora, AccountDetails.getSelectedAccount().getEmail());
    }

    @Test
    public void addingAStoredOrTooShortAccountIsRefused() {
        api = Driver.api();
        Driver app = annaLoggedIn();
        openAccounts(app);
        app.tap("add_account");
        app.type("edt_login_email", LoginTest.ANNA);
        app.type("edt_login_pwd", "anna-pass-1");
        app.tap("btn_login");
        // Adding LoginTest.ANNA again, while the account is stored, shows the already-added
        // message and does not log in.
        assertTrue(app.screen(), app.shows(text(app, R.string.account_already_added)));
        app.tap(text(app, R.string.ok));
        // Only the email field is typed again. Its two characters must be refused as too short.
        app.type("edt_login_email", "be");
        app.tap("btn_login");
        assertTrue(app.screen(), app.shows(text(app, R.string.login_too_short)));
        // Neither attempt stored an account, so only the first login is kept.
        assertEquals(1, AccountDetails.Companion.getAllAccounts().size());
    }

    @Test
    public void pinIsAskedAtStartUntilSwitchedOff() {
        api = Driver.api();
        Driver app = annaLoggedIn();
        app.openDrawer();
        app.tap(text(app, R.string.title_pin_activate));
        app.type("pin_input", "4711");
        // The repeat differs from the first entry in its last digit, so OK must show the
        // not-repeated message.
        app.type("pin_repeat", "4712");
        app.tap("pin_ok");
        assertTrue(app.screen(), app.shows(text(app, R.string.pin_not_repeated)));
        app.type("pin_repeat", "4711");
        app.tap("pin_ok");
        // The PIN becomes active only after a repeat that matches.
        assertTrue(MailApp.getInstance().pinRepository.pinActive());
        // Feedback leaves for a mail app; back from it, the PIN protection is no longer paused.
        app.openDrawer();
        app.tap(text(app, R.string.title_settings));
        app.tap("btn_feedback");
        app.tap("btn_settings_action");
        app.returnFromOtherApp();

        app = app.restart();
        Driver again = app;
        again.waitUntil("PIN asked", () -> again.shows(text(again, R.string.pin_check_title)));
        again.type("pin_input", "1234");
        again.tap("pin_ok");
        // pin_wrong is formatted with 1, the number of wrong entries so far, and
        // getPinInputAttempts must report the same count.
        assertTrue(again.screen(), again.shows(again.activity.getString(R.string.pin_wrong, 1)));
        assertEquals(1, MailApp.getInstance().pinRepository.getPinInputAttempts());
        again.type("pin_input", "4711");
        again.tap("pin_ok");
        LoginTest.awaitMainView(again);
        assertFalse(again.screen(), again.shows("pin_input"));

        // Settings -> PIN protection off (the PIN is asked once more).
        again.openDrawer();
        again.tap(text(again, R.string.title_settings));
        again.tap("btn_pin_protection");
        again.tap("pin_switch");
        // Entering the PIN that was set confirms the switch.
        again.type("pin_input", "4711");
        again.tap("pin_ok");
        assertFalse(MailApp.getInstance().pinRepository.pinActive());
        assertFalse(again.screen(), again.shows("pin_input"));
        // A further start shows no PIN field, so the off state was stored.
        Driver third = again.restart();
        LoginTest.awaitMainView(third);
        assertFalse(third.screen(), third.shows("pin_input"));
    }

    @Test
    public void leavingTheAppLocksItUnlessThePinIsPaused() {
        // This test works on PinRepository directly, with no UI and no server.
        PinRepository pins = MailApp.getInstance().pinRepository;
        pins.setPin("2580");
        assertFalse(pins.isLocked());
        pins.setPinProtectionPaused(true);
        // lock() has no effect while protection is paused.
        pins.lock();
        assertFalse("paused: the user left on purpose", pins.isLocked());
        pins.setPinProtectionPaused(false);
        pins.lock();
        assertTrue(pins.isLocked());
        // A wrong PIN keeps the lock. The right one lifts it and resets the attempt count from 1
        // back to 0.
        assertFalse(pins.checkPin("0000"));
        assertTrue(pins.isLocked());
        assertTrue(pins.checkPin("2580"));
        assertFalse(pins.isLocked());
        assertEquals(0, pins.getPinInputAttempts());
    }
}
