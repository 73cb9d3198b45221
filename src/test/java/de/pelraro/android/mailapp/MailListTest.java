/*
 * Robolectric tests of the mail list screen for the account LoginTest.ANNA, each driving the app
 * through Driver and checking both the screen and the account JSON held by the ApiStandIn that
 * Driver.api() returns. Every UI test starts with inbox(), which assigns that server to api before
 * logging in, so mail() and the @After hook can reach it, and stopApi stops it after each test.
 * Helpers find the list fragment, a folder's unseen badge, a subject's boldness and a server mail
 * by subject. gid() builds the ids ApiController.deleteMails takes, and the last test checks
 * Compressing without the UI.
 */
package de.pelraro.android.mailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import apistandin.ApiStandIn;
import de.pelraro.android.mailapp.api.ApiController;
import de.pelraro.android.mailapp.api.Compressing;
import de.pelraro.android.mailapp.maillist.MailListFragment;

/** Folders and paging, search, flags, delete, move, folder admin; their rules. */
@RunWith(RobolectricTestRunner.class)
public class MailListTest {
    /**
     * Set by inbox(); stays null in a test that never calls it, which is why stopApi checks before
     * stopping.
     */
    private ApiStandIn api;

    @After
    public void stopApi() {
        if (api != null) {
            api.stop();
        }
    }

    /**
     * Starts the server before logging in, because the login talks to it, then blocks until the
     * inbox shows a known subject so every test begins with loaded headers.
     */
    private Driver inbox() {
        api = Driver.api();
        Driver app = LoginTest.login(LoginTest.ANNA, "anna-pass-1");
        LoginTest.awaitMainView(app);
        app.waitUntil("inbox mails", () -> app.shows("Fotos vom Wochenende"));
        return app;
    }

    /**
     * The list fragment in main_container; the cast fails if another screen occupies that
     * container.
     */
    private static MailListFragment list(Driver app) {
        return (MailListFragment) app.activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    private String text(int id) {
        return org.robolectric.RuntimeEnvironment.getApplication().getString(id);
    }

    /** The stand-in's mail with this subject (null when gone). */
    private JsonObject mail(String subject) {
        // Reads the live server state on each call, so it reflects changes the app has already
        // sent; returns the first mail whose subject matches exactly.
        for (JsonElement e : api.state().account(LoginTest.ANNA).getAsJsonArray("mails")) {
            if (e.getAsJsonObject().get("subject").getAsString().equals(subject)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The unseen count shown beside the folder in the pane. */
    private static String unseen(Driver app, String folder) {
        // Finds the row by the folder's text, steps up to its parent and reads folder_unseen
        // there, so the badge must sit in the same row as the name.
        return ((TextView) ((android.view.View) app.find(folder).getParent()).findViewById(R.id.folder_unseen)).getText().toString();
    }

    /**
     * Turns on edit mode through the menu, then each tap adds one mail to the selection.
     */
    private void select(Driver app, String... subjects) {
        app.menu("edit");
        for (String subject : subjects) {
            app.tap(subject);
        }
    }

    private boolean bold(Driver app, String subject) {
        // Compares by identity with Typeface.DEFAULT_BOLD, so a bold typeface built any other way
        // counts as not bold.
        return ((TextView) app.find(subject)).getTypeface() == android.graphics.Typeface.DEFAULT_BOLD;
    }

    @Test
    public void folderShowsItsMailsScrollingLoadsTheNextHeadersAndPullReloads() {
        Driver app = inbox();
        app.tap("Newsletter");
        app.waitUntil("newsletter", () -> app.shows("Wochenbrief Nr. 30"));
        assertFalse(app.shows("Fotos vom Wochenende"));
        // Newsletter holds 30 mails but only a first page of 25 headers is loaded; the max count
        // is the folder total reported by the server.
        assertEquals(25, list(app).mailListAdapter.getCurrentItemCount());
        assertEquals(30, list(app).mailListAdapter.getMaxItemCount());
        app.scroll("mail_list");
        // Scrolling to the end fetches the remaining 5 headers, bringing the count to 30.
        app.waitUntil("all headers", () -> list(app).mailListAdapter.getCurrentItemCount() == 30);

        // The mail is removed on the server only; the app learns of it through the pull, and the
        // folder total drops from 30 to 29.
        api.state().account(LoginTest.ANNA).getAsJsonArray("mails").remove(mail("Wochenbrief Nr. 30"));
        app.pull("swipe_mail_list_refresh");
        app.waitUntil("reloaded", () -> !app.shows("Wochenbrief Nr. 30"));
        assertEquals(29, list(app).mailListAdapter.getMaxItemCount());
    }

    @Test
    public void folderListReloadsItselfOnceAMinute() {
        Driver app = inbox();
        api.state().account(LoginTest.ANNA).getAsJsonArray("mails").remove(mail("Fotos vom Wochenende"));
        // Advances the main looper's clock by 61 seconds, just past one minute, so the periodic
        // reload runs without waiting in real time.
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        app.waitUntil("reloaded", () -> !app.shows("Fotos vom Wochenende"));
    }

    @Test
    public void searchInTheFolderThenInAllFoldersAndTooShortQueryIsRefused() {
        Driver app = inbox();
        app.menu("search");
        // A one-letter query is refused with a toast and no search runs, so the inbox still lists
        // its other mails.
        app.search("a");
        assertEquals(text(R.string.search_to_short_message), ShadowToast.getTextOfLatestToast());
        assertTrue(app.shows("Treffen am Freitag?"));

        app.search("Fotos");
        app.waitUntil("hit", () -> !app.shows("Treffen am Freitag?"));
        assertTrue(app.shows("Fotos vom Wochenende"));

        // "Offerte" matches nothing in the inbox; the list then offers tv_no_mails_global_search,
        // and tapping it searches every folder.
        app.search("Offerte");
        app.waitUntil("no hit here", () -> app.shows("tv_no_mails_global_search"));
        app.tap("tv_no_mails_global_search");
        app.waitUntil("hit in another folder", () -> app.shows("Offerte Umzug"));
    }

    @Test
    public void quotedPhraseIsOneTermWordsAreEach() {
        Driver app = inbox();
        app.menu("search");
        // Quoted, the words must appear in this order, which no subject has; unquoted, each word
        // may match anywhere, so "Fotos vom Wochenende" is found.
        app.search("\"Wochenende vom\"");
        app.waitUntil("phrase not found", () -> app.shows("tv_no_mails_global_search"));
        app.search("Wochenende vom");
        app.waitUntil("words found", () -> app.shows("Fotos vom Wochenende"));
        app.search("\"vom Wochenende\" Claudia");
        app.waitUntil("phrase and word found", () -> app.shows("Fotos vom Wochenende"));
        assertFalse(app.shows("Treffen am Freitag?"));
        // A phrase is taken as it is written, '?' included.
        app.search("\"Treffen am Freitag?\"");
        app.waitUntil("phrase with '?' found", () -> app.shows("Treffen am Freitag?") && !app.shows("Fotos vom Wochenende"));
    }

    @Test
    public void aFailedSearchEndsItsProgress() {
        Driver app = inbox();
        app.menu("search");
        // An answer that is no JSON, an error status the app does not handle, no answer at all.
        for (ApiStandIn.Handler failing : new ApiStandIn.Handler[] {r -> ApiStandIn.Reply.html("<html>Busy</html>"),
                r -> ApiStandIn.Reply.json(503, java.util.Map.of("error", "busy")), null}) {
            // A null entry stops the server instead of registering a handler, so the last search
            // gets no answer at all; each of the three cases must still end the refresh spinner.
            if (failing != null) api.on("mail/search", failing); else api.stop();
            app.search("Fotos");
            app.waitUntil("search ended", () -> !((SwipeRefreshLayout) app.find("swipe_mail_list_refresh")).isRefreshing());
        }
    }

    @Test
    public void markReadAndFlagOneAndAllHoldAfterRefresh() {
        Driver app = inbox();
        // Unread mails are drawn bold; the inbox badge starts at 3 unseen and reading one mail
        // brings it to 2.
        assertTrue(bold(app, "Fotos vom Wochenende"));
        app.waitUntil("inbox unseen 3", () -> unseen(app, "Posteingang").equals("3"));
        select(app, "Fotos vom Wochenende");
        app.tap(text(R.string.mark));
        app.tap("btn_read");
        assertFalse(bold(app, "Fotos vom Wochenende"));
        app.waitUntil("inbox unseen 2", () -> unseen(app, "Posteingang").equals("2"));

        // The second round selects every listed mail with btn_select and flags them with btn_mark;
        // after leaving edit mode and a pull refresh, the read mail stays normal and an unread one
        // stays bold.
        app.tap(text(R.string.mark));
        app.tap("btn_select");
        app.tap(text(R.string.mark));
        app.tap("btn_mark");
        app.back();
        app.pull("swipe_mail_list_refresh");
        assertFalse(bold(app, "Fotos vom Wochenende"));
        assertTrue(bold(app, "Ihre Rechnung Juni 2025"));
        // Flags are checked on the server; "Sie haben gewonnen!!!", which the batch-delete test
        // reaches as Spam uid 1, stays unflagged, so selecting all covered only the open folder.
        for (String subject : new String[] {"Fotos vom Wochenende", "Willkommen bei pelraro.mail"}) {
            assertTrue(subject, mail(subject).get("flagged").getAsBoolean());
        }
        assertFalse(mail("Sie haben gewonnen!!!").get("flagged").getAsBoolean());
    }

    @Test
    public void deleteMovesToTrashThereDeletesForGoodAndEmptyTrashEmptiesIt() {
        Driver app = inbox();
        select(app, "Fotos vom Wochenende");
        // In the inbox, delete asks nothing and only moves the mail: the server keeps it with
        // folder "Trash".
        app.tap(text(R.string.delete));
        app.waitUntil("gone from inbox", () -> !app.shows("Fotos vom Wochenende"));
        assertEquals("Trash", mail("Fotos vom Wochenende").get("folder").getAsString());
        app.back();

        app.tap("Papierkorb");
        app.waitUntil("trash", () -> app.shows("Fotos vom Wochenende") && app.shows("Ihr Gutschein läuft ab"));
        select(app, "Ihr Gutschein läuft ab");
        // Inside Trash, delete needs a yes and then removes the mail from the server for good.
        app.tap(text(R.string.delete));
        app.tap(text(R.string.yes));
        app.waitUntil("deleted", () -> !app.shows("Ihr Gutschein läuft ab"));
        assertEquals(null, mail("Ihr Gutschein läuft ab"));
        app.back();

        // Emptying the trash warns first, then removes every remaining trash mail, including the
        // one moved there above.
        app.tap("empty_trash_layout");
        assertTrue(app.shows(text(R.string.empty_trash_warning)));
        app.tap(text(R.string.yes));
        app.waitUntil("trash empty", () -> !app.shows("Fotos vom Wochenende"));
        assertEquals(null, mail("Fotos vom Wochenende"));
    }

    @Test
    public void deleteMovesAMixedBatchToTrashAndDeletesOnlyWhenAllAreInTrashOrSpam() {
        Driver app = inbox();
        // Calls the API directly, without the UI; INBOX uid 5 is "Treffen am Freitag?" and Trash
        // uid 1 is "Ihr Gutschein läuft ab". Since one id lies outside Trash and Spam, the whole
        // batch is moved to Trash rather than deleted, so the Trash mail survives.
        ApiController.deleteMails(Arrays.asList(gid("INBOX", 5), gid("Trash", 1)));
        app.waitUntil("moved", () -> "Trash".equals(mail("Treffen am Freitag?").get("folder").getAsString()));
        assertEquals("Trash", mail("Ihr Gutschein läuft ab").get("folder").getAsString());
        // Now both ids lie in Spam or Trash, so the batch is deleted and both mails vanish from
        // the server.
        ApiController.deleteMails(Arrays.asList(gid("Spam", 1), gid("Trash", 1)));
        app.waitUntil("deleted", () -> mail("Sie haben gewonnen!!!") == null);
        assertEquals(null, mail("Ihr Gutschein läuft ab"));
    }

    /**
     * Base64 of the folder name's bytes in the default charset, without line breaks, then "|" and
     * the uid; for example "Trash" and 1 give "VHJhc2g=|1".
     */
    private static String gid(String folder, int uid) {
        return android.util.Base64.encodeToString(folder.getBytes(), android.util.Base64.NO_WRAP) + "|" + uid;
    }

    @Test
    public void moveTwoMailsToAnotherFolder() {
        Driver app = inbox();
        // Both selected mails move together; the Projekte list then shows them beside its own mail
        // "Wohnungsübergabe".
        select(app, "Fotos vom Wochenende", "Treffen am Freitag?");
        app.tap(text(R.string.move));
        app.tap("Projekte");
        app.waitUntil("gone from inbox", () -> !app.shows("Fotos vom Wochenende") && !app.shows("Treffen am Freitag?"));
        app.back();
        app.tap("Projekte");
        app.waitUntil("in Projekte", () -> app.shows("Fotos vom Wochenende") && app.shows("Treffen am Freitag?") && app.shows("Wohnungsübergabe"));
    }

    @Test
    public void movePickerKeepsItsFoldersAndChoiceWhenTheScreenIsRecreated() {
        Driver app = inbox();
        select(app, "Fotos vom Wochenende");
        app.tap(text(R.string.move));
        // Counts the picker rows before recreation so the restored picker can be compared with the
        // same list.
        int rows = app.findAll("folder_name").size();
        app.controller.recreate(); // e.g. the device is turned
        app.settle();
        assertEquals(rows, app.findAll("folder_name").size()); // the open folder, Drafts and Sent stay left out
        // After recreation the picker lives in its own window behind the activity's, which the
        // usual tap helper does not reach.
        pickInRestoredPicker(app, "Projekte");
        app.waitUntil("moved", () -> "Projekte".equals(mail("Fotos vom Wochenende").get("folder").getAsString()));
    }

    /** Taps the folder in the move picker restored by a recreation (Robolectric lists its window behind the activity's). */
    static void pickInRestoredPicker(Driver app, String folder) {
        // Scans every window and, in each one that lacks drawer_layout (the activity's window has
        // it) and holds the folder text, clicks the first match through folder_list's item click
        // so the picker's listener gets the row position.
        for (android.view.View window : app.windows()) {
            ArrayList<android.view.View> rows = new ArrayList<>();
            window.findViewsWithText(rows, folder, android.view.View.FIND_VIEWS_WITH_TEXT);
            android.widget.ListView list = window.findViewById(R.id.folder_list);
            if (window.findViewById(R.id.drawer_layout) == null && !rows.isEmpty()) {
                list.performItemClick(rows.get(0), list.getPositionForView(rows.get(0)), 0);
            }
        }
        // Lets the work posted by the click run before the test checks the result.
        app.settle();
    }

    @Test
    public void newFolderSubFolderRenameAndDeleteWithNameChecks() {
        Driver app = inbox();
        app.menu("newFolder");
        // Add stays disabled until a name is typed; a name equal to an existing folder brings the
        // folder_already_exists dialog and creates nothing.
        assertFalse(app.find("btn_add").isEnabled());
        app.type("edt_folder_name", "Projekte");
        app.tap("btn_add");
        assertTrue(app.shows(text(R.string.folder_already_exists)));
        app.tap(text(R.string.ok));
        // A name with leading and trailing spaces is accepted and appears in the pane.
        app.type("edt_folder_name", "  Rechnungen ");
        app.tap("btn_add");
        app.waitUntil("new folder in the pane", () -> app.shows("Rechnungen") && app.shows("folder_list"));

        // A long press, then a tap on Projekte, opens its sub-folder screen, which lists Umzug.
        app.hold("Projekte");
        app.tap("Projekte");
        app.waitUntil("sub-folders", () -> app.shows("btn_new_subfolder") && app.shows("Umzug"));
        app.tap("btn_new_subfolder");
        app.type("edt_folder_name", "Umzug");
        app.tap("btn_add");
        assertTrue(app.shows(text(R.string.folder_already_exists)));
        app.tap(text(R.string.ok));
        // Uniqueness is checked within the parent only: "Rechnungen" exists at the top level but
        // is accepted as a sub-folder, stored on the server under the path "Projekte/Rechnungen".
        app.type("edt_folder_name", "Rechnungen");
        app.tap("btn_add");
        app.waitUntil("new sub-folder", () -> app.shows("btn_new_subfolder") && app.shows("Rechnungen") && app.shows("Umzug"));
        assertTrue(api.state().account(LoginTest.ANNA).toString().contains("\"Projekte/Rechnungen\""));

        // Rename reuses the same name field and btn_add; afterwards the pane lists Privat instead
        // of Projekte.
        app.tap("btn_rename_folder");
        app.type("edt_folder_name", "Privat");
        app.tap("btn_add");
        app.waitUntil("renamed", () -> app.shows("folder_list") && app.shows("Privat") && !app.shows("Projekte"));

        // Holding the row reveals its folder_delete button, reached through the row's parent like
        // the unseen badge; deleting the folder also removes its mails from the server.
        app.hold("Newsletter");
        ((android.view.View) app.find("Newsletter").getParent()).findViewById(R.id.folder_delete).performClick();
        app.waitUntil("deleted", () -> !app.shows("Newsletter"));
        assertEquals(null, mail("Wochenbrief Nr. 1"));
    }

    @Test
    public void compressingReadsRangesBothWaysAndWritesWhatItReads() {
        // Each part is one id or a range "a-b"; ranges expand in either direction, so "179-176"
        // yields 179, 178, 177, 176 counting down.
        com.google.gson.JsonArray compressed = new com.google.gson.JsonArray();
        for (String part : new String[] {"148-151", "167", "179-176"}) {
            compressed.add(part);
        }
        assertEquals(Arrays.asList("148", "149", "150", "151", "167", "179", "178", "177", "176"),
                Compressing.decompressUniqueIds(compressed));

        // Round trip: the compressed string, split at commas, must read back as the same ids; a
        // copy is passed so ids stays as given whatever compressUniqueIds does with its list.
        List<String> ids = new ArrayList<>(Arrays.asList("12", "3", "4", "5", "9", "10", "11", "30"));
        String written = Compressing.compressUniqueIds(new ArrayList<>(ids));
        com.google.gson.JsonArray back = new com.google.gson.JsonArray();
        for (String part : written.split(",")) {
            back.add(part);
        }
        List<String> read = Compressing.decompressUniqueIds(back);
        // Both lists are sorted as strings, e.g. "10" before "3", so only the members are
        // compared, not the order the ranges produced.
        read.sort(null);
        ids.sort(null);
        assertEquals(ids, read);
        // The result must be shorter than the plain "12,3,4,5,9,10,11,30" of 19 characters, which
        // runs such as 3-5 and 9-11 make possible.
        assertTrue(written, written.length() < String.join(",", ids).length());
    }
}
