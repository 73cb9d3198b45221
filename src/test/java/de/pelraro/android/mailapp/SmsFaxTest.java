/*
 * Robolectric tests of the SMS and fax screens. Each test logs in through LoginTest, types
 * receivers and text, reads the price, balance and counter lines the screen shows, sends through
 * the menu, and checks the toast, the local account data and the server's JSON. Screen amounts are
 * in francs, while the account balance is a string in thousandths, so Balance: 4.25Fr matches
 * 4250. Toast checks search the screen text for a == toast: line carrying the resource message.
 * Each test sets api first, and stopApi stops it afterwards.
 */
package de.pelraro.android.mailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;

import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonObject;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistandin.ApiStandIn;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.account.Me;
import de.pelraro.android.mailapp.addressbook.ContactDetailsAdapter;
import de.pelraro.android.mailapp.compose.ContactBubble;
import de.pelraro.android.mailapp.maillist.MailListFragment;
import de.pelraro.android.mailapp.navigation.NavigationViewModel;

/** SMS, fax, balance page; the price, allowance and number rules behind them. */
@RunWith(RobolectricTestRunner.class)
public class SmsFaxTest {
    static final String BEN = "ben.beispiel@pelraro.mail";
    private ApiStandIn api;

    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * Logs in, waits for the main view and opens the SMS screen from the drawer.
     */
    private static Driver openSms(String email, String password) {
        Driver app = LoginTest.login(email, password);
        LoginTest.awaitMainView(app);
        app.openDrawer();
        app.tap("New SMS");
        return app;
    }

    /** The fax screen as contact details open it (NavigationViewModel.startFax) for the number. */
    private static Driver openFax(Driver app, String number) {
        // A ViewModelProvider on the activity returns the activity's own NavigationViewModel, so
        // startFax acts just as when contact details call it.
        NavigationViewModel nav = new ViewModelProvider(app.activity).get(NavigationViewModel.class);
        // The number is passed as a FAX entry. An empty string opens the screen with no receiver,
        // and several numbers can be given comma-separated.
        nav.startFax(app.activity, AccountDetails.getSelectedAccount(), new ContactDetailsAdapter.ContactAdapterDetails("Fax", number, ContactDetailsAdapter.FAX));
        app.settle();
        return app;
    }

    /** The receiver suggestions the field offers (name and number of each). */
    private static String suggestions(Driver app, int field) {
        Adapter adapter = ((AutoCompleteTextView) app.activity.findViewById(field)).getAdapter();
        StringBuilder all = new StringBuilder();
        // An unset adapter yields an empty string rather than a failure.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            // Each item is a ContactBubble, written out as a "name number" line.
            ContactBubble b = (ContactBubble) adapter.getItem(i);
            all.append(b.name).append(' ').append(b.data).append('\n');
        }
        return all.toString();
    }

    private static String text(int res, Object... args) {
        // Formats the resource with the given arguments, e.g. the page counter with characters
        // left and page count.
        return RuntimeEnvironment.getApplication().getString(res, args);
    }

    private static void awaitToast(Driver app, int res) {
        // Waits until the screen text holds the toast line for that message.
        app.waitUntil(text(res), () -> app.screen().contains("== toast: " + text(res)));
    }

    private JsonObject me(String email) {
        // The server's me object for that account, as opposed to getMe, which is the app's copy.
        return api.state().account(email).getAsJsonObject("me");
    }

    @Test
    public void smsToTwoReceiversIsPricedSentAndChargedFromTheBalance() {
        api = Driver.api();
        Driver app = openSms(LoginTest.ANNA, "anna-pass-1");
        app.type("new_sms_mms_receivers", "079 123 45 67, +41 79 765 43 21, ");
        app.type("new_sms_mms_text", "Hallo");
        // Hallo is 5 characters, so 160 - 5 = 155 are left on page 1.
        assertTrue(app.screen(), app.shows(text(R.string.sms_char_page_counter, 155, 1)));
        // Two receivers on one page cost 2 x 0.09 = 0.18; free SMS are not used with more than one
        // receiver.
        assertTrue(app.screen(), app.shows("Price: 0.18Fr"));
        assertTrue(app.screen(), app.shows("Balance: 4.25Fr"));
        app.menu("menu_btn_new_sms_send");
        awaitToast(app, R.string.sms_send_succes);
        assertTrue(app.activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MailListFragment);
        // The app reloaded account/me: two receivers cost 2 x 0.09 from the balance.
        assertEquals("4070", AccountDetails.getSelectedAccount().getMe().getBalance());
        assertEquals("3", AccountDetails.getSelectedAccount().getMe().getSMS().getAvail());
    }

    @Test
    public void smsMistakesGetTheCodesMessagesAndDiscardAsksFirst() {
        api = Driver.api();
        Driver app = openSms(LoginTest.ANNA, "anna-pass-1");
        app.type("new_sms_mms_text", "Hallo");
        app.menu("menu_btn_new_sms_send");
        // Sending without receivers gives empty_receipent, 12345 is refused as a number, and an
        // empty text gives missing_sms_text.
        assertTrue(app.screen(), app.screen().contains("== toast: " + text(R.string.empty_receipent)));
        app.type("new_sms_mms_receivers", "12345, ");
        app.menu("menu_btn_new_sms_send");
        assertTrue(app.screen(), app.screen().contains("== toast: " + text(R.string.invalid_receipent_number)));
        app.type("new_sms_mms_receivers", "0791234567, ");
        app.type("new_sms_mms_text", "");
        app.menu("menu_btn_new_sms_send");
        assertTrue(app.screen(), app.screen().contains("== toast: " + text(R.string.missing_sms_text)));
        // None of the refused sends touched the server balance.
        assertEquals("4250", me(LoginTest.ANNA).get("balance").getAsString());
        app.back();
        // Back asks before discarding. No keeps the screen, while delete followed by Yes returns
        // to the mail list.
        assertTrue(app.screen(), app.shows(text(R.string.discard_sms_dialog_message)));
        app.tap(text(R.string.no));
        assertTrue(app.shows("new_sms_mms_text"));
        app.menu("menu_btn_new_sms_delete");
        app.tap(text(R.string.yes));
        assertTrue(app.activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MailListFragment);
    }

    /** Page counter and price as the SMS screen computes them (160 characters a page, 0.09 / 0.15 with sender). */
    @Test
    public void smsCounterAndPriceFollowPagesReceiversAndSender() {
        api = Driver.api();
        Driver app = openSms(LoginTest.ANNA, "anna-pass-1");
        app.type("new_sms_mms_receivers", "0791234567, ");
        app.type("new_sms_mms_text", "x".repeat(160));
        // 160 characters fill exactly one page, leaving 0. One page to one receiver is free while
        // free SMS remain, so the price is 0.00.
        assertTrue(app.screen(), app.shows(text(R.string.sms_char_page_counter, 0, 1)));
        assertTrue(app.screen(), app.shows(text(R.string.sms_available, 3)));
        assertTrue(app.screen(), app.shows("Price: 0.00Fr"));
        app.type("new_sms_mms_text", "x".repeat(321));
        // 321 characters take 3 pages (160 + 160 + 1), leaving 3 x 160 - 321 = 159; the price is 3
        // x 0.09 = 0.27.
        assertTrue(app.screen(), app.shows(text(R.string.sms_char_page_counter, 159, 3)));
        assertTrue(app.screen(), app.shows("Price: 0.27Fr"));
        ((Spinner) app.find("new_sms_mms_sender")).setSelection(1); // the account's sender number
        app.settle();
        // With the sender number the page price becomes 0.15, so 3 x 0.15 = 0.45.
        assertTrue(app.screen(), app.shows("Price: 0.45Fr"));
    }

    /** One page to one receiver uses a free SMS; without free SMS the balance must cover the price. */
    @Test
    public void freeSmsIsUsedForOnePageToOneReceiver() {
        api = Driver.api();
        Driver app = openSms(LoginTest.ANNA, "anna-pass-1");
        app.type("new_sms_mms_receivers", "0791234567, ");
        app.type("new_sms_mms_text", "Hallo");
        app.menu("menu_btn_new_sms_send");
        awaitToast(app, R.string.sms_send_succes);
        Me me = AccountDetails.getSelectedAccount().getMe();
        // One free SMS is used (3 down to 2), and the balance stays at 4250.
        assertEquals("2", me.getSMS().getAvail());
        assertEquals("4250", me.getBalance());

    }

    /** Ben has no free SMS, a zero balance and no fax number. */
    @Test
    public void zeroBalanceAndMissingFaxNumberAreRefused() {
        api = Driver.api();
        Driver ben = openSms(BEN, "ben-pass-2");
        assertTrue(ben.screen(), ben.shows("Balance: 0.00Fr"));
        ben.type("new_sms_mms_receivers", "0791234567, ");
        ben.type("new_sms_mms_text", "Hallo");
        ben.menu("menu_btn_new_sms_send");
        // With no free SMS and a balance of 0, sending is refused and the screen stays open.
        assertTrue(ben.screen(), ben.screen().contains("== toast: " + text(R.string.insufficient_balance)));
        assertTrue(ben.shows("new_sms_mms_text"));
        openFax(ben, "0445550199");
        // With no fax number on the account, the fax screen shows a message and no text field.
        assertTrue(ben.screen(), ben.shows(text(R.string.no_fax_number_given)));
        assertTrue(ben.screen(), !ben.shows("new_fax_text"));
    }

    @Test
    public void duplicateReceiversAreRefused() {
        api = Driver.api();
        Driver app = openSms(LoginTest.ANNA, "anna-pass-1");
        // The same number in local and international form counts as a duplicate and is refused.
        app.type("new_sms_mms_receivers", "079 123 45 67, +41791234567, ");
        app.type("new_sms_mms_text", "Hallo");
        app.menu("menu_btn_new_sms_send");
        assertTrue(app.screen(), app.screen().contains("== toast: " + text(R.string.invalid_receipent_number)));
        openFax(app, "044 555 01 99, +41 44 555 01 99");
        // For duplicate fax receivers the price shows a dash instead of an amount.
        assertTrue(app.screen(), app.shows("fax_price") && app.shows("-"));
    }

    @Test
    public void faxWithTextAndPickedPdfIsSentFromContactDetails() throws Exception {
        api = Driver.api();
        Driver app = LoginTest.login(LoginTest.ANNA, "anna-pass-1");
        LoginTest.awaitMainView(app);
        app.openDrawer();
        app.tap(text(R.string.title_adressbook));
        app.waitUntil("contacts", () -> app.shows("Claudia Keller"));
        app.tap("Claudia Keller");
        // Tapping the contact's fax number opens the fax screen with one free fax available.
        app.tap("+41445556677");
        assertTrue(app.screen(), app.shows("+41445550101"));
        assertTrue(app.screen(), app.shows(text(R.string.fax_available, 1)));
        app.type("new_fax_text", "Guten Tag");
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rechnung.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 test".getBytes());
        app.tap("btn_attachment");
        app.tap(text(R.string.choose_pdf));
        app.pick(pdf.getPath());
        assertTrue(app.screen(), app.shows("rechnung.pdf"));
        // The online storage item (refused: not premium) keeps the attachment.
        app.tap("btn_attachment");
        app.tap(text(R.string.attachment_add_from_online_storage_dialog_title));
        // Anna is not premium, so the storage choice brings up the premium dialog; going back
        // keeps the picked PDF.
        app.tap(text(R.string.buy_premium_dialog_button_back));
        assertTrue(app.screen(), app.shows("rechnung.pdf"));
        app.menu("menu_btn_new_fax_send");
        awaitToast(app, R.string.fax_send_success);
        // The free fax is used up. The server stored the receiver with + replaced by 00, and the
        // file by its name.
        assertEquals("0", AccountDetails.getSelectedAccount().getMe().getFax().getAvail());
        JsonObject sent = api.state().account(LoginTest.ANNA).getAsJsonArray("sentMessages").get(0).getAsJsonObject();
        assertEquals("0041445556677", sent.get("to").getAsString());
        assertEquals("rechnung.pdf", sent.get("file").getAsString());
    }

    /** Online storage "Send" -> "As fax": the preview is downloaded, sendfax gets the file's id. */
    @Test
    public void faxOfAnOnlineStorageFile() {
        api = Driver.api();
        api.state().setPremium(LoginTest.ANNA, true);
        Driver app = LoginTest.login(LoginTest.ANNA, "anna-pass-1");
        LoginTest.awaitMainView(app);
        app.openDrawer();
        app.tap(text(R.string.title_onlinestoreage));
        app.waitUntil("folders", () -> app.shows("Dokumente"));
        app.tap("Dokumente");
        app.waitUntil("files", () -> app.shows("Mietvertrag.pdf"));
        app.menu(text(R.string.edit_files));
        app.tap("Mietvertrag.pdf");
        app.tap(text(R.string.online_storage_send_action));
        app.tap("As fax");
        app.waitUntil("preview", () -> app.shows("Mietvertrag.pdf") && app.shows("new_fax_image"));
        // Recreating the activity, as on rotation, must keep the storage file's id, since the sent
        // message still names the file.
        app.controller.recreate(); // rotated: the file's id stays
        app.settle();
        app.type("new_fax_receivers", "+41 44 555 01 99, ");
        app.menu("menu_btn_new_fax_send");
        awaitToast(app, R.string.fax_send_success);
        JsonObject sent = api.state().account(LoginTest.ANNA).getAsJsonArray("sentMessages").get(0).getAsJsonObject();
        assertEquals("Mietvertrag.pdf", sent.get("file").getAsString());
    }

    /** The receivers' suggestions are the address book's mobile (SMS) and fax (fax) numbers. */
    @Test
    public void receiverSuggestionsComeFromTheAddressBook() {
        api = Driver.api();
        Driver app = openSms(LoginTest.ANNA, "anna-pass-1");
        String sms = suggestions(app, R.id.new_sms_mms_receivers);
        // SMS suggestions hold mobile numbers only and leave out Claudia's fax number; the fax
        // field shows the reverse.
        assertTrue(sms, sms.contains("Claudia Keller +41791112233") && sms.contains("Marco Rossi +41797770011"));
        assertTrue(sms, !sms.contains("+41445556677"));
        openFax(app, "");
        String fax = suggestions(app, R.id.new_fax_receivers);
        assertTrue(fax, fax.contains("Claudia Keller +41445556677") && !fax.contains("+41791112233"));
    }

    @Test
    public void faxWithoutReceiverGetsTheCodesMessage() {
        api = Driver.api();
        Driver app = LoginTest.login(LoginTest.ANNA, "anna-pass-1");
        LoginTest.awaitMainView(app);
        openFax(app, "");
        app.type("new_fax_text", "Guten Tag");
        app.menu("menu_btn_new_fax_send");
        assertTrue(app.screen(), app.screen().contains("== toast: " + text(R.string.empty_receipent)));
    }

    /** Without free faxes: each content part (text, file) per receiver at the national or international price. */
    @Test
    public void faxPriceCountsNationalAndInternationalReceivers() throws Exception {
        // Seeds the first account's free faxes as 0, so every fax part is paid from the balance.
        api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, seed -> seed.getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonObject("me").getAsJsonObject("fax").addProperty("avail", "0"));
        Driver app = LoginTest.login(LoginTest.ANNA, "anna-pass-1");
        LoginTest.awaitMainView(app);
        openFax(app, "0049301234567, 004918012345, 0041445550199");
        assertTrue(app.screen(), app.shows("Balance: 4.25Fr"));
        // With no content yet, the price is 0.00.
        assertTrue(app.screen(), app.shows("Price: 0.00Fr"));
        app.type("new_fax_text", "Guten Tag");
        // Text as one part to three receivers costs 1.70. Adding a PDF as a second part doubles
        // this to 3.40, and deleting it brings back 1.70.
        assertTrue(app.screen(), app.shows("Price: 1.70Fr"));
        File pdf = new File(RuntimeEnvironment.getApplication().getCacheDir(), "rechnung.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 test".getBytes());
        app.tap("btn_attachment");
        app.tap(text(R.string.choose_pdf));
        app.pick(pdf.getPath());
        assertTrue(app.screen(), app.shows("Price: 3.40Fr"));
        app.tap("btn_attachment");
        app.tap(text(R.string.attachment_delete));
        assertTrue(app.screen(), app.shows("Price: 1.70Fr"));
        app.menu("menu_btn_new_fax_send");
        awaitToast(app, R.string.fax_send_success);
        // Sending the text-only fax leaves 4250 - 1700 = 2550.
        assertEquals("2550", AccountDetails.getSelectedAccount().getMe().getBalance());
    }

    @Test
    public void balanceShowsTheTopUpPageWithTheAccountsBalance() {
        api = Driver.api();
        Driver app = openSms(LoginTest.ANNA, "anna-pass-1");
        app.tap("credits_reload_layout");
        // The top-up page loads in a web view and shows the account's address with its balance in
        // CHF.
        WebView page = (WebView) app.find("topup");
        app.waitUntil("top-up page", () -> Driver.webPage(page) != null);
        assertTrue(Driver.webPage(page), Driver.webPage(page).contains("anna.muster@pelraro.mail 4.25 CHF"));
        app.back();
        // Back returns to the SMS screen, and the drawer's Balance entry opens the same page.
        assertTrue(app.screen(), app.shows("new_sms_mms_text"));
        app.openDrawer();
        app.tap("Balance");
        app.waitUntil("top-up page", () -> app.screen().contains("4.25 CHF"));
    }
}
