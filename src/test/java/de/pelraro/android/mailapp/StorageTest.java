/*
 * Robolectric tests that drive the online storage screens through Driver and then check both the
 * UI and the account JSON held by ApiStandIn. Each test gets a logged-in app through openStorage,
 * which starts the default API only when the test has not already started one with its own seed.
 * The tests change server state directly, for example removing files or switching handlers with
 * api.on, to reach cases the UI alone cannot. They then compare toasts, dialogs and the main
 * fragment against the app's string resources. The API is stopped after every test, so each test
 * starts from fresh seed data.
 */
package de.pelraro.android.mailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.cache.onlineStorage.OnlineStorageFolderCache;
import de.pelraro.android.mailapp.compose.NewFaxFragment;
import de.pelraro.android.mailapp.compose.NewMailFragment;
import de.pelraro.android.mailapp.onlineStorage.OnlineStorageFilesFragment;
import de.pelraro.android.mailapp.onlineStorage.OnlineStorageMetaDataFragment;
import de.pelraro.android.mailapp.onlineStorage.StorageFolderObject;

/** Online storage: folders, files, trash, upload, details, move, delete, send, folder admin. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {
    private ApiStandIn api;

    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * Resolves a string resource through the running activity, so expected texts follow the app's
     * resources rather than literals.
     */
    private static String text(Driver app, int id) {
        return app.activity.getString(id);
    }

    /**
     * Returns null when no toast has been shown, so assertEquals on an expected text fails cleanly
     * instead of throwing.
     */
    private static String toast() {
        CharSequence t = ShadowToast.getTextOfLatestToast();
        return t == null ? null : t.toString();
    }

    /**
     * The fragment currently in R.id.main_container, used to check which screen the app navigated
     * to.
     */
    private Fragment main(Driver app) {
        return app.activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /** Logs Anna in and opens the online storage from the drawer. */
    private Driver openStorage(boolean premium) {
        // A test that seeded its own API with ApiStandIn.start before calling this keeps that API
        // instead of getting the default one.
        if (api == null) {
            api = Driver.api();
        }
        // The premium flag is set on the server before login, so the account the app loads already
        // carries it.
        api.state().setPremium(LoginTest.ANNA, premium);
        Driver app = LoginTest.login(LoginTest.ANNA, "anna-pass-1");
        LoginTest.awaitMainView(app);
        app.openDrawer();
        app.tap(text(app, R.string.title_onlinestoreage));
        // Dokumente serves as a marker that the folder list has been loaded from the API.
        app.waitUntil("storage folders", () -> app.shows("Dokumente"));
        return app;
    }

    /**
     * The expected text may be a file name or the no_files_found text for an empty folder; either
     * way it shows the folder's contents have arrived.
     */
    private static void open(Driver app, String folder, String file) {
        app.tap(folder);
        app.waitUntil(file, () -> app.shows(file));
    }

    /**
     * Scans the account's storageFiles on the server side and returns the first entry whose
     * filename matches, or null, which tests use to prove a file was never stored or was deleted
     * for good.
     */
    private JsonObject storedFile(String name) {
        for (JsonElement e : api.state().account(LoginTest.ANNA).getAsJsonArray("storageFiles")) {
            if (e.getAsJsonObject().get("filename").getAsString().equals(name)) return e.getAsJsonObject();
        }
        return null;
    }

    /** Selects the files through the menu's selection mode. */
    private static void select(Driver app, String... files) {
        // Selection starts from the edit_files menu item; the move test also starts it with a long
        // press.
        app.menu(text(app, R.string.edit_files));
        for (String f : files) {
            app.tap(f);
        }
    }

    /** An action of the selection mode (shown in the action bar). */
    private static void action(Driver app, int title) {
        app.tap(text(app, title));
    }

    @Test
    public void freeAccountIsRefusedAndPremiumPasses() {
        Driver app = openStorage(false);
        open(app, "Dokumente", "Mietvertrag.pdf");
        app.tap("Mietvertrag.pdf");
        // A free account gets the premium notice instead of the file details.
        assertTrue(app.screen(), app.shows(text(app, R.string.online_storage_only_premium)));
        app.tap(text(app, R.string.buy_premium_dialog_button_back));
        app.menu(text(app, R.string.upload_file));
        assertTrue(app.screen(), app.shows(text(app, R.string.online_storage_only_premium)));
        app.tap(text(app, R.string.buy_premium_dialog_button_back));
        // After both refusals the details screen must not have opened.
        assertFalse(main(app) instanceof OnlineStorageMetaDataFragment);

        api.state().setPremium(LoginTest.ANNA, true);
        // The app is restarted after the flag changes so it loads the account again; the session
        // survives, so no second login is needed.
        Driver again = app.restart();
        LoginTest.awaitMainView(again);
        again.openDrawer();
        again.tap(text(again, R.string.title_onlinestoreage));
        again.waitUntil("folders", () -> again.shows("Dokumente"));
        open(again, "Dokumente", "Mietvertrag.pdf");
        again.tap("Mietvertrag.pdf");
        assertFalse(again.screen(), again.shows(text(again, R.string.online_storage_only_premium)));
        assertTrue(main(again) instanceof OnlineStorageMetaDataFragment);
    }

    @Test
    public void foldersWithTrashFilesWithDateAndSizeAndTheTrashList() {
        Driver app = openStorage(true);
        for (String folder : new String[] {"Rechnungen", "Fotos", "Reisen", "Papierkorb"}) {
            assertTrue(app.screen(), app.shows(folder));
        }
        open(app, "Dokumente", "Mietvertrag.pdf");
        assertTrue(app.shows("Einkaufsliste.txt"));
        // (?s) lets the pattern span the screen dump's line breaks; it looks for a quoted row of
        // the form two digits, dot, two digits, dot, four digits, " - ", hour:minute, then ", 1
        // KB".
        assertTrue(app.screen(), app.screen().matches("(?s).*\"\\d\\d\\.\\d\\d\\.\\d{4} - \\d\\d:\\d\\d, 1 KB\".*"));
        assertFalse(app.shows("Rechnung_Mai.pdf"));
        app.back();
        open(app, "Papierkorb", "Alte_Notizen.txt");
        // The trash list holds only trashed files, not those of Dokumente.
        assertFalse(app.shows("Mietvertrag.pdf"));
    }

    @Test
    public void uploadTakesTheChosenFileUnderTheNewNameAndUsesSpace() throws Exception {
        Driver app = openStorage(true);
        open(app, "Reisen", text(app, R.string.no_files_found));
        // An interrupted permission request answers with empty arrays.
        ((OnlineStorageFilesFragment) main(app)).onRequestPermissionsResult(9996, new String[0], new int[0]);
        // Read before the upload so the increase can be checked exactly.
        long usedBefore = AccountDetails.getSelectedAccount().getMe().getStorageUsed();
        File chosen = File.createTempFile("route", ".txt");
        // Each line is 22 characters but 23 bytes in UTF-8 because of the ü, so the file is 2300
        // bytes; the checks below therefore use chosen.length(), not the string length.
        Files.writeString(chosen.toPath(), "Zürich - Lugano 10:32\n".repeat(100));
        app.menu(text(app, R.string.upload_file));
        app.tap(text(app, R.string.choose_file));
        app.pick(chosen.getPath());
        // Only the base name is typed; the stored name gets the chosen file's .txt extension back.
        app.type("online_storage_rename_file", "Reiseplan");
        app.tap(text(app, R.string.ok));
        app.waitUntil("uploaded file", () -> app.shows("Reiseplan.txt"));
        assertEquals(chosen.length(), storedFile("Reiseplan.txt").get("size").getAsLong());
        // The app adds the uploaded size to the account's used storage, for example 2300 bytes on
        // top of the prior value.
        assertEquals(usedBefore + chosen.length(), AccountDetails.getSelectedAccount().getMe().getStorageUsed());

        File empty = File.createTempFile("empty", ".txt");
        app.menu(text(app, R.string.upload_file));
        app.tap(text(app, R.string.choose_file));
        // An empty file is refused at once with a toast, before any rename dialog.
        app.pick(empty.getPath());
        assertEquals(text(app, R.string.pick_file_empty), toast());
        assertNull(storedFile(empty.getName()));
    }

    @Test
    public void detailsShowTheImageOpenHandsTheFileOnAndSaveCopiesIt() throws Exception {
        Driver.installViewerApp();
        Driver app = openStorage(true);
        open(app, "Fotos", "Bergsee.png");
        app.tap("Bergsee.png");
        // The preview counts as loaded once the ImageView has a drawable.
        app.waitUntil("preview", () -> ((ImageView) app.find("online_storage_preview")).getDrawable() != null);

        app.menu(text(app, R.string.online_storage_open));
        // Opening hands the file to another app with an ACTION_VIEW intent; installViewerApp gives
        // that intent a receiver.
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(app.screen(), view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("image/png", view.getType());
        assertTrue(view.getDataString(), view.getDataString().endsWith("Bergsee.png"));

        app.menu("btn_save");
        app.waitUntil("saved", () -> text(app, R.string.file_save_success).equals(toast()));
        // get(0) relies on this being the test's first insert into the content resolver.
        ShadowContentResolver.InsertStatement row = shadowOf(app.activity.getContentResolver()).getInsertStatements().get(0);
        assertEquals("Bergsee.png", row.getContentValues().getAsString(MediaStore.MediaColumns.DISPLAY_NAME));
        try (InputStream in = app.activity.getContentResolver().openInputStream(row.getUri())) {
            // The saved copy holds exactly as many bytes as the server lists for the file.
            assertEquals(storedFile("Bergsee.png").get("size").getAsInt(), in.readAllBytes().length);
        }
        app.menu("btn_save");
        // A second save of the same file is refused with a toast.
        assertEquals(text(app, R.string.file_already_downloaded), toast());
    }

    @Test
    public void moveTwoFilesThenDeleteToTrashAndForGood() {
        Driver app = openStorage(true);
        open(app, "Dokumente", "Mietvertrag.pdf");
        select(app, "Mietvertrag.pdf", "Einkaufsliste.txt");
        action(app, R.string.online_storage_move);
        app.tap("Reisen");
        assertEquals(text(app, R.string.move_files_success), toast());
        assertFalse(app.shows("Mietvertrag.pdf"));
        // The server now lists the moved file under Reisen, and it has left the open folder's
        // list.
        assertEquals("Reisen", storedFile("Mietvertrag.pdf").get("folder").getAsString());
        app.back();
        open(app, "Reisen", "Einkaufsliste.txt");
        assertTrue(app.shows("Mietvertrag.pdf"));

        app.hold("Einkaufsliste.txt"); // a long press selects the file
        action(app, R.string.online_storage_delete);
        assertEquals(text(app, R.string.delete_file_success), toast());
        // Outside the trash, delete only moves the file; the server calls that folder Trash while
        // the app lists it as Papierkorb.
        assertEquals("Trash", storedFile("Einkaufsliste.txt").get("folder").getAsString());
        app.back(); // ends the selection
        // The first back left selection mode; this one returns to the folder list.
        app.back();
        open(app, "Papierkorb", "Einkaufsliste.txt");
        select(app, "Einkaufsliste.txt");
        action(app, R.string.online_storage_delete);
        // Deleting from the trash asks for confirmation first, and only then is the file removed
        // from the server.
        assertTrue(app.screen(), app.shows(text(app, R.string.delete_file_dialog_message)));
        app.tap(text(app, R.string.yes));
        assertEquals(text(app, R.string.delete_file_success), toast());
        assertFalse(app.shows("Einkaufsliste.txt"));
        assertNull(storedFile("Einkaufsliste.txt"));
    }

    @Test
    public void sendAsLinkAsMailAndOnePdfAsFax() {
        Driver app = openStorage(true);
        open(app, "Dokumente", "Mietvertrag.pdf");
        select(app, "Mietvertrag.pdf", "Einkaufsliste.txt");
        action(app, R.string.online_storage_send_action);
        // With a .txt file among the selection the fax option is not offered; with one PDF it is.
        assertFalse(app.shows("As fax"));
        app.tap("As download link");
        app.waitUntil("new mail", () -> main(app) instanceof NewMailFragment);
        String text = ((android.widget.TextView) app.find("new_mail_text")).getText().toString();
        // The download link in the new mail's body contains /share/.
        assertTrue(text, text.contains("/share/"));

        app.back();
        app.waitUntil("files again", () -> app.shows("Mietvertrag.pdf"));
        select(app, "Mietvertrag.pdf");
        action(app, R.string.online_storage_send_action);
        app.tap("As mail attachment");
        assertTrue(main(app) instanceof NewMailFragment);
        // The attachment row must show and must carry the file's name.
        assertTrue(app.screen(), app.shows("attachment_item_name") && app.shows("Mietvertrag.pdf"));

        app.back();
        // Leaving the composer asks what to do with the draft; Discard returns to the file list.
        app.tap("Discard");
        app.waitUntil("files again", () -> app.shows("Mietvertrag.pdf"));
        select(app, "Mietvertrag.pdf");
        action(app, R.string.online_storage_send_action);
        app.tap("As fax");
        app.waitUntil("fax screen", () -> main(app) instanceof NewFaxFragment);
    }

    @Test
    public void addFolderAndSubfolderRenameAndDelete() {
        Driver app = openStorage(true);
        app.menu(text(app, R.string.new_folder));
        app.type("edt_folder_name", "Steuern");
        app.tap("btn_add");
        assertEquals(text(app, R.string.create_success), toast());
        // The new folder opens empty, and a subfolder is created from inside it.
        open(app, "Steuern", text(app, R.string.no_files_found));
        app.menu(text(app, R.string.new_subfolder));
        app.type("edt_folder_name", "2025");
        app.tap("btn_add");
        assertEquals(text(app, R.string.create_success), toast());
        app.back();
        app.waitUntil("sub-folder", () -> app.shows("2025"));

        app.menu(text(app, R.string.edit_folders));
        app.tap("Steuern");
        app.type("edt_folder_name", "Finanzen");
        app.tap("btn_add");
        assertEquals(text(app, R.string.rename_success), toast());
        app.waitUntil("renamed", () -> app.shows("Finanzen") && !app.shows("Steuern"));
        // The subfolder stays listed after its parent is renamed.
        assertTrue(app.shows("2025"));

        app.menu(text(app, R.string.edit_folders));
        ListView list = (ListView) app.find("storage_folder_list");
        // Only the rows the ListView has laid out are children, so the loop relies on Finanzen
        // being visible; its delete icon is clicked directly because it sits inside the row.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if ("Finanzen".contentEquals(((TextView) row.findViewById(R.id.tv_folder_item_label)).getText())) {
                row.findViewById(R.id.iv_folder_item_delete_icon).performClick();
            }
        }
        // Deleting the folder also removes its subfolder 2025.
        app.waitUntil("deleted", () -> !app.shows("Finanzen") && !app.shows("2025"));
        assertTrue(app.shows("Dokumente"));
    }

    @Test
    public void uploadIsRefusedWithoutFreeSpaceOrTraffic() throws Exception {
        // The first account's storage quota is cut to 1000 bytes, below the 2000-byte file chosen
        // later.
        api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, seed -> seed.getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonObject("me").addProperty("storageQuota", 1000));
        Driver app = openStorage(true);
        open(app, "Reisen", text(app, R.string.no_files_found));
        File chosen = File.createTempFile("route", ".txt");
        Files.writeString(chosen.toPath(), "x".repeat(2000));
        app.menu(text(app, R.string.upload_file));
        app.tap(text(app, R.string.choose_file));
        app.pick(chosen.getPath());
        // Too little space gives the upload error dialog, not a toast.
        assertTrue(app.screen(), app.shows(text(app, R.string.upload_file_error_dialog_message)));
        app.tap(text(app, R.string.ok));

        JsonObject me = api.state().account(LoginTest.ANNA).getAsJsonObject("me");
        // 1L << 31 is 2147483648 bytes, far above the file; only 1000 bytes of traffic are left,
        // so the 2000-byte upload is now refused for traffic instead.
        me.addProperty("storageQuota", 1L << 31);
        me.addProperty("trafficUsed", me.get("trafficQuota").getAsLong() - 1000);
        // Restarted so the app loads the changed quotas.
        Driver again = app.restart();
        LoginTest.awaitMainView(again);
        again.openDrawer();
        again.tap(text(again, R.string.title_onlinestoreage));
        open(again, "Reisen", text(again, R.string.no_files_found));
        again.menu(text(again, R.string.upload_file));
        again.tap(text(again, R.string.choose_file));
        again.pick(chosen.getPath());
        assertTrue(again.screen(), again.shows(text(again, R.string.upload_file_error_dialog_message)));
        assertNull(storedFile(chosen.getName()));
    }

    @Test
    public void partlySuccessfulMoveAndDeleteShowTheErrorMessages() {
        Driver app = openStorage(true);
        open(app, "Fotos", "Bergsee.png");
        // Another device deleted one of the two files meanwhile.
        api.state().account(LoginTest.ANNA).getAsJsonArray("storageFiles").remove(storedFile("Sonnenuntergang.png"));
        select(app, "Bergsee.png", "Sonnenuntergang.png");
        action(app, R.string.online_storage_move);
        app.tap("Reisen");
        // A move that fails for one file shows move_files_error, yet the file that could move has
        // left the list.
        assertEquals(text(app, R.string.move_files_error), toast());
        assertFalse(app.shows("Bergsee.png"));
        assertTrue(app.shows("Sonnenuntergang.png"));
        app.back(); // ends the selection
        app.back();

        // Setting folder to Trash on the server puts the file into the trash list once Papierkorb
        // is opened.
        storedFile("Bergsee.png").addProperty("folder", "Trash");
        open(app, "Papierkorb", "Bergsee.png");
        api.state().account(LoginTest.ANNA).getAsJsonArray("storageFiles").remove(storedFile("Alte_Notizen.txt"));
        select(app, "Bergsee.png", "Alte_Notizen.txt");
        action(app, R.string.online_storage_delete);
        // Permanent deletion again needs the confirmation, and one of the two files is already
        // gone on the server.
        app.tap(text(app, R.string.yes));
        assertEquals(text(app, R.string.delete_files_error), toast());
        assertFalse(app.shows("Bergsee.png"));
    }

    @Test
    public void existingFolderNameIsRefusedAndRenameMovesTheCachedPaths() {
        // The extra top-level folder Reisen 2024 lets the rename below check that a name which
        // only begins with Reisen keeps its path.
        api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, seed -> seed.getAsJsonArray("accounts").get(0).getAsJsonObject()
                .getAsJsonArray("storageFolders").add(JsonParser.parseString("{\"globalName\": \"Reisen 2024\"}")));
        Driver app = openStorage(true);
        app.menu(text(app, R.string.new_folder));
        app.type("edt_folder_name", "  Fotos ");
        app.tap("btn_add");
        // The test expects the padded name "  Fotos " to be matched with the existing folder Fotos
        // and refused.
        assertTrue(app.screen(), app.shows(text(app, R.string.folder_already_exists)));
        app.tap(text(app, R.string.ok));
        app.back();

        // The folder list answers nothing from now on: what shows is the app's cache.
        api.on("storage/listcustomerfolders", r -> unknownError());
        app.menu(text(app, R.string.edit_folders));
        app.tap("Dokumente");
        app.type("edt_folder_name", "Papiere");
        app.tap("btn_add");
        assertEquals(text(app, R.string.rename_success), toast());
        app.menu(text(app, R.string.edit_folders));
        app.tap("Reisen");
        app.type("edt_folder_name", "Urlaub");
        app.tap("btn_add");
        List<String> cached = new ArrayList<>();
        for (StorageFolderObject f : OnlineStorageFolderCache.read()) {
            cached.add(f.getName() + "=" + f.getGlobalName());
        }
        assertTrue(cached.toString(), cached.contains("Papiere=Papiere"));
        // Renaming Dokumente to Papiere also rewrites its subfolder's global name, from
        // Dokumente/Rechnungen to Papiere/Rechnungen, while the short name Rechnungen stays.
        assertTrue(cached.toString(), cached.contains("Rechnungen=Papiere/Rechnungen"));
        assertFalse(cached.toString(), cached.toString().contains("Dokumente"));
        // Renaming Reisen to Urlaub leaves Reisen 2024 as it was, so only a whole matching path is
        // changed, not every name with that prefix.
        assertTrue(cached.toString(), cached.contains("Urlaub=Urlaub") && cached.contains("Reisen 2024=Reisen 2024"));
        assertTrue(app.shows("Papiere"));
    }

    @Test
    public void failedDownloadShowsNoPreviewAndSavesNothing() {
        Driver app = openStorage(true);
        open(app, "Fotos", "Bergsee.png");
        // Every download now gets a 404 reply, so neither the preview nor the save can load the
        // file.
        api.on("storage/downloadfile", r -> ApiStandIn.Reply.json(404, "gone"));
        app.tap("Bergsee.png");
        app.menu("btn_save");
        assertEquals(text(app, R.string.file_dowload_error), toast());
        assertTrue(shadowOf(app.activity.getContentResolver()).getInsertStatements().isEmpty());
        // After the failed save the details screen stays open.
        assertTrue(main(app) instanceof OnlineStorageMetaDataFragment);
    }

    @Test
    public void sendOfASelectedFileGoneAfterARefresh() {
        Driver app = openStorage(true);
        open(app, "Dokumente", "Mietvertrag.pdf");
        select(app, "Mietvertrag.pdf");
        api.state().account(LoginTest.ANNA).getAsJsonArray("storageFiles").remove(storedFile("Mietvertrag.pdf"));
        // The file is removed on the server and the list refreshed by a pull gesture while the
        // selection is active.
        app.pull("swipe_folder_list_refresh");
        action(app, R.string.online_storage_send_action);
        // The send options still open for the selection, offering the download link but not the
        // fax.
        assertTrue(app.screen(), app.shows("As download link") && !app.shows("As fax"));
    }

    /**
     * Builds the JSON body {"error": "unknown_error"} that the overridden folder-list handler
     * answers with.
     */
    private static Object unknownError() {
        JsonObject error = new JsonObject();
        error.addProperty("error", "unknown_error");
        return error;
    }
}
