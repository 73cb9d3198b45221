/*
 * Robolectric tests that log in through LoginTest, open the drawer's settings entry and drive its
 * screens through a Driver, then check the result in three places: what the screen shows,
 * MailApp's preferences and the JSON state of the ApiStandIn held in api. Preference keys are
 * built from md5() plus a suffix, so each value read belongs to the selected account. The billing
 * tests replace the static BillingClient.factory, and stop() puts back the value captured in
 * UNPAID and stops api after every test. Every test must therefore assign api first, or stop()
 * throws on a null field.
 */
package de.pelraro.android.mailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;
import android.content.res.Configuration;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.android.billingclient.api.BillingClient;
import com.daimajia.swipe.SwipeLayout;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.google.gson.JsonArray;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import apistandin.ApiStandIn;
import de.pelraro.android.mailapp.account.AccountDetails;
import de.pelraro.android.mailapp.account.ActiveEmailAddresses;
import de.pelraro.android.mailapp.api.ActiveEmailAddressDeserializer;
import de.pelraro.android.mailapp.app.MailApp;
import de.pelraro.android.mailapp.maillist.MailListFragment;
import de.pelraro.android.mailapp.navigation.NavigationState;
import de.pelraro.android.mailapp.settings.BillingFragment;
import de.pelraro.android.mailapp.settings.EmailSettingsFragment;
import de.pelraro.android.mailapp.settings.PurchaseFragment;

/** Settings hub and its screens, colour themes, premium purchase, consent wall. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private static final String BEN = "ben.beispiel@pelraro.mail";
    /**
     * The factory as it is when the class loads, before any test replaces it. Because the field is
     * static, restoring it after each test keeps a paid client from carrying over into later
     * tests.
     */
    private static final Function<PurchasesUpdatedListener, BillingClient> UNPAID = BillingClient.factory;
    private ApiStandIn api;

    @After
    public void stop() {
        api.stop();
        BillingClient.factory = UNPAID;
    }

    /**
     * Returns only once the main view is up, so callers can open the drawer straight away.
     */
    private static Driver loggedIn(String email, String password) {
        Driver app = LoginTest.login(email, password);
        LoginTest.awaitMainView(app);
        return app;
    }

    /**
     * Every hub test starts as Anna with the settings hub open. The drawer title is read from
     * resources so the tap matches the label as the app shows it.
     */
    private static Driver settings() {
        Driver app = loggedIn(LoginTest.ANNA, "anna-pass-1");
        app.openDrawer();
        app.tap(app.activity.getString(R.string.title_settings));
        return app;
    }

    private static String md5() {
        return AccountDetails.getSelectedAccount().getMailMd5();
    }

    /** The shown fragment of that type, also inside a navigation host. */
    private static <T> T fragment(FragmentManager fm, Class<T> type) {
        // Depth-first search: each fragment is checked before its children and the first match
        // wins. The result is null when no fragment at any depth matches.
        for (Fragment f : fm.getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
            // Recurses into the child manager so a fragment hosted inside a navigation host
            // fragment is found too.
            T inner = fragment(f.getChildFragmentManager(), type);
            if (inner != null) {
                return inner;
            }
        }
        return null;
    }

    @Test
    public void hubChoicesShowInItsLabelsAndInTheMailList() {
        api = Driver.api();
        Driver app = settings();
        // Each hub row shows the current value of its choice, and the debug row stays hidden.
        assertTrue(app.screen(), app.shows("Advanced") && app.shows("One line") && app.shows("As the system"));
        assertFalse(app.shows("btn_debug"));
        app.tap("btn_mail_preview");
        // Three lines is stored as the number 3 under the account's email_preview_max_lines key,
        // which is checked below.
        app.tap("Three lines");
        app.back();
        app.tap("btn_appearance");
        app.tap("Dark");
        // The night bits of uiMode must be set right after the tap, without a restart.
        assertEquals(Configuration.UI_MODE_NIGHT_YES, app.activity.getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK);
        app.back();
        app.tap("btn_list_appearance");
        app.tap("Compact");
        app.back();
        // Back on the hub, each row now shows the newly picked value.
        assertTrue(app.screen(), app.shows("Compact") && app.shows("Three lines") && app.shows("Dark"));
        assertEquals(3, MailApp.getInstance().getPrefs().getInt(md5() + "@email_preview_max_lines", 0));

        // A second back leaves settings for the inbox, where the compact list shows no preview
        // line.
        app.back();
        app.waitUntil("inbox mails", () -> app.shows("Fotos vom Wochenende"));
        assertFalse("compact list without preview", app.shows("mail_list_item_vorschau"));
    }

    @Test
    public void screensKeepWhatIsSetThere() {
        api = Driver.api();
        Driver app = settings();
        app.tap("btn_signature");
        app.type("edt_signature", "Viele Grüsse\nAnna");
        app.back();
        // The signature is saved when the screen is left, with its line break kept.
        assertEquals("Viele Grüsse\nAnna", MailApp.getInstance().getPrefs().getString(md5() + "@signature", null));

        app.tap("btn_mail_display");
        app.tap("sw_external_images");
        app.back();
        assertTrue(EmailSettingsFragment.globalAutoLoadExternalImages());

        app.tap("btn_push");
        app.tap("sw_setting");
        app.back();
        // Push is stored in its own preferences file named PushFragment. Reading it with default
        // true means only a stored false passes.
        assertFalse(app.activity.getSharedPreferences("PushFragment", Context.MODE_PRIVATE).getBoolean(md5() + "@push", true));

        app.tap("btn_account_info");
        String info = app.screen();
        // Account info lists the address, the other address, the free state and the balance 4.25.
        assertTrue(info, info.contains(LoginTest.ANNA) && info.contains("Other addresses: a.muster@pelraro.mail") && info.contains("Free account") && info.contains("4.25"));
        app.back();
        // The addresses may also come as a list: each kept, none at all too.
        com.google.gson.Gson gson = new com.google.gson.GsonBuilder().registerTypeAdapter(ActiveEmailAddresses.class, new ActiveEmailAddressDeserializer()).create();
        assertEquals(2, gson.fromJson("[\"a@pelraro.mail\",\"b@pelraro.mail\"]", ActiveEmailAddresses.class).allActiveEmailAdresses.size());
        assertEquals(0, gson.fromJson("[]", ActiveEmailAddresses.class).allActiveEmailAdresses.size());

        // OpenKeychain is not installed: PGP stays off.
        app.tap("btn_crypto");
        app.tap("sw_setting");
        // Turning PGP on without the app shows the not-installed message, and the pgp preference
        // stays false.
        assertTrue(app.screen(), app.shows(app.activity.getString(R.string.settings_pgp_not_installed)));
        assertFalse(MailApp.getInstance().getPrefs().getBoolean("pgp", false));
    }

    @Test
    public void infoRowsOpenTheirPagesAndFeedbackWritesToSupport() {
        api = Driver.api();
        Driver app = settings();
        app.tap("btn_info");
        // The version line must be filled in and must not read null(0).
        assertTrue(app.screen(), app.shows("tv_version") && !app.shows("null(0)"));
        app.tap("Imprint");
        WebView page = (WebView) app.find("info_web_view");
        // The imprint loads into the web view from a URL ending in /v2/info/imprint; the host part
        // is not checked.
        assertTrue(shadowOf(page).getLastLoadedUrl(), shadowOf(page).getLastLoadedUrl().endsWith("/v2/info/imprint"));
        app.tap("btn_info_close");
        assertFalse(app.shows("info_web_view"));
        app.back();

        app.tap("btn_feedback");
        app.tap("btn_settings_action");
        // Feedback starts a chooser, and the mail intent sits inside it as EXTRA_INTENT. Its first
        // recipient must be the support address from resources.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(app.activity.getString(R.string.support), mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void freeThemeAppliesAndNonFreeIsRefused() {
        api = Driver.api();
        Driver app = loggedIn(LoginTest.ANNA, "anna-pass-1");
        app.openDrawer();
        app.tap(app.activity.getString(R.string.title_colorworld));
        app.tap("style_dark");
        app.tap("btn_save");
        // Saving applies the theme at once through the activity's view model.
        assertEquals("style_dark", app.activity.mvm.getCurrentTheme().getValue());
        // Each mail row's subject stands out from the row's own background.
        app.waitUntil("inbox", () -> app.shows("Fotos vom Wochenende"));
        for (View row : app.findAll("swipe")) {
            // Each row is a SwipeLayout. Its surface view carries the background the subject is
            // drawn on, and that background must be a ColorDrawable for the cast to work.
            View face = ((SwipeLayout) row).getSurfaceView();
            double text = Color.luminance(((TextView) row.findViewById(R.id.mail_list_item_betreff)).getCurrentTextColor());
            double back = Color.luminance(((ColorDrawable) face.getBackground()).getColor());
            // Contrast ratio of two relative luminances, (lighter + 0.05) / (darker + 0.05), which
            // must exceed 4.5. For example, white on black gives 1.05 / 0.05 = 21, and two equal
            // colours give 1.
            assertTrue(text + " on " + back, (Math.max(text, back) + 0.05) / (Math.min(text, back) + 0.05) > 4.5);
        }

        app.openDrawer();
        app.tap(app.activity.getString(R.string.title_colorworld));
        app.tap("style_green");
        app.tap("btn_save");
        // A free account gets the premium-only dialog instead of the green theme.
        assertTrue(app.screen(), app.shows(app.activity.getString(R.string.colorworld_only_premium)));
        app.tap(app.activity.getString(R.string.buy_premium_dialog_button_back));
        // Going back from the dialog leaves the earlier dark theme in place.
        assertEquals("style_dark", app.activity.mvm.getCurrentTheme().getValue());

        // After a restart the saved dark theme is still applied.
        Driver again = app.restart();
        LoginTest.awaitMainView(again);
        assertEquals("style_dark", again.activity.mvm.getCurrentTheme().getValue());
    }

    @Test
    public void nonFreeThemeIsResetOnlyForAFreeAccount() {
        api = Driver.api();
        Driver app = loggedIn(LoginTest.ANNA, "anna-pass-1");
        String key = md5() + "@theme";
        // Writes a premium theme straight into the preference to see how start-up treats it.
        MailApp.getInstance().getPrefs().edit().putString(key, "style_green").apply();
        app = app.restart();
        LoginTest.awaitMainView(app);
        // For a free account, start-up rewrites the stored value to style_default.
        assertEquals("style_default", MailApp.getInstance().getPrefs().getString(key, null));

        // The same setup with the account made premium on the server keeps the green theme across
        // the restart.
        api.state().setPremium(LoginTest.ANNA, true);
        MailApp.getInstance().getPrefs().edit().putString(key, "style_green").apply();
        app = app.restart();
        LoginTest.awaitMainView(app);
        assertEquals("style_green", app.activity.mvm.getCurrentTheme().getValue());
    }

    @Test
    public void unpaidBillingBuysNothingNewOrOld() {
        api = Driver.api();
        Driver app = settings();
        app.tap("btn_premium");
        app.waitUntil("purchase page", () -> app.shows("purchase://mail_de_unmanaged_promail_year"));
        app.tap("purchase://mail_de_unmanaged_promail_year");
        app.waitUntil("purchase error", () -> app.shows(app.activity.getString(R.string.purchase_error)));
        assertTrue(api.state().account(LoginTest.ANNA).getAsJsonObject("me").get("isFreeMail").getAsBoolean());

        // The old purchase screen: this brand's (mail_ch) premium dialogs offer no button to it.
        app.activity.nav.navigate(NavigationState.BILLING);
        app.settle();
        assertTrue(app.screen(), fragment(app.activity.getSupportFragmentManager(), BillingFragment.class) != null);
        app.tap("btn_billing1");
        // Buying there shows the generic error toast, and the local account stays free.
        app.waitUntil("error toast", () -> app.screen().contains(app.activity.getString(R.string.error_occurred)));
        assertTrue(AccountDetails.getSelectedAccount().getMe().isFreeMail());
    }

    /** Play as a test's own paid client: every product costs CHF 40, each purchase has this token. */
    private static BillingClient paidPlay(PurchasesUpdatedListener listener, String token) {
        // Every callback is posted to the main looper rather than called in place, so the app
        // receives it after the call has returned.
        Handler main = new Handler(Looper.getMainLooper());
        BillingResult ok = BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build();
        return new BillingClient() {
            @Override
            public void startConnection(BillingClientStateListener l) {
                main.post(() -> l.onBillingSetupFinished(ok));
            }

            @Override
            public void endConnection() {
            }

            @Override
            public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
                List<SkuDetails> list = new ArrayList<>();
                for (String sku : params.getSkusList()) {
                    try {
                        // A minimal product JSON with only an id and a price. The SkuDetails
                        // constructor declares a checked exception, which is rethrown unchecked so
                        // a bad JSON fails the test.
                        list.add(new SkuDetails("{\"productId\":\"" + sku + "\",\"price\":\"CHF 40.00\"}"));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                }
                main.post(() -> l.onSkuDetailsResponse(ok, list));
            }

            @Override
            public BillingResult launchBillingFlow(android.app.Activity activity, BillingFlowParams params) {
                // Purchase state 0 with the caller's token; the token must match one the server
                // seed accepts as paid.
                String json = "{\"productId\":\"" + params.getSkuDetails().getSku() + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}";
                main.post(() -> {
                    try {
                        // The purchase is reported to the listener handed to the factory.
                        listener.onPurchasesUpdated(ok, new ArrayList<>(Collections.singletonList(new Purchase(json, "signature"))));
                    } catch (Exception e) {
                        throw new IllegalStateException(e);
                    }
                });
                // Returns OK at once; the purchase itself arrives afterwards through the posted
                // update.
                return ok;
            }

            @Override
            public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
                // Consuming succeeds and hands back the same token.
                main.post(() -> l.onConsumeResponse(ok, params.getPurchaseToken()));
            }
        };
    }

    /** Buys ProMail on the purchase screen as its page's link does. */
    private static void buyProMail(Driver app) {
        app.tap("btn_premium");
        PurchaseFragment purchase = fragment(app.activity.getSupportFragmentManager(), PurchaseFragment.class);
        // Prices load asynchronously, and startPurchase needs the product's details from the map,
        // so this waits until the map has entries.
        app.waitUntil("prices", () -> !purchase.getSkuDetailsMap().isEmpty());
        // Starts the yearly ProMail purchase directly with its details, skipping the tap on the
        // page.
        purchase.startPurchase(purchase.getSkuDetailsMap().get("mail_de_unmanaged_promail_year"));
        app.settle();
    }

    @Test
    public void paidPurchaseMakesTheAccountPremium() {
        // Seeds the server so that play-token-1 counts as paid, which is the same token paidPlay
        // puts in each purchase.
        api = ApiStandIn.start(ApiStandIn.DEFAULT_PORT, seed -> {
            JsonArray paid = new JsonArray();
            paid.add("play-token-1");
            seed.add("paidPurchaseTokens", paid);
        });
        // Set before the app starts, so any billing client it creates is the paid one.
        BillingClient.factory = listener -> paidPlay(listener, "play-token-1");
        Driver app = settings();
        buyProMail(app);
        // Once the account is premium the hub drops its premium row, and both the local account
        // and the server state then say not free.
        app.waitUntil("premium row gone", () -> !app.shows("btn_premium"));
        assertFalse(AccountDetails.getSelectedAccount().getMe().isFreeMail());
        assertFalse(api.state().account(LoginTest.ANNA).getAsJsonObject("me").get("isFreeMail").getAsBoolean());
    }

    @Test
    public void consentWallShowsForAnAdsAccountAndConsentClosesIt() {
        api = Driver.api();
        // Turns on the sticky ad for Ben on the server before he logs in.
        api.state().account(BEN).getAsJsonObject("me").addProperty("isShowStickyAd", true);
        // Added beside anna in the settings, ben meets the wall; and again at the next start.
        Driver added = settings();
        added.tap("btn_account");
        added.tap("add_account");
        added.type("edt_login_email", BEN);
        added.type("edt_login_pwd", "ben-pass-2");
        added.tap("btn_login");
        // The wall appears right after Ben is added and again after a restart.
        added.waitUntil("consent wall", () -> added.shows("btn_consent"));
        Driver app = added.restart();
        app.waitUntil("consent wall", () -> app.shows("btn_consent"));
        // From the wall, the imprint and the premium page each open and close back onto the wall.
        app.tap("btn_impress");
        assertTrue(app.screen(), app.shows("Imprint") && app.shows("info_web_view"));
        app.tap("btn_info_close");
        app.tap("btn_buy_premium");
        assertTrue(app.screen(), app.shows("web_view"));
        app.tap("cancel");
        assertTrue(app.screen(), app.shows("btn_consent"));
        // Consent closes the wall, shows the mail list and makes the ad container visible.
        app.tap("btn_consent");
        assertFalse(app.screen(), app.shows("btn_consent"));
        assertTrue(app.screen(), app.activity.getSupportFragmentManager().findFragmentById(R.id.main_container) instanceof MailListFragment);
        assertEquals("sticky ad shown", View.VISIBLE, app.activity.findViewById(R.id.ad_container).getVisibility());
        // The main view works on as before, back stack included.
        app.openDrawer();
        app.tap(app.activity.getString(R.string.title_colorworld));
        // Cancelling on the colour screen must leave that screen, which shows the back stack still
        // works after the wall.
        app.tap("btn_cancel");
        assertFalse(app.screen(), app.shows("btn_save"));
    }
}
