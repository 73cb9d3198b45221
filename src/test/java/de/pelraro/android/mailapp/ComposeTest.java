package de.pelraro.android.mailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import apistandin.ApiStandIn;
import de.pelraro.android.mailapp.mail.MailObject;
import de.pelraro.android.mailapp.navigation.NavigationViewModel;

/** New mail, reply / reply all / forward, drafts; postcard with a country. */
@RunWith(RobolectricTestRunner.class)
public class ComposeTest {
    private static final String BEN = "ben.beispiel@pelraro.mail";
    private ApiStandIn api;
    private Driver app;

    @After
    public void stopApi() {
        api.stop();
    }

    private void loginAnna() {
        api = Driver.api();
        app = LoginTest.login(LoginTest.ANNA, "anna-pass-1");
        LoginTest.awaitMainView(app);
        app.waitUntil("inbox mails", () -> app.shows("Fotos vom Wochenende"));
    }

    private void awaitToast(int text) {
        String expected = app.activity.getString(text);
        app.waitUntil("toast " + expected, () -> ShadowToast.getTextOfLatestToast() != null
                && expected.contentEquals(ShadowToast.getTextOfLatestToast()));
    }

    private String field(String id) {
        return ((TextView) app.find(id)).getText().toString();
    }

    private List<JsonObject> mails(String email, String folder) {
        List<JsonObject> out = new ArrayList<>();
        synchronized (api.state()) {
            for (JsonElement e : api.state().account(email).getAsJsonArray("mails")) {
                if (e.getAsJsonObject().get("folder").getAsString().equals(folder)) out.add(e.getAsJsonObject());
            }
        }
        return out;
    }

    private JsonObject mail(String email, String folder, String subject) {
        for (JsonObject m : mails(email, folder)) {
            if (m.get("subject").getAsString().equals(subject)) return m;
        }
        return null;
    }

    private static String emails(JsonObject mail, String key) {
        StringBuilder sb = new StringBuilder();
        for (JsonElement p : mail.getAsJsonArray(key)) sb.append(p.getAsJsonObject().get("email").getAsString()).append(' ');
        return sb.toString().trim();
    }

    private NavigationViewModel nav() {
        return new ViewModelProvider(app.activity).get(NavigationViewModel.class);
    }

    private static File file(String name, String content) throws Exception {
        File f = new File(Files.createTempDirectory("compose").toFile(), name);
        Files.write(f.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return f;
    }

    @Test
    public void newMailWithTwoRecipientsAndAnAttachmentIsSent() throws Exception {
        loginAnna();
        app.openDrawer();
        app.tap(app.activity.getString(R.string.title_new_mail));
        app.type("new_mail_subject", "Packliste");
        app.menu("menu_btn_new_mail_send");
        awaitToast(R.string.empty_receipent);

        app.type("new_mail_to", BEN + ", lea.frei@example.ch");
        app.type("new_mail_text", "Zelt, Kocher, Karte.");
        app.tap("btn_add_attachment");
        app.tap(app.activity.getString(R.string.choose_file));
        app.pick(file("liste.txt", "Zelt").getPath());
        assertTrue(app.screen(), app.shows("liste.txt"));
        app.menu("menu_btn_new_mail_send");
        awaitToast(R.string.mail_send_success);

        JsonObject sent = mail(LoginTest.ANNA, "Sent", "Packliste");
        assertEquals(BEN + " lea.frei@example.ch", emails(sent, "to"));
        assertEquals("liste.txt", sent.getAsJsonArray("attachments").get(0).getAsJsonObject().get("filename").getAsString());
        assertTrue(mail(BEN, "INBOX", "Packliste") != null);
        app.waitUntil("back at the list", () -> app.shows("Fotos vom Wochenende"));
    }

    @Test
    public void replyAndReplyAllPrefillOnceWithoutTheOwnAddress() {
        loginAnna();
        MailDetailTest.openMail(app, "Fotos vom Wochenende");
        app.menu("menu_mail_reply");
        assertEquals("claudia.keller@example.ch", field("new_mail_to"));
        assertEquals("", field("new_mail_cc"));
        assertEquals("Re: Fotos vom Wochenende", field("new_mail_subject"));
        assertTrue(field("new_mail_text"), field("new_mail_text").contains("> "));
        app.back();
        app.tap(app.activity.getString(R.string.discard));

        // Reply all: the sender and the other receivers, never Anna herself.
        app.menu("menu_mail_reply_all");
        assertEquals("claudia.keller@example.ch", field("new_mail_to"));
        assertEquals(BEN + ", lea.frei@example.ch", field("new_mail_cc"));
        assertFalse(field("new_mail_cc").contains(LoginTest.ANNA));
        app.menu("menu_btn_new_mail_send");
        awaitToast(R.string.mail_send_success);
        assertTrue(api.state().account(LoginTest.ANNA).getAsJsonArray("mails").get(5).getAsJsonObject().get("answered").getAsBoolean());

        // "Re: Umzugshelfer" keeps its one prefix.
        app.back();
        MailDetailTest.openMail(app, "Re: Umzugshelfer");
        app.menu("menu_mail_reply");
        assertEquals("Re: Umzugshelfer", field("new_mail_subject"));
    }

    @Test
    public void forwardCarriesTheAttachmentsAndMarksTheOriginal() throws Exception {
        loginAnna();
        MailDetailTest.openMail(app, "Ihre Rechnung Juni 2025");
        app.menu("menu_mail_forward");
        app.tap(app.activity.getString(R.string.apply));
        app.waitUntil("attachment row", () -> app.shows("new_mail_subject") && app.shows("Rechnung-2025-06.pdf"));
        assertEquals("Fwd: Ihre Rechnung Juni 2025", field("new_mail_subject"));
        app.type("new_mail_to", BEN);
        app.menu("menu_btn_new_mail_send");
        awaitToast(R.string.mail_send_success);

        JsonObject sent = mail(LoginTest.ANNA, "Sent", "Fwd: Ihre Rechnung Juni 2025");
        assertEquals("Rechnung-2025-06.pdf", sent.getAsJsonArray("attachments").get(0).getAsJsonObject().get("filename").getAsString());
        assertTrue(api.state().account(LoginTest.ANNA).getAsJsonArray("mails").get(3).getAsJsonObject().get("forwarded").getAsBoolean());
    }

    /** The draft as the Drafts list hands it over (header from the stand-in, body as mail/view gives it). */
    private MailObject draft(String subject) {
        JsonObject m = mail(LoginTest.ANNA, "Drafts", subject);
        JsonObject header = new JsonObject();
        header.addProperty("subject", subject);
        header.add("toArray", m.getAsJsonArray("to"));
        header.add("ccArray", m.getAsJsonArray("cc"));
        header.add("bccArray", new JsonArray());
        header.addProperty("attachmentCount", "0");
        return new MailObject("Drafts", m.get("uid").getAsString(), header, m.get("bodyText").getAsString());
    }

    @Test
    public void draftIsSavedReplacedOnSavingAgainAndGoneOnceSent() throws Exception {
        loginAnna();
        app.openDrawer();
        app.tap(app.activity.getString(R.string.title_new_mail));
        app.type("new_mail_to", BEN);
        app.type("new_mail_subject", "Grillabend");
        app.type("new_mail_text", "Samstag um 18 Uhr?");
        app.tap("btn_add_attachment");
        app.tap(app.activity.getString(R.string.choose_file));
        app.pick(file("grillgut.txt", "Wurst").getPath());
        app.back();
        app.tap(app.activity.getString(R.string.save_draft));
        awaitToast(R.string.draft_saved);
        assertEquals(2, mails(LoginTest.ANNA, "Drafts").size());

        // Opened again from its row in Drafts (header and body through mail/view).
        app.tap("Entwürfe");
        app.waitUntil("draft row", () -> app.shows("Grillabend"));
        app.tap("Grillabend");
        app.waitUntil("draft opened", () -> app.shows("new_mail_to"));
        assertEquals(BEN, field("new_mail_to"));
        assertEquals("Samstag um 18 Uhr?", field("new_mail_text"));
        assertTrue(app.screen(), app.shows("grillgut.txt"));
        app.type("new_mail_subject", "Grillabend am Samstag");
        app.back();
        app.tap(app.activity.getString(R.string.save_draft));
        app.waitUntil("draft replaced", () -> mail(LoginTest.ANNA, "Drafts", "Grillabend") == null);
        assertEquals(2, mails(LoginTest.ANNA, "Drafts").size());

        MailObject replaced = draft("Grillabend am Samstag");
        app.activity.runOnUiThread(() -> nav().loadDraft(replaced, new ArrayList<>()));
        app.settle();
        app.menu("menu_btn_new_mail_send");
        awaitToast(R.string.mail_send_success);
        app.waitUntil("draft gone", () -> mails(LoginTest.ANNA, "Drafts").size() == 1);
        assertTrue(mail(LoginTest.ANNA, "Sent", "Grillabend am Samstag") != null);
    }

    /** Failed requests of a draft: not repeated without end, and the draft opens without the attachment that did not come. */
    @Test
    public void draftWhoseRequestsFailCanBeTappedAgainAndOpensWithoutTheMissingAttachment() {
        loginAnna();
        mail(LoginTest.ANNA, "Drafts", "Geburtstagsfeier").getAsJsonArray("attachments").add(com.google.gson.JsonParser.parseString(
                "{\"filename\":\"Kuchen.txt\",\"mimeType\":\"text/plain\",\"contentBase64\":\"S3VjaGVu\"}"));
        JsonElement body = com.google.gson.JsonParser.parseString("{\"body\":\"Liebe Claudia\"}");
        int[] views = {0};
        api.on("mail/view", r -> ++views[0] == 3 ? body : ApiStandIn.Reply.html("no JSON"));
        app.tap("Entwürfe");
        app.waitUntil("draft row", () -> app.shows("Geburtstagsfeier"));
        app.tap("Geburtstagsfeier");
        assertEquals(1, views[0]);
        app.tap("Geburtstagsfeier");
        assertEquals(2, views[0]);
        app.tap("Geburtstagsfeier"); // the body comes; the request before the attachment's download fails
        app.waitUntil("draft opened", () -> app.shows("new_mail_to"));
        app.back();
        app.tap(app.activity.getString(R.string.discard));

        api.on("mail/view", r -> body);
        api.on("mail/downloadattachment", r -> ApiStandIn.Reply.json(404, new JsonObject()));
        app.tap("Geburtstagsfeier"); // now the download itself fails
        app.waitUntil("draft opened again", () -> app.shows("new_mail_to"));
    }

    @Test
    public void postcardWithCountryAndPictureIsPaidFromTheBalance() throws Exception {
        loginAnna();
        app.openDrawer();
        app.tap(app.activity.getString(R.string.title_new_postcard));
        app.type("postcard_text", "Grüsse vom See!");
        app.menu("menu_btn_new_postcard_send");
        awaitToast(R.string.postcard_empty_receiver);

        app.type("postcard_sender", "Anna Muster, Seeweg 1, 8000 Zürich");
        app.type("postcard_receiver", "Ben Beispiel, Bergstrasse 5, 3000 Bern");
        app.tap("postcard_country");
        app.tap("Switzerland");
        assertEquals("Switzerland", field("postcard_country"));
        app.tap("postcard_image_button");
        app.tap(app.activity.getString(R.string.choose_photo));
        app.pick(file("see.jpg", "jpeg").getPath());
        assertEquals("see.jpg", field("postcard_image_name"));
        app.menu("menu_btn_new_postcard_send");
        awaitToast(R.string.postcard_send_success);
        assertEquals("2750", api.state().account(LoginTest.ANNA).getAsJsonObject("me").get("balance").getAsString());
    }
}
