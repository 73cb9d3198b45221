// Stand-in for the mail provider's HTTP API, used by the app's tests and start command: the premium
// purchase endpoints (developer payload, registering a Play purchase) and the info pages
// (terms, privacy, cancel contract, licences, imprint) as plain pages.
package apistandin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.UUID;

final class SettingsEndpoints {

    private static final String[][] PAGES = {
            {"terms", "Terms and conditions", "These terms govern the use of the mailbox and its services."},
            {"privacy", "Privacy policy", "We store your mails and data only to provide the service to you."},
            {"cancelcontract", "Cancel contract", "You can cancel your premium contract at the end of each term."},
            {"licences", "Licences", "This app uses open-source libraries under their own licences."},
            {"imprint", "Imprint", "Pelraro Mail, the provider of this mailbox."},
    };

    private SettingsEndpoints() {
    }

    static void register(ApiStandIn s) {
        State st = s.state();
        for (String[] page : PAGES) {
            s.on("info/" + page[0], r -> ApiStandIn.Reply.html("<html><head><title>" + page[1] + "</title></head><body><h1>"
                    + page[1] + "</h1><p>" + page[2] + "</p></body></html>"));
        }
        s.on("account/getgoogledeveloperpayload", r -> {
            JsonObject acc = r.account();
            if (!acc.has("purchasePayload")) acc.addProperty("purchasePayload", UUID.randomUUID().toString());
            return AccountEndpoints.ok("payload", acc.get("purchasePayload").getAsString());
        });
        s.on("account/processgoogleinapppurchasev2", r -> purchase(st, r));
    }

    /**
     * Registers a Play purchase (field data: the purchase's JSON) with the account. Only a purchase
     * Play has been paid for counts: its token must be among the seed's "paidPurchaseTokens" (none
     * in seed.json; only a test adds them), and each counts once. It makes the account premium and
     * answers its new me.
     */
    private static Object purchase(State st, Request r) {
        JsonObject acc = r.account();
        JsonObject data;
        try {
            data = JsonParser.parseString(r.p("data", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            return AccountEndpoints.error("invalid_purchase", "The purchase data cannot be read");
        }
        String token = data.has("purchaseToken") ? data.get("purchaseToken").getAsString() : "";
        JsonArray paid = st.seed.has("paidPurchaseTokens") ? st.seed.getAsJsonArray("paidPurchaseTokens") : new JsonArray();
        boolean isPaid = false;
        for (JsonElement e : paid) isPaid |= e.getAsString().equals(token);
        if (!isPaid) return AccountEndpoints.error("invalid_purchase", "Google Play does not confirm this purchase");
        if (!acc.has("purchaseTokens")) acc.add("purchaseTokens", new JsonArray());
        JsonArray used = acc.getAsJsonArray("purchaseTokens");
        for (JsonElement e : used) {
            if (e.getAsString().equals(token)) return AccountEndpoints.error("purchase_already_processed", "This purchase was already registered");
        }
        used.add(token);
        String email = acc.get("email").getAsString();
        st.setPremium(email, true);
        acc.getAsJsonObject("me").addProperty("isShowAds", false);
        JsonObject me = AccountEndpoints.me(st, r, acc, false);
        me.addProperty("error", "");
        return me;
    }

}
