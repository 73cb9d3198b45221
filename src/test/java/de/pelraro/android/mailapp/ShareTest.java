/*
 * Robolectric tests that restart the app with share intents from Harness.shareIntent. They check
 * which share choices appear, which compose or storage screen each choice opens and what the
 * navigation view model records. The ad tests drive the inbox ad request and count the display
 * tracking calls the server recorded for Ben. An ad appears in the inbox uid list as inl_ad
 * followed by its position. Each test sets api through loggedIn, and stopApi stops it afterwards.
 */
package de.pelraro.android.mailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;


import androidx.fragment.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import apistandin.ApiStandIn;
import de.pelraro.android.mailapp.account.Account;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.cache.mail.MailListCache;
import de.pelraro.android.mailapp.compose.NewFaxFragment;
import de.pelraro.android.mailapp.compose.NewMailFragment;
import de.pelraro.android.mailapp.compose.NewSmsFragment;
import de.pelraro.android.mailapp.inbox_ad.JsonRequest;
import de.pelraro.android.mailapp.mail.MailObject;
import de.pelraro.android.mailapp.maillist.MailListFragment;
import de.pelraro.android.mailapp.maillist.MailListViewModel;
import de.pelraro.android.mailapp.onlineStorage.OnlineStorageFolderFragment;
import de.pelraro.android.mailapp.share.ShareDataType;

/** Sharing into the app from another app, and inbox ads. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String BEN = "ben.beispiel@pelraro.mail";
    private ApiStandIn api;

    @After
    public void stopApi() {
        api.stop();
    }

    /**
     * The fragment in the main container, whatever its type.
     */
    private static Fragment main(Driver app) {
        return app.activity.getSupportFragmentManager().findFragmentById(R.id.main_container);
    }

    /**
     * Uids of the listed items, mails and inserted ads alike. This only works while the main
     * fragment is the mail list; otherwise the cast fails.
     */
    private static List<String> inbox(Driver app) {
        return ((MailListFragment) main(app)).vm.getGlobalUids();
    }

    /**
     * Sets api as a side effect, so every test that logs in this way has it ready for stopApi.
     */
    private Driver loggedIn(String email, String password) {
        api = Driver.api();
        Driver app = LoginTest.login(email, password);
        LoginTest.awaitMainView(app);
        return app;
    }

    /**
     * A small temporary file with a PDF header, so a file share has real content and a .pdf name.
     */
    private static File pdf(String name) throws Exception {
        File f = File.createTempFile(name + "-share", ".pdf");
        Files.write(f.toPath(), "%PDF-1.4 test".getBytes());
        return f;
    }

    @Test
    public void sharedTextGoesToSmsOrMailAndFileToMailFaxOrStorage() throws Exception {
        Driver app = loggedIn(LoginTest.ANNA, "anna-pass-1");
        app.waitUntil("inbox mails", () -> app.shows("Fotos vom Wochenende"));
        // Anna gets no inbox ads, so no uid starts with inl_ad.
        assertFalse("no ads for anna", inbox(app).stream().anyMatch(u -> u.startsWith("inl_ad")));

        // Each share is a fresh app start from the previous driver, as if another app had sent the
        // intent.
        Driver text = app.restart(Harness.shareIntent("text=Hallo aus der Notiz-App"));
        text.waitUntil("share choice", () -> text.shows(text.activity.getString(R.string.share_as_sms)));
        text.tap(text.activity.getString(R.string.share_as_sms));
        text.waitUntil("sms screen", () -> main(text) instanceof NewSmsFragment);
        assertTrue(text.screen(), text.shows("Hallo aus der Notiz-App"));

        Driver mail = text.restart(Harness.shareIntent("text=Zweiter Text"));
        mail.waitUntil("share choice", () -> mail.shows(mail.activity.getString(R.string.share_as_mail)));
        mail.tap(mail.activity.getString(R.string.share_as_mail));
        mail.waitUntil("new mail", () -> main(mail) instanceof NewMailFragment);
        // Choosing mail for shared text records TEXT_MAIL as the share type; back then returns to
        // the inbox.
        assertEquals(ShareDataType.TEXT_MAIL, mail.activity.nav.getShareType());
        mail.back();
        mail.waitUntil("inbox under the shared mail", () -> mail.shows("Fotos vom Wochenende"));

        File doc = pdf("rechnung");
        Driver file = mail.restart(Harness.shareIntent("file=" + doc));
        file.waitUntil("share choice", () -> file.shows(file.activity.getString(R.string.share_to_storage)));
        file.tap(file.activity.getString(R.string.share_to_storage));
        // Storage opens the folder picker as a dialog fragment tagged YourDialog.
        file.waitUntil("folder picker", () -> file.activity.getSupportFragmentManager().findFragmentByTag("YourDialog") instanceof OnlineStorageFolderFragment);

        Driver fax = file.restart(Harness.shareIntent("file=" + doc));
        fax.waitUntil("share choice", () -> fax.shows(fax.activity.getString(R.string.share_as_fax)));
        fax.tap(fax.activity.getString(R.string.share_as_fax));
        fax.waitUntil("fax screen", () -> main(fax) instanceof NewFaxFragment);
        // The fax screen's arguments carry the shared file, checked by the file's name in their
        // text form.
        assertTrue(String.valueOf(main(fax).getArguments()),
                main(fax).getArguments().toString().contains(doc.getName()));
    }

    @Test
    public void shareTypeFollowsTheIntent() throws Exception {
        Driver app = loggedIn(LoginTest.ANNA, "anna-pass-1");
        // Each case pairs an intent with its file count: text only gives 0 files, one file gives
        // 1, and two comma-separated files give 2.
        String[][] cases = {{"text=Nur Text", "0"}, {"file=" + pdf("a"), "1"}, {"file=" + pdf("b") + "," + pdf("c"), "2"}};
        for (String[] c : cases) {
            Driver shared = app.restart(Harness.shareIntent(c[0]));
            shared.waitUntil("share choice", () -> shared.shows(shared.activity.getString(R.string.share_as_mail)));
            int files = Integer.parseInt(c[1]);
            assertEquals(c[0], files, shared.activity.nav.getShareFilePaths().size());
            // The text is kept only when no file is shared; with files it is empty.
            assertEquals(c[0], files == 0 ? "Nur Text" : "", shared.activity.nav.getShareText());
            // SMS is offered only for text, and storage only for files.
            assertEquals(c[0], files == 0, shared.shows(shared.activity.getString(R.string.share_as_sms)));
            assertEquals(c[0], files > 0, shared.shows(shared.activity.getString(R.string.share_to_storage)));
            // The next case restarts from this driver, so the chain always goes on from the latest
            // app.
            app = shared;
        }
    }

    private int displays() {
        // Counts Ben's tracking entries that start with display. The result is 0 while the server
        // has no adTracking field yet.
        JsonElement t = api.state().account(BEN).get("adTracking");
        return t == null ? 0 : (int) t.getAsJsonArray().asList().stream().filter(e -> e.getAsString().startsWith("display")).count();
    }

    @Test
    public void inboxAdIsFetchedAndTrackedForItsAccount() {
        Driver app = loggedIn(BEN, "ben-pass-2");
        app.waitUntil("ad fetched and display tracked", () -> displays() == 1);
        // Passes if no ad was placed, or if the ad with position 2 sits at index 1, since
        // positions count from 1.
        assertTrue(inbox(app).stream().noneMatch(u -> u.startsWith("inl_ad")) || inbox(app).indexOf("inl_ad2") == 1);
    }

    @Test
    public void adPositionReloadIntervalAndNoAdsWhenMeSaysNo() throws Exception {
        Driver app = loggedIn(BEN, "ben-pass-2");
        app.waitUntil("first ad", () -> displays() == 1);
        app.waitUntil("inbox", () -> inbox(app).size() > 3);
        MailListViewModel vm = ((MailListFragment) main(app)).vm;
        List<String> mails = new ArrayList<>(vm.getGlobalUids());
        mails.removeIf(u -> u.startsWith("inl_ad"));
        // Resets the list to mails only, so the two new ads are placed against a known list.
        vm.setIds(new ArrayList<>(mails));
        vm.injectInboxAds(Arrays.asList(ad(3), ad(99)));
        // Position 3 lands at index 2, while position 99 is past the end and is appended last.
        assertEquals(2, vm.getGlobalUids().indexOf("inl_ad3"));
        assertEquals(vm.getGlobalUids().size() - 1, vm.getGlobalUids().indexOf("inl_ad99"));

        Account ben = AccountDetails.getSelectedAccount();
        CountDownLatch injected = new CountDownLatch(1);
        // A last load one hour ago falls inside the reload interval, and nine hours ago falls
        // outside it. Only the second call may fetch and track.
        MailListCache.setInboxAdLastLoaded(ben, System.currentTimeMillis() - 3600_000L);
        JsonRequest.INSTANCE.requestJson(new ArrayList<>(), () -> null, ads -> { injected.countDown(); return null; });
        MailListCache.setInboxAdLastLoaded(ben, System.currentTimeMillis() - 9 * 3600_000L);
        JsonRequest.INSTANCE.requestJson(new ArrayList<>(), () -> null, ads -> { injected.countDown(); return null; });
        // The latch opens on the first ad callback from either request.
        assertTrue(injected.await(20, TimeUnit.SECONDS));
        app.waitUntil("tracked", () -> displays() >= 2);
        // Waits a little longer so a third tracking call would show up before the exact count is
        // checked.
        Thread.sleep(500);
        assertEquals("one request within the interval, one after", 2, displays());

        boolean[] deleted = {false};
        // With inbox ads turned off for the account, the request calls its delete callback before
        // returning, so no wait is needed.
        ben.getMe().setShowInboxAds(false);
        JsonRequest.INSTANCE.requestJson(new ArrayList<>(), () -> { deleted[0] = true; return null; }, ads -> null);
        assertTrue(deleted[0]);
    }

    private static MailObject ad(int position) {
        return MailObject.createMailObjectFromAd(JsonParser.parseString(
                "{\"position\":" + position + ",\"sender\":\"Ad\",\"tracking\":{}}"));
    }
}
