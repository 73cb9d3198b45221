package de.pelraro.android.mailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.maildetails.MailDetailFragment;
import de.pelraro.android.mailapp.maildetails.MailDetailSwipe;
import de.pelraro.android.mailapp.maillist.MailListFragment;
import de.pelraro.android.mailapp.onlineStorage.OnlineStorageFolderFragment;

/** Opening a mail (header, details, images, swipe, notification), its attachments, the PGP mail. */
@RunWith(RobolectricTestRunner.class)
public class MailDetailTest {
    private ApiStandIn api;

    @After
    public void stopApi() {
        api.stop();
    }

    private static Driver loggedIn() {
        Driver app = LoginTest.login(LoginTest.ANNA, "anna-pass-1");
        LoginTest.awaitMainView(app);
        return app;
    }

    private static String shown(Driver app, String id) {
        View view = app.find(id);
        return view == null ? null : ((TextView) view).getText().toString();
    }

    static void openMail(Driver app, String subject) {
        app.waitUntil("row " + subject, () -> app.shows(subject));
        app.tap(subject);
        app.waitUntil("details of " + subject, () -> subject.equals(shown(app, "mail_detail_subject")));
    }

    private JsonObject mail(String folder, int uid) {
        for (JsonElement m : api.state().account(LoginTest.ANNA).getAsJsonArray("mails")) {
            JsonObject o = m.getAsJsonObject();
            if (o.get("folder").getAsString().equals(folder) && o.get("uid").getAsInt() == uid) return o;
        }
        throw new AssertionError("no mail " + folder + "/" + uid);
    }

    /** The unseen count shown beside the folder in the folder pane. */
    private static String unseen(Driver app, String folder) {
        return ((TextView) ((View) app.find(folder).getParent()).findViewById(R.id.folder_unseen)).getText().toString();
    }

    private static WebView body(Driver app) {
        return (WebView) app.find("mail_detail_body");
    }

    @Test
    public void tappedMailShowsHeaderAndBodyGetsReadDetailsToggleAndBackReturns() {
        api = Driver.api();
        Driver app = loggedIn();
        app.waitUntil("inbox unseen 3", () -> unseen(app, "Posteingang").equals("3"));
        openMail(app, "Fotos vom Wochenende");
        assertEquals("Claudia Keller", shown(app, "mail_detail_from"));
        assertEquals("To: Anna Muster", shown(app, "mail_detail_recipients"));
        assertTrue(shown(app, "mail_detail_date").startsWith("14.06.2025 - "));
        assertTrue(app.screen(), app.screen().contains("Die Fotos vom Wochenende sind online"));
        assertTrue(mail("INBOX", 6).get("seen").getAsBoolean());
        assertFalse(((android.widget.CheckBox) app.find("mail_detail_unseen")).isChecked());

        assertFalse(app.shows("mail_detail_cc"));
        app.tap("mail_detail_details");
        assertEquals("To: Anna Muster <anna.muster@pelraro.mail>", shown(app, "mail_detail_to"));
        assertEquals("Cc: Ben Beispiel <ben.beispiel@pelraro.mail>, lea.frei@example.ch", shown(app, "mail_detail_cc"));
        assertFalse(app.shows("mail_detail_bcc"));
        app.tap("mail_detail_details");
        assertFalse(app.shows("mail_detail_to"));

        app.back();
        app.waitUntil("list again", () -> app.activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MailListFragment);
        app.waitUntil("inbox unseen 2 beside the list", () -> unseen(app, "Posteingang").equals("2"));
    }

    @Test
    public void swipingShowsNextAndPreviousAndStopsAtTheEndsOfTheList() {
        api = Driver.api();
        Driver app = loggedIn();
        openMail(app, "Erinnerung: Rückgabe bis 20. Juni");
        app.swipe("right"); // there is no newer mail
        assertEquals("Erinnerung: Rückgabe bis 20. Juni", shown(app, "mail_detail_subject"));
        app.swipe("left");
        app.waitUntil("next mail", () -> "Fotos vom Wochenende".equals(shown(app, "mail_detail_subject")));
        app.swipe("right");
        app.waitUntil("previous mail", () -> "Erinnerung: Rückgabe bis 20. Juni".equals(shown(app, "mail_detail_subject")));

        app.back();
        openMail(app, "Saisonstart am 21. Juni");
        app.swipe("left");
        app.waitUntil("oldest mail", () -> "Willkommen bei pelraro.mail".equals(shown(app, "mail_detail_subject")));
        app.swipe("left"); // the oldest mail is the last one
        assertEquals("Willkommen bei pelraro.mail", shown(app, "mail_detail_subject"));
    }

    @Test
    public void movePickerOfAnOpenedMailStillMovesItWhenTheScreenIsRecreated() {
        api = Driver.api();
        Driver app = loggedIn();
        openMail(app, "Fotos vom Wochenende");
        app.menu("menu_mail_move");
        app.controller.recreate(); // e.g. the device is turned
        app.settle();
        JsonObject fotos = mail("INBOX", 6);
        MailListTest.pickInRestoredPicker(app, "Projekte");
        app.waitUntil("moved", () -> "Projekte".equals(fotos.get("folder").getAsString()));
    }

    @Test
    public void notificationIntentOpensTheFoldersNewestMail() {
        api = Driver.api();
        Driver app = loggedIn();
        app.waitUntil("inbox mails", () -> app.shows("Fotos vom Wochenende"));
        app.newIntent(new Intent(app.activity, MainActivity.class).putExtra("NOTIFICATION_MAIL_FOLDER", "INBOX"));
        app.waitUntil("notified mail", () -> "Erinnerung: Rückgabe bis 20. Juni".equals(shown(app, "mail_detail_subject")));
        assertTrue(app.activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MailDetailSwipe);
    }

    /** Rule: images stay blocked unless the mail's flag, the user's tap or the global setting lets them load. */
    @Test
    public void blockedImagesFollowTheMailsFlagTheTapAndTheGlobalSetting() {
        String img = "<p><img src=\"https://pictures.example.org/a.jpg\"></p>";
        api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, seed -> {
            for (JsonElement m : seed.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonArray("mails")) {
                JsonObject o = m.getAsJsonObject();
                if (o.get("folder").getAsString().equals("INBOX") && o.get("uid").getAsInt() == 5) {
                    o.addProperty("bodyHtml", img);
                    o.addProperty("forceLoadImages", true);
                }
                if (o.get("folder").getAsString().equals("INBOX") && o.get("uid").getAsInt() == 3) o.addProperty("bodyHtml", img);
            }
        });
        Driver app = loggedIn();
        openMail(app, "Saisonstart am 21. Juni");
        assertTrue(app.shows("mail_detail_show_external_images"));
        assertTrue(body(app).getSettings().getBlockNetworkImage());
        app.tap("mail_detail_show_external_images");
        assertFalse(app.shows("mail_detail_show_external_images"));
        assertFalse(body(app).getSettings().getBlockNetworkImage());
        app.back();
        openMail(app, "Saisonstart am 21. Juni"); // the tap is remembered for this mail
        assertFalse(app.shows("mail_detail_show_external_images"));
        app.back();

        openMail(app, "Treffen am Freitag?"); // the mail's own flag
        assertFalse(app.shows("mail_detail_show_external_images"));
        app.back();
        openMail(app, "Re: Umzugshelfer");
        assertTrue(app.shows("mail_detail_show_external_images"));
        app.back();
        MailApp.getInstance().getPrefs().edit().putBoolean("autoLoadExternalImages", true).commit();
        openMail(app, "Re: Umzugshelfer");
        assertFalse(app.shows("mail_detail_show_external_images"));
        assertFalse(body(app).getSettings().getBlockNetworkImage());
    }

    @Test
    public void tappedAttachmentIsDownloadedAndHandedToAViewer() throws Exception {
        api = Driver.api();
        Driver app = loggedIn();
        openMail(app, "Ihre Rechnung Juni 2025");
        app.tap("mail_detail_attachments");
        assertTrue(app.screen(), app.shows("Rechnung-2025-06.pdf"));
        app.tap("Rechnung-2025-06.pdf");
        File file = new File(new File(app.activity.getCacheDir(), "2"), "Rechnung-2025-06.pdf");
        app.waitUntil("download", file::exists);
        assertTrue(new String(Files.readAllBytes(file.toPath()), "ISO-8859-1").startsWith("%PDF-1.4"));
        assertTrue(app.screen(), app.shows(android.text.format.Formatter.formatShortFileSize(app.activity, file.length())));
        Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, viewer.getAction());
        assertEquals("application/pdf", viewer.getType());
    }

    /** Rule: an attachment is kept as cacheDir/cid/filename; a name that leads out of the cache is refused. */
    @Test
    public void attachmentFilesStayInsideTheCacheFolder() {
        api = Driver.api();
        Driver app = loggedIn();
        openMail(app, "Ihre Rechnung Juni 2025");
        MailDetailFragment page = currentPage(app);
        File cache = app.activity.getCacheDir();
        assertEquals(new File(new File(cache, "3"), "Foto.png"), page.attachmentFile(JsonParser.parseString("{\"cid\":\"3\",\"filename\":\"Foto.png\"}")));
        assertNull(page.attachmentFile(JsonParser.parseString("{\"cid\":\"3\",\"filename\":\"../../evil.sh\"}")));
        assertNull(page.attachmentFile(JsonParser.parseString("{\"cid\":\"..\",\"filename\":\"x\"}")));
    }

    private static MailDetailFragment currentPage(Driver app) {
        MailDetailSwipe swipe = (MailDetailSwipe) app.activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
        for (Fragment f : swipe.getChildFragmentManager().getFragments()) {
            if (f.isMenuVisible()) return (MailDetailFragment) f;
        }
        throw new AssertionError("no current page");
    }

    /** Chooses "save to online storage" for the mail's single attachment, then the storage folder in the picker. */
    private static void saveAttachmentOnline(Driver app, String folder) throws Exception {
        app.tap("mail_detail_attachments");
        app.tap("mail_detail_save_as");
        app.tap("mail_detail_save_online");
        Fragment picker = app.activity.getSupportFragmentManager().findFragmentByTag(OnlineStorageFolderFragment.class.getName());
        assertNotNull(app.screen(), picker);
        app.waitUntil("picker folders", () -> app.shows(folder));
        app.tap(folder);
        app.settle();
    }

    @Test
    public void attachmentSavedToTheOnlineStorageListsThere() throws Exception {
        api = Driver.api();
        api.state().setPremium(LoginTest.ANNA, true);
        Driver app = loggedIn();
        openMail(app, "Ihre Rechnung Juni 2025");
        saveAttachmentOnline(app, "Dokumente");
        app.waitUntil("saved", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("Rechnung-2025-06.pdf"));
        assertEquals("Die Datei Rechnung-2025-06.pdf wurde im Onlinespeicher gespeichert.", ShadowToast.getTextOfLatestToast().toString());
        boolean listed = false;
        for (JsonElement f : api.state().account(LoginTest.ANNA).getAsJsonArray("storageFiles")) {
            listed |= f.getAsJsonObject().get("filename").getAsString().equals("Rechnung-2025-06.pdf")
                    && f.getAsJsonObject().get("folder").getAsString().equals("Dokumente");
        }
        assertTrue(listed);
        assertTrue(app.shows("mail_detail_save_as")); // back to the plain attachment list
    }

    /** Rules of saving: a free account is refused before asking; a full storage is reported. */
    @Test
    public void savingOnlineIsRefusedForFreeAccountsAndReportsAFullStorage() throws Exception {
        api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, seed ->
                seed.getAsJsonArray("accounts").get(0).getAsJsonObject().getAsJsonObject("me").addProperty("storageQuota", 100));
        Driver app = loggedIn();
        openMail(app, "Ihre Rechnung Juni 2025");
        app.tap("mail_detail_attachments");
        app.tap("mail_detail_save_as");
        app.tap("mail_detail_save_online");
        assertTrue(app.screen(), app.shows(app.activity.getString(R.string.online_storage_only_premium)));
        assertNull(app.activity.getSupportFragmentManager().findFragmentByTag(OnlineStorageFolderFragment.class.getName()));
        app.tap(app.activity.getString(R.string.buy_premium_dialog_button_back));

        api.state().setPremium(LoginTest.ANNA, true);
        app = app.restart();
        LoginTest.awaitMainView(app);
        openMail(app, "Ihre Rechnung Juni 2025");
        saveAttachmentOnline(app, "Dokumente");
        Driver a = app;
        app.waitUntil("quota message", () -> a.activity.getString(R.string.exceeded_online_storage_quota).contentEquals(String.valueOf(ShadowToast.getTextOfLatestToast())));
    }

    @Test
    public void pgpMailShowsItsArmoredBlockAndStartsNoDecryption() {
        api = Driver.api();
        MailApp.getInstance().getPrefs().edit().putBoolean("pgp", true).commit();
        Driver app = loggedIn();
        app.tap("Projekte");
        openMail(app, "Schlüsselcode (verschlüsselt)");
        String screen = app.screen();
        assertTrue(screen, screen.contains("-----BEGIN PGP MESSAGE-----"));
        assertTrue(screen, screen.contains("-----END PGP MESSAGE-----"));
        assertFalse(app.shows("mail_detail_pgp")); // OpenKeychain is not installed: no status, no decryption
        assertFalse(app.shows("mail_detail_pgp_loading"));

        app.back(); // a begin marker only as entities in the HTML is found too, and shown
        mail("Projekte", 1).addProperty("bodyHtml", "<p>&#45;----BEGIN PGP MESSAGE-----<br>hQEMA3k5<br>-----END PGP MESSAGE-----</p>");
        openMail(app, "Wohnungsübergabe");
        assertTrue(app.screen(), app.screen().contains("hQEMA3k5"));
    }

    @Test
    public void swipingThroughSearchHitsOfTwoFoldersShowsEachMail() {
        api = Driver.api();
        mail("Trash", 1).addProperty("subject", "Reiseplanung (Kopie)"); // Sent|1 and Trash|1 share the digits
        mail("Sent", 2).addProperty("subject", "Reiseplanung, Teil 2"); // the hit between them
        Driver app = loggedIn();
        app.menu("search");
        app.search("Reiseplanung");
        app.waitUntil("no hit here", () -> app.shows("tv_no_mails_global_search"));
        app.tap("tv_no_mails_global_search");
        openMail(app, "Reiseplanung");
        app.swipe("left");
        app.waitUntil("second hit", () -> "Reiseplanung, Teil 2".equals(shown(app, "mail_detail_subject")));
        app.swipe("left");
        app.waitUntil("third hit", () -> "Reiseplanung (Kopie)".equals(shown(app, "mail_detail_subject")));
    }
}
