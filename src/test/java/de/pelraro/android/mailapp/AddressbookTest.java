/*
 * Robolectric tests of the address book, run against the API server started by Driver.api(). They
 * cover the list and detail screens and the compose screens these open. They also cover creating,
 * editing and deleting a contact, with the server's contact records checked, and adding a mail
 * sender's address to an existing contact. The rest test ContactsViewModel's avatars and contact
 * cache. Most tests start through openAddressbook, which logs in LoginTest.ANNA. Suspend functions
 * of the view model are called from Java through run, which blocks until the result is there.
 */
package de.pelraro.android.mailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apistandin.ApiStandIn;
import de.pelraro.android.mailapp.addressbook.ContactsViewModel;
import de.pelraro.android.mailapp.addressbook.model.Contact;
import de.pelraro.android.mailapp.addressbook.model.MailAddress;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.cache.Cache;
import de.pelraro.android.mailapp.compose.NewFaxFragment;
import de.pelraro.android.mailapp.compose.NewMailFragment;
import de.pelraro.android.mailapp.compose.NewSmsFragment;
import de.pelraro.android.mailapp.mails.list.model.MailHeader;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.BuildersKt;

/** Contact list and details with mail/SMS/fax, new/edit/delete and adding an address; avatar and cache rules. */
@RunWith(RobolectricTestRunner.class)
public class AddressbookTest {
    private ApiStandIn api;

    @After
    public void stopApi() {
        // There is no null check here because every test sets api, either through openAddressbook
        // or directly.
        api.stop();
    }

    /** Logged in as Anna with the address book open. */
    private Driver openAddressbook() {
        api = Driver.api();
        Driver app = LoginTest.login(LoginTest.ANNA, "anna-pass-1");
        LoginTest.awaitMainView(app);
        app.openDrawer();
        app.tap(app.activity.getString(R.string.title_adressbook));
        app.waitUntil("contacts", () -> app.shows("Claudia Keller"));
        return app;
    }

    private Fragment main(Driver app) {
        return app.activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Looks through the contacts of ANNA's server record by first name and returns the first
     * match. It returns null when none matches, which is how tests see that a deletion reached the
     * server.
     */
    private JsonObject serverContact(String firstname) {
        for (JsonElement c : api.state().account(LoginTest.ANNA).getAsJsonArray("contacts")) {
            if (c.getAsJsonObject().get("firstname").getAsString().equals(firstname)) return c.getAsJsonObject();
        }
        return null;
    }

    private ContactsViewModel contactsVm(Driver app) {
        // The activity is the ViewModelStoreOwner, so this returns the same ContactsViewModel
        // instance as any other activity-scoped lookup.
        return new ViewModelProvider(app.activity).get(ContactsViewModel.class);
    }

    /**
     * block receives the scope and a Continuation, which it passes as the last argument of a
     * suspend function; runBlocking waits on the calling thread. The checked InterruptedException
     * is wrapped so that tests need not declare it.
     */
    private static <T> T run(kotlin.jvm.functions.Function2<kotlinx.coroutines.CoroutineScope, kotlin.coroutines.Continuation<? super T>, Object> block) {
        try {
            return BuildersKt.runBlocking(EmptyCoroutineContext.INSTANCE, block);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void listAndDetailsStartMailSmsAndFaxToTheContact() {
        Driver app = openAddressbook();
        // The list also holds a contact with no name, which is shown with the
        // addressbook_no_contact_name text.
        for (String name : new String[] {"Marco Rossi", "Ben Beispiel", app.activity.getString(R.string.addressbook_no_contact_name)}) {
            assertTrue(app.screen(), app.shows(name));
        }
        app.tap("Claudia Keller");
        for (String row : new String[] {"claudia.keller@example.ch", "c.keller@keller-grafik.example", "+41791112233", "+41445556677"}) {
            assertTrue(app.screen(), app.shows(row));
        }

        // Tapping an address opens a new mail with the address as recipient. Going back asks what
        // to do with the draft, and the Discard button answers that.
        app.tap("claudia.keller@example.ch");
        assertTrue(main(app) instanceof NewMailFragment);
        assertTrue(app.screen(), ((android.widget.TextView) app.find("new_mail_to")).getText().toString().contains("claudia.keller@example.ch"));
        app.back();
        app.tap("Discard");
        app.tap("+41791112233");
        assertTrue(main(app) instanceof NewSmsFragment);
        assertTrue(app.screen(), app.screen().contains("+41791112233"));
        app.back();
        app.tap(app.activity.getString(R.string.yes)); // discard the SMS
        app.tap("+41445556677");
        // A fax number opens the fax form, and the test ends there.
        assertTrue(main(app) instanceof NewFaxFragment);
        assertTrue(app.screen(), app.screen().contains("+41445556677"));
    }

    @Test
    public void newContactIsSavedEditedAndDeletedAfterTheQuestion() {
        Driver app = openAddressbook();
        app.menu("menu_contact_new");
        app.type("edt_contact_firstname", "Lea");
        app.type("edt_contact_surname", "Frei");
        app.type("edt_contact_mail1", "lea.frei@example.ch");
        app.type("edt_contact_mail2", "lea@frei-design.example");
        app.type("edt_contact_mobile1", "+41796660011");
        app.menu("menu_contact_save");
        app.waitUntil("new contact listed", () -> app.shows("Lea Frei"));
        // Both typed addresses reached the server's record of the new contact.
        assertEquals(2, serverContact("Lea").getAsJsonArray("mailAddresses").size());

        app.tap("Lea Frei");
        assertTrue(app.screen(), app.shows("lea@frei-design.example") && app.shows("+41796660011"));
        app.menu("menu_contact_edit");
        app.type("edt_contact_surname", "Frei-Huber");
        app.menu("menu_contact_save");
        app.waitUntil("edited contact", () -> app.shows("Lea Frei-Huber"));
        // The server's record holds the edited surname.
        assertEquals("Frei-Huber", serverContact("Lea").get("surname").getAsString());

        app.menu("menu_contact_delete");
        // Cancel keeps the contact. Only Delete, answering the second question, removes it from
        // the list and from the server.
        app.tap(app.activity.getString(R.string.cancel));
        assertTrue(app.shows("Lea Frei-Huber"));
        app.menu("menu_contact_delete");
        app.tap(app.activity.getString(R.string.delete));
        app.waitUntil("list again", () -> app.shows("Claudia Keller"));
        assertFalse(app.screen(), app.shows("Lea Frei-Huber"));
        // serverContact returns null once no record with that first name is left.
        assertNull(serverContact("Lea"));
    }

    @Test
    public void senderAddressIsAddedToAnExistingContact() {
        api = Driver.api();
        Driver app = LoginTest.login(LoginTest.ANNA, "anna-pass-1");
        LoginTest.awaitMainView(app);
        // The sender of an opened mail, tapped.
        app.tap("Ihre Rechnung Juni 2025");
        app.waitUntil("mail", () -> app.shows("Stadtwerke Musterstadt"));
        // Tapping the sender opens the screen with the two add-to-address-book buttons.
        app.tap("mail_detail_from");
        app.tap("btn_add_mail_existing_contact");
        // Picking a contact opens its form with the sender's address already filled in. Saving it
        // returns to the sender screen.
        app.tap("Marco Rossi");
        assertTrue(app.screen(), app.shows("rechnung@stadtwerke-musterstadt.example"));
        app.menu("menu_contact_save");
        app.waitUntil("back at the sender", () -> app.shows("btn_add_mail_existing_contact"));
        // The chosen contact now has two addresses on the server, and the view model's list also
        // finds the sender's address.
        assertEquals(2, serverContact("Marco").getAsJsonArray("mailAddresses").size());
        assertTrue(contactsVm(app).getContacts().getValue().getMailDeContacts().stream()
                .anyMatch(c -> c.containsEmail("rechnung@stadtwerke-musterstadt.example")));
    }

    @Test
    public void avatarIsThePictureOrAnInitialsCircleInAKnownColour() {
        Driver app = openAddressbook();
        ContactsViewModel vm = contactsVm(app);
        // (sizes, not pixels: the default graphics mode draws nothing, and the native one is missing on Arm)
        Contact named = new Contact();
        named.setMDisplayName("anna maria meier");
        named.setInitialsColor("4");
        // A named contact with colour "4" gets an initials icon as wide as the 80 passed in.
        Bitmap icon = run((scope, c) -> vm.getContactsIcon(named, 80f, 30f, c));
        assertEquals(80, icon.getWidth());
        named.setInitialsColor("x");
        // An initials colour of "x" yields no icon at all.
        assertNull(run((scope, c) -> vm.getContactsIcon(named, 80f, 30f, c)));

        Contact template = new Contact();
        template.setMId("c2");
        template.setPictureType("template");
        template.setPictureId("3");
        Bitmap picture = run((scope, c) -> vm.getContactsIcon(template, 80f, 30f, c));
        // Both picture cases come out 48 wide rather than the 80 asked for, unlike the initials
        // circle.
        assertEquals(48, picture.getWidth());
        Contact custom = new Contact();
        custom.setMId("c1");
        custom.setPictureType("custom");
        picture = run((scope, c) -> vm.getContactsIcon(custom, 80f, 30f, c));
        assertEquals(48, picture.getWidth());
        // a picture whose bytes are no image (which a device fails to decode) gives no icon
        org.robolectric.shadows.ShadowBitmapFactory.setAllowInvalidImageData(false);
        serverContact("Ben").addProperty("picture", "bm8gaW1hZ2U=");
        // custom now points at c4, the id this test pairs with the server record whose picture was
        // just replaced.
        custom.setMId("c4");
        assertNull(run((scope, c) -> vm.getContactsIcon(custom, 80f, 30f, c)));
    }

    @Test
    public void cacheFollowsAddEditAndDelete() {
        Driver app = openAddressbook();
        ContactsViewModel vm = contactsVm(app);
        Contact added = new Contact();
        added.setMId("c99");
        added.setMDisplayName("Nina Notter");
        // update runs on the UI thread, and settle lets its work finish before the cache is read.
        // The flag is false for this new contact and true for the edit below.
        app.activity.runOnUiThread(() -> vm.update(added, false));
        app.settle();
        assertTrue(cacheFile().contains("Nina Notter"));

        Contact edited = new Contact();
        edited.setMId("c99");
        edited.setMDisplayName("Nina Notter-Blum");
        app.activity.runOnUiThread(() -> vm.update(edited, true));
        app.settle();
        assertTrue(cacheFile().contains("Nina Notter-Blum"));
        // Five contacts means the four from the server plus c99, so the edit replaced the row and
        // did not add a second one.
        assertEquals(5, vm.getContacts().getValue().getMailDeContacts().size());

        app.activity.runOnUiThread(() -> vm.delete(edited));
        app.settle();
        // The delete removes only c99 from the cache, and four contacts remain for the selected
        // account.
        assertFalse(cacheFile().contains("Nina Notter"));
        assertTrue(cacheFile().contains("Claudia"));
        assertEquals(4, MailApp.getInstance().addressbookRepository
                .readContactsFromCache(MailApp.getInstance().accountRepository.getSelectedAccount()).size());
    }

    private String cacheFile() {
        // The cache file of the selected account is keyed by its getMailMd5. A missing object
        // turns into the text "null", which contains none of the names searched for.
        return String.valueOf(Cache.readObject(Cache.getFile("addressbook", "addressbook",
                MailApp.getInstance().accountRepository.getSelectedAccount().getMailMd5())));
    }

    @Test
    public void senderIconComesFromTheContactHoldingTheAddress() {
        Driver app = openAddressbook();
        ContactsViewModel vm = contactsVm(app);
        Contact claudia = new Contact();
        // This contact has one address and is used only to test containsEmail.
        claudia.getMMailAddresses().add(new MailAddress());
        claudia.getMMailAddresses().get(0).setMMailAddress("Claudia.Keller@example.ch");
        // The assertions show that containsEmail matches a whole address regardless of case: a
        // mere suffix or null matches nothing.
        assertTrue(claudia.containsEmail("claudia.keller@EXAMPLE.ch"));
        assertFalse(claudia.containsEmail("keller@example.ch"));
        assertFalse(claudia.containsEmail(null));

        // Claudia's own picture (48 px), whatever the header's initials say
        Bitmap known = run((scope, c) -> vm.getMailIcon(new MailHeader("unknown", "CLAUDIA.KELLER@example.ch", "XX", "1"), 60f, 20f, c));
        assertEquals(48, known.getWidth());
        // an address of no contact: a circle with the header's initials (60 px); none for an unknown colour
        Bitmap unknown = run((scope, c) -> vm.getMailIcon(new MailHeader("unknown", "news@bergbahnen-musterberg.example", "BM", "1"), 60f, 20f, c));
        // For an unknown address, the initials circle is as wide as the 60 passed in, while colour
        // "x" yields no icon.
        assertEquals(60, unknown.getWidth());
        assertNull(run((scope, c) -> vm.getMailIcon(new MailHeader("unknown", "news@bergbahnen-musterberg.example", "BM", "x"), 60f, 20f, c)));
    }
}
