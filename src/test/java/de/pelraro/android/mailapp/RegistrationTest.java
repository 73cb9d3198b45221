/*
 * Robolectric tests of the four-step registration: address with salutation, names and terms, then
 * password, mobile number and SMS code, after which the login screen must accept the new account.
 * Each test leaves onboarding, starts the activity by class name and gets a fresh server from
 * Driver.api(). step1 and step3 bring the form to a given step so single rules can be tested,
 * code() reads the SMS code from the server's seed data, and toast() searches the screen dump for
 * a toast line.
 */
package de.pelraro.android.mailapp;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistandin.ApiStandIn;

/** Registration (RegistrationActivity, started by class name) and the rules of its steps. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private ApiStandIn api;

    @After
    public void stopApi() {
        api.stop();
    }

    private static String text(int res) {
        return RuntimeEnvironment.getApplication().getString(res);
    }

    /**
     * True when app.screen() contains "== toast: " followed by the resource text, which also holds
     * when that text only begins a longer toast.
     */
    private static boolean toast(Driver app, int res) {
        return app.screen().contains("== toast: " + text(res));
    }

    /** Step 1 filled in with the first suggestion for Clara Neu; returns before "Continue". */
    private static Driver step1(Driver app) throws Exception {
        app.tap("onboading_cancel");
        app.start("userRegistration.RegistrationActivity");
        app.tap("rb_register_frau");
        app.type("edt_register_vorname", "Clara");
        app.type("edt_register_nachname", "Neu");
        app.type("edt_register_email", "clara");
        // Typing part of a name makes the form offer full addresses; tapping one fills it in.
        app.waitUntil("suggestions", () -> app.shows("clara.neu@mail.ch"));
        app.tap("clara.neu@mail.ch");
        // This tap checks the terms box, so a test that taps it again unchecks it.
        app.tap("cb_register_agb");
        return app;
    }

    private static Driver step3(Driver app) throws Exception {
        step1(app).tap("btn_register_start");
        app.type("edt_register_password", "geheim-123");
        app.type("edt_register_password_wdh", "geheim-123");
        app.tap("btn_register_choose_password");
        app.waitUntil("step 3", () -> app.shows("edt_register_number"));
        return app;
    }

    /**
     * The code the server stored for this mobile number, keyed by its digits without spaces.
     */
    private String code(String mobile) {
        return api.state().seed.getAsJsonObject("registrationCodes").getAsJsonObject(mobile).get("code").getAsString();
    }

    @Test
    public void registrationCreatesAnAccountThatLogsIn() throws Exception {
        api = Driver.api();
        Driver app = new Driver();
        app.tap("onboading_cancel");
        app.start("userRegistration.RegistrationActivity");
        app.tap("rb_register_frau");
        app.type("edt_register_vorname", "Clara");
        app.type("edt_register_nachname", "Neu");
        app.type("edt_register_email", "clara_neu");
        app.waitUntil("suggestions", () -> app.shows("clara.neu@mail.ch") && app.shows("neu.clara@mail.ch"));
        // The domain the form shows is the one the account gets.
        String shownDomain = ((TextView) app.find("at_mail")).getText().toString();
        // The check reports "clara_neu" as not available and "clara.neu2" as available; only the
        // latter lets the test go on.
        app.tap("btn_check_email");
        assertTrue(app.screen(), app.shows(text(R.string.email_notify_not_available)));
        app.type("edt_register_email", "clara.neu2");
        app.tap("btn_check_email");
        assertTrue(app.screen(), app.shows(text(R.string.email_notify_available)));
        app.tap("cb_register_agb");
        app.tap("btn_register_start");

        app.waitUntil("step 2", () -> app.shows("edt_register_password"));
        // "kurz-1" has 6 characters and keeps the button disabled; a mismatching pair shows the
        // checkPassword toast, a matching 10-character pair goes on.
        app.type("edt_register_password", "kurz-1");
        app.type("edt_register_password_wdh", "kurz-1");
        assertFalse(app.find("btn_register_choose_password").isEnabled());
        app.type("edt_register_password", "geheim-123");
        app.type("edt_register_password_wdh", "geheim-124");
        app.tap("btn_register_choose_password");
        assertTrue(app.screen(), toast(app, R.string.checkPassword));
        app.type("edt_register_password_wdh", "geheim-123");
        app.tap("btn_register_choose_password");

        app.waitUntil("step 3", () -> app.shows("edt_register_number"));
        // "0123 456" is refused with a toast; "0170 1234567" is accepted and its code is stored
        // under "01701234567".
        app.type("edt_register_number", "0123 456");
        app.tap("btn_register_request_sms");
        assertTrue(app.screen(), toast(app, R.string.register_invalid_number));
        app.type("edt_register_number", "0170 1234567");
        app.tap("btn_register_request_sms");

        app.waitUntil("step 4", () -> app.shows("edt_register_code1"));
        String code = code("01701234567");
        for (int i = 0; i < 4; i++) {
            // The first three boxes get the real digits and the fourth the next digit mod 10, e.g.
            // 7 becomes 8 and 9 becomes 0, so the code is always wrong and the invalid-code toast
            // must appear.
            app.type("edt_register_code" + (i + 1), i < 3 ? code.substring(i, i + 1) : String.valueOf((code.charAt(3) - '0' + 1) % 10));
        }
        app.tap("button_register_finish");
        assertTrue(app.screen(), toast(app, R.string.register_invalid_code));
        app.type("edt_register_code4", code.substring(3));
        app.tap("button_register_finish");
        // Success leaves registration for the login screen with a toast.
        app.waitUntil("login screen", () -> app.shows("edt_login_email") && !app.shows("edt_register_code1"));
        assertTrue(app.screen(), toast(app, R.string.register_success));

        // Logs in with the chosen local part joined to the domain the form showed, proving the
        // account got that domain.
        app.type("edt_login_email", "clara.neu2" + shownDomain);
        app.type("edt_login_pwd", "geheim-123");
        app.tap("btn_login");
        LoginTest.awaitMainView(app);
    }

    /** Continue works only with salutation, names of 2+ characters, an available address and the terms. */
    @Test
    public void step1ContinuesOnlyWhenCompleteAndTheAddressIsStillFree() throws Exception {
        api = Driver.api();
        Driver app = step1(new Driver());
        // step1 left the terms checked; this tap unchecks them, so Continue must stay on step 1.
        app.tap("cb_register_agb");
        app.tap("btn_register_start");
        assertFalse(app.shows("edt_register_password"));
        app.tap("cb_register_agb");
        // A one-character first name is refused as well.
        app.type("edt_register_vorname", "C");
        app.tap("btn_register_start");
        assertFalse(app.shows("edt_register_password"));
        app.type("edt_register_vorname", "Clara");
        // Someone else takes the address meanwhile: Continue asks again and stays.
        JsonObject other = new JsonObject();
        other.addProperty("email", "clara.neu@mail.ch");
        // Adding an account with this address to the server state makes it taken without the form
        // being told.
        api.state().accounts.put("clara.neu@mail.ch", other);
        app.tap("btn_register_start");
        assertTrue(app.screen(), app.shows(text(R.string.email_notify_not_available)));
        assertFalse(app.shows("edt_register_password"));
        // Freeing the address and picking the suggestion again lets Continue reach step 2.
        api.state().accounts.remove("clara.neu@mail.ch");
        app.tap("clara.neu@mail.ch");
        app.tap("btn_register_start");
        app.waitUntil("step 2", () -> app.shows("edt_register_password"));
    }

    /** The SMS step takes only numbers beginning with 01 or 0049. */
    @Test
    public void mobileNumberMustStartWith01Or0049() throws Exception {
        api = Driver.api();
        Driver app = step3(new Driver());
        // Neither a leading plus nor a bare country code enables the SMS button.
        for (String number : new String[]{"+49 170 1234567", "49 170 1234567"}) {
            app.type("edt_register_number", number);
            assertFalse(number, app.find("btn_register_request_sms").isEnabled());
        }
        // Asking to enter a code directly with such a number shows a toast asking for the phone
        // again and stays on step 3.
        app.tap("btn_register_code_direct");
        assertTrue(app.screen(), toast(app, R.string.register_enter_phone_again));
        app.type("edt_register_number", "0049 170 1234567");
        assertTrue(app.find("btn_register_request_sms").isEnabled());
        app.type("edt_register_number", "0170 1234567");
        assertTrue(app.find("btn_register_request_sms").isEnabled());
        // With a valid number the direct-code button skips the SMS and opens step 4.
        app.tap("btn_register_code_direct");
        assertTrue(app.screen(), app.shows("edt_register_code1"));
    }

    /** Back leaves the steps in reverse order, the terms list back to step 1, then the registration. */
    @Test
    public void backGoesThroughTheStepsInReverse() throws Exception {
        api = Driver.api();
        Driver app = step3(new Driver());
        app.type("edt_register_number", "0170 1234567");
        app.tap("btn_register_code_direct");
        assertTrue(app.shows("edt_register_code1"));
        // Each back goes one step back: code, number, password, then step 1.
        app.back();
        assertTrue(app.screen(), app.shows("edt_register_number") && !app.shows("edt_register_code1"));
        app.back();
        assertTrue(app.screen(), app.shows("edt_register_password") && !app.shows("edt_register_number"));
        app.back();
        assertTrue(app.screen(), app.shows("edt_register_vorname") && !app.shows("edt_register_password"));
        // The terms screen is recognised by the second entry of info_items_register.
        String terms = RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.info_items_register)[1];
        app.tap("btn_agb");
        assertTrue(app.screen(), app.shows(terms));
        app.back();
        assertTrue(app.screen(), app.shows("btn_register_start") && !app.shows(terms));
        // Back from step 1 leaves registration for the login screen.
        app.back();
        assertTrue(app.screen(), app.shows("edt_login_email") && !app.shows("edt_register_vorname"));
    }
}
